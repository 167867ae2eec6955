/*
 * Settings screen that shows the app version and the combined size of the temp and Glide cache
 * directories, and offers two actions. Clearing empties Glide's disk cache, hands the temp
 * directory to DataClearManagerUtil, then resets the size label and shows a toast. Logging out
 * unbinds the push alias, wipes stored preferences, finishes all activities and opens
 * LoginActivity.
 */
package com.solralio.pet_store_shop.ui.shop

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.baselibrary.base.BaseActivityManager
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.app.App
import com.solralio.pet_store_shop.ui.LoginActivity
import com.solralio.pet_store_shop.util.DataClearManagerUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.clearCacheDiskSelf
import com.solralio.pet_store_shop.util.formatFileSize
import com.solralio.pet_store_shop.util.getFileSizes
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File

class SettingActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        initCustomToolbar("设置")
        llClear.setOnClickListener {
            // Only the temp directory goes to the data cleaner; the Glide directory is emptied by
            // clearCacheDiskSelf, which starts its own thread when called on the main thread.
            val paths = mutableListOf(File(App.TEMP_PATH).path)
            clearCacheDiskSelf()
            DataClearManagerUtil.cleanApplicationData(mBaseActivity, paths)
            // The label is set straight to 0B instead of being measured again, so it does not wait
            // for that background clear.
            tvCacheSize.text = "0B"
            ToastUtils.showShort("清除成功")
        }
        tvVersionInfo.text = "版本" + AppUtils.getAppVersionName()
        // The starting size is both directories summed and formatted, e.g. 1536 bytes shows as
        // 1.50KB.
        tvCacheSize.text = formatFileSize(getCacheSizes())
        // Logout unbinds the push alias while the UID is still stored, then clears all stored
        // preferences and finishes every open activity before opening login.
        btnLogin.setOnClickListener {
            deleteAlias()
            SPUtil.clearAll(this)
            BaseActivityManager.getInstance().finishAllActivity()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    // 解绑别名(相当于删除设备token)
    private fun deleteAlias() {
        val mPushAgent = PushAgent.getInstance(this)
        // The result callback is empty, so logout goes on whether or not unbinding succeeds.
        mPushAgent.deleteAlias(SPUtil["UID"], "sunsunshop", UTrack.ICallBack { isSuccess, message -> })
    }

    private fun getCacheSizes(): Long {
        return getFileSizes(File(App.TEMP_PATH)) + getFileSizes(File(App.GLIDE_PATH))
    }
}
