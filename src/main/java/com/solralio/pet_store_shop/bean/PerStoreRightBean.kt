/*
 * Holds one item's fields as strings; only is_hide can be reassigned.
 */
package com.solralio.pet_store_shop.bean

data class PerStoreRightBean(val cover: String, val has_sku: String, val id: String, var is_hide: String, val name: String, val price: String, val type: String)
