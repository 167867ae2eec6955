/*
 * Holds one service order as string fields plus nested address, pet and item data, writable
 * through Java serialization.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

/**
 * Serializing it also writes address_info, pet_info and item_info, which must be serializable too;
 * only time_end and time_start can change after construction.
 */
data class ServiceOrderBean(
    val address_detail: String,
    val address_id: String,
    val address_info: AddressInfo,
    val create_time: String,
    val evaluate_status: String,
    val id: String,
    val item_info: List<ItemInfo>,
    val note: String,
    val order_day: String,
    val order_no: String,
    val order_price: String,
    val order_status: String,
    val order_type: String,
    val pet_id: String,
    val pet_info: PetInfo,
    val store_car_id: String,
    val store_car_name: String,
    val store_car_phone: String,
    val store_car_uid: String,
    val store_car_username: String,
    val store_id: String,
    val store_phone: String,
    val store_uid: String,
    var time_end: String,
    var time_start: String,
    val uid: String,
    val update_time: String,
    val user_lat: String,
    val user_lng: String
) : Serializable
