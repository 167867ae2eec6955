/*
 * Holds one user's account profile as a single immutable value: identity, contact details,
 * validation flags, login and registration records, WeChat identifiers and a list of RolesInfo
 * entries. Every field except roles_info is a non-nullable String, so whoever reads counters such
 * as exp and score, or the yes/no validation flags, must parse them.
 */
package com.solralio.pet_store_shop.bean

/**
 * As a data class, equality, hashCode and toString cover every constructor field in declaration
 * order, and copy() gives a changed instance without altering this one; each parameter is a
 * non-null val with no default, so all of them must be supplied when constructing it.
 */
data  class LoginBean (
    val _gm: String,
    val active_time: String,
    val address: String, //联系地址
    val alibaichuan_id: String,
    val auth_code: String,
    val auto_login_code: String, //自动登录用code
    val bg_img: String, //背景图url
    val birthday: String,
    val company: String,
    val contact: String,
    val country_no: String, //手机国家区号
    val day_lottery_draw: String, //每天抽奖次数
    val default_address: String, //默认地址 id
    val email: String,
    val email_validate: String, //是否验证过邮箱
    val exp: String, //经验值
    val geohash: String,
    val head: String,
    val id: String,
    val idcode: String,
    val identity_validate: String, //是否验证过身份证
    val idnumber: String,
    val invite_id: String,
    val job_title: String,
    val last_login_ip: String, //最后登陆ip
    val last_login_time: String, //最后登陆时间
    val lat: String,
    val lng: String,
    val loc_area: String,
    val loc_country: String,
    val login: String,
    val login_device_cnt: String, //登录设备数
    val mobile: String,
    val nickname: String,
    val password: String,
    val pay_secret: String,
    val phone_validate: String, //是否验证过手机/电话
    val qq: String,
    val realname: String,
    val reg_device_id: String,
    val reg_from: String, //注册来源
    val reg_ip: String, //注册ip
    val reg_time: String, //注册时间
    val roles_info: List<RolesInfo>,
    val score: String, //积分
    val sex: String,
    val sign: String, //个性签名
    val status: String, //用户状态
    val subscribed: String, //是否订阅
    val uid: String,
    val update_time: String, //资料修改时间
    val user_device_number: String, //用户允许使用的设备个数
    val username: String,
    val weixin: String,
    val wx_unionid: String, //微信unionid
    val wx_validate: String, //是否验证了微信
    val wxapp_openid: String, //微信小程序openid
    val wxopenid: String //微信openid
)
