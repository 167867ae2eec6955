/*
 * Robolectric tests of the shop home list in MainActivity, signed in as a shop. ids() reads the
 * order IDs straight from homeShopFragment.mList. settle() uses atRest so that the refresh
 * layout's animation ends before sizes are compared. The first test checks one row's fields, a
 * second page, the end of paging, a refresh back to one page and a row click. The second runs the
 * shared failure check on the same layout.
 */
package com.solralio.pet_store_shop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.OrderShopMapDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class ShopHomeTest : AppTest() {

    private fun ids(main: MainActivity) = main.homeShopFragment!!.mList.map { it.id }

    /** Lets the refresh layout's animation run until the list has the wanted size and the layout is at rest. */
    private fun settle(main: MainActivity, smart: SmartRefreshLayout, size: Int) = atRest(smart) { ids(main).size == size }

    @Test
    fun homeListsPagesRefreshesAndOpensOrder() {
        signInAsShop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.homeShopFragment?.mList?.size == 15 }
        assertEquals("3017", ids(main).first())
        val rv = main.findViewById<RecyclerView>(R.id.rvOrder)
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView // 3016: customer 0, pet 咪咪, bowl 1
        // create_time is in seconds, so it is multiplied by 1000 for Calendar.
        val day = Calendar.getInstance().apply { timeInMillis = api.order("3016")!!["create_time"].asLong * 1000 }
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        // Calendar months start at 0, hence the + 1. The date is shown without zero padding,
        // followed by the booked time slot.
        assertEquals("${day[Calendar.YEAR]}-${day[Calendar.MONTH] + 1}-${day[Calendar.DAY_OF_MONTH]}  14:00-17:00", text(R.id.tvDate))
        assertEquals(listOf("陈女士", "咪咪", "短毛猫", "书房小鱼缸", "0.8km", "暂无选择车辆"),
            listOf(R.id.orderReceiverName_tv, R.id.civPetName, R.id.tvPetType, R.id.tvFishBowlName, R.id.tvDistance, R.id.tvCarName).map(::text))

        val smart = main.findViewById<SmartRefreshLayout>(R.id.smart)
        smart.autoLoadMore()
        // The second page adds two orders, 15 + 2 = 17, ending with 3002 and 3001.
        settle(main, smart, 17)
        assertEquals(listOf("3002", "3001"), ids(main).takeLast(2))
        // After a page shorter than 15, load more is off, so autoLoadMore returns false.
        assertFalse(smart.autoLoadMore()) // the last page: load more is off
        assertTrue(smart.autoRefresh())
        // A refresh replaces the list with the first page again rather than adding to it, so the
        // size goes back to 15.
        settle(main, smart, 15)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OrderShopMapDetailActivity::class.java.name, next.component?.className)
        // The top row, the newest order, opens the map detail with its ID as order_id.
        assertEquals("3017", next.getStringExtra("order_id"))
    }

    @Test
    fun failedLoadsStopTheSpinnersAndKeepThePage() {
        signInAsShop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.homeShopFragment?.mList?.size == 15 }
        failedLoadsStopAndKeepThePage(main.findViewById(R.id.smart)) { ids(main).size }
    }
}
