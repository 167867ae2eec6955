/*
 * Robolectric tests of the update popup, which is hosted on CallServiceActivity, and of the
 * permissions TestActivity asks for. show() opens the popup and waits until it reports showing,
 * because the tests read its content view afterwards. The first test checks that the first three
 * texts are built from the version, size and notes passed in, and that confirm opens the URL and
 * closes the popup. The second checks that an empty URL only toasts and keeps the popup open until
 * cancel.
 */
package com.solralio.pet_store_shop

import android.Manifest
import android.content.Intent
import android.view.View
import com.solralio.pet_store_shop.pop.UpdatePop
import com.solralio.pet_store_shop.test.TestActivity
import com.solralio.pet_store_shop.ui.CallServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MiscTest : AppTest() {
    private fun host() = Robolectric.buildActivity(CallServiceActivity::class.java).setup().get()

    private fun show(pop: UpdatePop) = pop.apply { showPopupWindow(); waitFor { isShowing } }

    @Test
    fun updatePopShowsVersionAndOpensUrl() {
        val activity = host()
        val pop = show(UpdatePop(activity, "1.2.0", "http://127.0.0.1/app.apk", "修复问题", "12"))
        // Only the first three visible texts are compared, so any texts after them do not affect
        // the result.
        assertEquals(listOf("\u68c0\u6d4b\u5230\u65b0\u7248\u672c(1.2.0)", "\u5927\u5c0f: 12MB", "\u66f4\u65b0\u8bf4\u660e:\n(修复问题)"),
            visibleTexts(pop.contentView).take(3))
        pop.contentView.findViewById<View>(R.id.tvOk).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/app.apk", open.action to open.dataString)
        // After the URL has been opened, the popup closes.
        waitFor { !pop.isShowing }
    }

    @Test
    fun updatePopEmptyUrlToastsAndCancelCloses() {
        val pop = show(UpdatePop(host(), "1.2.0", "", "修复问题", "12"))
        pop.contentView.findViewById<View>(R.id.tvOk).performClick()
        assertEquals("\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a", lastToast())
        // An empty URL leaves the popup open, so the user can still cancel.
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<View>(R.id.tvCancel).performClick()
        waitFor { !pop.isShowing }
    }

    @Test
    fun testActivityAsksCameraLocationStorage() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // Only the last request is read, so all four permissions must be asked for in one call and
        // in this order.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked)
        assertFalse(activity.isFinishing)
    }
}
