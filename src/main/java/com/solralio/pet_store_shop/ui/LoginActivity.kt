/*
 * Login screen that allows sign-in only after the agreement checkbox is ticked, posts the
 * credentials, and turns the returned roles into the stored permission. On start it restores the
 * saved permission, and if a UID is already stored it opens MainActivity and finishes without
 * asking for credentials. A successful response stores the user fields and maps role group ids to
 * Constant.SHOP and Constant.RIDER. Only when at least one role matched does it register the push
 * alias and move on; otherwise the UID is cleared again.
 */
package com.solralio.pet_store_shop.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.LoginBean
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.goToWeb
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class LoginActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_login
    }

    override fun initViews(savedInstanceState: Bundle?) {
        customtoolbar.setMainTitle("爱宠小店")
        checkPermission(null, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The agreement state lives only in ivChoose.isSelected, so login() runs only
                // while the image shows the checked icon.
                if (!(ivChoose.isSelected)) {
                    ToastUtils.showShort("您需要同意用户协议和隐私政策才可以使用本产品")
                    return
                }
                login()
            }
        })

        // This is restored before the UID check below, so Constant.PERMISSION already holds the
        // saved value when MainActivity is opened from here.
        Constant.PERMISSION = SPUtil.get("PERMISSION")
        // A non-empty stored UID counts as a finished login. The listeners below are still
        // attached even though the activity is finishing.
        if (SPUtil.get("UID").isNotEmpty()) {
            startActivity(Intent(mBaseActivity, MainActivity::class.java))
            finish()
        }
        // 用户协议
        tvUserPrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToWeb(this@LoginActivity, "http://api.petshop.example/shop-agreement.html")
            }
        })
        // 隐私政策
        tvPrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToWeb(this@LoginActivity, "http://api.petshop.example/shop-privacy.html")

            }
        })

        // The agreement choice persists across launches through CHOOSE_TAG. The icon is set from
        // it here because the click handler below only updates it on a toggle.
        ivChoose.isSelected = SPUtil.getBoolean("CHOOSE_TAG")
        ivChoose.setImageResource(if (ivChoose.isSelected) R.mipmap.icon_pet_shop_checked_tag else R.mipmap.icon_pet_shop_unchecked_tag)
        ivChoose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ivChoose.isSelected = !(ivChoose.isSelected)
                ivChoose.setImageResource(if (ivChoose.isSelected) R.mipmap.icon_pet_shop_checked_tag else R.mipmap.icon_pet_shop_unchecked_tag)
                SPUtil.saveBoolean("CHOOSE_TAG", ivChoose.isSelected)
            }
        })

        // 联系客服
        tvService.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, CallServiceActivity::class.java))
            }
        })

    }

    override fun initData() {
    }

    private fun login() {
        val map = HashMap<String, String>()
        map["username"] = etUserName.text.toString()
        map["password"] = etPassWord.text.toString()
        // The country code is fixed, so every login is sent with this prefix whatever number the
        // user typed.
        map["country"] = "+86"
        // publicMapParam wraps the form fields with the method name and its code. handlerResult
        // then turns the raw response into either a JSON string for success or a code and message
        // for error.
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(
                RetrofitUtil.publicMapParam(
                    map,
                    "By_User_login",
                    "104"
                )
            )
            .enqueue(object : Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            val bean = SingleGson.getGson()
                                .fromJson(
                                    result,
                                    LoginBean::class.java
                                )
                            // These keys are written before the role check, so a response with no
                            // matching role still leaves S_ID and PHONE stored.
                            SPUtil.save("UID", bean.uid)
                            SPUtil.save("S_ID", bean.id)
                            SPUtil.save("PHONE", bean.mobile)

                            val hasRole = HashMap<String, String>()

                            // Only group ids 14 and 15 count. Null entries and other ids are
                            // skipped, and repeated ids overwrite the same key, so hasRole holds
                            // at most two entries.
                            bean.roles_info.forEach { element ->
                                if (element?.group_id == "14") {
                                    hasRole[Constant.SHOP] = "14"
                                }
                                if (element?.group_id == "15") {
                                    hasRole[Constant.RIDER] = "15"
                                }
                            }
                            // Example: group ids [14, 15] set both keys, and PERMISSION becomes
                            // Constant.SHOP followed by Constant.RIDER. [15] alone gives
                            // Constant.RIDER. With neither, Constant.PERMISSION keeps its earlier
                            // value.
                            if (hasRole.containsKey(Constant.SHOP) && hasRole.containsKey(Constant.RIDER)) {
                                // 两个都有权限
                                Constant.PERMISSION = Constant.SHOP + Constant.RIDER
                            } else if (hasRole.containsKey(Constant.SHOP)) {
//                                商家权限
                                Constant.PERMISSION = Constant.SHOP
                            } else if (hasRole.containsKey(Constant.RIDER)) {
                                Constant.PERMISSION = Constant.RIDER
                                //                                骑手权限
                            }
                            // This is saved on every successful response, so the value restored at
                            // the next launch comes from the last login.
                            SPUtil.save("PERMISSION", Constant.PERMISSION)
                            if (hasRole.size != 0) {
                                umengAddAlias(bean.uid)
                                startActivity(
                                    Intent(
                                        mBaseActivity,
                                        MainActivity::class.java
                                    )
                                )
                                finish()
                            } else {
                                // Without a role the login is refused, so no UID stays to skip it.
                                SPUtil.remove("UID")
                                ToastUtils.showShort("该用户暂无权限")
                            }

                        }

                        // Server errors only show their message; nothing stored is changed here.
                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }
                    })
                }

                // Transport or conversion failures show the exception message and leave the user
                // on the login screen.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * Binds this device's push registration to the uid under a fixed alias type. The result
     * callback ignores both success and failure.
     */
    fun umengAddAlias(uid: String) {
        PushAgent.getInstance(this).addAlias(uid, "sunsunshop", object : UTrack.ICallBack {
            override fun onMessage(isSuccess: Boolean, message: String?) {
            }
        })
    }
}
