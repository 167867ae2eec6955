/*
 * Runs the main screen for the role held in Constant.PERMISSION. A shop user gets a bar with home,
 * order and shop tabs, and a rider gets a bar with home and order tabs; every tab swaps a fragment
 * inside frameRoot. initData picks the role: shops fetch their store detail over Retrofit before
 * the home fragment is added, while riders get it at once and also start reporting their location
 * every ten seconds. Tab taps go through onClick, which adds each fragment once, hides or shows it
 * after that, and keeps curFragment pointing at the visible one. MainEvent messages from EventBus
 * drive the same path by simulating taps, and startup failures go through exitMain back to
 * LoginActivity.
 */
package com.solralio.pet_store_shop.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.baselibrary.base.BaseActivityManager
import com.solralio.baselibrary.permissionx_library.PermissionCallBack
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ShopDetailBean
import com.solralio.pet_store_shop.event.MainEvent
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.home.HomeRiderFragment
import com.solralio.pet_store_shop.ui.home.HomeShopFragment
import com.solralio.pet_store_shop.ui.order.OrderRiderFragment
import com.solralio.pet_store_shop.ui.order.OrderShopFragment
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.logi

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created either by getShopDetail or lazily in onClick; the null check in onClick makes sure
     * the instance is added to frameRoot only once.
     */
    var homeShopFragment: HomeShopFragment? = null
    var homeRiderFragment: HomeRiderFragment? = null
    /**
     * onClick hides it first, so tab clicks are ignored until it is set. For shops it is set only
     * after getShopDetail succeeds.
     */
    lateinit var curFragment: Fragment
    private var orderShopFragment: OrderShopFragment? = null
    private var orderRiderFragment: OrderRiderFragment? = null
    private var shopFragment: ShopFragment? = null
    /**
     * Copied from a 102 or 202 event just before the order tab is tapped; only the shop order
     * branch of onClick reads it.
     */
    private var subTag = 0
    /**
     * Null unless initLocation ran; onDestroy stops it with a safe call.
     */
    private var mLocationClient: LocationClient? = null
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always
     * count as more than 2000 ms ago.
     */
    private var exitTime: Long = 0


    override fun setView(): Int = R.layout.activity_main

    /**
     * Both bars' tabs are wired here, even though initData leaves only one bar visible.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        llShopHome.setOnClickListener(this)
        llOrder.setOnClickListener(this)
        llShop.setOnClickListener(this)
        llRiderHome.setOnClickListener(this)
        llRiderOrder.setOnClickListener(this)

    }

    /**
     * MAIN thread mode runs the view changes below on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registerEvent(event: MainEvent) {
        // Types not listed below are ignored.
        when (event.type) {
            101 -> {
                llShopRoot.visibility = View.VISIBLE
                llRiderRoot.visibility = View.GONE
                // performClick runs onClick, so if curFragment is not set yet, only the visibility
                // of the bars changes.
                llShopHome.performClick()
            }
            201 -> {
                llShopRoot.visibility = View.GONE
                llRiderRoot.visibility = View.VISIBLE
                llRiderHome.performClick()
            }
            102 -> {
                frameRoot.postDelayed({
                    // subTag is set inside the delayed runnable, right before the click, so
                    // onClick reads the value from this event.
                    subTag = event.subTag
                    llOrder.performClick()
                }, 300)
            }
            202 -> {
                frameRoot.postDelayed({
                    subTag = event.subTag
                    llRiderOrder.performClick()
                }, 300)
            }
            103 -> {
                llShop.performClick()

            }
        }
    }

    override fun initData() {
        // Paired with unregister in onDestroy, so this activity stays subscribed for its whole
        // life.
        EventBus.getDefault().register(this)
        val uid = SPUtil.get("UID")
        val storeId = SPUtil.get("STORE_ID")

        logi("uid: $uid")
        logi("store_id: $storeId")

        //选择角色
        if (Constant.PERMISSION.contains(Constant.SHOP)) {
            //商家
            getShopDetail()
            // The shop bar is shown while the detail request is still running, before any fragment
            // exists.
            llShopRoot.visibility = View.VISIBLE
            llRiderRoot.visibility = View.GONE
        } else if (Constant.PERMISSION == Constant.RIDER) {
            //骑手
            homeRiderFragment = HomeRiderFragment()
            supportFragmentManager.beginTransaction().add(R.id.frameRoot, homeRiderFragment!!).commit()
            // Set right away so rider tabs work from the first tap.
            curFragment = homeRiderFragment!!
            llShopRoot.visibility = View.GONE
            llRiderRoot.visibility = View.VISIBLE
        } else exitMain("\u8be5\u7528\u6237\u6ca1\u6709\u6743\u9650")

        // This check uses contains, not equality, so a permission value holding both the shop and
        // rider markers gets the shop screen plus location reporting.
        if (Constant.PERMISSION.contains(Constant.RIDER))
            initLocation()


    }

    /**
     * Overwrites the saved UID, opens LoginActivity and finishes this activity; errMsg may be null
     * when it comes from a Throwable message.
     */
    fun exitMain(errMsg: String?) {
        ToastUtils.showShort(errMsg)
        SPUtil.save("UID", "")
        startActivity(Intent(mBaseActivity, LoginActivity::class.java))
        finish()

    }

    private fun getShopDetail() {
        val map: HashMap<String, Any> = HashMap()
        // The request is keyed by the stored UID, with "By_PsStore_detail" as the action passed to
        // publicMapParam.
        map["uid"] = SPUtil.get("UID")
        RetrofitUtil.retrofit.create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsStore_detail"))
            .enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            try {
                                // Any parse error or missing field in the bean lands in the catch,
                                // which logs the user out with the exception message.
                                val bean = SingleGson.getGson().fromJson(result, ShopDetailBean::class.java)
                                // The store id and coordinates are saved before the home fragment
                                // is created.
                                SPUtil.save("STORE_ID", bean.info.store_id)
                                SPUtil.save("LAT", bean.info.lat.toString())
                                SPUtil.save("LNG", bean.info.lng.toString())

                                homeShopFragment = HomeShopFragment()
                                supportFragmentManager.beginTransaction().add(R.id.frameRoot, homeShopFragment!!)
                                    .commitAllowingStateLoss()
                                curFragment = homeShopFragment!!
                            } catch (e: Exception) {
                                exitMain(e.message)
                            }
                        }

                        override fun error(code: String, message: String) {
                            exitMain(message)
                        }

                    })

                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    exitMain(t.message)
                }

            })
    }

    override fun onClick(v: View) {
        if (!::curFragment.isInitialized) return
        // One transaction per tap, committed only in the branch that matches v.id.
        val transaction = supportFragmentManager.beginTransaction()
        when (v.id) {
            R.id.llOrder -> {
                if (orderShopFragment == null) {
                    orderShopFragment = OrderShopFragment()
                    // The first visit adds the fragment, and later visits show the kept instance,
                    // so its state survives tab changes. For example, tapping llShop while shop
                    // home is visible hides homeShopFragment and adds shopFragment; tapping
                    // llShopHome afterwards hides shopFragment and shows homeShopFragment again.
                    transaction.hide(curFragment).add(R.id.frameRoot, orderShopFragment!!).commit()
                } else {
                    transaction.hide(curFragment).show(orderShopFragment!!).commit()
                }
                curFragment = orderShopFragment!!

                // Only the tap that a 102 event with subTag 10 makes switches to page 0; a later
                // tap on this tab keeps the chosen page.
                if (subTag == 10) {
                    subTag = 0
                    orderShopFragment?.switchPage(0)
                }
            }
            R.id.llShop -> {
                if (shopFragment == null) {
                    shopFragment = ShopFragment()
                    transaction.hide(curFragment).add(R.id.frameRoot, shopFragment!!).commit()
                } else {
                    transaction.hide(curFragment).show(shopFragment!!).commit()
                }
                curFragment = shopFragment!!
            }
            R.id.llShopHome -> {
                if (homeShopFragment == null) {
                    homeShopFragment = HomeShopFragment()
                    transaction.hide(curFragment).add(R.id.frameRoot, homeShopFragment!!).commit()
                } else {
                    transaction.hide(curFragment).show(homeShopFragment!!).commit()
                }
                curFragment = homeShopFragment!!
            }
            R.id.llRiderHome -> {
                if (homeRiderFragment == null) {
                    homeRiderFragment = HomeRiderFragment()
                    transaction.hide(curFragment).add(R.id.frameRoot, homeRiderFragment!!).commit()
                } else {
                    transaction.hide(curFragment).show(homeRiderFragment!!).commit()
                }
                curFragment = homeRiderFragment!!
            }
            R.id.llRiderOrder -> {
                if (orderRiderFragment == null) {
                    orderRiderFragment = OrderRiderFragment()
                    transaction.hide(curFragment).add(R.id.frameRoot, orderRiderFragment!!).commit()
                } else {
                    transaction.hide(curFragment).show(orderRiderFragment!!).commit()
                }
                curFragment = orderRiderFragment!!
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops periodic location requests, so no more uploads are sent after the screen is gone.
        mLocationClient?.stop()
    }


    private fun initLocation() {

        mLocationClient = LocationClient(this)

        val option = LocationClientOption()
        option.isOpenGps = true // 打开gps
        // Coordinates come in the bd09ll system, and a scan span of 10000 ms asks for a new fix
        // every 10 seconds.
        option.coorType = "bd09ll"
        option.setScanSpan(1000 * 10)
        //设置locationClientOption
        mLocationClient?.locOption = option
        //注册LocationListener监听器
        mLocationClient?.registerLocationListener(MyLocationListener())

        if (Constant.PERMISSION.contains(Constant.RIDER)) {
            // The client starts only inside the success callback; if the permission is refused,
            // nothing starts and no location is sent.
            checkPermission(object : PermissionCallBack {
                override fun success() {
                    mLocationClient?.start()
                }

            }, Manifest.permission.ACCESS_FINE_LOCATION)
        }

    }

    inner class MyLocationListener : BDAbstractLocationListener() {


        override fun onReceiveLocation(location: BDLocation?) {


            // A null location is dropped without updating Constant or uploading.
            location ?: return //定位失败 直接返回

            if (Constant.PERMISSION.contains(Constant.RIDER)) {
                // The rider position is stored in shared Constant fields before the upload, so it
                // is kept even if the request fails.
                Constant.RIDER_LAT = location.latitude
                Constant.RIDER_LNG = location.longitude
                sendLatLng(location.latitude.toString(), location.longitude.toString())
            }
        }

    }


    /**
     * 上传点
     */
    private fun sendLatLng(lat: String, lng: String) {

        val map: HashMap<String, Any> = HashMap()
        // Each upload sends the stored UID with the latitude and longitude as strings.
        map["uid"] = SPUtil.get("UID")
        map["lat"] = lat
        map["lng"] = lng

        RetrofitUtil.retrofit.create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(map, "By_PsStoreCar_location"))
            .enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // After each accepted upload, the rider home list is reloaded. With a
                            // 10 second scan span, that is about one refresh every 10 seconds
                            // while uploads succeed.
                            homeRiderFragment?.getOrderList()
                        }

                        // Errors and network failures are dropped; the next location fix simply
                        // sends again.
                        override fun error(code: String, message: String) {

                        }

                    })
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                }

            })
    }

    /**
     * Only the back key counts; other keys are passed on. A first press, or one more than 2000
     * ms after the last, only shows the toast and records the time; super is skipped, so the press
     * is consumed. A second press within 2000 ms closes every activity and then passes the event
     * on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        if (System.currentTimeMillis() - exitTime > 2 * 1000) {
            ToastUtils.showShort("\u518d\u6309\u4e00\u6b21\u9000\u51fa")

            exitTime = System.currentTimeMillis()
            return false
        } else {
            // Every activity the manager tracks is finished before super handles the back key.
            BaseActivityManager.getInstance().finishAllActivity()
        }

        return super.onKeyDown(keyCode, event)
    }


}
