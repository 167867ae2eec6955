/*
 * Covers adding, checking, editing and deleting service cars from the shop tab, checking both the
 * screen and what the API server stored. openShopTab signs in as the shop owner and waits for the
 * three seeded cars; openAdd then presses the add button and follows to AddDriverActivity. A new
 * car is expected to get id 4 and its two uploaded photos ids 1001 and 1002 from the server.
 */
package com.solralio.pet_store_shop

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.shop.AddDriverActivity
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class CarTest : AppTest() {
    /**
     * The four form fields, paired by index with the values in newCar.
     */
    private val fields = listOf(R.id.etCarName, R.id.etDriverName, R.id.etDriverPhone, R.id.etCarNum)
    private val newCar = listOf("萌宠4号车", "周师傅", "13800000009", "粤B45678")

    private fun openShopTab(): Pair<ActivityController<MainActivity>, RecyclerView> {
        signInAsShop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Fragments attach after setup returns, so each step runs the looper until the view it
        // touches next exists.
        waitFor { main.get().homeShopFragment?.view != null }
        main.get().findViewById<View>(R.id.llShopRoot).findViewById<View>(R.id.llShop).performClick()
        waitFor { main.get().supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
        val rv = main.get().supportFragmentManager.fragments.first { it is ShopFragment }.requireView().findViewById<RecyclerView>(R.id.rvDriver)
        // Three rows means the car list request has answered with the seeded cars.
        waitFor { rv.childCount == 3 }
        return main to rv
    }

    private fun openAdd(): Pair<ActivityController<MainActivity>, AddDriverActivity> {
        val (main, rv) = openShopTab()
        (rv.parent as View).findViewById<View>(R.id.tvAddDriver).performClick()
        return main to follow(main.get(), AddDriverActivity::class.java)
    }

    private fun picture(name: String) = AlbumFile().apply {
        // Writes a real 800x600 PNG into the app's files folder, so the upload has a file to send.
        path = File(RuntimeEnvironment.getApplication().filesDir, name).also { ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", it) }.path
    }

    private fun texts(a: AddDriverActivity) = fields.map { a.findViewById<EditText>(it).text.toString() }

    @Test
    fun carAddedWithUploadedPhotosShowsInTheCarList() {
        val (main, add) = openAdd()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        add.findViewById<View>(R.id.tvUpdatePic).performClick()
        // The click must open the album picker; the shadow records the intent instead of starting
        // it.
        assertEquals(AlbumActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        AlbumActivity.sResult.onAction(arrayListOf(picture("a.png"), picture("b.png"))) // the album hands the picked files on
        val pics = add.findViewById<RecyclerView>(R.id.rvCarPicture)
        // The two picked files must show as two items in the photo list before the form is sent.
        waitFor { pics.adapter!!.itemCount == 2 }
        fields.zip(newCar).forEach { (id, value) -> add.findViewById<EditText>(id).setText(value) }
        add.findViewById<View>(R.id.tvAdd).performClick()
        assertEquals("添加成功", awaitToast())
        assertTrue(add.isFinishing)
        // imgs holds the uploaded photo ids joined by a comma, tying the car to both uploads.
        assertEquals(listOf("萌宠4号车", "周师傅", "13800000009", "粤B45678", "1001,1002"),
            api.car("4")!!.let { c -> listOf("car_name", "car_driver", "car_phone", "car_no", "imgs").map { c[it].asString } })
        // Pauses and resumes MainActivity; after that the car list is expected to show the new car
        // without the screen being reopened.
        main.pause().resume()
        val rv = main.get().supportFragmentManager.fragments.first { it is ShopFragment }.requireView().findViewById<RecyclerView>(R.id.rvDriver)
        waitFor { visibleTexts(rv).containsAll(listOf("萌宠4号车", "周师傅")) }
    }

    @Test
    fun eachMissingFieldOrPhotoIsToldAndNothingSent() {
        val (_, add) = openAdd()
        // fields.take(3) + 0 sets the order of checks: press add, read the toast, then fill the
        // field it asked for; the trailing 0 is the photo step, which fills nothing. With all
        // fields empty, the first press must name the car name and the fourth the missing photo.
        val said = (fields.take(3) + 0).zip(newCar).map { (id, value) ->
            ShadowToast.reset()
            add.findViewById<View>(R.id.tvAdd).performClick()
            val toast = awaitToast()
            // Exactly one toast per press, so no check is skipped or doubled.
            assertEquals(1, ShadowToast.shownToastCount())
            if (id != 0) add.findViewById<EditText>(id).setText(value)
            toast
        }
        assertEquals(listOf("请输入服务车名称", "请输入服务人员", "请输入服务电话", "请上传车辆照片"), said)
        // Gives any request the last press might have sent time to answer before asserting that
        // car 4 was not created.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertNull(api.car("4"))
    }

    @Test
    fun carRowOpensItsDetailToEditThenDelete() {
        val (main, rv) = openShopTab()
        // Row 1 is the second car, which the seed stores as id 2.
        rv.getChildAt(1).performClick()
        val edit = follow(main.get(), AddDriverActivity::class.java)
        waitFor { texts(edit) == listOf("萌宠2号车", "李骑手", "13800000002", "粤B23456") }
        // One photo and a visible delete button show that the screen is editing rather than
        // adding.
        assertEquals(1, edit.findViewById<RecyclerView>(R.id.rvCarPicture).adapter!!.itemCount)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.tvDelete).visibility)
        edit.findViewById<EditText>(R.id.etCarNum).setText("粤B99999")
        edit.findViewById<View>(R.id.tvAdd).performClick()
        assertEquals("编辑成功", awaitToast())
        assertEquals("粤B99999", api.car("2")!!["car_no"].asString)

        // Opened again to delete, so the fresh screen loads the edited car.
        rv.getChildAt(1).performClick()
        val again = follow(main.get(), AddDriverActivity::class.java)
        // Waits until the screen has loaded its car before pressing delete.
        waitFor { again.car != null }
        // Clears the earlier success toast, so awaitToast waits for the delete toast instead of
        // returning the old one.
        ShadowToast.reset()
        again.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals("删除成功", awaitToast())
        assertNull(api.car("2"))
    }
}
