/*
 * Immutable store record whose fields are all Strings except the Double lat and lng, so numeric
 * text must be parsed before arithmetic.
 */
package com.solralio.pet_store_shop.bean

data class Info(
    val amount: String,
    val close_time: String,
    val open_status: String,
    val open_time: String,
    val orders: String,
    val reserve_orders: String,
    val store_id: String,
    val today_amount: String,
    val today_orders: String,
    val lat: Double,
    val lng: Double,
    val tz: String
)
