/*
 * Immutable item record with all-String fields, price and cnt included; implementing Serializable
 * lets instances pass through Java object serialization.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

data class ItemInfo(
    val cate: String,
    val cnt: String,
    val img: String,
    val item_id: String,
    val price: String,
    val sku_id: String,
    val sku_title: String,
    val sub_title: String,
    val title: String
) : Serializable
