/*
 * Holds a group id and an is_auth value, both nullable strings.
 */
package com.solralio.pet_store_shop.bean

data class RolesInfo(
    val group_id: String?,
    val is_auth: String?
)
