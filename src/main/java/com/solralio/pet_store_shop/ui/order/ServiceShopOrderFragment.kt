/*
 * Shows the store's service orders for one order status as a paged list, loaded from the server
 * and paged with pull-to-refresh and load-more. initView builds the adapter over serviceOrderList
 * and hooks up both gestures, and onResume and those gestures all go through reFresh, which posts
 * the store ids, status and page number. A successful response either replaces the list or adds a
 * page to it. page holds the page being requested, curPage the last page that loaded, and
 * loadFailed rolls page back to curPage when a request fails.
 */
package com.solralio.pet_store_shop.ui.order

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ServiceOrderBean
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.home.OrderShopMapDetailActivity
import com.solralio.pet_store_shop.ui.order.adapter.ServiceOrderAdapter
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * type is sent as order_status, and the value "complete" also limits results to orders whose
 * evaluate_status is "wait".
 */
class ServiceShopOrderFragment(val type: String) : BaseFragment() {
    /**
     * The adapter holds this exact list instance, so it is only changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    var serviceOrderList: ArrayList<ServiceOrderBean> = ArrayList()
    lateinit var serviceOrderAdapter: ServiceOrderAdapter
    /**
     * Holds the items of the last loaded page, so a reload of that page can take them out of
     * serviceOrderList first.
     */
    var serviceTempOrderList: ArrayList<ServiceOrderBean> = ArrayList()

    /**
     * Raised before a load-more request and set back by loadFailed, for example to 2 when a
     * request for page 3 fails after page 2 loaded.
     */
    var page: Int = 1
    var curPage: Int = 1
    /**
     * Kept as a string for the request map and parsed with toInt to spot the last page.
     */
    var page_size = "15"

    override fun setView(): Int {
        return R.layout.fragment_service_order
    }

    override fun initData() {

    }

    override fun initView(view: View) {
        serviceOrderAdapter = ServiceOrderAdapter(serviceOrderList)
        serviceOrderAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Orders still "initial" open the map detail screen and any other status opens the
                // service order detail screen, both with the order id.
                val intent: Intent = if (serviceOrderList[position].order_status == "initial") {
                    Intent(this@ServiceShopOrderFragment.context, OrderShopMapDetailActivity::class.java)
                        .putExtra("order_id", serviceOrderList[position].id)
                } else {
                    Intent(this@ServiceShopOrderFragment.context, ServiceOrderDetailShopActivity::class.java)
                        .putExtra("order_id", serviceOrderList[position].id)
                }
                startActivity(intent)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvOrder).adapter = serviceOrderAdapter
        requireView().findViewById<RecyclerView>(R.id.rvOrder).layoutManager =
            LinearLayoutManager(context)

        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smart)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                reFresh()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                reFresh()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This reloads the current page value, not page 1, so coming back after scrolling to page
        // 3 asks for page 3 again, and page then equals curPage.
        reFresh()
    }

    private fun reFresh() {
        val map = HashMap<String, Any>()
        map.apply {
            this["store_id"] = SPUtil.get("STORE_ID")
            this["store_uid"] = SPUtil.get("UID")
            this["order_status"] = type
            if ("complete" == type) {
                this["evaluate_status"] = "wait"
            }
            // Every request sends one page of page_size items, counted from 1.
            this["page_index"] = page.toString()
            this["page_size"] = page_size
        }
        val retrofit = RetrofitUtil.getRetrofit()
        val model = retrofit.create(Interface.BASE::class.java)
        val call =
            model.post(RetrofitUtil.publicMapParam(map, "By_PsOrders_myStore"))
        call.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                loadFailed()
                ToastUtils.showShort(t.message)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // The refresh spinner stops on any HTTP response before the result is checked.
                // view is null-checked because the fragment may have lost its view by the time the
                // callback runs.
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                RetrofitUtil.handlerResult(response, object : RequestCallBack {
                    override fun error(code: String, message: String) {
                        loadFailed()
                        ToastUtils.showShort(message)
                    }

                    override fun success(result: String) {
                        val jsonObject = JSONObject(result)
                        val data: ArrayList<ServiceOrderBean> = SingleGson.getGson().fromJson(
                            jsonObject.getJSONArray("list").toString(),
                            object : TypeToken<ArrayList<ServiceOrderBean>>() {}.type
                        )
                        // A page-1 result replaces the whole list and re-enables load-more after
                        // an earlier end of data.
                        if (page == 1) {
                            view?.findViewById<SmartRefreshLayout>(R.id.smart)
                                ?.resetNoMoreData()
                            serviceOrderList.clear()
                        }
                        // A short page marks the end. For example, 7 items against a size of 15
                        // stops further load-more until a page-1 refresh.
                        if (data.size < page_size.toInt()) {
                            view?.findViewById<SmartRefreshLayout>(R.id.smart)
                                ?.finishLoadMoreWithNoMoreData()
                        } else {
                            view?.findViewById<SmartRefreshLayout>(R.id.smart)
                                ?.finishLoadMore()
                        }
                        // The same page was loaded again: drop its previous items before adding the new ones
                        if (page == curPage && page > 1) {
                            serviceOrderList.removeAll(serviceTempOrderList)
                        }
                        serviceOrderList.addAll(data)
                        // Records this page as loaded, so later failures fall back to it and a
                        // repeat request for it is recognised.
                        serviceTempOrderList = data
                        curPage = page
                        serviceOrderAdapter.notifyDataSetChanged()
                    }
                })
            }
        })

    }

    /** Stops the spinners and goes back to the page last shown, so the next load more asks for the failed page again. */
    private fun loadFailed() {
        page = curPage
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore(false)
    }
}
