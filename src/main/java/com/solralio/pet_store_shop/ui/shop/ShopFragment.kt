/*
 * Shows a pet store's dashboard: order counts and revenue, opening hours, one featured goods item
 * with a hide/show toggle, and the store's car and driver list. onResume and pull-to-refresh both
 * call requestShopDetail and queryCar. Each request sends the route name and parameters through
 * RetrofitUtil.publicMapParam and passes the response to RetrofitUtil.handlerResult, which calls
 * success with a JSON string or error with a message. The success callbacks parse that JSON with
 * Gson and write the results into the views. Two pieces of state are shared: mList backs the
 * driver adapter, and goodsId is copied from the detail response for the visibility toggle.
 * initView must run before queryCar can use them.
 */
package com.solralio.pet_store_shop.ui.shop

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.baselibrary.weight.CustomToolbar
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.Car
import com.solralio.pet_store_shop.bean.ShopDetailBean
import com.solralio.pet_store_shop.event.PermissionHomeEvent
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.pop.TimeHmPop
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.format2Point
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.lang.reflect.Type

class ShopFragment : BaseFragment() {

    /**
     * Set in initView, so queryCar and the item click listener must not run before initView.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Car, BaseViewHolder>
    /**
     * The adapter holds this same list, so queryCar changes it in place and then notifies the
     * adapter rather than replacing the list.
     */
    private lateinit var mList: ArrayList<Car>
    /**
     * Starts as "0" and is replaced only when requestShopDetail succeeds, so a toggle tapped
     * before the first detail load sends id "0".
     */
    var goodsId = "0"

    override fun initData() {

    }


    /**
     * Builds the toolbar, the driver list and the click handlers; the data itself comes from
     * onResume and refresh, not from here.
     */
    override fun initView(view: View) {
        val customToolbar = view.findViewById<CustomToolbar>(R.id.customtoolbar)
        customToolbar.setMainTitleRightDrawable(R.mipmap.icon_green_set)
        customToolbar.setMainTitle("我的店铺")
        customToolbar.setRightViewOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        })
        mList = ArrayList()
        // Each row binds only the car name, driver name and driver phone of one Car.
        mAdapter = object :
            BaseQuickAdapter<Car, BaseViewHolder>(R.layout.item_driver_info, mList) {
            override fun convert(holder: BaseViewHolder, item: Car) {
                holder.setText(R.id.tvCarName, item.car_name)
                    .setText(R.id.tvDriverName, item.car_username)
                    .setText(R.id.tvDriverPhone, item.car_phone)
            }

        }
        // Looks the car up by adapter position in mList, which matches the rows because the
        // adapter shows that same list.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(context, AddDriverActivity::class.java)
                intent.putExtra("car_id", mList[position].id)
                intent.putExtra("car_name", mList[position].car_name)
                // AddDriverActivity tells the two entry points apart by "type": EDIT carries an
                // existing car's id and name, ADD (the add button) carries neither.
                intent.putExtra("type", AddDriverActivity.EDIT)
                startActivity(intent)
            }
        })
        val rvDriver = requireView().findViewById<RecyclerView>(R.id.rvDriver)
        rvDriver.adapter = mAdapter
        rvDriver.layoutManager = LinearLayoutManager(context)
        // Nested scrolling is switched off so that the list scrolls with the parent layout instead
        // of inside it.
        rvDriver.isNestedScrollingEnabled = false
        requireView().findViewById<TextView>(R.id.tvAddDriver)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, AddDriverActivity::class.java)
                    intent.putExtra("type", AddDriverActivity.ADD)
                    startActivity(intent)
                }
            })
        requireView().findViewById<TextView>(R.id.tvMoreProject)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(Intent(context, PetStoreActivity::class.java))
                }
            })

        // The toggle sends the opposite of the icon's current selected state: a selected icon
        // means hidden, so tapping it requests show, and tapping an unselected icon requests hide.
        requireView().findViewById<LinearLayout>(R.id.llShow)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val ivShow = requireView().findViewById<ImageView>(R.id.ivShow)
                    hideShowGoods(!ivShow.isSelected, goodsId)
                }
            })
        requireView().findViewById<TextView>(R.id.tvShopTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The popup hands back start and end hour and minute strings, and editOpenTime
                    // saves them.
                    val timeHmPop = TimeHmPop(requireContext(), object : TimeHmPop.TimeHmListener {
                        override fun time(
                            hour1: String,
                            minute1: String,
                            hour2: String,
                            minute2: String
                        ) {
                            editOpenTime(hour1, minute1, hour2, minute2)
                        }
                    })
                    timeHmPop.showPopupWindow()
                }
            })

        // Both requests are started together, but the spinner closes after a fixed 500 ms no
        // matter whether either response has come back.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    requestShopDetail()
                    queryCar()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).postDelayed({
                        // the fragment's view may already be gone when this runs
                        getView()?.findViewById<SmartRefreshLayout>(R.id.smart)
                            ?.finishRefresh()
                    }, 500)
                }
            })
    }

    override fun setView(): Int {
        return R.layout.fragment_shop


    }

    /**
     * Reloads on every resume, so changes made in SettingActivity, AddDriverActivity or
     * PetStoreActivity show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        requestShopDetail()
        queryCar()
    }

    /**
     * Loads the store summary for the UID saved in SPUtil and fills the counts, amounts, hours and
     * featured goods fields.
     */
    fun requestShopDetail() {
        val map = HashMap<String?, Any?>()
        map["uid"] = SPUtil.get("UID")
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsStore_detail"))
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The view is gone once the user has left; onResume asks again.
                            if (view == null) return
                            val shopDetailBean = SingleGson.getGson().fromJson(
                                result,
                                ShopDetailBean::class.java
                            )
                            // info holds the order counts, amounts and opening times; goods
                            // describes the single featured item.
                            val info = shopDetailBean.info
                            requireView().findViewById<TextView>(R.id.tvOrderCount)
                                .setText(info.reserve_orders)
                            requireView().findViewById<TextView>(R.id.tvFinishOrderCount)
                                .setText(info.today_orders)
                            requireView().findViewById<TextView>(R.id.tvCumulativeOrderCount)
                                .setText(info.orders)
                            requireView().findViewById<TextView>(R.id.tvTodayPrice)
                                .setText(format2Point(info.today_amount).toString())
                            requireView().findViewById<TextView>(R.id.tvCumulativePricePrice)
                                .setText(format2Point(info.amount).toString())
                            // open_time and close_time are read as HHMM strings, so "0830" is
                            // shown as "08:30"; a value shorter than four characters throws
                            // StringIndexOutOfBoundsException.
                            requireView().findViewById<TextView>(R.id.tvShopTime)
                                .setText(
                                    "${info.open_time.substring(0, 2)}:${
                                        info.open_time.substring(
                                            2,
                                            4
                                        )
                                    }" +
                                            "-${info.close_time.substring(0, 2)}:${
                                                info.close_time.substring(
                                                    2,
                                                    4
                                                )
                                            }"
                                )

                            val goods = shopDetailBean.goods
                            // Glide needs a live activity; once the fragment is detached the image
                            // is skipped but the text fields are still set.
                            if (activity != null)
                                Glide.with(activity!!).load(goods.cover)
                                    .into(requireView().findViewById<ImageView>(R.id.ivPicture))
                            requireView().findViewById<TextView>(R.id.tvTitle).setText(goods.name)
                            requireView().findViewById<TextView>(R.id.tvTimeDes).setText(goods.type)
                            requireView().findViewById<TextView>(R.id.tvPrice).setText(
                                format2Point(goods.price).toString()
                            )
                            // Saved so that the llShow toggle knows which goods to hide or show.
                            goodsId = goods.id
                            val ivShow = requireView().findViewById<ImageView>(R.id.ivShow)
                            // is_hide "1" marks the goods as hidden, shown by a selected state and
                            // the unselect icon; any other value counts as visible.
                            ivShow.isSelected = goods.is_hide == "1"
                            ivShow.setImageResource(if (ivShow.isSelected) R.drawable.icon_unselect_tag else R.drawable.icon_select_tag)


                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }
                    })
                }
            })

    }

    /**
     * Replaces the driver list with the cars of the store saved in SPUtil and reports whether the
     * logged-in phone belongs to one of them.
     */
    fun queryCar() {
        val map = HashMap<String?, Any?>()
        map["uid"] = SPUtil.get("UID")
        map["store_id"] = SPUtil.get("STORE_ID")
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsStoreCar_query"))
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        // Unlike the other callbacks, this one does not check whether the view
                        // exists, because it only touches the list, the adapter and EventBus.
                        override fun success(result: String) {
                            val mType: Type =
                                object : TypeToken<ArrayList<Car>>() {}.type
                            val cars =
                                SingleGson.getGson().fromJson<ArrayList<Car>>(result, mType)
                            // Clearing and refilling, rather than appending, makes sure repeated
                            // refreshes never show a car twice.
                            mList.clear()
                            mList.addAll(cars)
                            // The loop does not stop early, but the result is the same: true if
                            // any car_phone equals the saved PHONE, and false for an empty list.
                            var isContains = false
                            for (mCar in mList) {
                                if (SPUtil.get("PHONE") == mCar.car_phone) {
                                    isContains = true
                                }
                            }
                            // The result goes out as a PermissionHomeEvent to subscribers outside
                            // this fragment, so they can update from it.
                            EventBus.getDefault().post(PermissionHomeEvent(isContains))
                            mAdapter.notifyDataSetChanged()

                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }
                    })
                }
            })
    }


    /**
     * Sends either the hide or the show route for goods id; the icon changes only after the server
     * reports success, so a failed call leaves it unchanged.
     */
    private fun hideShowGoods(isHide: Boolean, id: String) {
        val map = HashMap<String?, Any?>()
        map["id"] = id
        map["uid"] = SPUtil.get("UID")
        map["store_id"] = SPUtil.get("STORE_ID")
        // isHide true picks the hide route; the success branch below uses this same route to
        // choose the icon.
        val route = if (isHide) "By_PsStore_hide" else "By_PsStore_show"


        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, route))
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The response can come back after the user has left the fragment, so
                            // a missing view ends the callback here.
                            if (view == null) return
                            val ivShow = requireView().findViewById<ImageView>(R.id.ivShow)
                            // After a hide the icon is selected, which matches how
                            // requestShopDetail reads is_hide "1".
                            ivShow.isSelected = isHide
                            ivShow.setImageResource(if (route == "By_PsStore_hide") R.drawable.icon_unselect_tag else R.drawable.icon_select_tag)
                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }
                    })
                }
            })

    }

    /**
     * Saves new opening hours for the STORE_ID in SPUtil and shows them only once the server has
     * accepted them.
     */
    fun editOpenTime(h1: String, m1: String, h2: String, m2: String) {
        val map = HashMap<String, Any>()
        map["id"] = SPUtil.get("STORE_ID")
        map["uid"] = SPUtil.get("UID")
        // Hour and minute are joined and passed through Int, so leading zeros are dropped: "08"
        // and "30" become "830", and anything that is not digits throws NumberFormatException.
        map["open_time"] = (h1 + m1).toInt().toString()
        map["close_time"] = (h2 + m2).toInt().toString()

        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsStore_editOpenTime"))
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The toast shows even if the view is already gone; only the text
                            // update below needs the view.
                            ToastUtils.showShort("修改成功")
                            if (view == null) return
                            // Shows the picked strings as they came from the popup, keeping their
                            // leading zeros, rather than the numbers that were sent.
                            requireView().findViewById<TextView>(R.id.tvShopTime)
                                .setText("$h1:$m1-$h2:$m2")

                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }
                    })
                }
            })
    }
}
