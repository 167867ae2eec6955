package com.solralio.pet_store_shop.interf

class Constant {
    companion object {
        const val SHOP = "shop"
        const val RIDER = "rider"
        var PERMISSION = ""
        var RIDER_LAT = 0.0
        var RIDER_LNG = 0.0

        /** The API server; the system property petshop.api points the app at another one. */
        val BASE_URL: String = System.getProperty("petshop.api", "http://api.petshop.example/")
        val PIC_URL = BASE_URL + "pic/"
    }
}
