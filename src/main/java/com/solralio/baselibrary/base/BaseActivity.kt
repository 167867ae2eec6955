/*
 * Subclasses supply a layout id and two setup hooks; onCreate runs them after the activity is
 * registered, and onDestroy removes the registration again. checkPermission and
 * onRequestPermissionsResult share one stored callback and one request code, so a second request
 * made before the first answer replaces the first callback. showLoading creates one ProgressDialog
 * lazily and reuses it, and onDestroy dismisses it so it closes with the screen.
 */
package com.solralio.baselibrary.base

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.solralio.baselibrary.permissionx_library.PermissionCallBack
import com.solralio.baselibrary.weight.CustomToolbar
import com.solralio.pet_store_shop.R

/**
 * Sets the layout of setView(), then calls initViews and initData; every screen registers with
 * BaseActivityManager while it is open.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Lets listeners and lambdas inside subclasses name the activity itself, where a plain this
     * would mean the inner object.
     */
    val mBaseActivity: BaseActivity get() = this
    private var permissionCallBack: PermissionCallBack? = null
    private var loadingDialog: ProgressDialog? = null

    abstract fun setView(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the hooks run, so findViewById in initViews and initData finds
        // the views of this layout.
        setContentView(setView())
        BaseActivityManager.getInstance().addActivity(this)
        initViews(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        BaseActivityManager.getInstance().removeActivity(this)
    }

    fun initCustomToolbar(title: String) {
        // Requires the layout to hold a CustomToolbar with id customtoolbar; otherwise
        // findViewById returns null and the next line throws.
        val toolbar = findViewById<CustomToolbar>(R.id.customtoolbar)
        toolbar.setMainTitle(title)
        // Setting the listener also makes the back arrow visible (see
        // CustomToolbar.setBackOnClickListener).
        toolbar.setBackOnClickListener { finish() }
    }

    /**
     * Calls callBack at once when every permission is held, else asks for the missing ones and
     * calls it when the answer grants them all.
     */
    fun checkPermission(callBack: PermissionCallBack?, vararg permissions: String) {
        // Keeps only the permissions not yet granted; e.g. asking for CAMERA and a location
        // permission while CAMERA is held asks the system for the location one alone.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // Nothing missing, which includes passing no permissions at all: success runs at once and
        // no dialog is shown.
        if (missing.isEmpty()) {
            callBack?.success()
            return
        }
        // Stored for onRequestPermissionsResult; a later request overwrites it.
        permissionCallBack = callBack
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which a cancelled request gives, counts as not granted; on any
        // denial success is not called and nothing else is reported.
        if (requestCode == REQUEST_PERMISSION && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            permissionCallBack?.success()
        }
    }

    fun showLoading(show: Boolean, message: String = "加载中...") {
        if (show) {
            // Creates the dialog once and reuses it, so repeated show calls update one dialog's
            // message rather than stacking new dialogs.
            loadingDialog = loadingDialog ?: ProgressDialog(this)
            loadingDialog?.setMessage(message)
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    companion object {
        /**
         * Passed to requestPermissions and checked in the result, to tell this request apart from
         * others.
         */
        private const val REQUEST_PERMISSION = 1001
    }
}
