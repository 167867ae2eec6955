/*
 * Drives the shop owner's dashboard tab through Robolectric against an API server seeded afresh
 * for each test. It checks what the store, goods and car cards show, and what changes reach the
 * server. Each test starts from openShopTab, which signs in as the shop owner and waits until the
 * opening hours and three cars are on screen. The hours tests open the time popup, set its four
 * wheels and confirm. The goods test toggles visibility on the dashboard, then follows the more
 * link into PetStoreActivity and toggles it back there.
 */
package com.solralio.pet_store_shop

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.shop.PetStoreActivity
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import com.weigan.loopview.LoopView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class ShopTest : AppTest() {

    /**
     * Gives the drawable resource id the ImageView's drawable was created from, so icons are
     * compared by resource rather than by bitmap.
     */
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test
    fun dashboardShowsStoreGoodsCarsAndRiderSwitch() {
        val (main, v) = openShopTab()
        // The three counts are read in the listed order and matched against the seed's values.
        assertEquals(listOf("8", "1", "3"), listOf(R.id.tvOrderCount, R.id.tvFinishOrderCount, R.id.tvCumulativeOrderCount).map { text(v, it) })
        assertEquals("128.0", text(v, R.id.tvTodayPrice))
        assertEquals("591.0", text(v, R.id.tvCumulativePricePrice))
        assertEquals("09:00-21:00", text(v, R.id.tvShopTime))
        assertEquals(listOf("猫咪洗澡", "约60分钟", "88.0"), listOf(R.id.tvTitle, R.id.tvTimeDes, R.id.tvPrice).map { text(v, it) })
        // visibleTexts collects only shown TextViews, so this passes only if the car names, driver
        // and phone sit in rows the recycler has laid out.
        assertTrue(visibleTexts(v.findViewById(R.id.rvDriver)).containsAll(listOf("萌宠1号车", "王店长", "13800000001", "萌宠3号车")))
        // the owner drives car 1, so the shop home offers the rider switch
        assertEquals(View.VISIBLE, main.homeShopFragment!!.requireView().findViewById<View>(R.id.llShop).visibility)

        // Changes the store's hours on the server directly with a form-encoded POST, bypassing the
        // app. Reading the response waits for the server's answer before the refresh. Open and
        // close values 1000 and 1800 are then expected on screen as 10:00-18:00.
        java.net.URL(api.baseUrl).openConnection().let { it as java.net.HttpURLConnection }.run {
            requestMethod = "POST"; doOutput = true
            outputStream.write("method=By_PsStore_editOpenTime&id=1&uid=10001&open_time=1000&close_time=1800".toByteArray())
            inputStream.readBytes()
        }
        // autoRefresh makes the dashboard reload from the server, and waitFor idles the main
        // looper until the new hours appear.
        v.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        waitFor { text(v, R.id.tvShopTime) == "10:00-18:00" }
    }

    /**
     * Clicking the hours text opens a popup window. Idling the looper lets it show, and the latest
     * popup Robolectric tracked gives the content view that holds the wheels.
     */
    private fun openTimePop(v: View): View {
        v.findViewById<View>(R.id.tvShopTime).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    @Test
    fun newOpeningHoursAreSentAndShown() {
        val (_, v) = openShopTab()
        val pop = openTimePop(v)
        // Sets a start of 8:30 and an end of 20:00 on the wheels directly. The server is expected
        // to store them as 0830 and 2000, with hours and minutes each padded to two digits.
        listOf(R.id.hour_one_loopView to 8, R.id.minute_one_loopView to 30, R.id.hour_two_loopView to 20, R.id.minute_two_loopView to 0)
            .forEach { (id, value) -> pop.findViewById<LoopView>(id).value = value }
        pop.findViewById<View>(R.id.memo_sure).performClick()
        assertEquals("修改成功", awaitToast())
        assertEquals("08:30-20:00", text(v, R.id.tvShopTime))
        assertEquals(listOf("0830", "2000"), api.store("1")!!.let { listOf(it["open_time"].asString, it["close_time"].asString) })
    }

    @Test
    fun startTimeAfterEndTimeIsRefused() {
        val (_, v) = openShopTab()
        val pop = openTimePop(v)
        // 22:00-09:00, then 09:30-09:00 (the same hour, a later minute)
        for (times in listOf(listOf(22, 0, 9, 0), listOf(9, 30, 9, 0))) {
            // Each case fills the wheels in the order start hour, start minute, end hour, end
            // minute.
            listOf(R.id.hour_one_loopView, R.id.minute_one_loopView, R.id.hour_two_loopView, R.id.minute_two_loopView)
                .forEachIndexed { i, id -> pop.findViewById<LoopView>(id).value = times[i] }
            // Clears earlier toasts so awaitToast waits for the toast from this click, not the
            // previous round's.
            ShadowToast.reset()
            pop.findViewById<View>(R.id.memo_sure).performClick()
            // Each refused case must leave both the shown hours and the stored open_time at the
            // seed's 09:00.
            assertEquals("\u9009\u62e9\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4", awaitToast())
            assertEquals("09:00-21:00", text(v, R.id.tvShopTime))
            assertEquals("0900", api.store("1")!!["open_time"].asString)
        }
    }

    @Test
    fun goodsAreHiddenOnTheDashboardAndShownAgainInTheStoreList() {
        val (main, v) = openShopTab()
        val ivShow = v.findViewById<ImageView>(R.id.ivShow)
        // Goods 101 starts out shown, with the selected tag icon.
        assertEquals(R.drawable.icon_select_tag, icon(ivShow))
        // Hiding goes to the server first; waitFor polls until the icon view turns selected, which
        // marks that the answer has been applied.
        v.findViewById<View>(R.id.llShow).performClick()
        waitFor { ivShow.isSelected }
        assertEquals(R.drawable.icon_unselect_tag, icon(ivShow))
        assertEquals("1", api.goods("101")!!["is_hide"].asString)

        v.findViewById<View>(R.id.tvMoreProject).performClick()
        val store = follow(main, PetStoreActivity::class.java)
        val rv = store.findViewById<RecyclerView>(R.id.rvRight)
        // The hidden goods item is still listed in the store screen, as the first of three rows,
        // with the unselected icon.
        waitFor { rv.childCount == 3 }
        val row = rv.getChildAt(0)
        assertEquals(R.drawable.icon_unselect_tag, icon(row.findViewById(R.id.ivAddCart)))
        row.findViewById<View>(R.id.tvHideAndShow).performClick()
        // Re-showing from the list must reach the server (is_hide 0) and redraw the row. The first
        // child is looked up again on each poll because the adapter may rebind it.
        waitFor { api.goods("101")!!["is_hide"].asString == "0" && icon(rv.getChildAt(0).findViewById(R.id.ivAddCart)) == R.drawable.icon_select_tag }
    }
}
