/*
 * Robolectric tests of the login screen. Each test builds LoginActivity, fills in and taps its
 * views, then checks four things: the toast, whether the activity finishes, the values kept in
 * SPUtil and the push alias. It also checks which screen is started next. The private logIn helper
 * types the name and password, ticks ivChoose and taps btnLogin, so the unticked case builds the
 * activity by hand. The expected messages, IDs and role are the answers the tests' backend gives
 * for these accounts, so they must change together with that data.
 */
package com.solralio.pet_store_shop

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.ui.CallServiceActivity
import com.solralio.pet_store_shop.ui.LoginActivity
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.home.HomeShopFragment
import com.solralio.pet_store_shop.util.SPUtil
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    /**
     * The agreement box is ticked before btnLogin is tapped because, as
     * untickedAgreementStopsLogin shows, tapping login with it unticked only brings up the
     * agreement toast.
     */
    private fun logIn(user: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUserName).setText(user)
        login.findViewById<EditText>(R.id.etPassWord).setText(password)
        login.findViewById<View>(R.id.ivChoose).performClick()
        login.findViewById<View>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun untickedAgreementStopsLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnLogin).performClick()
        // No name or password is typed, so this shows that the agreement check runs before
        // anything else.
        assertEquals("您需要同意用户协议和隐私政策才可以使用本产品", awaitToast())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = logIn("shop", "654321")
        assertEquals("密码错误", awaitToast())
        // A refused password keeps the screen open and shows the server's own text, and nothing is
        // stored as the user.
        assertFalse(login.isFinishing)
        assertEquals("", SPUtil.get("UID"))
    }

    @Test
    fun userWithNoRoleIsRefused() {
        val login = logIn("user", "123456")
        assertEquals("该用户暂无权限", awaitToast())
        assertFalse(login.isFinishing)
        assertNull(nextScreen(login))
        // A user the app refuses gets no push alias bound.
        assertNull(PushAgent.getInstance(login).getAlias("sunsunshop"))
        assertEquals("", SPUtil.get("UID")) // so the next start does not skip the login
    }

    @Test
    fun shopLoginOpensMain() {
        val login = logIn("shop", "123456")
        // The activity finishes only after the answer is handled, so the stored values are read
        // after that.
        waitFor { login.isFinishing }
        assertEquals("10001", SPUtil.get("UID"))
        assertEquals("501", SPUtil.get("S_ID"))
        assertEquals("13800000001", SPUtil.get("PHONE"))
        assertEquals(Constant.SHOP, SPUtil.get("PERMISSION"))
        assertEquals("10001", PushAgent.getInstance(login).getAlias("sunsunshop"))
        // A shop-only role lands on the shop home fragment.
        val main = follow(login, MainActivity::class.java)
        assertTrue(main.shown() is HomeShopFragment)
    }

    @Test
    fun storedLoginGoesStraightToMain() {
        signInAsShop()
        // The in-memory role is cleared, so the assertion below can pass only if LoginActivity
        // sets it again.
        Constant.PERMISSION = ""
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a UID and role already saved, setup alone finishes the login screen, with no tap.
        assertTrue(login.isFinishing)
        assertEquals(Constant.SHOP, Constant.PERMISSION) // restored from prefs for MainActivity
        val main = follow(login, MainActivity::class.java)
        assertTrue(main.shown() is HomeShopFragment)
    }

    @Test
    fun agreementPrivacyAndServiceOpen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // This drains the activities started during setup, so the reads below see only the pages
        // the two links open.
        while (app.nextStartedActivity != null) Unit

        login.findViewById<View>(R.id.tvUserPrivacy).performClick()
        var web = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://api.petshop.example/shop-agreement.html", web.dataString)
        login.findViewById<View>(R.id.tvPrivacy).performClick()
        web = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://api.petshop.example/shop-privacy.html", web.dataString)

        login.findViewById<View>(R.id.tvService).performClick()
        // The service link opens CallServiceActivity, whose call button starts a dial intent
        // rather than a call.
        val service = follow(login, CallServiceActivity::class.java)
        service.findViewById<View>(R.id.tvCall).performClick()
        val dial = shadowOf(service).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:000-0000000", dial.dataString)
    }
}
