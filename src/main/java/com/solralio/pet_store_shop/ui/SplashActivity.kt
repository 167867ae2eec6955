/*
 * Splash screen that applies the immersive bar styling and then finishes at once inside initViews,
 * so it closes straight away and opens no other screen itself.
 */
package com.solralio.pet_store_shop.ui

import android.os.Bundle
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.gyf.immersionbar.ImmersionBar

class SplashActivity : BaseActivity() {
    override fun setView(): Int {
        return R.layout.activity_splash
    }

    override fun initViews(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        finish()
    }

    override fun initData() {

    }

}
