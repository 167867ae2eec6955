package com.solralio.pet_store_shop.util

import android.content.Context
import java.io.File

/**
 * Deletes the files under each given folder; the folders themselves, preferences and login stay.
 */
object DataClearManagerUtil {

    fun cleanApplicationData(context: Context, paths: List<String>) {
        for (path in paths) {
            File(path).listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
