// Stand-in for the Baidu map SDK's route search (a route server the app can't reach; the SDK's AAR
// also needs native libraries this JVM can't load): a driving search answers, on the main looper,
// with one route line running straight from `from` to `to`. The other transport modes are never
// searched here; their result types exist for the listener's signature.
package com.baidu.mapapi.search.route

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng

class PlanNode private constructor(val location: LatLng) {
    companion object {
        @JvmStatic
        fun withLocation(location: LatLng) = PlanNode(location)
    }
}

class DrivingRoutePlanOption {
    internal var start: PlanNode? = null
    internal var end: PlanNode? = null

    fun from(node: PlanNode) = apply { start = node }
    fun to(node: PlanNode) = apply { end = node }
}

/** A route; points runs from the start of the route (first) to its end (last). */
class DrivingRouteLine internal constructor(points: List<LatLng>) {
    val points: List<LatLng> = points.toList()
}

class DrivingRouteResult internal constructor(val routeLines: List<DrivingRouteLine>)
class WalkingRouteResult
class TransitRouteResult
class MassTransitRouteResult
class IndoorRouteResult
class BikingRouteResult

interface OnGetRoutePlanResultListener {
    fun onGetWalkingRouteResult(result: WalkingRouteResult?)
    fun onGetTransitRouteResult(result: TransitRouteResult?)
    fun onGetMassTransitRouteResult(result: MassTransitRouteResult?)
    fun onGetDrivingRouteResult(result: DrivingRouteResult?)
    fun onGetIndoorRouteResult(result: IndoorRouteResult?)
    fun onGetBikingRouteResult(result: BikingRouteResult?)
}

class RoutePlanSearch private constructor() {
    private var listener: OnGetRoutePlanResultListener? = null

    fun setOnGetRoutePlanResultListener(listener: OnGetRoutePlanResultListener?) {
        this.listener = listener
    }

    /** False when either end is missing; otherwise the answer follows on the main looper. */
    fun drivingSearch(option: DrivingRoutePlanOption): Boolean {
        val from = option.start?.location ?: return false
        val to = option.end?.location ?: return false
        Handler(Looper.getMainLooper()).post {
            listener?.onGetDrivingRouteResult(DrivingRouteResult(listOf(DrivingRouteLine(listOf(from, to)))))
        }
        return true
    }

    /** Later answers go nowhere. */
    fun destroy() {
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = RoutePlanSearch()
    }
}
