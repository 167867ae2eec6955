/*
 * Shows a two-pane screen with shop categories on the left and the goods of the selected category
 * on the right, where each good can be hidden or shown. initData calls getCateList, which fills
 * the left list, checks the first category and calls queryPetService for it. Tapping a left item
 * moves the check mark, sets tvTitle and calls queryPetService again, which replaces the right
 * list. The toggle on a right item calls hideShowGoods, which changes that item's is_hide only
 * after the server reports success. The activity owns both lists and hands them to their adapters,
 * so it refills them with clear/addAll instead of assigning new lists.
 */
package com.solralio.pet_store_shop.ui.shop

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.PerStoreLeftBean
import com.solralio.pet_store_shop.bean.PerStoreRightBean
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.shop.adapter.PetStoreLeftAdapter
import com.solralio.pet_store_shop.ui.shop.adapter.PetStoreRightAdapter
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PetStoreActivity: BaseActivity() {
    private lateinit var mPetStoreLeftAdapter:PetStoreLeftAdapter
    /**
     * Each list instance is given to its adapter when the adapter is built, and it is only cleared
     * and refilled after that.
     */
    private lateinit var mPetStoreLeftList:ArrayList<PerStoreLeftBean>
    private lateinit var mPetStoreRightAdapter:PetStoreRightAdapter
    private lateinit var mPetStoreRightList:ArrayList<PerStoreRightBean>
    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("店铺服务与产品")
        mPetStoreLeftList = ArrayList<PerStoreLeftBean>()
        mPetStoreLeftAdapter = PetStoreLeftAdapter(mPetStoreLeftList)
        // Single choice: every item's isCheck is rewritten so only the tapped one is true. For
        // example, tapping position 2 of 4 gives false, false, true, false.
        mPetStoreLeftAdapter.setOnItemClickListener { adapter, view, position ->
            mPetStoreLeftList.forEachIndexed { index, it ->
                it.isCheck = index == position
            }
            mPetStoreLeftAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvTitle).text=mPetStoreLeftList[position].name
            queryPetService(mPetStoreLeftList[position].id)
        }
        findViewById<RecyclerView>(R.id.rvLeft).adapter = mPetStoreLeftAdapter
        findViewById<RecyclerView>(R.id.rvLeft).layoutManager = LinearLayoutManager(this)

        mPetStoreRightList = ArrayList<PerStoreRightBean>()
        mPetStoreRightAdapter = PetStoreRightAdapter(mPetStoreRightList)
        // The child-click listener below only receives clicks on view ids registered here.
        mPetStoreRightAdapter.addChildClickViewIds(R.id.tvHideAndShow)
        mPetStoreRightAdapter.setOnItemChildClickListener {
                adapter,view,position->
            if (view.id==R.id.tvHideAndShow){
                // An is_hide of "0" marks the item as currently shown, so it passes hide=true. Any
                // other value, such as "1", passes false and the item is shown again.
                hideShowGoods(mPetStoreRightList[position].is_hide=="0",mPetStoreRightList[position].id,position)
            }
        }
        findViewById<RecyclerView>(R.id.rvRight).adapter = mPetStoreRightAdapter
        findViewById<RecyclerView>(R.id.rvRight).layoutManager = LinearLayoutManager(this)
    }

    override fun setView():Int {
        return R.layout.activity_pet_store
    }

    override fun initData() {
        getCateList()
    }

    /**
     * Only the route name goes into the request, with an empty parameter map.
     */
    private fun getCateList() {
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(HashMap(),"By_PsStoreGoods_cate"))
            .enqueue(object :Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response,object :
                        RequestCallBack {
                        override fun success(result: String) {
                            val data=SingleGson.getGson().fromJson<ArrayList<PerStoreLeftBean>>(result,object : TypeToken<ArrayList<PerStoreLeftBean>>(){}.type)
                            mPetStoreLeftList.clear()
                            mPetStoreLeftList.addAll(data)
                            mPetStoreLeftAdapter.notifyDataSetChanged()
                            // The first category is checked and its goods loaded only when the
                            // server returned at least one category. On an empty result the right
                            // pane keeps whatever it held before.
                            if (!mPetStoreLeftList.isNullOrEmpty()){
                                mPetStoreLeftList[0].isCheck=true
                                queryPetService(mPetStoreLeftList[0].id)
                            }
                        }
                        // Error and failure paths only show a toast and leave both lists
                        // unchanged.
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
     * Reads store_id from SPUtil each time it is called. The response fully replaces the right
     * list, so results from earlier categories are not kept.
     */
    fun queryPetService(id:String){
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(HashMap<String,Any>().apply {
                this["store_id"]=SPUtil.get("STORE_ID")
                this["cate_id"]=id
            },"By_PsStoreGoods_query"))
            .enqueue(object :Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response,object :
                        RequestCallBack {
                        override fun success(result: String) {
                            val data=SingleGson.getGson().fromJson<ArrayList<PerStoreRightBean>>(result,object : TypeToken<ArrayList<PerStoreRightBean>>(){}.type)
                            mPetStoreRightList.clear()
                            mPetStoreRightList.addAll(data)
                            // The right adapter is given the same fixed type label on every load,
                            // whatever category was chosen.
                            mPetStoreRightAdapter.setType("猫咪服务")
                            mPetStoreRightAdapter.notifyDataSetChanged()
                            if (!mPetStoreRightList.isNullOrEmpty()){
                                // Scrolls back to the top so a newly chosen category starts at its
                                // first good. This step is skipped when the list is empty.
                                findViewById<RecyclerView>(R.id.rvRight).scrollToPosition(0)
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

    private fun hideShowGoods(hide:Boolean,id:String,position: Int) {
        // hide == true means the goods are currently shown and should be hidden
        var route="By_PsStore_show"
        // Picks the route from the flag: true sends the hide route and false sends the show route.
        if (hide) {
            route="By_PsStore_hide"
        }
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(HashMap<String,Any>().apply {
                this["id"]=id
                this["uid"]=SPUtil.get("UID")
                // The uid and store_id come from SPUtil when the request is sent, alongside the
                // item's own id.
                this["store_id"]=SPUtil.get("STORE_ID")
            },route))
            .enqueue(object :Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response,object :
                        RequestCallBack {
                        override fun success(result: String) {
                            // The new flag comes from the route that was sent. The hide route sets
                            // "1" and the show route sets "0", so the next tap sends the opposite
                            // request. Only this row is refreshed, and it uses the position
                            // captured when the toggle was tapped.
                            mPetStoreRightList[position].is_hide=if (route=="By_PsStore_hide") "1" else "0"
                            mPetStoreRightAdapter.notifyItemChanged(position)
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
}
