/*
 * Robolectric tests of the rider side: the home list, which waits for a location fix and pages;
 * the map detail, which draws the car, the customer's home and the route and confirms the order;
 * and the order tabs filtered by status. riderMain() signs in as a rider and grants fine location
 * before building MainActivity, since the home list needs a fix. The helpers read row IDs from
 * either bean type the adapters hold and compare map points as latitude and longitude pairs. They
 * idle the main looper 100 ms at a time and lay a list out over a large area before a row is
 * clicked.
 */
package com.solralio.pet_store_shop

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solralio.pet_store_shop.bean.HomeOrderBean
import com.solralio.pet_store_shop.bean.ServiceOrderBean
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.HomeRiderFragment
import com.solralio.pet_store_shop.ui.home.OrderRiderMapDetailActivity
import com.solralio.pet_store_shop.ui.order.OrderRiderFragment
import com.solralio.pet_store_shop.ui.order.ServiceOrderDetailRiderActivity
import com.solralio.pet_store_shop.ui.order.ServiceRiderOrderFragment
import com.solralio.pet_store_shop.ui.shop.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RiderTest : AppTest() {
    private fun riderMain(): MainActivity {
        signInAsRider()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Home lists hold HomeOrderBean and order tabs hold ServiceOrderBean; any other row type fails
     * the cast.
     */
    private fun ids(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as? HomeOrderBean)?.id ?: (it as ServiceOrderBean).id }

    private fun LatLng.pair() = latitude to longitude

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun clickRow(rv: RecyclerView, i: Int) {
        // Laying the list out over 1080x5000 creates view holders past the small default screen,
        // so the wanted row has a holder to click.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 5000)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    @Test
    fun riderHomeListsCarOrdersAfterAFixWithPaging() {
        val main = riderMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeRiderFragment>().single()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rvOrder)
        // With a page size of one, the rider's two orders come in two pages.
        home.page_size = "1"
        // The sleep and idle give any request sent before a fix time to land, so an empty list
        // here means nothing is listed without a fix.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), ids(rv))
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.538; longitude = 114.05; time = System.currentTimeMillis() }
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // After the fix only the first page, holding the newest order, is listed, and the fix is
        // kept in Constant.RIDER_LAT.
        waitFor { ids(rv) == listOf("3102") }
        assertEquals(22.538, Constant.RIDER_LAT, 1e-9)
        home.requireView().findViewById<SmartRefreshLayout>(R.id.smart).autoLoadMore()
        // Loading more appends the second page, so the older order comes last.
        waitFor { ids(rv) == listOf("3102", "3101") }
        clickRow(rv, 1)
        // Row 1 is order 3101, and the map detail it opens gets that ID as order_id.
        assertEquals("3101", follow(main, OrderRiderMapDetailActivity::class.java).intent.getStringExtra("order_id"))
        home.requireView().findViewById<View>(R.id.ivRight).performClick()
        follow(main, SettingActivity::class.java)
    }

    @Test
    fun failedLoadsStopTheSpinnersAndKeepThePage() {
        Constant.RIDER_LAT = 22.538; Constant.RIDER_LNG = 114.05 // a fix is known
        val main = riderMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeRiderFragment>().single()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rvOrder)
        // Both orders load at the default page size before the size is cut to one and the list
        // refreshed.
        waitFor { ids(rv).size == 2 }
        home.page_size = "1"
        home.requireView().findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        waitFor { settle(); ids(rv) == listOf("3102") }
        // The shared failure check runs on the home's refresh layout, with the list size as the
        // value to keep.
        failedLoadsStopAndKeepThePage(home.requireView().findViewById(R.id.smart)) { ids(rv).size }

        main.findViewById<View>(R.id.llRiderOrder).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val all = main.supportFragmentManager.fragments.filterIsInstance<OrderRiderFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<ServiceRiderOrderFragment>().single { it.type == "" }
        // The all-orders tab has an empty type and loads a first page of 15.
        waitFor { all.serviceOrderList.size == 15 }
        failedLoadsStopAndKeepThePage(all.requireView().findViewById(R.id.smart)) { all.serviceOrderList.size }
    }

    @Test
    fun riderConfirmsOrderWithOwnCarAndRoute() {
        signInAsRider()
        Constant.RIDER_LAT = 22.538; Constant.RIDER_LNG = 114.05
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderRiderMapDetailActivity::class.java).putExtra("order_id", "3101")
        val detail = Robolectric.buildActivity(OrderRiderMapDetailActivity::class.java, intent).setup().get()
        val map = detail.findViewById<MapView>(R.id.mapView).map
        // Waiting for the polyline means the route answer has been drawn before the texts and
        // markers are read.
        waitFor { map.overlays.any { it is Polyline } }
        val texts = visibleTexts(detail.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("刘先生", "13900000002", "1.2km", "共1件 实付128.0")))
        // car2 is the fix set above and home is the customer's address, so the route must start at
        // the first and end at the second.
        val car2 = 22.538 to 114.05; val home = 22.533 to 114.04
        assertEquals(setOf(car2, home), map.overlays.filterIsInstance<Marker>().map { it.position.pair() }.toSet())
        val route = map.overlays.filterIsInstance<Polyline>().single().points
        assertEquals(listOf(car2, home), listOf(route.first().pair(), route.last().pair()))
        // Confirming finishes this screen, sets rider_confirm on the server and opens the service
        // detail.
        detail.findViewById<View>(R.id.btnHandler).performClick()
        waitFor { detail.isFinishing }
        assertEquals("rider_confirm", api.order("3101")!!["order_status"].asString)
        follow(detail, ServiceOrderDetailRiderActivity::class.java)
    }

    @Test
    fun emptyOrderIdClosesRiderDetail() {
        signInAsRider()
        // With no order_id extra, the screen toasts and finishes itself.
        val detail = Robolectric.buildActivity(OrderRiderMapDetailActivity::class.java).setup().get()
        assertTrue(toastShown("订单id是空的"))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun riderOrderTabsListByStatus() {
        val main = riderMain()
        main.findViewById<View>(R.id.llRiderOrder).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val orders = main.supportFragmentManager.fragments.filterIsInstance<OrderRiderFragment>().single()
        val pager = orders.requireView().findViewById<ViewPager>(R.id.viewpager)
        fun tab(i: Int): RecyclerView {
            pager.currentItem = i
            // A tab's index chooses its status filter: 0 is all, 1 store_confirm, 2 rider_confirm
            // and 3 complete.
            val type = listOf("", "store_confirm", "rider_confirm", "complete")[i]
            val rv = orders.childFragmentManager.fragments.filterIsInstance<ServiceRiderOrderFragment>().single { it.type == type }
                .requireView().findViewById<RecyclerView>(R.id.rvOrder)
            waitFor { settle(); ids(rv).isNotEmpty() }
            // After the first rows appear, a further sleep and settle let any later answer land,
            // so the IDs read are final.
            Thread.sleep(200); settle()
            return rv
        }
        // The all tab lists 3017 down to 3003, which is 15 orders, while the complete tab lists
        // 3501 before 3502.
        val expected = listOf((3017 downTo 3003).map { "$it" }, listOf("3104", "3103", "3102", "3101"), listOf("3302", "3301"), listOf("3501", "3502"))
        assertEquals(expected, (0..3).map { ids(tab(it)) })
        // A store_confirm row opens the map detail, and a rider_confirm row opens the service
        // detail.
        clickRow(tab(1), 0)
        assertEquals("3104", follow(main, OrderRiderMapDetailActivity::class.java).intent.getStringExtra("order_id"))
        clickRow(tab(2), 0)
        assertEquals("3302", follow(main, ServiceOrderDetailRiderActivity::class.java).intent.getStringExtra("order_id"))
    }
}
