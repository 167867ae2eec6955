/*
 * File size and cache helpers: getFileSizes sums every file under a directory recursively through
 * getFileSize, formatFileSize renders a byte count with two decimals and a unit, and
 * clearCacheDiskSelf empties Glide's disk cache off the main thread.
 */
package com.solralio.pet_store_shop.util

import android.os.Looper
import com.solralio.pet_store_shop.app.App
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat

/**
 * 获取文件夹内所有文件的大小
 */
fun getFileSizes(f: File): Long {
    var size: Long = 0
    val flist = f.listFiles()
    // listFiles gives null for a path that is not a directory or cannot be read, which counts as
    // 0.
    if (flist != null) {
        for (aFlist in flist) {
            size += if (aFlist.isDirectory) {
                getFileSizes(aFlist)
            } else {
                getFileSize(aFlist)
            }
        }
    }
    return size
}

/**
 * 获取文件大小，文件不存在时创建该文件
 */
fun getFileSize(file: File): Long {
    var size = 0
    try {
        if (file.exists()) {
            // available() on a file stream gives the remaining bytes as an Int, used here as the
            // file length; a missing file is created and counts as 0.
            size = FileInputStream(file).use { it.available() }
        } else {
            file.createNewFile()
        }
    } catch (e: Exception) {
        throw e
    }
    return size.toLong()
}

/**
 * 格式化文件大小
 */
fun formatFileSize(fileS: Long): String {
    // Every branch past bytes divides a value of at least 1 unit, so e.g. 1536 gives 1.50KB and
    // 1048576 gives 1.00MB.
    val df = DecimalFormat("#.00")
    return when {
        fileS == 0L -> "0B"
        fileS < 1024 -> df.format(fileS.toDouble()) + "B"
        fileS < 1048576 -> df.format(fileS.toDouble() / 1024) + "KB"
        fileS < 1073741824 -> df.format(fileS.toDouble() / 1048576) + "MB"
        else -> df.format(fileS.toDouble() / 1073741824) + "GB"
    }
}

/**
 * 清除Glide磁盘缓存，不允许在主线程中清除，返回是否执行成功
 */
fun clearCacheDiskSelf(): Boolean {
    return try {
        if (Looper.myLooper() == Looper.getMainLooper()) {//如果是在主线程中
            // On the main thread true is returned as soon as the thread starts, before the clear
            // finishes; elsewhere it runs inline.
            Thread(Runnable { Glide.get(App.context).clearDiskCache() }).start()
        } else {//不是主线程中
            Glide.get(App.context).clearDiskCache()
        }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

}
