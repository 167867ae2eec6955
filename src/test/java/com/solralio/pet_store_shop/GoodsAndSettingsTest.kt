/*
 * Two flows on screens reached from the shop tab: the store screen's category and goods lists, and
 * settings with cache size, clearing, version and logout. Both start from the shared openShopTab,
 * which signs in as the shop owner and waits for the store and its cars.
 */
package com.solralio.pet_store_shop

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solralio.pet_store_shop.app.App
import com.solralio.pet_store_shop.ui.LoginActivity
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.shop.PetStoreActivity
import com.solralio.pet_store_shop.ui.shop.SettingActivity
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import com.solralio.pet_store_shop.util.SPUtil
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class GoodsAndSettingsTest : AppTest() {

    /**
     * One text per visible row, read from the given view id inside each row, in row order.
     */
    private fun rows(rv: RecyclerView, id: Int) = (0 until rv.childCount).map { text(rv.getChildAt(it), id) }

    @Test
    fun storeListsCategoriesWithTheFirstChosenAndGoodsOfTheChosenOne() {
        val (main, v) = openShopTab()
        v.findViewById<View>(R.id.tvMoreProject).performClick()
        val store = follow(main, PetStoreActivity::class.java)
        val left = store.findViewById<RecyclerView>(R.id.rvLeft)
        val right = store.findViewById<RecyclerView>(R.id.rvRight)
        // Four categories and the first category's three goods must both be laid out before
        // anything is read.
        waitFor { left.childCount == 4 && right.childCount == 3 }
        assertEquals(listOf("洗护美容", "上门喂养", "水族服务", "宠物用品"), rows(left, R.id.tvTag))
        assertEquals(View.VISIBLE, left.getChildAt(0).findViewById<View>(R.id.viewTag).visibility)
        assertEquals(listOf("猫咪洗澡", "狗狗美容", "驱虫护理"), rows(right, R.id.tvName))
        assertEquals(listOf("88.0", "128.0", "50.0"), rows(right, R.id.tvPrice))

        // Choosing the fourth category must swap the goods, retitle the screen and move the marker
        // from the first row to the fourth.
        left.getChildAt(3).performClick()
        waitFor { rows(right, R.id.tvName) == listOf("全价猫粮2kg", "豆腐猫砂10L") }
        assertEquals("宠物用品", text(store, R.id.tvTitle))
        assertEquals(View.VISIBLE, left.getChildAt(3).findViewById<View>(R.id.viewTag).visibility)
        assertNotEquals(View.VISIBLE, left.getChildAt(0).findViewById<View>(R.id.viewTag).visibility)
    }


    @Test
    fun settingsMeasureAndClearTheCacheShowTheVersionAndLogOut() {
        Glide.tearDown() // Glide is one per process; a test before this one left it on that test's cache folder
        val (main, v) = openShopTab()
        // An alias is added first, so logout can be checked to remove it.
        PushAgent.getInstance(main).addAlias("10001", "sunsunshop", null)
        // 2 shl 20 is 2 MiB and 1 shl 20 is 1 MiB, so the two files add up to the 3.00MB the
        // settings screen must show.
        File(App.TEMP_PATH, "a.tmp").writeBytes(ByteArray(2 shl 20))
        File(App.GLIDE_PATH).mkdirs(); File(App.GLIDE_PATH, "b.0").writeBytes(ByteArray(1 shl 20))
        (v.findViewById<ViewGroup>(R.id.customtoolbar)).getChildAt(2).performClick()
        val setting = follow(main, SettingActivity::class.java)
        assertEquals("3.00MB", text(setting, R.id.tvCacheSize))
        assertEquals("版本1.0.0", text(setting, R.id.tvVersionInfo))

        setting.findViewById<View>(R.id.llClear).performClick()
        // The label must read 0B right after the click, while the removal of the files is checked
        // by waiting.
        assertEquals("0B", text(setting, R.id.tvCacheSize))
        // TEMP_PATH itself stays and is only emptied, while the Glide file must be gone.
        waitFor { File(App.TEMP_PATH).list()!!.isEmpty() && !File(App.GLIDE_PATH, "b.0").exists() }

        setting.findViewById<View>(R.id.btnLogin).performClick()
        assertNull(PushAgent.getInstance(setting).getAlias("sunsunshop"))
        // After logout the three login keys must read back as empty strings.
        assertEquals(listOf("", "", ""), listOf("UID", "STORE_ID", "PERMISSION").map { SPUtil[it] })
        // The next screen started must be the login screen.
        follow(setting, LoginActivity::class.java)
    }
}
