/*
 * Shows a rider a paged list of orders awaiting pickup and loads them from the server in pages of
 * fifteen. Pull-to-refresh resets to page 1, load more moves to the next page, and resuming the
 * fragment or receiving a RefreshHomeEvent reloads whatever page is current. Each response either
 * replaces the list (page 1) or is appended to mList, which also backs the adapter. page, curPage
 * and mTempList together let a repeated request for the same page swap out its earlier items, and
 * let a failed load roll page back.
 */
package com.solralio.pet_store_shop.ui.home

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.HomeOrderBean
import com.solralio.pet_store_shop.event.MainEvent
import com.solralio.pet_store_shop.event.RefreshHomeEvent
import com.solralio.pet_store_shop.interf.Constant.Companion.PERMISSION
import com.solralio.pet_store_shop.interf.Constant.Companion.RIDER_LAT
import com.solralio.pet_store_shop.interf.Constant.Companion.RIDER_LNG
import com.solralio.pet_store_shop.interf.Constant.Companion.SHOP
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.shop.SettingActivity
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.formatToDouble1
import com.solralio.pet_store_shop.util.ft4
import com.solralio.pet_store_shop.util.getPetTypeDes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_home_rider.*
import kotlinx.android.synthetic.main.fragment_home_rider.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeRiderFragment : BaseFragment() {

    /**
     * Built in initView over mList, so it must be set up before any response arrives and calls
     * notifyDataSetChanged.
     */
    private lateinit var mAdapter: BaseQuickAdapter<HomeOrderBean, BaseViewHolder>

    /**
     * Rows are read from this list both for display and when an item is clicked, so positions
     * always match the adapter.
     */
    private var mList = arrayListOf<HomeOrderBean>()
    /**
     * One shared Calendar is reused for each row's date rather than allocating one per bind.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Page to request next; it may run ahead of curPage until a load succeeds.
     */
    var page = 1
    /**
     * Items delivered by the most recent successful response, kept so a reload of the same page
     * can remove them first.
     */
    private var mTempList = arrayListOf<HomeOrderBean>()

    /**
     * Page whose response was last applied to mList.
     */
    var curPage = 1
    /**
     * Sent as the page_size parameter and also parsed to decide whether more pages exist.
     */
    var page_size = "15"

    override fun setView(): Int {
        return R.layout.fragment_home_rider
    }

    override fun initData() {

    }

    override fun initView(view: View)  {
        EventBus.getDefault().register(this)
        ivRight.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        tvTitle.text = "萌宠小站骑手版"
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getOrderList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getOrderList()
            }
        })

        mAdapter = object : BaseQuickAdapter<HomeOrderBean, BaseViewHolder>(R.layout.item_home_order, mList) {
            override fun convert(holder: BaseViewHolder, item: HomeOrderBean) {
                val addressInfo = item.address_info
                val petInfo = item.pet_info
                // create_time is in seconds, so it is scaled to milliseconds for Calendar.
                calendar.timeInMillis = item.create_time * 1000L
                // The first two characters of each ft4 result become the hour and the next two the
                // minutes, so a four-character result "0930" shows as 09:30; a result shorter than
                // four characters would make substring throw.
                holder.setText(R.id.tvTime, "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}  ${ft4(item.time_start).substring(0, 2)}:${ft4(item.time_start).substring(2, 4)}-${ft4(item.time_end).substring(0, 2)}:${ft4(item.time_end).substring(2, 4)}")
                    .setText(R.id.tvAddressName, addressInfo.name)
                    .setText(R.id.tvAddressPhone, addressInfo.phone)
                    .setText(R.id.tvAddress, item.address_detail)
                    .setText(R.id.tvPetName, petInfo.name)
                    .setText(R.id.tvPetSex, getPetTypeDes(petInfo.pet_type))
                    .setText(R.id.tvDistance, "${formatToDouble1(DistanceUtil.getDistance(LatLng(RIDER_LAT, RIDER_LNG), LatLng(item.address_info.lat, item.address_info.lng)) / 1000)}km")
                    .setText(R.id.tvPetReminder, item.pet_info.note)
                    .setText(R.id.tvWaterName, item.bowl_info.bowl_name)
                    .setText(R.id.tvWaterFishType, item.bowl_info.bowl_type)
                    .setText(R.id.tvWaterReminder, item.bowl_info.bowl_info)
                    .setText(R.id.tvCarName, if (item.store_car_name.isEmpty()) "暂无选择车辆" else item.store_car_name)
                    .setGone(R.id.llBowlInfo, item.bowl_info.bowl_name.isNullOrEmpty())
                    .setGone(R.id.llPet, item.pet_info.name.isNullOrEmpty())
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, OrderRiderMapDetailActivity::class.java)
            intent.putExtra("order_id", mList[position].id)
            startActivity(intent)
        }
        rvOrder.adapter = mAdapter
        rvOrder.layoutManager = LinearLayoutManager(context)
        // The list takes no part in nested scrolling.
        rvOrder.isNestedScrollingEnabled = false

        llRider.setOnClickListener {
            EventBus.getDefault().post(MainEvent(101, 0))
        }

        // The llRider entry is shown only when PERMISSION contains SHOP.
        llRider.visibility = if (PERMISSION.contains(SHOP)) View.VISIBLE else View.GONE
    }

    /**
     * Runs on the main thread and reloads the current page without resetting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registerEvent(event: RefreshHomeEvent) {
        getOrderList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the current page, so returning while on page 3 asks for page 3 again, not page
        // 1.
        getOrderList()
    }

    fun getOrderList() {
        // Orders are only requested once the rider's location is known
        if (RIDER_LAT !=0.0 && RIDER_LNG != 0.0){
            val map = hashMapOf<String, Any?>()
            // The rider's stored UID selects which car's orders are returned.
            map["car_uid"] = SPUtil.get("UID")
            map["order_status"] = "store_confirm"
            map["evaluate_status"] = ""
            // Sent as a string, like page_size.
            map["page_index"] = page.toString()
            map["page_size"] = page_size

            RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
                .post(RetrofitUtil.publicMapParam(map, "By_PsOrders_myCar"))
                .enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        loadFailed()
                        ToastUtils.showShort(t.message)
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        RetrofitUtil.handlerResult(response, object : RequestCallBack {
                            override fun success(result: String) {
                                val data =
                                    JSONObject(result).getJSONArray("list").toString()
                                // Only the "list" array of the result is parsed; any other fields
                                // are ignored.
                                val list: ArrayList<HomeOrderBean> = SingleGson.getGson()
                                    .fromJson(data, object :
                                        TypeToken<ArrayList<HomeOrderBean>>() {}.type)
                                // Called on every success, including load more, so a refresh
                                // spinner never stays up.
                                view?.smart?.finishRefresh()
                                if (page == 1) {
                                    // Clears an earlier "no more data" state so load more works
                                    // again after a refresh.
                                    view?.smart?.resetNoMoreData()
                                    mList.clear()
                                }
                                // A short page ends paging: 15 items keep load more open, 9 items
                                // mark the end.
                                if (list.size < page_size.toInt()) {
                                    view?.smart?.finishLoadMoreWithNoMoreData()
                                } else {
                                    view?.smart?.finishLoadMore()
                                }
                                // Reloading the same page replaces the items it delivered last time
                                if (page == curPage && page > 1) {
                                    // For example, resuming on page 3 re-requests page 3; the
                                    // items equal to those from the last page-3 response are taken
                                    // out before the new ones are added, so they are not shown
                                    // twice.
                                    mList.removeAll(mTempList)
                                }
                                mList.addAll(list)
                                // The empty background depends on the whole list, not on this
                                // response alone.
                                view?.llNoOrderBg?.visibility =
                                    if (mList.isEmpty()) View.VISIBLE else View.GONE
                                mTempList = list
                                // Recorded only after success, so loadFailed can fall back to it.
                                curPage = page
                                mAdapter.notifyDataSetChanged()
                            }

                            override fun error(code: String, message: String) {
                                loadFailed()
                                ToastUtils.showShort(message)
                            }
                        })
                    }
                })
        }else{
            // Without a location only the refresh spinner is stopped, and the list is left as it
            // is.
            requireView().smart?.finishRefresh()
        }
    }

    /** Stops the spinners and goes back to the page last shown, so the next load more asks for the failed page again. */
    private fun loadFailed() {
        // For example, with curPage 2, a load more that moved page to 3 and then failed puts page
        // back to 2, so the next load more asks for 3 again.
        page = curPage
        view?.smart?.finishRefresh(false)
        view?.smart?.finishLoadMore(false)
    }
}
