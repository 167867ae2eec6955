/*
 * Support screen that sets a custom toolbar title and makes one text view hand the fixed service
 * number to the shared callPhone helper when tapped; it has no data to load.
 */
package com.solralio.pet_store_shop.ui

import android.os.Bundle
import android.view.View
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.util.callPhone
import kotlinx.android.synthetic.main.activity_call_service.*

class CallServiceActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_call_service
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("爱宠小店商家版")
        // 拨打客服电话
        tvCall.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                callPhone(this@CallServiceActivity,"000-0000000")
            }
        })
    }

    override fun initData() {

    }
}
