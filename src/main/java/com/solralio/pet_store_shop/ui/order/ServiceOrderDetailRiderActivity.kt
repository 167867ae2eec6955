/*
 * Shows one service order to a rider, loaded from the server by the "order_id" extra, and lets the
 * rider call the customer, open map navigation, or start or continue the service. initViews sets
 * up the click handlers and then calls getOrderDetail. Its success callback stores the result in
 * the shared order field and fills the views. Every handler reads that field and shows a toast
 * while it is still null. For a rider_confirm order the button posts a start request, and only on
 * success opens OrderRiderMapServiceActivity and finishes this screen; for other statuses it opens
 * that screen directly.
 */
package com.solralio.pet_store_shop.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ItemInfo
import com.solralio.pet_store_shop.bean.OrderDetailBean
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.order.adapter.ServiceOrderChildGoodsAdapter
import com.solralio.pet_store_shop.util.MapUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.UtilsBigDecimal
import com.solralio.pet_store_shop.util.getOrderStateDes
import com.solralio.pet_store_shop.util.callPhone
import com.solralio.pet_store_shop.util.format2Point
import com.solralio.pet_store_shop.util.formatToDouble1
import com.solralio.pet_store_shop.util.ft4

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_service_order_rider_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceOrderDetailRiderActivity : BaseActivity() {
    /**
     * The timestamps are Unix seconds, so both formats receive milliseconds built as value *
     * 1000L; weekFormat adds the weekday name in the device locale.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private var weekFormat = SimpleDateFormat("yyyy-MM-dd (EEEE)", Locale.getDefault())
    lateinit var adapter: ServiceOrderChildGoodsAdapter
    private lateinit var mList: MutableList<ItemInfo>
    /**
     * Stays null until the detail request returns an order, and it is replaced on every successful
     * response, even when that response has no order.
     */
    private var order: OrderDetailBean.Order? = null

    override fun setView(): Int {
        return R.layout.activity_service_order_rider_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
        //初始化自定义标题
        initCustomToolbar("")
        mList = mutableListOf()
        // The adapter holds this same list instance, so later clear/addAll on mList followed by
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = ServiceOrderChildGoodsAdapter(mList)
        rvGoods.adapter = adapter
        rvGoods.layoutManager = LinearLayoutManager(this)
        btnService.setOnClickListener {
            if (order == null) {
                ToastUtils.showShort("暂无订单信息")
            } else {
               // Only rider_confirm goes through the server start call; any other status reaching
               // here (the button is shown only for in_service otherwise) opens the map screen
               // with the order as the "data" extra.
               if("rider_confirm"==order?.order_status) riderStartService()
                else startActivity(Intent(mBaseActivity, OrderRiderMapServiceActivity::class.java).putExtra("data", order))
            }
        }
        tvCallPhone.setOnClickListener {
            if (order == null) ToastUtils.showShort("订单信息不存在")
            else if(order!!.address_info.phone.isNotEmpty()) {
                callPhone(this, order!!.address_info.phone)
            }else ToastUtils.showShort("电话号码为空")
        }
        tvGoToHereDistance.setOnClickListener {
            if (order == null) ToastUtils.showShort("订单信息不存在")
            else {
                // MapUtil receives the customer's coordinates and full address_detail and shows
                // its popup from there.
                MapUtil(mBaseActivity, order!!.address_info.lat, order!!.address_info.lng, order?.address_detail).showPop()
            }
        }
        getOrderDetail()
    }


    /**
     * 获取订单详情
     */
    private fun getOrderDetail() {
        val map = hashMapOf<String, Any?>()
        // The !! makes a launch without the "order_id" extra throw before any request is sent.
        map["order_id"] = intent.getStringExtra("order_id")!!
        RetrofitUtil.getRetrofit()
                .create(Interface.BASE::class.java)
                .post(RetrofitUtil.publicMapParam(map, "By_PsOrders_detail"))
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        RetrofitUtil.handlerResult(response, object : RequestCallBack {
                            override fun success(result: String) {
                                // If the parsed Data has no order, order becomes null and the
                                // whole apply block below is skipped, leaving the views unfilled.
                                order = SingleGson.getGson().fromJson(result, OrderDetailBean.Data::class.java).order
                                order?.apply {
                                    this@ServiceOrderDetailRiderActivity.initCustomToolbar("${address_info?.name}(${address_info?.phone})")
                                    tvNumber.text = "订单编号:${order_no}"
                                    tvTime.text = dateFormat.format(Date(create_time * 1000L))
                                    tvAppointmentTime.text = weekFormat.format(Date(update_time.toLong() * 1000L))
                                    tvState.text = getOrderStateDes(order_status)
                                    // The address is split at its last space: "Road 12 Building"
                                    // gives tvAddress "Road 12" and tvAddressName "Building"; with
                                    // no space the whole text goes to tvAddress and the name is
                                    // cleared.
                                    if (address_detail.lastIndexOf(" ") == -1) {
                                        tvAddress.text = address_detail
                                        tvAddressName.text = ""
                                    } else {
                                        tvAddress.text = address_detail.substring(0, address_detail.lastIndexOf(" ")).trim()
                                        tvAddressName.text = address_detail.substring(address_detail.lastIndexOf(" "), address_detail.length).trim()
                                    }
                                    try {
                                        var find = false
                                        // find becomes true if any item has cate "6", no matter
                                        // its position in the list.
                                        for (itemInfo  in item_info) {
                                            if(itemInfo.cate=="6"){
                                                find=true
                                            }
                                        }
                                        // Orders with such an item show tvOrder and hide the
                                        // appointment row and time slot; the rest show the time
                                        // range instead.
                                        if(find){
                                            tvAppointmentChildTime.text = ""
                                            tvOrder.visibility = View.VISIBLE
                                            llAppointment.visibility = View.GONE
                                            tvAppointmentChildTime.visibility = View.GONE
                                        }else {
                                            // The first two characters of each ft4 result are used
                                            // as hours and the next two as minutes, so "0930" and
                                            // "1100" give "09:30-11:00"; a shorter string makes
                                            // substring throw, which the catch below swallows.
                                            tvAppointmentChildTime.text = "${ft4(time_start).substring(0, 2)}:${ft4(time_start).substring(2, 4)}-${ft4(time_end).substring(0, 2)}:${ft4(time_end).substring(2, 4)}"
                                            tvOrder.visibility = View.GONE
                                            llAppointment.visibility = View.VISIBLE
                                            tvAppointmentChildTime.visibility = View.VISIBLE
                                        }
                                    }catch (e:Exception){}
                                    //商品总价
                                    var totalPrice = 0.00
                                    item_info.forEach {
                                        // Each line adds price × cnt at UtilsBigDecimal precision:
                                        // 12.5 × 2 plus 3.0 × 1 gives 28.0.
                                        totalPrice = UtilsBigDecimal.add(UtilsBigDecimal.mul(format2Point(it.price), it.cnt.toDouble(),UtilsBigDecimal.DECIMAL_POINT_NUMBER),totalPrice)
                                    }
                                    // The count shown is the number of item lines, not the sum of
                                    // cnt: lines with cnt 2 and 1 read "共2件".
                                    tvCountPrice.text = "共${item_info.size}件 实付${totalPrice}"
                                    // DistanceUtil gives metres between the rider's stored
                                    // position and the customer, so 2350 m becomes 2.35 before
                                    // formatToDouble1 formats it.
                                    tvGoToHereDistance.text = "去这里约" + formatToDouble1(DistanceUtil.getDistance(LatLng(Constant.RIDER_LAT, Constant.RIDER_LNG), LatLng(address_info.lat, address_info.lng)).div(1000)) + "KM"
                                    mList.clear()
                                    mList.addAll(item_info)
                                    adapter.notifyDataSetChanged()
                                    btnService.visibility = View.VISIBLE
                                    // The button is shown first and then hidden again for every
                                    // status other than rider_confirm and in_service.
                                    when (order_status) {
                                        "rider_confirm" -> {
                                            btnService.text = "开始服务"
                                        }
                                        "in_service" -> {
                                            btnService.text = "服务信息"
                                        }
                                        else -> {
                                            btnService.visibility = View.GONE
                                        }
                                    }
                                }
                            }

                            override fun error(code: String, message: String) {
                                ToastUtils.showShort(message)
                            }
                        })
                    }

                    // Network failures only show a toast; order keeps its previous value.
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        ToastUtils.showShort(t.message)
                    }
                })
    }

    /**
     * Nothing to do here; loading starts from initViews.
     */
    override fun initData() {

    }

    /**
     * 师傅开始服务
     */
    private fun riderStartService() {
        // Guards the !! on order below, since the request needs the order's id.
        if (order == null) {
            ToastUtils.showShort( "订单id不存在")
            return
        }
        val map = hashMapOf<String, Any?>()
        // The rider's uid is read from the "UID" preference and sent with the order id.
        map["uid"] = SPUtil.get("UID")
        map["order_id"] = order!!.id
        RetrofitUtil.getRetrofit()
                .create(Interface.BASE::class.java)
                .post(RetrofitUtil.publicMapParam(map, "By_PsOrders_riderStartService"))
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        RetrofitUtil.handlerResult(response, object : RequestCallBack {
                            override fun success(result: String) {
                                // The map screen runs only after the server accepts the start. The
                                // order passed there carries the status the start gave it.
                                startActivity(Intent(mBaseActivity, OrderRiderMapServiceActivity::class.java).putExtra("data", order!!.copy(order_status = "in_service")))
                                // Finishing means going back from the map screen does not land on
                                // this detail, which would still show the rider_confirm state.
                                this@ServiceOrderDetailRiderActivity.finish()
                            }

                            override fun error(code: String, message: String) {
                                // On a rejected start the order and screen are unchanged, so the
                                // rider can press the button again.
                                ToastUtils.showShort(message)
                            }
                        })
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        ToastUtils.showShort(t.message)
                    }
                })
    }
}
