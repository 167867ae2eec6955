/*
 * Robolectric tests of MainActivity for the shop, rider and combined roles, plus two extension
 * helpers. shown(), which LoginTest also uses, waits until exactly one fragment is visible and
 * returns it. tabBar() reports which tab row is on screen. Each test first stores a UID and role
 * through signIn, because MainActivity picks its tab row and home fragment from them. The tests
 * then check the stored store data, the fragment behind each tab, the back key, answers that
 * arrive late or after destroy, and the rider's location upload.
 */
package com.solralio.pet_store_shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.ui.LoginActivity
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.HomeRiderFragment
import com.solralio.pet_store_shop.ui.home.HomeShopFragment
import com.solralio.pet_store_shop.ui.order.OrderRiderFragment
import com.solralio.pet_store_shop.ui.order.OrderShopFragment
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import com.solralio.pet_store_shop.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The fragment MainActivity shows in frameRoot, after the pending transactions have run. */
fun MainActivity.shown(): Fragment {
    // Fragment transactions may still be pending after a click, so this waits instead of reading
    // the list at once. A hidden fragment stays in the list but is not visible.
    waitFor { supportFragmentManager.fragments.count { it.isVisible } == 1 }
    return supportFragmentManager.fragments.single { it.isVisible }
}

fun MainActivity.tabBar(): String = when {
    // Both rows are checked, so a screen that shows both rows or neither gives "?" and fails the
    // caller's comparison.
    findViewById<View>(R.id.llShopRoot).visibility == View.VISIBLE && findViewById<View>(R.id.llRiderRoot).visibility == View.GONE -> "shop"
    findViewById<View>(R.id.llRiderRoot).visibility == View.VISIBLE && findViewById<View>(R.id.llShopRoot).visibility == View.GONE -> "rider"
    else -> "?"
}

class MainTest : AppTest() {
    /**
     * The role is written both to Constant.PERMISSION and to SPUtil, so MainActivity finds it
     * whichever one it reads.
     */
    private fun signIn(uid: String, permission: String) {
        SPUtil.save("UID", uid)
        Constant.PERMISSION = permission
        SPUtil.save("PERMISSION", permission)
    }

    /** Taps a tab of the tab bar (home's switch row has an llShop too) and gives the fragment shown. */
    private inline fun <reified T : Fragment> MainActivity.tab(id: Int): T {
        (findViewById<View>(R.id.llShopRoot).findViewById<View>(id) ?: findViewById<View>(R.id.llRiderRoot).findViewById(id)).performClick()
        // The id is searched first under llShopRoot and then under llRiderRoot, so only a tab is
        // clicked. The visible fragment is then checked to be a T, and the failure message names
        // both classes.
        val f = shown()
        assertTrue("${f.javaClass.simpleName} shown, not ${T::class.java.simpleName}", f is T)
        return f as T
    }

    @Test
    fun shopMainStoresItsStoreAndSwitchesTabs() {
        signIn("10001", Constant.SHOP)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // STORE_ID stays empty until the store detail has been answered, so this wait marks that
        // answer. LAT and LNG are saved from the same answer.
        waitFor { SPUtil.get("STORE_ID").isNotEmpty() }
        assertEquals("1", SPUtil.get("STORE_ID"))
        assertEquals("22.5431", SPUtil.get("LAT"))
        assertEquals("114.0579", SPUtil.get("LNG"))
        assertEquals("shop", main.tabBar())
        val home = main.shown()
        assertTrue(home is HomeShopFragment)
        assertTrue(visibleTexts(home.requireView()).contains("萌宠小站商家版"))

        val orders = main.tab<OrderShopFragment>(R.id.llOrder)
        assertTrue(visibleTexts(orders.requireView()).contains("店铺订单"))
        val shop = main.tab<ShopFragment>(R.id.llShop)
        assertTrue(visibleTexts(shop.requireView()).contains("我的店铺"))
        // Tapping a tab again gives back the same instance, so the other tabs' fragments are
        // hidden rather than recreated.
        assertTrue(main.tab<HomeShopFragment>(R.id.llShopHome) === home)
        assertTrue(main.tab<OrderShopFragment>(R.id.llOrder) === orders)
        assertTrue(home.isHidden && shop.isHidden)
    }

    @Test
    fun tabsWaitForTheStoreWhoseLateAnswerKeepsTheLogin() {
        signIn("10001", Constant.SHOP)
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // As the comments inside show, the tap and the move to the background both happen before
        // the store has answered.
        answerAfter {
            controller.setup().get().findViewById<View>(R.id.llOrder).performClick() // before the store has answered
            controller.pause().stop().saveInstanceState(Bundle()) // sent to the background
        }
        // The late store answer reaches a stopped activity and must not clear the saved login.
        assertEquals("10001", SPUtil.get("UID"))
        val main = controller.start().resume().get()
        // After the return the home tab is shown, not the order tab tapped too early, and the
        // order tab then opens normally.
        assertTrue(main.shown() is HomeShopFragment)
        main.tab<OrderShopFragment>(R.id.llOrder)
    }

    @Test
    fun onlyBackPressedTwiceCloses() {
        signIn("10001", Constant.SHOP)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two volume-down presses check that only the back key counts: nothing finishes and no
        // toast appears.
        repeat(2) { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
        assertFalse(main.isFinishing)
        assertNull(lastToast())
        // Two back presses in a row finish the activity.
        repeat(2) { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertTrue(main.isFinishing)
    }

    @Test
    fun answersArrivingAfterTheScreensAreGoneAreDropped() {
        signIn("10001", Constant.SHOP)
        val shop = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The shop's first answers have landed before the tabs are opened and the activity is torn
        // down.
        waitFor { shop.get().homeShopFragment?.mList?.isNotEmpty() == true }
        shop.get().tab<OrderShopFragment>(R.id.llOrder)
        shop.get().tab<ShopFragment>(R.id.llShop)
        // Answers to the requests made on resume can only arrive after destroy. The test passes as
        // long as handling them throws nothing.
        answerAfter { shop.pause().resume().pause().stop().destroy() } // back on the screen, then gone at once

        Constant.RIDER_LAT = 22.538; Constant.RIDER_LNG = 114.05 // a fix is known
        signIn("10002", Constant.RIDER)
        val rider = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The rider order tab is opened so that its requests are also answered after destroy.
        rider.get().tab<OrderRiderFragment>(R.id.llRiderOrder)
        answerAfter { rider.pause().resume().pause().stop().destroy() }
    }

    @Test
    fun failingStoreDetailLogsOut() {
        signIn("10004", Constant.SHOP) // a login that has no store
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The server's error is shown, the UID is cleared and LoginActivity is started, so a login
        // with no store cannot stay on the main screen.
        assertEquals("该用户没有店铺", awaitToast())
        assertTrue(main.isFinishing)
        assertEquals("", SPUtil.get("UID"))
        assertEquals(LoginActivity::class.java.name, nextScreen(main)?.component?.className)
    }

    @Test
    fun riderMainTracksTheRiderAndRefreshesItsList() {
        val app = RuntimeEnvironment.getApplication()
        // Fine location is granted so that the rider screen can take the simulated fix below.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        signIn("10002", Constant.RIDER)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("rider", main.tabBar())
        val home = main.shown() as HomeRiderFragment
        assertTrue(visibleTexts(home.requireView()).contains("萌宠小站骑手版"))
        val rows = home.requireView().findViewById<RecyclerView>(R.id.rvOrder)
        assertEquals(0, rows.adapter!!.itemCount) // no fix yet, so no list

        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5401; longitude = 114.0522; accuracy = 5f; time = System.currentTimeMillis()
        }
        // The fix is handed to the location listeners. The app copies it into Constant.RIDER_LAT
        // and RIDER_LNG and uploads it as car 2's position, which api.car("2") reads back as
        // strings.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        waitFor { Constant.RIDER_LAT != 0.0 }
        assertEquals(22.5401, Constant.RIDER_LAT, 1e-9)
        assertEquals(114.0522, Constant.RIDER_LNG, 1e-9)
        waitFor { api.car("2")!!["lat"].asString == "22.5401" }
        assertEquals("114.0522", api.car("2")!!["lng"].asString)
        // the rider's store_confirm orders (3101, 3102) are listed once the fix is uploaded
        waitFor { rows.adapter!!.itemCount == 2 }
        // the newest (3102, 周先生) on top; the small test screen has room for one row
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); visibleTexts(rows).contains("周先生") }
        // With rows listed, the empty-list background is gone.
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.llNoOrderBg).visibility)

        // The rider order tab shows its own title, and tapping home afterwards gives back the
        // first home instance.
        assertTrue(visibleTexts(main.tab<OrderRiderFragment>(R.id.llRiderOrder).requireView()).contains("骑手订单"))
        assertTrue(main.tab<HomeRiderFragment>(R.id.llRiderHome) === home)
    }

    @Test
    fun bothRolesSwitchBackAndForth() {
        // Adding both role constants together gives the combined role, which starts on the shop
        // side.
        signIn("10003", Constant.SHOP + Constant.RIDER)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shopHome = main.shown() as HomeShopFragment
        assertEquals("shop", main.tabBar())

        shopHome.requireView().findViewById<View>(R.id.llShop).performClick() // MainEvent 201
        // The shop home's llShop switches the whole screen to the rider tab row and the rider
        // home.
        val riderHome = main.shown() as HomeRiderFragment
        assertEquals("rider", main.tabBar())
        assertTrue(visibleTexts(riderHome.requireView()).contains("萌宠小站骑手版"))

        riderHome.requireView().findViewById<View>(R.id.llRider).performClick() // MainEvent 101
        // Switching back reuses the first shop home instance rather than making a new one.
        assertTrue(main.shown() === shopHome)
        assertEquals("shop", main.tabBar())
    }
}
