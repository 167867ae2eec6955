/*
 * Builds a one-item chooser; picking the item opens driving directions to the given point through
 * an ACTION_VIEW intent on the baidumap scheme, with a null name sent as empty. If no app can
 * handle the intent, a short toast is shown instead of calling startActivity, which would throw.
 */
package com.solralio.pet_store_shop.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils

/**
 * Offers the map apps that can drive to a place; the choice gets the route (bd09ll) by ACTION_VIEW.
 */
class MapUtil(private val activity: Activity, private val lat: Double, private val lng: Double, private val name: String?) {

    fun showPop() {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("百度地图")) { _, _ -> openBaiduMap() }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun openBaiduMap() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
            "baidumap://map/direction?destination=latlng:$lat,$lng|name:${name ?: ""}&coord_type=bd09ll&mode=driving"))
        if (intent.resolveActivity(activity.packageManager) == null) {
            ToastUtils.showShort("请先安装百度地图")
            return
        }
        activity.startActivity(intent)
    }
}
