/*
 * Holds one product record, with its price and flags kept as strings.
 */
package com.solralio.pet_store_shop.bean

data class Goods(
    val cate_id: String,
    val cover: String,
    val id: String,
    val is_hide: String,
    val name: String,
    val price: String,
    val type: String
)
