/*
 * Holds one address record with coordinates and contact fields, and implements Serializable so it
 * can go through Java serialization.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

data class AddressInfo(
    val create_time: Int,
    val geohash: String,
    val id: Int,
    val is_default: Int,
    val lat: Double,
    val lng: Double,
    val name: String,
    val phone: String

) : Serializable
