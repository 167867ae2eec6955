/*
 * Holds one vehicle record, with its driver, position and order statistics, as a Serializable data
 * class that also carries a mutable selection flag.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

/**
 * Serializing fails unless each OrderDetailBean.Order in orders is Serializable; isChoose defaults
 * to false and, as a constructor property, takes part in equals and hashCode.
 */
data class Car(
    val car_driver: String,
    val car_name: String,
    val car_no: String,
    val car_phone: String,
    val car_uid: String,
    val car_username: String,
    val create_time: String,
    val address: String,
    val geohash: String,
    val id: String,
    val imgs: String,
    val lat: Double,
    val lng: Double,
    val status: String,
    val store_id: String,
    val store_uid: String,
    val update_time: String,
    val evaluate_cnt: String,
    val st_amount: String,
    val st_today_amount: String,
    val st_orders: String,
    val st_today_orders: String,
    val st_reserve_orders: String,
    val orders: MutableList<OrderDetailBean.Order>,
    var isChoose: Boolean = false
) : Serializable
