/*
 * JPEG compression helpers built on BitmapFactory. compress reads only the image bounds first,
 * decodes at half size when either side exceeds 480x720, then lowers JPEG quality in steps until
 * the data is at most 500 KB, and writes it to a time-named file in the app cache directory.
 * imageToBase64 runs a similar in-memory quality loop aimed at 100 KB.
 */
package com.solralio.pet_store_shop.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solralio.pet_store_shop.app.App
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AlbumUtil {
    companion object {
        fun imageToBase64(path: String) {
            val bitmap = BitmapFactory.decodeFile(path)
            val baos = ByteArrayOutputStream()
            //读取图片到ByteArrayOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            var options = 100
            // Size is whole KB by integer division, so 102399 bytes counts as 99 and ends the
            // loop; passes compress at quality 100, 90, down to 10, then options reaches 0 and the
            // loop stops.
            while (baos.toByteArray().size / 1024 >= 100 && options > 0) {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10
            }
        }

        /**
         * 压缩图片并保存到缓存目录，返回保存后的文件路径，失败返回null
         */
        fun compress(srcPath: String): String? {
            val newOpts = BitmapFactory.Options()
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcPath, newOpts)//此时返回bm为空
            newOpts.inJustDecodeBounds = false
            // With inJustDecodeBounds true only outWidth and outHeight are filled; they are -1
            // when the file cannot be decoded, which takes the no-scaling path.
            val w = newOpts.outWidth
            val h = newOpts.outHeight
            val hh = 720f//这里设置高度为720f
            val ww = 480f//这里设置宽度为480f
            var be = 1//be=1表示不缩放
            // 超出480*720时固定按2缩放
            if (w > ww || h > hh) {
                val ratio = if (w >= h) (w / ww).toDouble() else h.toDouble() / hh
                Math.ceil(Math.log(ratio) / Math.log(2.0))
                be = 2
            }
            // A sample size of 2 decodes at half width and height, e.g. 1080x1920 becomes 540x960,
            // a quarter of the pixels.
            newOpts.inSampleSize = be//设置缩放比例
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            var bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
            //压缩好比例大小后再进行质量压缩
            val bytes = ByteArrayOutputStream()
            var options = 100
            // If decoding returned null, bytes stays empty and the size loop below is skipped.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, options, bytes)
            var length = bytes.toByteArray().size
            println(length)
            // Compress by loop
            while (bytes.toByteArray().size > 500 * 1024) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
                bytes.reset() // 重置bytes图片
                options -= 20 // 图片质量每次减少20
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bytes) // 将压缩的图片存放到bytes中
                length  = bytes.toByteArray().size
                println(length)
            }
            // Any failure while writing returns null; the file stream is closed, and the byte buffer
            // flushed and closed, either way.
            try {
                // The name is the current time in milliseconds, so two calls in the same
                // millisecond write the same file.
                val compress = File(App.context.cacheDir, System.currentTimeMillis().toString() + ".jpg")
                FileOutputStream(compress).use { bytes.writeTo(it) } // 将bytes图片保存到本地
                return compress.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                try {
                    bytes.flush()
                    bytes.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
