/*
 * Shows one pending order on a Baidu map so the shop can accept it with one of its pet cars or
 * refuse it. The flow runs in this order: initViews checks for an "order_id" extra, then initData
 * fetches the order detail. That fetch sets addressInfo, draws the customer marker and only then
 * loads the store's cars as markers. Tapping a car fetches its detail into the bottom panel, sets
 * carId and draws a route. The checkbox stores the choice as isChoose flags in carList, and
 * accepting reads carId. A one-second timer counts down to the order's timeout and closes the page
 * when it reaches zero.
 */
package com.solralio.pet_store_shop.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.BowlInfo
import com.solralio.pet_store_shop.bean.Car
import com.solralio.pet_store_shop.bean.ItemInfo
import com.solralio.pet_store_shop.bean.OrderDetailBean
import com.solralio.pet_store_shop.bean.PetInfo
import com.solralio.pet_store_shop.event.MainEvent
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.order.adapter.ServiceOrderChildGoodsAdapter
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
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Timer

import kotlinx.android.synthetic.main.activity_order_shop_map_detail.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("SetTextI18n")
class OrderShopMapDetailActivity : BaseActivity() {


    /**
     * Layout resource that every kotlinx synthetic view reference in this class resolves against.
     */
    override fun setView(): Int {
        return R.layout.activity_order_shop_map_detail
    }

    /**
     * Assigned only in getOrderDetail's success callback. drawUserAddress, setShopInfo and
     * drawRoadLine read it, so none of them may run before the detail arrives. Car markers are
     * drawn only after it is set, so marker taps meet this rule.
     */
    private lateinit var addressInfo: OrderDetailBean.AddressInfo

    private var lat = 0.0
    private var lng = 0.0
    private lateinit var mBaiduMap: BaiduMap
    /**
     * The same list instance is handed to the adapter, so getOrderDetail refills it in place
     * rather than replacing it.
     */
    private lateinit var mItemList: MutableList<ItemInfo>
    lateinit var adapter: ServiceOrderChildGoodsAdapter
    /**
     * Created by getOrderDetail when the order has time left; cancelled in onDestroy.
     */
    var timer: Timer? = null
    /**
     * Reused instance that turns the order's create_time into year, month and day fields.
     */
    val calendar = Calendar.getInstance()
    /**
     * Cars of the store from getPetCarData; their isChoose flags record which car the checkbox
     * ticked, and at most one is true after a checkbox click.
     */
    val carList by lazy { arrayListOf<Car>() }
    /**
     * "0" means no car has been tapped; setShopInfo overwrites both with the tapped car's store_id
     * and id.
     */
    private var storeId: String = "0"
    /**
     * getHandlerOrder rejects acceptance while this is still "0".
     */
    private var carId: String = "0"

    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("宠物店商家版")

        initMapView()
        // The car panel stays hidden until setShopInfo shows it after a marker tap.
        frameShopInfo.visibility = View.GONE
        ivShopInfoClose.setOnClickListener {
            frameShopInfo.visibility = View.GONE
            // Only storeId is reset here; carId keeps the last tapped car.
            storeId = "0"
        }
        llCarInfo.visibility = View.GONE

        ivChooseCar.setOnClickListener {
            // The checkbox applies to whichever car carId names, not to a fixed row.
            ivChooseCar.isSelected = !ivChooseCar.isSelected
            ivChooseCar.setImageResource(if (ivChooseCar.isSelected) R.drawable.icon_select_tag else R.drawable.icon_unselect_tag)

            // Marks only the car matching carId with the new state and clears the rest. With cars
            // A and B and carId = B, ticking gives B true and A false, and unticking gives both
            // false. If carId is "0", every flag ends false.
            carList.forEach {
                it.isChoose = if (it.id == carId) {
                    ivChooseCar.isSelected
                } else {
                    false
                }
            }
        }
        mItemList = arrayListOf()
        // The adapter shares mItemList, which starts empty until the order detail fills it.
        adapter = ServiceOrderChildGoodsAdapter(mItemList)
        rvGoods.adapter = adapter
        rvGoods.layoutManager = LinearLayoutManager(this)
        tvHandler.setOnClickListener {
            // The loading indicator is hidden again on every path of getHandlerOrder, including
            // its early validation return.
            showLoading(true, "正在接单...")
            getHandlerOrder()
        }
        btnRefuse.setOnClickListener {
            // Refusing needs confirmation; the negative button only closes the dialog.
            AlertDialog.Builder(this).setTitle("您确认拒绝接单吗?").setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                getRefuseOrder()
            }.setNegativeButton("取消") { dialog: DialogInterface?, which: Int ->
            }.create().show()
        }

        // Giving the panel a click listener makes it clickable, so taps on it are consumed instead
        // of reaching the views beneath.
        frameShopInfo.setOnClickListener {

        }
        val orderId = intent.getStringExtra("order_id")
        // A null or empty id closes the page. finish() does not return from initViews, so the
        // lines after it still run.
        if (orderId == null || orderId.isEmpty()) {
            ToastUtils.showShort("订单id是空的")
            finish()
        }

    }

    private fun initMapView() {
        mBaiduMap = mapView.map
        mBaiduMap.uiSettings.isOverlookingGesturesEnabled = false//俯视手势禁用
        mBaiduMap.uiSettings.isRotateGesturesEnabled = false //旋转手势禁用
        mBaiduMap.uiSettings.isCompassEnabled = false//指南针

        mapView.showZoomControls(false)
        // The listener is a property initialized at construction, before initViews calls this, so
        // it is already set here.
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener)

        // 触摸地图时禁止外层滚动拦截事件
        mBaiduMap.setOnMapTouchListener { event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Every action other than ACTION_UP keeps the scroll parent from stealing the
                // gesture; lifting the finger hands control back.
                nestedScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        ivLocation.setOnClickListener {

            // A new locator is made per click. Its result pans the map to the device position and
            // keeps the current zoom; the parameters shadow the class fields.
            PetShopLocationUtil(this@OrderShopMapDetailActivity, object : PetShopLocationUtil.OnLocationResult {
                override fun getLatAndLng(lat: Double, lng: Double) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(lat, lng), mBaiduMap.mapStatus.zoom))
                }
            })
        }
    }

    override fun initData() {
        // Only the order detail is requested here; the car list is requested from inside its
        // success callback.
        getOrderDetail()


    }

    private fun getHandlerOrder() {
        // Acceptance needs both a tapped car (carId set by setShopInfo) and the checkbox ticked.
        if (!ivChooseCar.isSelected || carId == "0") {
            ToastUtils.showShort("请选择宠物车辆")

            showLoading(false)
            return
        }
        val args = HashMap<String, Any>()
        args["uid"] = SPUtil.get("UID")
        args["car_id"] = carId
        // The id is read from the intent again instead of a stored field.
        args["order_id"] = intent.getStringExtra("order_id").toString()

        // Every request in this class goes through the same BASE post call, with the action name
        // passed to publicMapParam beside the args.
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(args, "By_PsOrders_storekeeperConfirm"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            showLoading(false)
                            ToastUtils.showShort(result)
                            // Subscribers to the default EventBus receive MainEvent(102, 10)
                            // before this page closes.
                            EventBus.getDefault().post(MainEvent(102, 10))
                            finish()


                        }

                        override fun error(code: String, message: String) {
                            showLoading(false)
                            ToastUtils.showShort(message)
                        }


                    })

                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // t.message may be null; the loading indicator is still cleared.
                    ToastUtils.showShort(t.message)

                    showLoading(false)
                }
            })
    }

    /**
     * Unlike acceptance, refusal shows no loading indicator and posts no event; it only closes on
     * success.
     */
    fun getRefuseOrder() {
        val args = HashMap<String, Any>()
        args["uid"] = SPUtil.get("UID")
        args["order_id"] = intent.getStringExtra("order_id").toString()

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(args, "By_PsOrders_storekeeperDeny"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            ToastUtils.showShort(result)
                            finish()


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

    fun getPetCarData() {
        val args = HashMap<String, Any>()
        args["uid"] = SPUtil.get("UID")
        // The store comes from SPUtil, not from the order.
        args["store_id"] = SPUtil.get("STORE_ID")

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(args, "By_PsStoreCar_query"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // A TypeToken keeps the generic element type that Gson needs for the
                            // list, which erasure would otherwise lose.
                            val listType = object : TypeToken<ArrayList<Car?>?>() {}.type
                            val data = SingleGson.getGson().fromJson<ArrayList<Car>>(result, listType)
                            // Replacing the list drops any isChoose flags set earlier.
                            carList.clear()
                            carList.addAll(data)
                            carList.forEach {
                                // Each car gets its own marker, which carries its Car for
                                // onMarkerClick.
                                drawPetCar(it)
                            }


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

    fun drawUserAddress(addressDetail: String?) {
        // The inflated layout is rendered into a bitmap by fromView and is never attached to a
        // window.
        val view = LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_user_point, null)
        val userPoint = view.findViewById<TextView>(R.id.tvUserAddress)
        userPoint.text = "$addressDetail >"
        val bitmap: BitmapDescriptor = BitmapDescriptorFactory.fromView(view)
        val option: OverlayOptions = MarkerOptions()
            .position(LatLng(addressInfo.lat, addressInfo.lng))
            .icon(bitmap)
            .flat(true)
        mBaiduMap.addOverlay(option)
    }

    fun drawPetCar(car: Car) {

        val view = LayoutInflater.from(mBaseActivity).inflate(R.layout.pet_shop_map_car_point, null)
        val tvCarName = view.findViewById<TextView>(R.id.tvShopCarName)
        tvCarName.text = car.car_name
        val bitmap: BitmapDescriptor = BitmapDescriptorFactory.fromView(view)
        val bundle = Bundle()
        // onMarkerClick reads this "data" key to recover the car.
        bundle.putSerializable("data", car)
        val option: OverlayOptions = MarkerOptions()
            .position(LatLng(car.lat, car.lng))
            .icon(bitmap)
            .flat(true)
            .zIndex(2)
            .extraInfo(bundle)
        mBaiduMap.addOverlay(option)
    }

    /**
     * Fills the car panel from a freshly fetched Car and makes it the current car by setting
     * carId. The checkbox and getHandlerOrder then act on this car.
     */
    fun setShopInfo(data: Car) {
        storeId = data.store_id
        carId = data.id
        frameShopInfo.visibility = View.VISIBLE
        tvShopNamePhone.text = data.car_name + "       " + data.car_phone
        tvBottomShopNamePhone.text = data.car_name

        // DistanceUtil returns meters, which are divided by 1000 to give km. For example, 2345 m
        // becomes 2.345 before formatToDouble1.
        val distance = "${formatToDouble1(
            DistanceUtil.getDistance(
                LatLng(data.lat, data.lng),
                LatLng(addressInfo.lat, addressInfo.lng)
            ) / 1000f
        )}km"
        tvPetShopDistance.text = distance
        tvBottomPetShopDistance.text = distance
        tvPetShopAddress.text = data.address
        tvBottomPetShopAddress.text = data.address
        llCarInfo.visibility = View.VISIBLE

        // A car with no orders is shown as idle, and the time rows are hidden.
        if (data.orders.size == 0) {
            tvHasOrderCount.visibility = View.GONE
            llTime1.visibility = View.GONE
            llIngOrderTime.visibility = View.GONE
            tvServiceState.text = "空闲中"
            tvBottomServiceState.text = "空闲中"
            tvServiceState.setBackgroundResource(R.drawable.solid_40b597_dp5)
            tvBottomServiceState.setBackgroundResource(R.drawable.solid_40b597_dp5)
        } else {
            data.orders.forEachIndexed { index, orderBean ->
                val orderDay = orderBean.order_day
                // order_day is cut as yyyyMMdd, so it needs at least 8 characters. The time string
                // is cut at 0–2 and 2–4, so an ft4 result like "0930" shows 09:30.
                val end = ft4(orderBean.time_end)
                // With several in_service orders, the last one's time is shown.
                if (orderBean.order_status == "in_service") {
                    tvIngOrderTime.text = "${orderDay.substring(0, 4)}-${orderDay.substring(4, 6)}-${orderDay.substring(6, 8)} ${ft4(end).substring(0, 2)}:${ft4(end).substring(2, 4)}"
                }
                // tvTime1 takes the end time of the last order in the list.
                if (index == data.orders.size - 1) {
                    tvTime1.text = "${orderDay.substring(0, 4)}-${orderDay.substring(4, 6)}-${orderDay.substring(6, 8)} ${ft4(end).substring(0, 2)}:${ft4(end).substring(2, 4)}"
                }


            }

            // The count is the number of orders in the car's list.
            tvHasOrderCount.text = "剩余${data.orders.size}单"
            tvHasOrderCount.visibility = View.VISIBLE
            llTime1.visibility = View.VISIBLE
            llIngOrderTime.visibility = View.VISIBLE
            tvServiceState.text = "服务中"
            tvBottomServiceState.text = "服务中"
            tvServiceState.setBackgroundResource(R.drawable.solid_cc3a00_dp5)
            tvBottomServiceState.setBackgroundResource(R.drawable.solid_cc3a00_dp5)
        }
        val mapCarUtil = MapCarUtil.getInstance(this@OrderShopMapDetailActivity)

        // MapCarUtil is shared through getInstance, and its previous route overlay is removed
        // before drawRoadLine draws a new one.
        mapCarUtil.overlay?.removeFromMap()
        drawRoadLine(data)
        // Matching is by id, because data is a new object from getCarDetail and not an entry of
        // carList. For example, if car A is ticked and then car B is tapped, the box shows
        // unticked. Tapping A again shows it ticked.
        val chosen = carList.any {
            it.id == data.id && it.isChoose
        }
        if (chosen) {
            ivChooseCar.isSelected = true
            ivChooseCar.setImageResource(R.drawable.icon_select_tag)
        } else {
            ivChooseCar.isSelected = false
            ivChooseCar.setImageResource(R.drawable.icon_unselect_tag)
        }


    }


    /**
     * A new overlay is made per route. The customer coordinates are passed first and the car's
     * second, along with the car name.
     */
    private fun drawRoadLine(carBean: Car) {
        val mapCarUtil = MapCarUtil.getInstance(this@OrderShopMapDetailActivity)
        val overlayManager: DrivingRouteOverlay = DrivingRouteOverlay(mBaiduMap)

        mapCarUtil.drawP2PLine(overlayManager, doubleArray(addressInfo.lat, addressInfo.lng), doubleArray(carBean.lat, carBean.lng), carBean.car_name)

    }

    /**
     * 获取订单详情
     */
    private fun getOrderDetail() {
        val args = HashMap<String, Any>()
        val orderId = intent.getStringExtra("order_id")
        // With no usable id, the request is sent without an order_id key.
        if (orderId != null && orderId.isNotEmpty()) {
            args["order_id"] = orderId
        }

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(args, "By_PsOrders_detail"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            val data = SingleGson.getGson().fromJson(result, OrderDetailBean.Data::class.java)
                            val orderBean: OrderDetailBean.Order = data.order
                            // Must precede drawUserAddress, which reads addressInfo.
                            addressInfo = orderBean.address_info
                            drawUserAddress(orderBean.address_detail)

                            val itemInfo: List<ItemInfo> = orderBean.item_info
                            val petInfo: PetInfo = orderBean.pet_info
                            val bowlInfo: BowlInfo = orderBean.bowl_info

                            // create_time is in seconds, and Calendar needs milliseconds.
                            calendar.timeInMillis = orderBean.create_time * 1000L
                            val sb = java.lang.StringBuilder()
                            itemInfo.forEach {
                                sb.append(" ")
                                sb.append(it.title)
                            }
                            // Calendar months are 0-based, hence +1. Month and day are not
                            // zero-padded, so month index 2 prints as 3.
                            tvTime.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]} ${ft4(orderBean.time_start).substring(0, 2)}:${ft4(orderBean.time_start).substring(2, 4)}" +
                                    "-${ft4(orderBean.time_end).substring(0, 2)}:${ft4(orderBean.time_end).substring(2, 4)}"

                            tvName.text = addressInfo.name
                            tvPhone.text = addressInfo.phone
                            tvAddress.text = orderBean.address_detail

                            tvPetName.text = petInfo.name
                            tvPetType.text = getPetTypeDes(petInfo.pet_type)
                            tvPetSex.text = if (petInfo.sex == 1) "公" else "母"
                            tvPetAge.text = "${petInfo.age}" + "岁"
                            // The distance is measured from the location stored under "LAT"/"LNG"
                            // to the customer.
                            val lat = SPUtil.get("LAT").toDouble()
                            val lng = SPUtil.get("LNG").toDouble()
                            tvDistance.text = "${formatToDouble1(
                                DistanceUtil.getDistance(
                                    LatLng(lat, lng),
                                    LatLng(addressInfo.lat, addressInfo.lng)
                                ) / 1000f
                            )}" + "km"
                            // setShopInfo overwrites this with the car-to-customer distance once a
                            // car is tapped.
                            tvBottomPetShopDistance.text = "${formatToDouble1(
                                DistanceUtil.getDistance(
                                    LatLng(lat, lng),
                                    LatLng(addressInfo.lat, addressInfo.lng)
                                ) / 1000f
                            )}" + "km"
                            tvJueYu.text = if (petInfo.sterilise == 1) "已经绝育" else "没有绝育"
                            tvYiMiao.text = if (petInfo.vaccin == 1) "已打疫苗" else "没有打疫苗"
                            tvJiBing.text = if (petInfo.diseases == 1) "有先天疾病" else "没有先天疾病"

                            tvWaterName.text = bowlInfo.bowl_name
                            tvWaterType.text = bowlInfo.bowl_type
                            // The water-bowl and pet sections are hidden when their name is empty
                            // or null.
                            llWaterInfo.visibility = if (bowlInfo.bowl_name.isNullOrEmpty().not()) View.VISIBLE else View.GONE
                            llPetInfo.visibility = if (petInfo.name.isNullOrEmpty().not()) View.VISIBLE else View.GONE
                            try {
                                // tvOrder is shown only if at least one item has cate "6".
                                val has = orderBean.item_info.any {
                                    it.cate == "6"
                                }
                                tvOrder.visibility = if (has) View.VISIBLE else View.GONE
                            } catch (e: Exception) {

                            }

                            var countPrice = 0.0
                            orderBean.item_info.forEach {
                                // Each item adds price × cnt, rounded to DECIMAL_POINT_NUMBER
                                // places. For example, price "12.5" with cnt 2 adds 25.0.
                                countPrice = UtilsBigDecimal.add(UtilsBigDecimal.mul(format2Point(it.price), it.cnt.toDouble(), UtilsBigDecimal.DECIMAL_POINT_NUMBER), countPrice)
                            }

                            // The 件 count is the number of item lines, not the sum of cnt. Lines
                            // with cnt 3 and 1 show 共2件.
                            tvCountPrice.text = "共${orderBean.item_info.size}件 实付${countPrice}"

                            mItemList.clear()
                            mItemList.addAll(orderBean.item_info)
                            adapter.notifyDataSetChanged()
                            val centerLatLng = LatLng(addressInfo.lat, addressInfo.lng)
                            // The map is recentered on the customer at zoom 16 on every detail
                            // load.
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centerLatLng, 16f))
                            // Cars load only after addressInfo is set, because tapping a car
                            // marker needs it.
                            getPetCarData()
                            // 剩余秒数，每秒递减一次并交给 handler 刷新
                            var s = data.timeout - System.currentTimeMillis() / 1000
                            if (s > 0 && !isDestroyed) {
                                // Ticks once a second on the timer's own thread, starting
                                // immediately. s is decremented before it is sent, so with s = 60
                                // the first message shows 59, and the page closes about 59 s
                                // later. onDestroy cancels the timer, and none starts once the
                                // page is destroyed.
                                timer = kotlin.concurrent.fixedRateTimer("", false, initialDelay = 0, period = 1000) {
                                    s -= 1
                                    val msg = Message()
                                    msg.obj = s
                                    handler.sendMessage(msg)
                                }
                            } else {
                                // If the order has already expired, no countdown runs and the page
                                // does not close on its own.
                                timer?.cancel()
                            }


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
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread. The timer thread therefore sends values here instead of touching views itself.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            tvTimeOut.text = "倒计时${msg.obj}S"
            // Closes at zero or below. When s reaches 0, the text reads 倒计时0S and the page
            // finishes.
            if (msg.obj as Long <= 0) {
                finish()

            }
        }
    }

    /**
     * 覆盖物点击 监听
     */
    private var mOnMarkerClickListener: BaiduMap.OnMarkerClickListener = object : BaiduMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker): Boolean {
            // Relies on the "data" Car that drawPetCar puts into each car marker's extraInfo
            // bundle; the customer's address marker has none.
            val car: Car = marker.extraInfo?.get("data") as? Car ?: return true
            // The detail loads asynchronously and ends in setShopInfo, while the route is drawn at
            // once from the carList entry.
            getCarDetail(car.id)
            carList.forEach {
                if (it.id == car.id) {
                    drawRoadLine(it)
                }
            }
            // Returning true consumes the tap, including on the address marker.
            return true
        }
    }

    private fun getCarDetail(id: String) {
        val args = HashMap<String, Any>()
        args["id"] = id
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(args, "By_PsStoreCar_detail"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            val data = SingleGson.getGson().fromJson(result, Car::class.java)
                            // Any tapped car becomes the current carId through this call.
                            setShopInfo(data)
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

    override fun onResume() {
        super.onResume()
        // MapView is given the activity's resume, pause and destroy calls, as the Baidu map SDK
        // expects.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()

        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        timer?.cancel()

    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, orderId: String) {
            val intent = Intent(context, OrderShopMapDetailActivity::class.java).putExtra("order_id", orderId)
            context.startActivity(intent)
        }
    }
}
