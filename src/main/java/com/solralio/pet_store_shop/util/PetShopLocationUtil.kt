/*
 * Locating starts in the constructor, so creating the object is enough to begin. The listener
 * ignores null fixes and keeps waiting; on the first real fix it stops the client before calling
 * back, so no further fixes are asked for. GPS is switched on in the option before start.
 */
package com.solralio.pet_store_shop.util

import android.app.Activity
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * Asks for one location fix (bd09ll), hands it to onLocationResult and stops.
 */
class PetShopLocationUtil(activity: Activity, private val onLocationResult: OnLocationResult) {
    private val locationClient = LocationClient(activity)

    init {
        val option = LocationClientOption()
        option.isOpenGps = true
        option.coorType = "bd09ll"
        locationClient.locOption = option
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                location ?: return
                locationClient.stop()
                onLocationResult.getLatAndLng(location.latitude, location.longitude)
            }
        })
        locationClient.start()
    }

    interface OnLocationResult {
        fun getLatAndLng(lat: Double, lng: Double)
    }
}
