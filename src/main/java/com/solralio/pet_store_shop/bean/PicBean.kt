/*
 * Pairs a mutable id with a mutable image URL string.
 */
package com.solralio.pet_store_shop.bean

/**
 * Every property has a default, so it can be built with no arguments.
 */
data class PicBean(
    var id: String = "0",
    var imgurl: String = ""
)
