/*
 * Maps order and service state codes to display labels, with 未知状态 for any unknown code, and fits a
 * Baidu map view around two points.
 */
package com.solralio.pet_store_shop.util

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds

fun getOrderStateDes(state: String): String = when (state) {
    "initial" -> "待接单"
    "store_confirm" -> "商家确认接单"
    "store_deny" -> "商家拒绝接单"
    "rider_confirm" -> "骑手确认"
    "in_service" -> "骑手服务"
    "complete" -> "订单完成"
    "cancel" -> "订单取消"
    else -> "未知状态"
}

fun getServiceStateDes(state: String) = when (state) {
    "wait" -> "待评价"
    "evaluated" -> "已评价"
    else -> "未知状态"
}

fun showBound(startLatLng: LatLng, endLatLng: LatLng, mapView: MapView) {
    val mBaiduMap: BaiduMap = mapView.map

    val latLngTmp: ArrayList<LatLng> = arrayListOf()
    latLngTmp.add(startLatLng)
    latLngTmp.add(endLatLng)

    var b = LatLngBounds.Builder()
    for (latLng in latLngTmp) {
        b = b.include(latLng)
    }
    // Width and height are read when the delayed action runs, not at call time; 100 ms after
    // fitting, the map recentres and zooms out one level so the points leave the edges.
    mapView.postDelayed({
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                b.build(), mapView.width, mapView.height))
        //设置完后手动微调一下，使其脱离边缘
        mapView.postDelayed({
            // The lower latitude of the two is used, e.g. 30.1 and 30.5 give 30.1; equal latitudes
            // pick endLatLng, while the longitude is their midpoint.
            val target = if (startLatLng.latitude < endLatLng.latitude) {
                startLatLng
            } else {
                endLatLng
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                    LatLng(target.latitude, (startLatLng.longitude + endLatLng.longitude) / 2.0), mBaiduMap.mapStatus.zoom - 1))
        }, 100L)
    }, 300L)
}
