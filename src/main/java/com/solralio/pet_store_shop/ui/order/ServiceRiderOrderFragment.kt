/*
 * Shows one status's service orders for the current store as a paged list, and opens a detail
 * screen when an order is tapped. Each load goes through reFresh. It posts the store ids, the
 * status given to the constructor and the page fields, then merges the returned rows into
 * serviceOrderList, the list the adapter is built on. Pull to refresh sets page to 1, load more
 * raises it by one, and onResume reloads whatever page is current. page, curPage and
 * serviceTempOrderList work together so that a failed or repeated load leaves the list consistent.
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
import com.solralio.pet_store_shop.ui.home.OrderRiderMapDetailActivity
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

@Suppress("DEPRECATION")
class ServiceRiderOrderFragment(val type:String) :BaseFragment() {
    /**
     * Built in initView around serviceOrderList, so changes to that list show once
     * notifyDataSetChanged is called.
     */
    lateinit var serviceOrderAdapter: ServiceOrderAdapter
    var serviceOrderList=ArrayList<ServiceOrderBean>()
    /**
     * Rows added by the last successful response, kept so they can be removed when the same page
     * is fetched again.
     */
    var serviceTempOrderList=ArrayList<ServiceOrderBean>()
    /**
     * Page asked for by the next request; onLoadMore raises it before the request and loadFailed
     * winds it back.
     */
    var page=1
    /**
     * Last page that loaded successfully.
     */
    var curPage=1
    /**
     * Kept as a string because it goes into the request map as is; success converts it to a number
     * to tell whether a page came back short.
     */
    var page_size="15"
    override fun initData() {

    }
    override fun initView(view: View) {
        serviceOrderAdapter= ServiceOrderAdapter(serviceOrderList)
        serviceOrderAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var intent:Intent
                // Orders in store_confirm open the map detail screen and all other statuses open
                // the rider detail screen; both get the row's id as order_id.
                if (serviceOrderList[position].order_status=="store_confirm"){
                    intent= Intent(context, OrderRiderMapDetailActivity::class.java)
                        .putExtra("order_id",serviceOrderList[position].id)
                }else{
                    intent= Intent(context, ServiceOrderDetailRiderActivity::class.java)
                        .putExtra("order_id",serviceOrderList[position].id)
                }

                startActivity(intent)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvOrder).apply {
            adapter=serviceOrderAdapter
            layoutManager=LinearLayoutManager(this@ServiceRiderOrderFragment.context)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smart).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    reFresh()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    reFresh()
                }

            })
        }
    }

    override fun setView(): Int {
        return R.layout.fragment_service_order
    }

    override fun onResume() {
        super.onResume()
        // Reloads the current page on every return to the screen. For example, after page 3 was
        // shown, only page 3 is fetched again and the rows of pages 1 and 2 stay.
        reFresh()
    }
    private fun reFresh(){
        val map= hashMapOf<String, Any?>()
        map["store_id"]= SPUtil.get("STORE_ID")
        map["store_uid"]= SPUtil.get("UID")
        map["order_status"]= type
        // Completed orders are further limited to those whose evaluate status is wait.
        if ("complete"==type){
            map["evaluate_status"]= "wait"
        }
        map["page_index"]= page.toString()
        map["page_size"]= page_size
        RetrofitUtil.retrofit.create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map,"By_PsOrders_myStore"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // The pull spinner is stopped before the result is checked, so it stops
                    // whether the response succeeds or reports an error.
                    view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                    RetrofitUtil.handlerResult(response,object : RequestCallBack{
                        override fun success(result: String) {
                            val jsonObj= JSONObject(result)
                            val list=SingleGson.getGson().fromJson<ArrayList<ServiceOrderBean>>(
                                jsonObj.getJSONArray("list").toString(),
                                object :TypeToken<ArrayList<ServiceOrderBean>>(){}.type
                            )
                            // A first page replaces the whole list and re-enables load more after
                            // an earlier end of data.
                            if (page==1){
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.resetNoMoreData()
                                serviceOrderList.clear()
                            }
                            // A short page marks the end: with page_size 15, a response of 9 rows
                            // stops further load more, while 15 rows leave it open.
                            if (list.size<page_size.toInt()){
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMoreWithNoMoreData()
                            }else{
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()
                            }
                            // Same page loaded again: drop the rows it added last time before re-adding
                            if (page==curPage&&page>1){
                                serviceOrderList.removeAll(serviceTempOrderList)
                            }
                            serviceOrderList.addAll(list)
                            // curPage and serviceTempOrderList are updated only here, so after a
                            // failure they still describe the last page shown.
                            serviceTempOrderList=list
                            curPage=page
                            serviceOrderAdapter.notifyDataSetChanged()
                        }

                        override fun error(code: String, message: String) {
                            loadFailed()
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                    loadFailed()
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /** Stops the spinners and goes back to the page last shown, so the next load more asks for the failed page again. */
    private fun loadFailed() {
        page = curPage
        // Both spinners are stopped as failed, since the request may have come from either a pull
        // or a load more.
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore(false)
    }

}
