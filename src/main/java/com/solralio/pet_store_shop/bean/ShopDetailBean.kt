/*
 * Groups a shop's car list, goods and info in one record.
 */
package com.solralio.pet_store_shop.bean

data class ShopDetailBean(
    val car: List<Car>,
    val goods: Goods,
    val info: Info
)
