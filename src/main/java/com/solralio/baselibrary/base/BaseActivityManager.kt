package com.solralio.baselibrary.base

import android.app.Activity

/**
 * Keeps every open BaseActivity, so all of them can be closed at once.
 */
class BaseActivityManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = BaseActivityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
