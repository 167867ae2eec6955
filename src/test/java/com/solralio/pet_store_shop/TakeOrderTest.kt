/*
 * Exercises the shop owner's order detail screen, which takes an order id extra, loads the order
 * from the API server and places the address and store cars on a map. screen builds the activity
 * controller, open sets it up at once, and shown also signs in and waits for the customer's name.
 * The tests cover choosing a car on the map and accepting, price formatting, leaving before the
 * answer arrives, refusing through a confirm dialog, and refusals for a missing car or an empty
 * id. Outcomes are read from views, toasts and the server's stored order status.
 */
package com.solralio.pet_store_shop

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.solralio.pet_store_shop.bean.Car
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.OrderShopMapDetailActivity
import com.solralio.pet_store_shop.ui.order.OrderShopFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class TakeOrderTest : AppTest() {

    /**
     * Returns the controller before setup, so a test can step the lifecycle itself.
     */
    private fun screen(orderId: String) = Robolectric.buildActivity(OrderShopMapDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderShopMapDetailActivity::class.java).putExtra("order_id", orderId))

    private fun open(orderId: String) = screen(orderId).setup().get()

    /** The shop owner's detail screen of an order, once it is shown. */
    private fun shown(orderId: String): OrderShopMapDetailActivity {
        signInAsShop()
        // tvName is filled only from the order's answer, so an empty name means the order is still
        // loading.
        return open(orderId).also { waitFor { text(it, R.id.tvName).isNotEmpty() } }
    }


    @Test
    fun chooseCarOnMapAndAccept() {
        signInAsShop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the home list to hold the seed's 15 orders before tapping its first row.
        waitFor { main.homeShopFragment?.mList?.size == 15 }
        main.findViewById<RecyclerView>(R.id.rvOrder).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = follow(main, OrderShopMapDetailActivity::class.java) // 3017
        val map = detail.findViewById<MapView>(R.id.mapView).map
        // A lambda, so the markers are read afresh on every poll. Car markers are those whose
        // extra info holds a Car under data.
        val cars = { map.overlays.filterIsInstance<Marker>().filter { it.extraInfo?.get("data") is Car } }
        waitFor { cars().size == 3 && text(detail, R.id.tvTimeOut).startsWith("倒计时") }
        assertEquals(listOf("刘先生", "旺财", "共1件 实付50.0"), listOf(R.id.tvName, R.id.tvPetName, R.id.tvCountPrice).map { text(detail, it) })
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)
        // The address marker is the only one without extra info, and clicking it must keep the
        // store-car panel hidden.
        map.onMarkerClickListener.onMarkerClick(map.overlays.filterIsInstance<Marker>().single { it.extraInfo == null }) // the address
        assertEquals(View.GONE, detail.findViewById<View>(R.id.frameShopInfo).visibility)

        // Clicking car 2's marker must show its info card and draw a route polyline.
        map.onMarkerClickListener.onMarkerClick(cars().first { (it.extraInfo["data"] as Car).id == "2" })
        waitFor { detail.findViewById<View>(R.id.llCarInfo).visibility == View.VISIBLE && map.overlays.any { it is Polyline } }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.frameShopInfo).visibility)
        // Car 2's name and phone, joined by a run of spaces, and its remaining order count, as the
        // screen formats them.
        assertEquals(listOf("萌宠2号车       13800000002", "剩余4单"), listOf(R.id.tvShopNamePhone, R.id.tvHasOrderCount).map { text(detail, it) })

        detail.findViewById<View>(R.id.ivChooseCar).performClick()
        // Accepting with car 2 chosen must set store_confirm and store_car_id 2 on the server and
        // close the screen.
        detail.findViewById<View>(R.id.tvHandler).performClick()
        waitFor { detail.isFinishing }
        assertEquals("store_confirm", api.order("3017")!!["order_status"].asString)
        assertEquals("2", api.order("3017")!!["store_car_id"].asString)
        // Moves the main looper clock on 400 ms, so tasks posted with a delay up to then run
        // before the tab is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // MainEvent(102, 10): the orders tab, page 0
        assertTrue(main.curFragment is OrderShopFragment)
        assertEquals(0, main.curFragment.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun totalKeepsEveryCent() {
        // Copies the seed and sets goods 202's price to 2990, then restarts the server on a temp
        // file. Api.fresh keeps the port, so the app reaches the reseeded server. The total must
        // then read 29.9.
        val seed = Gson().fromJson(File("stubs/api/seed.json").readText(), JsonObject::class.java)
        seed.getAsJsonArray("goods").map { it.asJsonObject }.single { it["id"].asString == "202" }.addProperty("price", "2990")
        api = Api.fresh(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path)
        assertEquals("共1件 实付29.9", text(shown("3017"), R.id.tvCountPrice))
    }

    @Test
    fun noCountdownStartsOnceLeft() {
        signInAsShop()
        val left = screen("3017")
        // answerAfter holds the server's answers while the lifecycle runs through to destroy, so
        // the order arrives only after the screen is gone. timer must stay null afterwards.
        answerAfter { left.setup().pause().stop().destroy() }
        assertNull(left.get().timer)
    }

    @Test
    fun refuseAsksThenDenies() {
        val detail = shown("3016")
        // Refuse opens an AlertDialog. Confirming its positive button must set store_deny and
        // close the screen.
        detail.findViewById<View>(R.id.btnRefuse).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.isFinishing }
        assertEquals("store_deny", api.order("3016")!!["order_status"].asString)
    }

    @Test
    fun acceptWithoutCarAndEmptyOrderIdAreRefused() {
        val detail = shown("3015")
        // With no car chosen, accepting order 3015 is refused with a toast, and its status stays
        // initial.
        detail.findViewById<View>(R.id.tvHandler).performClick()
        assertEquals("请选择宠物车辆", awaitToast())
        assertEquals("initial", api.order("3015")!!["order_status"].asString)

        // An empty id is rejected during setup, and the screen finishes itself. toastShown
        // searches every toast, because a later one may replace this one.
        val empty = open("")
        assertTrue(toastShown("订单id是空的"))
        assertTrue(empty.isFinishing)
    }
}
