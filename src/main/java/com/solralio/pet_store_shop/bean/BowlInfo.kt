/*
 * Holds one bowl record; all fields except create_time are nullable, so callers must handle
 * missing values.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

data class BowlInfo(
    val bowl_info: String?,
    val bowl_name: String?,
    val bowl_type: String?,
    val create_time: String,
    val id: String?,
    val is_default: String?,
    val uid: String?
) : Serializable
