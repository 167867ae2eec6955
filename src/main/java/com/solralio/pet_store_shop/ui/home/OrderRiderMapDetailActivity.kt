/*
 * Shows one order's details to a rider on a Baidu map and lets the rider confirm the order.
 * initViews reads order_id from the launching Intent and sets up the map and the goods list.
 * initData then calls getOrderDetail, whose success handler fills the views, stores addressInfo,
 * places the customer marker, centres the map and only then calls getPetCarData. getPetCarData
 * draws the route, the car marker and the view bounds for any store car whose car_uid equals the
 * saved UID. That order matters because addressInfo is lateinit and is assigned only in that
 * success handler. The confirm button posts a riderConfirm request; on success it opens
 * ServiceOrderDetailRiderActivity for the same order and closes this screen.
 */
package com.solralio.pet_store_shop.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.Car
import com.solralio.pet_store_shop.bean.ItemInfo
import com.solralio.pet_store_shop.bean.OrderDetailBean
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.order.adapter.ServiceOrderChildGoodsAdapter
import com.solralio.pet_store_shop.ui.order.ServiceOrderDetailRiderActivity
import com.solralio.pet_store_shop.util.PetShopLocationUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.UtilsBigDecimal
import com.solralio.pet_store_shop.util.doubleArray
import com.solralio.pet_store_shop.util.format2Point
import com.solralio.pet_store_shop.util.formatToDouble1
import com.solralio.pet_store_shop.util.ft4
import com.solralio.pet_store_shop.util.getPetTypeDes
import com.solralio.pet_store_shop.util.overlay.DrivingRouteOverlay
import com.solralio.pet_store_shop.util.showBound
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_order_rider_map_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderRiderMapDetailActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter once; later updates clear and refill this same instance,
     * so the adapter keeps seeing the current data.
     */
    private lateinit var mItemList: MutableList<ItemInfo>
    lateinit var adapter: ServiceOrderChildGoodsAdapter
    private lateinit var mBaiduMap: BaiduMap
    /**
     * Single Calendar reused to turn the order's create_time into year, month and day for tvTime.
     */
    val calendar = Calendar.getInstance()
    /**
     * Assigned only in getOrderDetail's success callback; drawUserAddress, drawRoadLine and
     * getPetCarData read it, so calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var addressInfo: OrderDetailBean.AddressInfo
    /**
     * Refilled from scratch on each car query, so cars from an earlier response never linger.
     */
    internal val carList by lazy { arrayListOf<Car>() }
    private var order_id=""
    companion object {
        @JvmStatic
        fun startActivity(context: Context, orderId: String) {
            context.startActivity(Intent(context, OrderRiderMapDetailActivity::class.java).putExtra("order_id", orderId))
        }
    }

    override fun setView(): Int {
        return R.layout.activity_order_rider_map_detail
    }


    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("萌宠小站骑手版")
        initMapView()
        // A missing extra becomes "", which the empty check below treats as an error.
        order_id=intent.getStringExtra("order_id") ?: ""
        btnHandler.setOnClickListener {
            getHandlerOrder(order_id)
        }
        if(order_id.isEmpty()){
            ToastUtils.showShort("订单id是空的")
            // finish() only schedules closing; the remaining lines of initViews still run, so the
            // list and adapter are created either way.
            finish()
        }
        mItemList = arrayListOf()
        adapter = ServiceOrderChildGoodsAdapter(mItemList)
        rvGoods.adapter = adapter
        rvGoods.layoutManager = LinearLayoutManager(this)

    }

    private fun initMapView() {
        mBaiduMap = mapView.map
        val mUiSettings = mBaiduMap.uiSettings
        // Tilt, rotation, the compass and zoom buttons are all turned off, which keeps the map
        // flat and north-up.
        mUiSettings.isOverlookingGesturesEnabled = false
        mUiSettings.isRotateGesturesEnabled = false
        mUiSettings.isCompassEnabled = false
        mapView.showZoomControls(false)
        // While a finger is on the map, the NestedScrollView is told not to intercept touches, so
        // drags pan the map instead of scrolling the page. Only ACTION_UP releases it; every other
        // action, including ACTION_CANCEL, keeps interception blocked.
        mBaiduMap.setOnMapTouchListener {
            when (it.action) {
                MotionEvent.ACTION_UP -> {
                    nestedScrollView.requestDisallowInterceptTouchEvent(false)
                }
                else -> {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true)
                }
            }
        }

        ivLocation.setOnClickListener {
            PetShopLocationUtil(this,
                    object : PetShopLocationUtil.OnLocationResult {
                        override fun getLatAndLng(dLat: Double, dLng: Double) {
                            // Recentres on the located position but reuses the current zoom, so
                            // the user's zoom level is kept.
                            mBaiduMap.animateMapStatus(
                                    MapStatusUpdateFactory.newLatLngZoom(
                                            LatLng(dLat, dLng),
                                            mBaiduMap.mapStatus.zoom
                                    )
                            )
                        }
                    }
            )

        }
    }

    override fun initData() {
        getOrderDetail()
    }

    /**
     * Sends the saved UID and the order id under the "By_PsOrders_riderConfirm" method name. A
     * transport failure shows the throwable's message; RetrofitUtil.handlerResult decides between
     * success and error for a received response.
     */
    private fun getHandlerOrder(order_id:String) {
        HashMap<String, Any>().let {
            it["uid"] = SPUtil["UID"]
            it["order_id"] = order_id
            RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
                    .post(RetrofitUtil.publicMapParam(it, "By_PsOrders_riderConfirm"))
                    .enqueue(object : Callback<Any> {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            ToastUtils.showShort(t.message)
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            RetrofitUtil.handlerResult(
                                response,
                                object : RequestCallBack {
                                    override fun success(result: String?) {
                                        // The confirmed order opens in the rider detail screen,
                                        // and this activity finishes, so Back does not return to
                                        // the unconfirmed view.
                                        startActivity(Intent(mBaseActivity,
                                            ServiceOrderDetailRiderActivity::class.java).putExtra(  "order_id",order_id))
                                        finish()
                                    }

                                    override fun error(code: String?, message: String?) {
                                        ToastUtils.showShort(message)
                                    }

                                })
                        }
                    })
        }
    }
    /**
     * Queries the store's cars with the saved UID and STORE_ID. Called only after addressInfo is
     * set, because each matching car is framed together with the customer address.
     */
    internal fun getPetCarData(){
        HashMap<String,Any>().let {
            it["uid"]=SPUtil["UID"]
            it["store_id"]=SPUtil["STORE_ID"]
            RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
                    .post(RetrofitUtil.publicMapParam(it,"By_PsStoreCar_query"))
                    .enqueue(object :Callback<Any>{
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            ToastUtils.showShort(t.message)
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            RetrofitUtil.handlerResult(response,object :RequestCallBack{
                                override fun success(result: String?) {
                                    carList.clear()
                                    // The JSON result is parsed as a list of Car through a
                                    // TypeToken, because a plain class literal cannot carry the
                                    // generic element type.
                                    carList.addAll(SingleGson.getGson().fromJson(result, object : TypeToken<ArrayList<Car>>() {}.type))
                                    carList.forEach {
                                        // Only cars driven by the current user are drawn. If none
                                        // match, the map keeps just the customer marker. If
                                        // several match, each gets its own route, marker and
                                        // showBound call.
                                        if( it.car_uid==SPUtil["UID"]){
                                            drawRoadLine(it)
                                            drawPetCar(it)
                                            showBound(LatLng(it.lat,it.lng),LatLng(addressInfo.lat,addressInfo.lng),mapView)
                                        }
                                    }
                                }

                                override fun error(code: String?, message: String?) {
                                    ToastUtils.showShort(message)
                                }

                            })
                        }

                    })
        }
    }
    /**
     * The marker icon is a view inflated from a layout, filled with the address plus " >", and
     * turned into a bitmap with BitmapDescriptorFactory.fromView. The marker is placed at
     * addressInfo's coordinates.
     */
    internal fun drawUserAddress(addressDetail:String){

        val inflate = LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_user_point, null)
        val title = inflate.findViewById<TextView>(R.id.tvUserAddress)
        title.text="$addressDetail >"
        val descriptor = BitmapDescriptorFactory.fromView(inflate)
        val build =
                MarkerOptions().position(LatLng(addressInfo.lat,addressInfo.lng)).icon(descriptor).flat(true)
        mBaiduMap.addOverlay(build)
    }
    internal fun drawPetCar(car:Car){
        val inflate = LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_car_point, null)
        val title = inflate.findViewById<TextView>(R.id.tvShopCarName)
        // Same view-to-bitmap approach as drawUserAddress, labelled with the car name.
        title.text=car.car_name
        val descriptor = BitmapDescriptorFactory.fromView(inflate)
        val bundle = Bundle()
        bundle.putSerializable("data", car)//传车辆信息
        // zIndex 2 draws this marker above overlays with a lower zIndex. The Car rides along as
        // serializable extra info under "data", so it can be read back from the Marker.
        val build =
                MarkerOptions().position(LatLng(car.lat,car.lng)).icon(descriptor).flat(true).zIndex(2).also {
                    it.extraInfo(bundle)
                }
        mBaiduMap.addOverlay(build)
    }
    internal fun drawRoadLine(car:Car){
        // Uses the MapCarUtil instance for this activity and a new DrivingRouteOverlay bound to
        // this map. The coordinate arrays are passed address first, then car, followed by the car
        // name.
        val mapCarUtil = MapCarUtil.getInstance(this)
        // The route runs from the car (start, labelled with the car name) to the customer address
        // (end).
        mapCarUtil.drawP2PLine(
                DrivingRouteOverlay(mBaiduMap),
                doubleArray(addressInfo.lat,addressInfo.lng),
                doubleArray(car.lat,car.lng),
                car.car_name
        )

    }


    /**
     * The Baidu MapView needs the host's resume, pause and destroy calls forwarded so it can
     * start, pause and release its rendering.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    private fun getOrderDetail(){
        HashMap<String, Any>().let {
            // With an empty id the request is still sent, just without an order_id parameter.
            if(order_id.isNullOrEmpty().not()){
                it["order_id"] = order_id
            }
            RetrofitUtil.getRetrofit()
                    .create(Interface.BASE::class.java)
                    .post(RetrofitUtil.publicMapParam(it, "By_PsOrders_detail"))
                    .enqueue(object : Callback<Any> {
                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            RetrofitUtil.handlerResult(
                                    response,
                                    object : RequestCallBack {
                                        override fun success(result: String?) {
                                            val data = SingleGson.getGson()
                                                    .fromJson(result, OrderDetailBean.Data::class.java).order
                                            // Stored before anything else, because drawUserAddress
                                            // on the next line and getPetCarData at the end both
                                            // read it.
                                            addressInfo = data.address_info
                                            drawUserAddress(data.address_detail)
                                            val itemInfo = data.item_info
                                            val petInfo = data.pet_info
                                            val bowlInfo = data.bowl_info
                                            // create_time is in seconds and Calendar wants
                                            // milliseconds; for example, 1,000,000,000 s becomes
                                            // 1,000,000,000,000 ms. Multiplying by 1000L keeps the
                                            // arithmetic in Long.
                                            calendar.timeInMillis = data.create_time * 1000L
                                            val sb = StringBuilder()
                                            itemInfo.forEach {
                                                sb.append(" ${it.title}")
                                            }
                                            // Builds "Y-M-D HH:MM-HH:MM". MONTH is zero-based,
                                            // hence the +1, so a value of 0 shows as 1. Each time
                                            // value goes through ft4 and is split into characters
                                            // 0–2 and 2–4; for instance, "0930" shows as "09:30".
                                            // A string shorter than four characters would make
                                            // substring throw.
                                            tvTime.text = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(
                                                    Calendar.MONTH
                                            ) + 1) + "-" + calendar.get(
                                                    Calendar.DAY_OF_MONTH
                                            ) + " " + ft4(data.time_start).substring(0, 2) + ":" + ft4(
                                                    data.time_start
                                            ).substring(
                                                    2,
                                                    4
                                            ) + "-" + ft4(
                                                    data.time_end
                                            ).substring(0, 2) + ":" + ft4(
                                                    data.time_end
                                            ).substring(2, 4)

                                            tvName.text = addressInfo.name
                                            tvPhone.text = addressInfo.phone
                                            tvAddress.text = data.address_detail


                                            tvPetName.text = petInfo.name
                                            tvPetType.text =
                                                    getPetTypeDes(petInfo.pet_type)
                                            // Only sex 1 maps to 公; every other value, including
                                            // 0, shows 母.
                                            tvPetSex.text = if (petInfo.sex == 1) "公" else "母"
                                            tvPetAge.text = "${petInfo.age}岁"
                                            //求出距离后保留一位小数
                                            val dis = DistanceUtil.getDistance(
                                                    LatLng(Constant.RIDER_LAT, Constant.RIDER_LNG),
                                                    LatLng(addressInfo.lat, addressInfo.lng)
                                            )
                                            tvDistance.text = "${formatToDouble1(dis / 1000)}km"
                                            tvJueYu.text = if (petInfo.sterilise == 1) "已经绝育" else "没有绝育"
                                            tvYiMiao.text = if (petInfo.vaccin == 1) "已打疫苗" else "没有打疫苗"
                                            tvJiBing.text = if (petInfo.diseases == 1) "有先天疾病" else "没有先天疾病"
                                            tvWaterName.text = bowlInfo.bowl_name
                                            tvWaterType.text = bowlInfo.bowl_type
                                            // The bowl and pet sections are hidden when their name
                                            // is null or empty, so orders without that information
                                            // show no blank rows.
                                            llWaterInfo.visibility = if (bowlInfo.bowl_name.isNullOrEmpty()) View.GONE else View.VISIBLE
                                            llPetInfo.visibility = if (petInfo.name.isNullOrEmpty()) View.GONE else View.VISIBLE
                                            //若有cate=6 则显示tvOrder
                                            try {
                                                // tvOrder is visible when at least one item has cate
                                                // "6" and hidden otherwise.
                                                var has = false
                                                data.item_info.forEach {
                                                    if (it.cate == "6") {
                                                        has = true
                                                    }
                                                }
                                                tvOrder.visibility = if (has) View.VISIBLE else View.GONE
                                            } catch (e: Exception) {

                                            }

                                            //算合计
                                            var sumPrice = 0.00
                                            // Each line adds price × cnt, rounded to
                                            // DECIMAL_POINT_NUMBER places by the BigDecimal
                                            // helpers. For example, items priced "12.5"×2 and
                                            // "3"×1 give 25.0 + 3.0 = 28.0. The "件" count is the
                                            // number of lines, not the sum of cnt.
                                            data.item_info.forEach {
                                                sumPrice = UtilsBigDecimal.add(
                                                        UtilsBigDecimal.mul(format2Point(it.price), it.cnt.toDouble(), UtilsBigDecimal.DECIMAL_POINT_NUMBER),
                                                        sumPrice
                                                )
                                            }
                                            tvCountPrice.text = "共${data.item_info.size}件 实付$sumPrice"
                                            // Refills the list the adapter already holds, then
                                            // notifies it, rather than creating a new adapter.
                                            mItemList.clear()
                                            mItemList.addAll(data.item_info)
                                            adapter.notifyDataSetChanged()
                                            //将视角拉回去
                                            mBaiduMap.setMapStatus(
                                                MapStatusUpdateFactory
                                                        .newLatLngZoom(LatLng(addressInfo.lat,addressInfo.lng), 16.0f)
                                            )
                                            // Started only here, after addressInfo and the
                                            // customer marker exist.
                                            getPetCarData()
                                        }

                                        override fun error(code: String?, message: String?) {
                                            ToastUtils.showShort(message)
                                        }

                                    })
                        }

                        // Network or conversion failures only show the throwable's message; the
                        // screen keeps its empty views.
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            ToastUtils.showShort(t.message)
                        }
                    })
        }
    }
}
