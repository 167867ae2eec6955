/*
 * Wraps one private SharedPreferences file, with the key names held as constants in this object.
 * Every method opens the file named by TAG, so the typed save and get methods, setParam, getParam
 * and the context-taking methods all read and write the same store. Writes use apply, which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after a
 * save sees the new value. Reads return a fixed default when a key is absent.
 */
package com.solralio.pet_store_shop.util

import android.content.Context
import android.content.SharedPreferences

import com.solralio.pet_store_shop.app.App

/**
 * SharedPreferences 工具类
 * 本地数据存储
 */
object SPUtil {
    const val TAG = "SPUtils"
    const val FILE_NAME = "share_date"
    const val TOKEN = "TOKEN"
    const val STORE_ID = "STORE_ID"
    const val PHONE = "PHONE"
    const val IN_LIBRARY_DATA = "IN_LIBRARY_DATA"
    const val PERMISSION = "PERMISSION"
    const val S_ID = "S_ID"
    const val UID = "UID"
    const val LAT = "LAT"
    const val LNG = "LNG"
    const val CHOOSE_TAG = "CHOOSE_TAG"

    @JvmStatic
    fun save(key: String, value: String) {
        // Writing a String under a key that already holds another type replaces it; reading that
        // key later with getInt or another typed getter then throws ClassCastException.
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putString(key, value)
            .apply()
    }
    operator fun get(key: String): String {
        // A missing key falls back to the empty-string default, so callers get "" rather than
        // null; toString turns the platform nullable result into a non-null String.
        val string = App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(key, "")
        return string.toString()
    }

    fun remove(key: String) {
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }

    fun saveInt(key: String, value: Int) {
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putInt(key, value)
            .apply()
    }

    /**
     * Missing keys read as 0 here and in getLong, and as false in getBoolean, so an absent value
     * can't be told apart from a stored zero or false.
     */
    fun getInt(key: String): Int {
        return App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getInt(key, 0)
    }

    fun saveLong(key: String, value: Long) {
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putLong(key, value)
            .apply()
    }

    fun getLong(key: String): Long {
        return App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getLong(key, 0)
    }


    fun saveBoolean(key: String, value: Boolean) {
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .apply()
    }

    fun getBoolean(key: String): Boolean {
        return App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getBoolean(key, false)
    }

    /**
     * Removes every key in the file, including those written through setParam; clearAll does the
     * same through a caller's context.
     */
    fun clearSp() {
        App.context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }


    /**
     * 存储
     *
     * @param context
     * @param key
     * @param object
     */
    fun setParam(
        context: Context,
        key: String,
        `object`: Any
    ) {
        // The put method is chosen from the runtime class name: a Kotlin Int arrives boxed, so its
        // simpleName is Integer, not Int. For example, setParam(ctx, UID, 5) stores the value
        // through putInt.
        val type = `object`.javaClass.simpleName
        val sp = context.getSharedPreferences(
            TAG, Context.MODE_PRIVATE
        )
        val editor = sp.edit()
        when (type) {
            "String" -> {
                editor.putString(key, `object` as String)
            }
            "Integer" -> {
                editor.putInt(key, `object` as Int)
            }
            "Boolean" -> {
                editor.putBoolean(key, `object` as Boolean)
            }
            "Float" -> {
                editor.putFloat(key, `object` as Float)
            }
            "Long" -> {
                editor.putLong(key, `object` as Long)
            }
            else -> {}
        }
        // Any other type, such as a Double, matches no branch, so nothing is put and apply commits
        // an empty edit.
        editor.apply()
    }

    /**
     * 取出
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    fun getParam(
        context: Context,
        key: String,
        defaultObject: Any
    ): Any? {
        // The default's class decides which getter runs and so the result type: getParam(ctx, LAT,
        // 0L) returns a Long, or 0L if the key is absent.
        val type = defaultObject.javaClass.simpleName
        val sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        when (type) {
            "String" -> {
                return sp.getString(key, defaultObject as String)
            }
            "Integer" -> {
                return sp.getInt(key, (defaultObject as Int))
            }
            "Boolean" -> {
                return sp.getBoolean(key, (defaultObject as Boolean))
            }
            "Float" -> {
                return sp.getFloat(key, (defaultObject as Float))
            }
            "Long" -> {
                return sp.getLong(key, (defaultObject as Long))
            }
            else -> {
            }
        }
        // Reached only when the default's class has none of the five handled names, for example a
        // Double.
        return null
    }

    /**
     * 清空SharedPreferences中保存的对象
     *
     * @param context
     */
    fun clearAll(context: Context) {
        val sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * 清空SharedPreferences中保存的key对应的对象
     *
     * @param key
     */
    fun clear(context: Context, key: String) {
        val sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }
}
