/*
 * Shows one order's service car and customer address on a Baidu map, with a driving route between
 * them. initViews reads the order from the launching intent and sets up the map, then
 * storeCarGetLocation asks the server for the car's current coordinates. When that reply arrives,
 * the route, the car and address markers, the status label and the view bounds are all drawn from
 * the car position plus the order's stored address. The map, the route overlay and the order are
 * shared as fields and must be set before the network callback runs.
 */
package com.solralio.pet_store_shop.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.OrderDetailBean
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.home.MapCarUtil
import com.solralio.pet_store_shop.util.showBound
import com.solralio.pet_store_shop.util.PetShopLocationUtil
import com.solralio.pet_store_shop.util.doubleArray
import com.solralio.pet_store_shop.util.overlay.DrivingRouteOverlay
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderRiderMapServiceActivity : BaseActivity() {

    private lateinit var drivingRouteOverlay: DrivingRouteOverlay
    private lateinit var mBaiduMap: BaiduMap
    /**
     * Set once in initViews from the "data" extra; the network callback and drawUserAddress read
     * its store car id, address coordinates, status and names.
     */
    lateinit var order: OrderDetailBean.Order


    override fun setView(): Int {
        return R.layout.activity_order_rider_map_service
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("订单详情")
        // The map and route overlay have to exist before the request is sent, because the response
        // callback draws on both lateinit fields.
        initMapView()
        // The launching intent must carry a serialized OrderDetailBean.Order under "data"; if it
        // is absent, the non-null cast throws and the screen cannot open. It must also be read
        // before storeCarGetLocation, which uses order.store_car_id.
        order = intent.getSerializableExtra("data") as OrderDetailBean.Order

        storeCarGetLocation()
    }

    /**
     * Posts the car id under the "By_PsStoreCar_getLocation" method name. Only a successful result
     * draws anything. Server errors and transport failures just show a short toast with the
     * message, so the map stays empty.
     */
    private fun storeCarGetLocation() {
        val hashMap = HashMap<String, Any>()
        hashMap["id"] = order.store_car_id

        RetrofitUtil.retrofit.create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(hashMap, "By_PsStoreCar_getLocation"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The result is expected to be a JSON object whose "lat" and "lng"
                            // hold numbers for the car's current position.
                            val jsonObject = JSONObject(result)
                            val carLat = jsonObject.getDouble("lat")
                            val carLng = jsonObject.getDouble("lng")

                            // The route starts at the car's reported position and ends at the
                            // customer address.
                            drawRoadLine(
                                order.address_info.lat,
                                order.address_info.lng,
                                carLat,
                                carLng,
                                order.store_car_name
                            )



                            // Only "in_service" and "complete" change the label; any other status
                            // keeps the text from the layout.
                            setState(order.order_status)
                            drawPetCar(carLat, carLng, order.store_car_name)
                            drawUserAddress(order.address_detail)


                            val carLatLng = LatLng(carLat, carLng)
                            val addressLatLng = LatLng(order.address_info.lat, order.address_info.lng)

                            // Fits the camera to the two points, so that both the car and the
                            // customer address are visible at the same time.
                            showBound(carLatLng, addressLatLng, findViewById<MapView>(R.id.mapView))

                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * Builds the car marker by inflating a small layout with the car's name and turning it into a
     * bitmap icon. The zIndex of 2 keeps it above the address marker, which leaves zIndex at its
     * default. The attached Bundle is empty.
     */
    internal fun drawPetCar(carLat: Double, carLng: Double, storeCarName: String) {
        val view =
            LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_car_point, null)
        val tvShopCarName = view.findViewById<TextView>(R.id.tvShopCarName)
        tvShopCarName.text = storeCarName

        val descriptor = BitmapDescriptorFactory.fromView(view)
        val bundle = Bundle()
        mBaiduMap.addOverlay(
            MarkerOptions()
                .position(LatLng(carLat, carLng))
                .icon(descriptor)
                .flat(true)
                .zIndex(2)
                .extraInfo(bundle)
        )
    }


    /**
     * Writes a fixed Chinese label to tvState for the two statuses handled; the text means service
     * started or service finished.
     */
    internal fun setState(orderStatus: String) {
        when (orderStatus) {
            "in_service" -> findViewById<TextView>(R.id.tvState).text = "开始服务中"
            "complete" -> findViewById<TextView>(R.id.tvState).text = "服务已完成"
        }
    }

    override fun initData() {

    }

    /**
     * The Baidu MapView has to be told when its host is destroyed so it can release its map
     * resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }


    private fun initMapView() {
        mBaiduMap = findViewById<MapView>(R.id.mapView).map
        drivingRouteOverlay = DrivingRouteOverlay(mBaiduMap)


        // Turns off tilt and rotate gestures and hides the compass, so the map always stays flat
        // and north-up.
        mBaiduMap.uiSettings.apply {
            this.isOverlookingGesturesEnabled = false//是否允许俯视手势
            this.isRotateGesturesEnabled = false//是否允许旋转手势
            this.isCompassEnabled = false//是否显示指南针
        }

        findViewById<MapView>(R.id.mapView).showZoomControls(false)

        // Each tap creates a new PetShopLocationUtil. Its callback pans to the device's reported
        // position and keeps the current zoom level rather than resetting it.
        findViewById<ImageView>(R.id.ivLocation).setOnClickListener {
            PetShopLocationUtil(
                this,
                object : PetShopLocationUtil.OnLocationResult {
                    override fun getLatAndLng(lat: Double, lng: Double) {
                        mBaiduMap.animateMapStatus(
                            MapStatusUpdateFactory.newLatLngZoom(
                                LatLng(lat, lng),
                                mBaiduMap.mapStatus.zoom
                            )
                        )
                    }
                })
        }
    }


    /**
     * The argument is used only as the label, with " >" appended; the marker's position always
     * comes from order.address_info, not from this parameter.
     */
    internal fun drawUserAddress(addressDetail: String) {
        val view =
            LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_user_point, null)
        view.findViewById<TextView>(R.id.tvUserAddress).text = "$addressDetail >"
        val descriptor = BitmapDescriptorFactory.fromView(view)

        mBaiduMap.addOverlay(
            MarkerOptions()
                .position(
                    LatLng(
                        order.address_info.lat,
                        order.address_info.lng
                    )
                )
                .icon(descriptor)
                .flat(true)
        )
    }


    /**
     * 绘制线路
     */
    internal fun drawRoadLine(
        userLat: Double,
        userLng: Double,
        carLat: Double,
        carLng: Double,
        carName: String
    ) {
        // Delegates to the shared MapCarUtil instance, which draws into this screen's
        // drivingRouteOverlay; the user point goes first and the car point second.
        MapCarUtil.getInstance(this)
            .drawP2PLine(
                drivingRouteOverlay,
                doubleArray(userLat, userLng),
                doubleArray(carLat, carLng),
                carName
            )


    }
}
