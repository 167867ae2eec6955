/*
 * One shared Gson for Retrofit's converter and RetrofitUtil's reply parsing.
 */
package com.solralio.pet_store_shop.util

import com.google.gson.Gson

object SingleGson {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
