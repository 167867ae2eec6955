/*
 * At process start, stores the application Context and two cache folder paths in static fields for
 * the rest of the code, then initialises the utility library.
 */
package com.solralio.pet_store_shop.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // The temp folder is created here; the Glide folder is only named, not created.
        TEMP_PATH = File(cacheDir, "temp").apply { mkdirs() }.path
        GLIDE_PATH = File(cacheDir, "image_manager_disk_cache").path
        Utils.init(this)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        lateinit var TEMP_PATH: String
        lateinit var GLIDE_PATH: String
    }
}
