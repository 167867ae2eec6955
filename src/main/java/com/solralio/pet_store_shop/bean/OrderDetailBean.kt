/*
 * Plain data classes hold one order's detail, with the outer class only grouping them: Data wraps
 * the line items, the Order record with its nested address, and a timeout. Only Order and
 * AddressInfo implement Serializable.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

class OrderDetailBean {
    /**
     * Data is not Serializable, so Java serialization of a whole Data instance throws
     * NotSerializableException; evaluate and his are untyped lists.
     */
    data class Data(
        val evaluate: List<Any>,
        val his: List<Any>,
        val item: List<Item>,
        val order: Order,
        val timeout: Long
    )

    /**
     * Counts and prices are strings, so callers must parse them before doing arithmetic.
     */
    data class Item(
        val cate: String,
        val cnt: String,
        val id: String,
        val img: String,
        val item_id: String,
        val order_id: String,
        val price: String,
        val sku_id: String,
        val sku_title: String,
        val sub_title: String,
        val title: String
    )

    /**
     * time_start and time_end are var, so they can be reassigned after construction; create_time
     * is a Long here but a String in AddressInfo.
     */
    data class Order(
        val address_detail: String,
        val address_id: String,
        val address_info: AddressInfo,
        val create_time: Long,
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
        val user_lng: String,
        val bowl_id: String,
        val bowl_info: BowlInfo
    ):Serializable

    /**
     * lat and lng are Doubles, unlike the string user_lat and user_lng on Order.
     */
    data class AddressInfo(
        val create_time: String,
        val geohash: String,
        val id: String,
        val is_default: String,
        val lat: Double,
        val lng: Double,
        val name: String,
        val phone: String
    ):Serializable

}
