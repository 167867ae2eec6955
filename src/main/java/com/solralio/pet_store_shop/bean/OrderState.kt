/*
 * Immutable, Serializable order status record; every field, id and update_time included, is plain
 * String text.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

data class OrderState(
    val evaluate_status: String,
    val id: String,
    val order_no: String,
    val order_status: String,
    val order_type: String,
    val update_time: String
) : Serializable
