/*
 * Robolectric tests of the rider's service-order detail screen, opened with an order_id extra
 * after signing in as a rider. detail() waits until tvNumber ends with the order ID, which shows
 * the detail answer has been drawn. The tests cover starting service and the status it writes to
 * the server, and opening the map screen, the dialer and a route in the map app. They also cover
 * the toasts for a detail not yet loaded, an empty phone and a map app that is not installed.
 */
package com.solralio.pet_store_shop

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.TextView
import com.solralio.pet_store_shop.ui.order.OrderRiderMapServiceActivity
import com.solralio.pet_store_shop.ui.order.ServiceOrderDetailRiderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class RiderOrderTest : AppTest() {
    /**
     * screen() returns the controller before setup, so the caller decides when the activity
     * starts.
     */
    private fun screen(orderId: String) = Robolectric.buildActivity(ServiceOrderDetailRiderActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ServiceOrderDetailRiderActivity::class.java).putExtra("order_id", orderId))

    private fun detail(orderId: String): ServiceOrderDetailRiderActivity {
        signInAsRider()
        val detail = screen(orderId).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tvNumber).text.endsWith(orderId) }
        return detail
    }

    private fun chooseMapApp(detail: ServiceOrderDetailRiderActivity) {
        detail.findViewById<TextView>(R.id.tvGoToHereDistance).performClick()
        // tvGoToHereDistance opens a list dialog. Item 0 leads to the baidumap route intent or,
        // when no app can take it, to the install toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
    }

    @Test
    fun riderStartsServiceAndOpensTheMap() {
        val detail = detail("3301")
        assertEquals("骑手确认", detail.findViewById<TextView>(R.id.tvState).text.toString())
        val btn = detail.findViewById<Button>(R.id.btnService)
        assertEquals("开始服务", btn.text.toString())
        btn.performClick()
        // Starting service finishes the detail, moves the order to in_service on the server and
        // opens the map screen in that state.
        waitFor { detail.isFinishing }
        assertEquals("in_service", api.order("3301")!!["order_status"].asString)
        val map = follow(detail, OrderRiderMapServiceActivity::class.java)
        waitFor { text(map, R.id.tvState) == "开始服务中" }
    }

    @Test
    fun inServiceOrderOpensMapDialerAndRouteApp() {
        val detail = detail("3401")
        assertTrue(visibleTexts(detail.window.decorView).containsAll(listOf("骑手服务", "共2件 实付238.0")))
        // For an order already in service, the same button opens the map screen straight away.
        detail.findViewById<Button>(R.id.btnService).performClick()
        follow(detail, OrderRiderMapServiceActivity::class.java)
        detail.findViewById<TextView>(R.id.tvCallPhone).performClick()
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", dial.action to dial.dataString)
        val baidu = ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.RouteActivity")
        // The test registers a component with a VIEW filter for the baidumap scheme. As the last
        // test shows, with no such app the choice only toasts and starts nothing.
        shadowOf(detail.packageManager).addActivityIfNotPresent(baidu)
        shadowOf(detail.packageManager).addIntentFilterForActivity(baidu,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("baidumap") })
        chooseMapApp(detail)
        val route = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, route.action)
        // Only the start of the URI, up to the destination's coordinates, is fixed. The rest is
        // not checked.
        assertTrue(route.dataString, route.dataString!!.startsWith("baidumap://map/direction?destination=latlng:22.547,114.065|"))
    }

    @Test
    fun emptyPhoneAndMissingMapAppToast() {
        signInAsRider()
        // While this block holds the lock on api the detail has not arrived, so the phone tap sees
        // no order at all.
        synchronized(api) { // the detail has not come yet
            screen("3301").setup().get().findViewById<TextView>(R.id.tvCallPhone).performClick()
        }
        assertEquals("订单信息不存在", lastToast())
        val detail = detail("3301")
        detail.findViewById<TextView>(R.id.tvCallPhone).performClick()
        // Once the detail has loaded, the same tap sees an order with an empty phone instead.
        assertEquals("电话号码为空", lastToast())
        chooseMapApp(detail)
        assertEquals("请先安装百度地图", lastToast())
        // None of the failing taps starts an activity.
        assertEquals(null, shadowOf(detail).nextStartedActivity)
    }
}
