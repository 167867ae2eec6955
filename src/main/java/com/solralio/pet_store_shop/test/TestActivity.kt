/*
 * Screen that, once its layout is inflated and its views are set up, asks through the base
 * activity's checkPermission for camera, fine location and external storage read and write access.
 * The grant callback and the tvLocation click listener are both empty, so granting or clicking
 * changes nothing.
 */
package com.solralio.pet_store_shop.test

import android.Manifest
import android.os.Bundle
import android.view.View
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.baselibrary.permissionx_library.PermissionCallBack
import com.solralio.pet_store_shop.R
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_test
    }

    override fun initViews(savedInstanceState: Bundle?) {
        checkPermission(object : PermissionCallBack {
            override fun success() {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tvLocation.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {

            }
        })

    }

    override fun initData() {

    }
}
