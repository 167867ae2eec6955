/*
 * Shows the store's orders that are still in the "initial" status as a paged list, 15 per page,
 * with pull-to-refresh and load-more, and opens an order's detail screen on tap. getOrderList runs
 * on onResume, on refresh or load-more, and on RefreshHomeEvent. Its success callback merges each
 * page into mList, tracking page, curPage and mTempList, and a failure sets page back to curPage.
 * A PermissionHomeEvent shows or hides the llShop entry and stores the permission in Constant and
 * SPUtil. EventBus registration in initView is paired with the unregister in onDestroy.
 */
package com.solralio.pet_store_shop.ui.home

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.HomeOrderBean
import com.solralio.pet_store_shop.event.MainEvent
import com.solralio.pet_store_shop.event.PermissionHomeEvent
import com.solralio.pet_store_shop.event.RefreshHomeEvent
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.formatToDouble1
import com.solralio.pet_store_shop.util.ft4
import com.solralio.pet_store_shop.util.getPetTypeDes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

class HomeShopFragment: BaseFragment() {
    /**
     * Assigned in initView; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: BaseQuickAdapter<HomeOrderBean, BaseViewHolder>
    /**
     * Backing list handed to the adapter, so rows change only after mList is mutated and
     * notifyDataSetChanged is called; item clicks also index into it by position.
     */
    var mList = arrayListOf<HomeOrderBean>()
    /**
     * Holds the exact objects from the last response, so a repeated request for the same page can
     * remove that page's rows by reference before adding the fresh ones.
     */
    var mTempList = arrayListOf<HomeOrderBean>()
    /**
     * One Calendar reused by every convert call, so it is overwritten for each row before being
     * read.
     */
    private var calendar = Calendar.getInstance()

    /**
     * page is the page to request next and curPage the last page that loaded; after page 2 loads,
     * a load-more sets page to 3, and a failure puts it back to 2.
     */
    var page = 1
    var curPage = 1
    /**
     * Kept as a string because it goes straight into the request; it is converted to Int when
     * checking for the last page.
     */
    var page_size = "15"

    override fun setView(): Int {
        return R.layout.fragment_home_shop
    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        view.findViewById<TextView>(R.id.tvTitle).text = "萌宠小站商家版"

        view.findViewById<SmartRefreshLayout>(R.id.smart).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
//            加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances the page first, so getOrderList requests the next page.
                page++
                getOrderList()
            }

//            刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh starts over at page 1, which makes the success path clear mList.
                page = 1
                getOrderList()
            }
        })

        mAdapter = object : BaseQuickAdapter<HomeOrderBean, BaseViewHolder>(R.layout.item_home_order, mList) {
            override fun convert(helper: BaseViewHolder, item: HomeOrderBean) {
                val addressInfo = item.address_info
                val petInfo = item.pet_info
                // create_time is in seconds; Calendar needs milliseconds.
                calendar.timeInMillis = item.create_time * 1000
                val lat = SPUtil.get("LAT").toDouble()
                val lng = SPUtil.get("LNG").toDouble()
                // DistanceUtil returns metres between the saved device position and the order's
                // address, so 2350 m becomes 2.35 km before it is formatted.
                val distance = DistanceUtil.getDistance(
                    LatLng(
                        lat,
                        lng
                    ),
                    LatLng(item.address_info.lat, item.address_info.lng)
                ) / 1000.0 //单位是：米，转换单位为公里
                val distanceStr = "${formatToDouble1(distance)}km" //保留1位小数

                // Calendar.MONTH is zero-based, hence the +1, and the date is not zero-padded.
                // Each ft4 value is split into two-character hour and minute parts, so "0930"
                // shows as 09:30.
                val time =
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${ft4(item.time_start).substring(
                        0,
                        2
                    )}:${ft4(item.time_start).substring(2, 4)}-${ft4(item.time_end)
                        .substring(0, 2)}:${ft4(item.time_end).substring(2, 4)}"

                helper.setText(R.id.tvDate, time)
                    .setText(R.id.orderReceiverName_tv, addressInfo.name)
                    .setText(R.id.orderReceiverPhone_tv, addressInfo.phone)
                    .setText(R.id.orderReceiverAddress_tv, item.address_detail)
                    .setText(R.id.civPetName, petInfo.name)
                    .setText(R.id.tvPetType, getPetTypeDes(petInfo.pet_type))
                    .setText(R.id.tvDistance, distanceStr)
                    .setText(R.id.tvPetReminder, item.pet_info.note)
                    .setText(R.id.tvFishBowlName, item.bowl_info.bowl_name)
                    .setText(R.id.tvWaterFishType, item.bowl_info.bowl_type)
                    .setText(R.id.tvWaterReminder, item.bowl_info.bowl_info)
                    .setText(R.id.tvCarName, if(item.store_car_name.isEmpty()) "暂无选择车辆" else item.store_car_name)


                // Hides the bowl block when there is no bowl name, and the sender block when the
                // pet has no name.
                helper.setGone(R.id.llFishBowl, item.bowl_info?.bowl_name.isNullOrEmpty())
                helper.setGone(R.id.clSender, item.pet_info?.name.isNullOrEmpty())

            }
        }
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Passes the tapped order's id to the detail screen under the key "order_id".
                val intent = Intent(context, OrderShopMapDetailActivity::class.java)
                intent.putExtra("order_id", mList[position].id)
                startActivity(intent)
            }
        })

        view.findViewById<RecyclerView>(R.id.rvOrder).adapter = mAdapter
        view.findViewById<RecyclerView>(R.id.rvOrder).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvOrder).isNestedScrollingEnabled = false

        view.findViewById<LinearLayout>(R.id.llShop).setOnClickListener {
            EventBus.getDefault().post(MainEvent(201, 0))
        }

        // The shop entry is visible only when the stored permission contains Constant.RIDER.
        view.findViewById<LinearLayout>(R.id.llShop).visibility =
            if(!Constant.PERMISSION.contains(Constant.RIDER)){
                View.GONE
            }else{
                View.VISIBLE
            }

    }

    override fun initData() {

    }

    /**
     * Reloads whatever page is current without resetting it, so the same-page replacement in the
     * success path applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registerEvent(event: RefreshHomeEvent){
        getOrderList()
    }

    /**
     * Shows llShop and stores SHOP+RIDER when the user is a driver; otherwise it hides llShop and
     * stores SHOP alone. Both branches persist the value under "PERMISSION". requireView throws if
     * the fragment has no view at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkEvent(event: PermissionHomeEvent){
        if(event.isDriver){
            requireView().findViewById<LinearLayout>(R.id.llShop).visibility = View.VISIBLE
            Constant.PERMISSION = Constant.SHOP+Constant.RIDER
        }else{
            requireView().findViewById<LinearLayout>(R.id.llShop).visibility = View.GONE
            Constant.PERMISSION = Constant.SHOP
        }
        SPUtil.save("PERMISSION", Constant.PERMISSION)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads on every resume, for example after returning from the order detail screen.
     */
    override fun onResume() {
        super.onResume()
        getOrderList()
    }

    private fun getOrderList(){
        val param = HashMap<String, Any>()
        param["store_id"] = SPUtil.get("STORE_ID")
        param["store_uid"] = SPUtil.get("UID")
        // Only orders in the "initial" status are requested, with an empty evaluate_status.
        param["order_status"] = "initial"
        param["evaluate_status"] = ""
        param["page_index"] = page.toString()
        param["page_size"] = page_size

        RetrofitUtil.retrofit.create(Interface.BASE::class.java).post(RetrofitUtil.publicMapParam(param, "By_PsOrders_myStore"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The result must be a JSON object with a "list" array; getJSONArray
                            // throws if it is missing.
                            val json = JSONObject(result)
                            val list = SingleGson.getGson().fromJson<ArrayList<HomeOrderBean>>(json.getJSONArray("list").toString(),
                                object : TypeToken<ArrayList<HomeOrderBean>>() {}.type)

                            view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()

                            // On page 1 the list is cleared and the no-more flag is reset, so
                            // load-more works again after a refresh.
                            if(page == 1){
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.resetNoMoreData()
                                mList.clear()
                            }

                            // Fewer items than page_size marks the last page. For example, 7 items
                            // stops load-more, while exactly 15 allows one more request, which may
                            // come back empty.
                            if(list.size < page_size.toInt()){
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMoreWithNoMoreData()
                            }else{
                                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()
                            }

                            // A repeated request for the last loaded page beyond page 1 first
                            // removes that page's old rows, so they are not shown twice.
                            if(page == curPage && page > 1){
                                mList.removeAll(mTempList)
                            }
                            mList.addAll(list)
                            // The empty-state background is shown only when no orders remain after
                            // merging.
                            view?.findViewById<LinearLayout>(R.id.llNoOrderBg)?.visibility = if(mList.isEmpty()) View.VISIBLE else View.GONE

                            // Records this response and its page, so the next repeat or failure
                            // can refer back to them.
                            mTempList = list
                            curPage = page
                            mAdapter.notifyDataSetChanged()
                        }

                        // A server-reported error takes the same rollback path as a network
                        // failure and shows the message.
                        override fun error(code: String, message: String) {
                            loadFailed()
                            ToastUtils.showShort(message)
                        }
                    })

                }

                // A network or conversion failure also rolls back the page and shows the
                // throwable's message.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    loadFailed()
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /** Stops the spinners and goes back to the page last shown, so the next load more asks for the failed page again. */
    private fun loadFailed() {
        // If loading page 3 fails while curPage is 2, page becomes 2, and the next load-more
        // increments it back to 3.
        page = curPage
        // Passing false ends both spinners in their failed state.
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore(false)
    }
}
