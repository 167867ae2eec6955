/*
 * Top-level helpers for phone checks and dialing, zero padding, mapping pet type labels to codes
 * and back, price and decimal formatting, opening URLs, and logging under the MTJ tag. Each
 * function is independent and keeps no state.
 */
package com.solralio.pet_store_shop.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern

private const val TAG="MTJ"

fun checkPhoneNum(num: String): Boolean {
    val regex =
        Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[89])|)\\d{8}$")
    return regex.matcher(num).matches()
}
fun callPhone(context: Context, phoneNum: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    val data: Uri = Uri.parse("tel:$phoneNum")
    intent.data = data
    context.startActivity(intent)

}

fun ft4(str :String):String{
    var str1 = str
    // Left-pads with zeros to four characters, so "7" becomes "0007"; strings of four or more
    // characters are returned unchanged.
    while (str1.length < 4){
        str1 = "0$str1"
    }
    return str1
}

fun getPetType(type: String):String{
    val petType =  when(type){
        "小型犬" -> "s_dog"
        "中型犬" -> "m_dog"
        "大型犬" -> "l_dog"
        "短毛猫" -> "sh_cat"
        "长毛猫" -> "lh_cat"
        else -> ""
    }
    return petType
}

//type	string	狗狗类型（s_dog：小型犬，m_dog：中型犬，l_dog：大型犬，sh_cat：短毛猫，lh_cat：长毛猫）
fun getPetTypeDes(type: String?):String{
    var des = "未知类型"
    when(type){
        "s_dog" -> des= "小型犬"
        "m_dog" -> des= "中型犬"
        "l_dog" -> des =  "大型犬"
        "sh_cat" -> des =  "短毛猫"
        "lh_cat" -> des =  "长毛猫"
    }
    return des
}


 fun format2Point(price: String): Double {
    val bd = BigDecimal((if (price.isEmpty()) "0" else price).toDouble().div(100.00))
    return bd.setScale(2, RoundingMode.HALF_UP).toDouble()

}

fun formatToDouble1(value: Double):String{
    // valueOf uses the double's shortest decimal text, so 2.45 rounds HALF_UP to "2.5".
    return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toString()
}

 fun doubleArray(vararg data: Double): DoubleArray {
    val result = DoubleArray(data.size)
    data.indices.forEach {
        result[it] = data[it]
    }
    return result
}


fun goToWeb(context: Context, url: String?){
    // 跳转
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    val content_uri = Uri.parse(url)
    intent.data = content_uri
    context.startActivity(intent)

}

fun logi(msg:String){
    Log.i(TAG, "logi:$msg ")
}

fun loge(msg:String){
    Log.e(TAG, "loge:$msg ")
}

fun logd(msg:String){
    Log.d(TAG, "logd:$msg ")
}
