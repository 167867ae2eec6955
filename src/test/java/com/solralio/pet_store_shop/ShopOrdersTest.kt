/*
 * Robolectric tests of the shop order tabs and the shop's service-order detail. The tabs test
 * finds each page fragment by the tag a FragmentPagerAdapter gives it, android:switcher:<pager
 * id>:<position>. It checks the IDs each status lists, then opens a row from two tabs. The detail
 * tests build ServiceOrderDetailShopActivity with an order_id extra and compare its fields with
 * the order the server holds. They then follow the service button to the map screen, or cancel
 * through the confirm dialog.
 */
package com.solralio.pet_store_shop

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.OrderShopMapDetailActivity
import com.solralio.pet_store_shop.ui.order.OrderRiderMapServiceActivity
import com.solralio.pet_store_shop.ui.order.OrderShopFragment
import com.solralio.pet_store_shop.ui.order.ServiceOrderDetailShopActivity
import com.solralio.pet_store_shop.ui.order.ServiceShopOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShopOrdersTest : AppTest() {

    private fun detail(orderId: String) = Robolectric.buildActivity(ServiceOrderDetailShopActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ServiceOrderDetailShopActivity::class.java).putExtra("order_id", orderId)).setup().get()


    @Test
    fun tabsListByStatusAndRowsOpenDetails() {
        signInAsShop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.homeShopFragment?.mList?.size == 15 }
        main.findViewById<View>(R.id.llOrder).performClick()
        // The order fragment is created on the click, and its view exists only after that
        // transaction has run.
        waitFor { (main.curFragment as OrderShopFragment).view != null }
        val orders = main.curFragment as OrderShopFragment
        val pager = orders.requireView().findViewById<ViewPager>(R.id.viewpager)
        fun tab(i: Int) = orders.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$i") as ServiceShopOrderFragment
        fun ids(i: Int) = tab(i).serviceOrderList.map { it.id }
        // Tabs 0 and 1 list many orders, so they are checked only by their leading entry, while
        // tabs 2 to 4 must match exactly.
        val expected = listOf(listOf("3017"), listOf("3017"), listOf("3104", "3103", "3102", "3101"), listOf("3302", "3301"), listOf("3501", "3502"))
        for (i in 0..4) {
            pager.currentItem = i
            waitFor { ids(i).take(expected[i].size) == expected[i] && (i < 2 || ids(i).size == expected[i].size) }
        }
        // Tab 1 holds a full first page of 15.
        assertEquals(15, ids(1).size)
        pager.currentItem = 1
        // Tab 1 is made current again before its refresh layout is checked.
        failedLoadsStopAndKeepThePage(tab(1).requireView().findViewById(R.id.smart)) { ids(1).size }

        // Each row click first selects the tab, then waits for its view and for the holder of row
        // 0.
        fun clickRow(i: Int) = tab(i).also { pager.currentItem = i; waitFor { it.view != null } }.requireView().findViewById<RecyclerView>(R.id.rvOrder).also { rv -> waitFor { rv.findViewHolderForAdapterPosition(0) != null } }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        clickRow(2)
        // A row in tab 2 opens the service detail, while a row in tab 1 opens the map detail.
        assertEquals("3104", follow(main, ServiceOrderDetailShopActivity::class.java).intent.getStringExtra("order_id"))
        clickRow(1)
        assertEquals("3017", follow(main, OrderShopMapDetailActivity::class.java).intent.getStringExtra("order_id"))
    }

    @Test
    fun inServiceDetailOpensCarOnMap() {
        signInAsShop()
        val d = detail("3401")
        waitFor { text(d, R.id.tvNumber).isNotEmpty() }
        val o = api.order("3401")!!
        // create_time is in seconds. Formatting it in the default locale and time zone gives what
        // tvTime shows.
        val created = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(o["create_time"].asLong * 1000))
        assertEquals(listOf("订单编号:" + o["order_no"].asString, created, "骑手服务", "福田区福华三路88号", "卓越大厦12楼1201", "13:00-15:00", "共2件 实付238.0"),
            listOf(R.id.tvNumber, R.id.tvTime, R.id.tvState, R.id.tvAddress, R.id.tvAddressName, R.id.tvAppointmentChildTime, R.id.tvCountPrice).map { text(d, it) })
        assertEquals(2, d.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)

        d.findViewById<View>(R.id.btnService).performClick()
        // The map screen is built from the intent the button started, so this test can pause, stop
        // and destroy it.
        val screen = Robolectric.buildActivity(OrderRiderMapServiceActivity::class.java, nextScreen(d)).setup()
        val m = screen.get()
        val overlays = { m.findViewById<MapView>(R.id.mapView).map.overlays }
        waitFor { overlays().any { it is Polyline } }
        val at = overlays().filterIsInstance<Marker>().map { it.position.latitude to it.position.longitude }
        // The car sits at the fix stored for car 2 and the customer at the order's address.
        assertTrue(at.containsAll(listOf(22.538 to 114.05, 22.547 to 114.065))) // car 2 and the customer's address
        assertEquals("开始服务中", text(m, R.id.tvState))
        screen.pause().stop().destroy()
        assertTrue(overlays().isEmpty()) // the map is let go
    }

    @Test
    fun cancelAsksThenCancels() {
        signInAsShop()
        val d = detail("3101")
        waitFor { text(d, R.id.tvNumber).isNotEmpty() }
        // The cancel button only asks. The dialog's positive button sends the cancel, and the
        // screen finishes after that.
        d.findViewById<View>(R.id.btnCancelOrder).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { d.isFinishing }
        assertEquals("cancel", api.order("3101")!!["order_status"].asString)
    }
}
