package com.solralio.pet_store_shop

import android.view.View
import com.solralio.pet_store_shop.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {

    @Test
    fun untickedAgreementStopsLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals("您需要同意用户协议和隐私政策才可以使用本产品", awaitToast())
    }
}
