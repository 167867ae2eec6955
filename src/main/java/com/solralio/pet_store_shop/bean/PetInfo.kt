/*
 * Carries one pet's record, with every field nullable.
 */
package com.solralio.pet_store_shop.bean

import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java object serialization.
 */
data class PetInfo(
    val age: String?,
    val create_time: Int?,
    val diseases: Int?,
    val id: Int?,
    val name: String?,
    val note: String?,
    val pet_type: String?,
    val sex: Int?,
    val sterilise: Int?,
    val uid: Int?,
    val vaccin: Int?
): Serializable
