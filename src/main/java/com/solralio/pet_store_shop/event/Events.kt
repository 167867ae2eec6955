/*
 * Plain message objects passing a type code or flag between screens.
 */
package com.solralio.pet_store_shop.event

class MainEvent(val type: Int, val subTag: Int)

class PermissionHomeEvent(val isDriver: Boolean)

class RefreshHomeEvent

class OrderRiderEvent(val type: Int)
