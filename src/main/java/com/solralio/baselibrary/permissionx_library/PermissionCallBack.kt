package com.solralio.baselibrary.permissionx_library

/**
 * Called by BaseActivity.checkPermission once every asked permission is granted.
 */
interface PermissionCallBack {
    fun success()
}
