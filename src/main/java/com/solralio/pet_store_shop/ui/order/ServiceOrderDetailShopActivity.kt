/*
 * Shows one service order, loaded from the server by the "order_id" intent extra, and lets the
 * user open a map screen for it or cancel it. initViews sets up the goods list and the two button
 * listeners, then calls getOrderDetail. Its success callback stores the order in the shared field
 * and fills every view from it. The order field stays null until that response arrives, and the
 * cancel handler reads it with a non-null assertion. cancelOrder posts the cancel request with the
 * stored UID and closes the screen when the server reports success.
 */
package com.solralio.pet_store_shop.ui.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ItemInfo
import com.solralio.pet_store_shop.bean.OrderDetailBean
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.order.adapter.ServiceOrderChildGoodsAdapter
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.UtilsBigDecimal
import com.solralio.pet_store_shop.util.format2Point
import com.solralio.pet_store_shop.util.ft4
import com.solralio.pet_store_shop.util.getOrderStateDes

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_service_order_shop_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceOrderDetailShopActivity : BaseActivity() {

    /**
     * Set only in getOrderDetail's success callback; read by both button handlers and by
     * cancelOrder's caller.
     */
    private var order: OrderDetailBean.Order? = null
    /**
     * The adapter keeps this exact list instance, so later updates refill it in place instead of
     * reassigning it.
     */
    private lateinit var mList: MutableList<ItemInfo>
    lateinit var adapter: ServiceOrderChildGoodsAdapter


    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("")


        mList = ArrayList()
        adapter = ServiceOrderChildGoodsAdapter(mList)
        // The adapter is attached before any data arrives, so the list starts empty until the
        // detail response fills mList.
        rvGoods.adapter = adapter
        rvGoods.layoutManager = LinearLayoutManager(this)


        // Forwards whatever order holds at tap time as the "data" extra, which is null if the
        // detail request has not finished.
        btnService.setOnClickListener {
            startActivity(
                Intent(mBaseActivity, OrderRiderMapServiceActivity::class.java)
                    .putExtra("data", order)
            )
        }

        // The positive button cancels the loaded order's id, and the negative button only
        // dismisses the dialog.
        btnCancelOrder.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("您确认取消订单吗?")
                .setPositiveButton("确认") { _, _ ->
                    cancelOrder(order!!.id)
                }
                .setNegativeButton("取消") { _, _ ->
                }
                .create().show()
        }


        // The request is asynchronous, so initViews returns with the views still showing their
        // layout defaults.
        getOrderDetail()


    }

    /**
     * Both formatters use the device locale, so the weekday name in weekFormat follows the system
     * language.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private var weekFormat = SimpleDateFormat("yyyy-MM-dd (EEEE)", Locale.getDefault())

    private fun getOrderDetail() {
        val map: MutableMap<String, Any> = HashMap()
        // The extra is required, and a missing "order_id" throws here before any request is sent.
        map["order_id"] = intent.getStringExtra("order_id")!!

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsOrders_detail"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        // The whole body is parsed as OrderDetailBean.Data, and a null order
                        // inside it skips every view update.
                        override fun success(result: String) {
                            val data =
                                SingleGson.getGson()
                                    .fromJson(result, OrderDetailBean.Data::class.java)

                            order = data.order
                            if (order != null) {
                                // The title is built as name(phone); a missing address_info puts
                                // the text "null" into it.
                                initCustomToolbar(order?.address_info?.name + "(" + order?.address_info?.phone + ")")


                                tvNumber.text = "订单编号:" + order!!.order_no
                                // create_time holds seconds, so it is multiplied by 1000 to get
                                // the milliseconds Date expects.
                                tvTime.text = dateFormat.format(Date(order!!.create_time * 1000L))
                                tvAppointmentTime.text =
                                    weekFormat.format(Date(order!!.update_time.toLong() * 1000))

                                tvState.text = getOrderStateDes(order!!.order_status)

                                // The part after the last space is shown as the address name
                                if (order!!.address_detail.lastIndexOf(" ") == -1) {
                                    tvAddress.text = order!!.address_detail
                                    tvAddressName.text = ""
                                } else {
                                    // For example, "Park Street Home" splits into address "Park
                                    // Street" and name "Home"; trim drops the space left at the
                                    // cut.
                                    tvAddress.text = order!!.address_detail.substring(
                                        0,
                                        order!!.address_detail.lastIndexOf(" ")
                                    ).trim()
                                    tvAddressName.text = order!!.address_detail.substring(
                                        order!!.address_detail.lastIndexOf(" "),
                                        order!!.address_detail.length
                                    ).trim()
                                }

                                // Any exception in this block is caught silently. For example, if
                                // ft4 returns fewer than four characters, substring throws and
                                // these views keep their previous state.
                                try {
                                    var orderFlag = false
                                    // One item with cate "6" is enough to switch the whole order
                                    // to the non-appointment layout; the loop still visits every
                                    // item.
                                    for (oi in order!!.item_info) {
                                        if (oi.cate == "6") {
                                            orderFlag = true
                                        }
                                    }
                                    if (orderFlag) {
                                        tvAppointmentChildTime.text = ""

                                        tvOrder.visibility = View.VISIBLE
                                        llAppointment.visibility = View.GONE
                                        tvAppointmentChildTime.visibility =
                                            View.GONE
                                    } else {
                                        // Builds "HH:mm-HH:mm" from characters 0–1 and 2–3 of each
                                        // ft4 result. For example, "0930" and "1800" give
                                        // "09:30-18:00".
                                        tvAppointmentChildTime.text =
                                            ft4(order!!.time_start).substring(0, 2) + ":" + ft4(
                                                order!!.time_start
                                            )
                                                .substring(2, 4) + "-" + ft4(order!!.time_end)
                                                .substring(0, 2) + ":" + ft4(order!!.time_end)
                                                .substring(2, 4)


                                        tvOrder.visibility = View.GONE
                                        llAppointment.visibility = View.VISIBLE
                                        tvAppointmentChildTime.visibility =
                                            View.VISIBLE
                                    }
                                } catch (e: Exception) {
                                }


                                // Sums price × cnt over all items through UtilsBigDecimal at
                                // DECIMAL_POINT_NUMBER precision. For example, 12.50 × 2 plus 3 ×
                                // 1 gives 28.0, shown as Double.toString.
                                var sumPrice = 0.0
                                order!!.item_info.forEach { oi ->

                                    sumPrice = UtilsBigDecimal.add(
                                        UtilsBigDecimal.mul(
                                            format2Point(oi.price),
                                            oi.cnt.toDouble(),
                                            UtilsBigDecimal.DECIMAL_POINT_NUMBER
                                        ), sumPrice
                                    )
                                }



                                // The count is the number of item lines, not the sum of cnt, so
                                // the two items above show "共2件".
                                tvCountPrice.text =
                                    "共" + order!!.item_info.size + "件 实付" + sumPrice.toString()

                                // Replaces the adapter's contents in place and then redraws the
                                // whole list.
                                mList.clear()
                                mList.addAll(order!!.item_info)
                                adapter.notifyDataSetChanged()


                                // The when below always sets the cancel button again. The lasting
                                // effect here is hiding btnService for any status other than
                                // "in_service", which is otherwise never made visible in this
                                // class.
                                if (order!!.order_status == "in_service") {
                                    btnCancelOrder.visibility = View.VISIBLE
                                } else {
                                    btnService.visibility = View.GONE
                                }

                                // Cancel stays available only for these four statuses.
                                when (order!!.order_status) {
                                    "in_service",
                                    "rider_confirm",
                                    "initial",
                                    "store_confirm" -> {
                                        btnCancelOrder.visibility = View.VISIBLE
                                    }
                                    else -> {
                                        btnCancelOrder.visibility = View.GONE
                                    }
                                }
                            }
                        }

                        // Server-side errors surface only as a toast, and the views keep whatever
                        // they showed before.
                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                // Transport failures, such as no network, toast the throwable's message.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * BaseActivity inflates this layout, and the synthetic view references above resolve against
     * it.
     */
    override fun setView(): Int {
        return R.layout.activity_service_order_shop_detail
    }


    /**
     * Sends the order id together with the user id read from SPUtil under the "UID" key.
     */
    private fun cancelOrder(orderId: String) {
        val map: MutableMap<String, Any> =
            HashMap()
        map["order_id"] = orderId
        map["uid"] = SPUtil.get("UID")

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(
                RetrofitUtil.publicMapParam(
                    map, "By_PsOrders_userCancel"
                )
            )
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(
                        response,
                        object : RequestCallBack {
                            // The server's result string is toasted as-is, then the activity
                            // closes and returns to the previous screen.
                            override fun success(result: String) {
                                ToastUtils.showShort(result)
                                finish()
                            }

                            // On a server error the screen stays open, so the user can try
                            // cancelling again.
                            override fun error(code: String, message: String) {
                                ToastUtils.showShort(message)
                            }
                        }
                    )
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }
            })
    }
}
