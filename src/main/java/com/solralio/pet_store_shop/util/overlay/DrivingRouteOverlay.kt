/*
 * Callers set the markers and the route, then call addToMap; each draw first removes what the
 * previous draw added, so repeated addToMap calls never leave two copies. Without a route nothing
 * is drawn after that removal, and markers left unset are skipped.
 */
package com.solralio.pet_store_shop.util.overlay

import android.graphics.Color
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.search.route.DrivingRouteLine

/**
 * Draws a driving route: a line through its points, the start marker at its first point and the
 * end marker at its last.
 */
class DrivingRouteOverlay(private val baiduMap: BaiduMap) {
    private var startMarker: BitmapDescriptor? = null
    private var endMarker: BitmapDescriptor? = null
    private var routeLine: DrivingRouteLine? = null
    /**
     * Every overlay added by addToMap, kept so that removeFromMap deletes exactly those.
     */
    private val overlays = mutableListOf<Overlay>()

    fun setStartMarker(icon: BitmapDescriptor) {
        startMarker = icon
    }

    fun setEndMarker(icon: BitmapDescriptor) {
        endMarker = icon
    }

    fun setData(line: DrivingRouteLine) {
        routeLine = line
    }

    fun addToMap() {
        removeFromMap()
        val points = routeLine?.points ?: return
        overlays.add(baiduMap.addOverlay(PolylineOptions().points(points).width(8).color(Color.parseColor("#40B597"))))
        startMarker?.let { overlays.add(baiduMap.addOverlay(MarkerOptions().position(points.first()).icon(it))) }
        endMarker?.let { overlays.add(baiduMap.addOverlay(MarkerOptions().position(points.last()).icon(it))) }
    }

    fun removeFromMap() {
        overlays.forEach { it.remove() }
        overlays.clear()
    }
}
