/*
 * Checks the app's start. With the agreement flag saved, LoginActivity shows its title and
 * restores the agreement tick without finishing. SplashActivity finishes itself once it is set up.
 */
package com.solralio.pet_store_shop

import com.solralio.baselibrary.weight.CustomToolbar
import com.solralio.pet_store_shop.ui.LoginActivity
import com.solralio.pet_store_shop.ui.SplashActivity
import com.solralio.pet_store_shop.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import android.widget.ImageView

class StartTest : AppTest() {

    @Test
    fun launcherOpensLoginWithAgreementRestored() {
        // Saved before the login screen is built, so the flag is already stored when the screen
        // restores the agreement tick.
        SPUtil.saveBoolean("CHOOSE_TAG", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(visibleTexts(login.findViewById<CustomToolbar>(R.id.customtoolbar)).contains("爱宠小店"))
        assertTrue(login.findViewById<ImageView>(R.id.ivChoose).isSelected)
        assertTrue(!login.isFinishing)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
    }
}
