/*
 * Record of String fields plus a mutable isCheck flag; because isCheck is a constructor property,
 * changing it also changes equals and hashCode.
 */
package com.solralio.pet_store_shop.bean

data class PerStoreLeftBean(
    val display_order: String,
    val icon: String,
    val id: String,
    val name: String,

    var isCheck:Boolean
)
