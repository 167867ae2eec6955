package com.solralio.pet_store_shop.bean

import java.io.Serializable

/**
 * 首页订单数据类
 */
data class HomeOrderBean(
    val address_detail: String,
    val address_id: Int,
    val address_info: AddressInfo,
    val create_time: Long,
    val evaluate_status: String,
    val id: String,
    val item_info: List<ItemInfo>,
    val note: String,
    val order_day: Int,
    val order_no: String,
    val order_price: Int,
    val order_status: String,
    val order_type: String,
    val pet_id: Int,
    val pet_info: PetInfo,
    val store_car_id: Int,
    val store_car_name: String,
    val store_car_phone: String,
    val store_car_uid: Int,
    val store_car_username: String,
    val store_id: Int,
    val store_phone: String,
    val store_uid: Int,
    var time_end: String,
    var time_start: String,
    val uid: Int,
    val update_time: Int,
    val user_lat: Double,
    val user_lng: Double,
    val bowl_id: String,
    val bowl_info: BowlInfo
):Serializable
