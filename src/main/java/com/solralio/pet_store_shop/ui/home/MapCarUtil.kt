/*
 * Requests a driving route from a shop to a user through Baidu's route search and draws the first
 * route line it returns onto a DrivingRouteOverlay. Each drawP2PLine overload stores the overlay
 * to draw on, turns the two coordinate arrays into plan nodes, creates the shared RoutePlanSearch
 * if needed and starts an asynchronous search. When the driving result arrives, the listener draws
 * onto whatever overlay is stored at that moment. Instances come from the companion's
 * SingletonHolder, so the map, search and overlay fields are shared by every caller of that
 * instance.
 */
package com.solralio.pet_store_shop.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.util.SingletonHolder
import com.solralio.pet_store_shop.util.overlay.DrivingRouteOverlay

/**
 * Keeps the map, search and overlay between a drawP2PLine call and its asynchronous result; the
 * private constructor leaves the companion as the way to get an instance.
 */
class MapCarUtil private constructor(private val context: Context) {
    /**
     * Only the BaiduMap overload sets this; the overlay overload leaves it as it was.
     */
    var baiduMap: BaiduMap? = null
    /**
     * Created on the first search and reused after that, so every later call reuses one search
     * object and sets its listener again.
     */
    var routePlanSearch: RoutePlanSearch? = null
    var overlay: DrivingRouteOverlay? = null


    /**
     * Only driving results are handled; the walking, transit, mass transit, indoor and biking
     * callbacks do nothing.
     */
    private val routePlanResultListener = object : OnGetRoutePlanResultListener {
        override fun onGetWalkingRouteResult(p0: WalkingRouteResult?) {
        }

        override fun onGetTransitRouteResult(p0: TransitRouteResult?) {
        }

        override fun onGetMassTransitRouteResult(p0: MassTransitRouteResult?) {
        }

        override fun onGetDrivingRouteResult(drivingRouteResult: DrivingRouteResult?) {
            if (drivingRouteResult != null) {
                // A null result or an empty route list leaves the overlay untouched, so nothing is
                // drawn and nothing is reported.
                if (drivingRouteResult.routeLines != null && drivingRouteResult.routeLines.size > 0) {
                    // Draws onto whichever overlay the last drawP2PLine stored, not the one passed
                    // with the request.
                    overlay?.setData(drivingRouteResult.routeLines[0])
                    overlay?.addToMap()
                }
            }
        }

        override fun onGetIndoorRouteResult(p0: IndoorRouteResult?) {
        }

        override fun onGetBikingRouteResult(p0: BikingRouteResult?) {
        }
    }

    /**
     * Uses an overlay from the caller, which may be null; if it is null, the markers and the
     * result are skipped but the search still runs.
     */
    fun drawP2PLine(overlay: DrivingRouteOverlay?, user: DoubleArray, shop: DoubleArray, carName: String) {
        this.overlay = overlay
        // The start marker is a view inflated without a parent, labelled with the car name and
        // turned into a bitmap by fromView.
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.pet_shop_map_car_point,
            null
        )
        itemView.findViewById<TextView>(R.id.tvShopCarName).apply {
            // For carName "3" the label reads " 3 号".
            text = " $carName 号"
        }
        this.overlay?.setStartMarker(BitmapDescriptorFactory.fromView(itemView))
        val itemView2 = LayoutInflater.from(context).inflate(
            R.layout.pet_shop_map_car_end_point,
            null
        )
        this.overlay?.setEndMarker(BitmapDescriptorFactory.fromView(itemView2))
        // Index 0 of each array is taken as the latitude and index 1 as the longitude; an array
        // with fewer than two elements throws here.
        var ln = LatLng(shop[0], shop[1])
        val pn1 = PlanNode.withLocation(ln)
        ln = LatLng(user[0], user[1])
        val pn2 = PlanNode.withLocation(ln)
        if (routePlanSearch == null)
            routePlanSearch = RoutePlanSearch.newInstance()
        routePlanSearch?.setOnGetRoutePlanResultListener(routePlanResultListener)
        // route runs from the shop to the user
        routePlanSearch?.drivingSearch(
            DrivingRoutePlanOption().from(pn1).to(pn2)
        )
    }


    /**
     * Stores the map and a new overlay on it, through which the result is drawn.
     */
    fun drawP2PLine(baiduMap: BaiduMap, user: DoubleArray, shop: DoubleArray, carName: String) {
        this.baiduMap = baiduMap
        // A fresh overlay for each call, with no start or end marker views set, unlike the other
        // overload.
        this.overlay = DrivingRouteOverlay(baiduMap)
        var ln = LatLng(shop[0], shop[1])
        val pn1 = PlanNode.withLocation(ln)
        ln = LatLng(user[0], user[1])
        val pn2 = PlanNode.withLocation(ln)
        if (routePlanSearch == null)
            routePlanSearch = RoutePlanSearch.newInstance()
        routePlanSearch?.setOnGetRoutePlanResultListener(routePlanResultListener)
        routePlanSearch?.drivingSearch(
            DrivingRoutePlanOption().from(pn1).to(pn2)
        )
    }

    /**
     * Supplies the private constructor as the factory, with a Context as the argument used to
     * build the instance.
     */
    companion object : SingletonHolder<MapCarUtil, Context>(::MapCarUtil)
}
