/*
 * Lets the user create, edit or delete a store service vehicle and its driver, with a strip of
 * vehicle photos. initData reads the intent extras, and when a car_id is given it loads the record
 * through getCarDetail, which fills the form and the car field. Picking photos runs through a
 * permission check, the album picker and upImages, and the server's answer becomes mPicBeanList,
 * which the adapter shows. add and delete then rely on that list and on car to build their
 * requests, and every request reports errors with a toast.
 */
package com.solralio.pet_store_shop.ui.shop

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.solralio.baselibrary.base.BaseActivity
import com.solralio.baselibrary.permissionx_library.PermissionCallBack
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.Car
import com.solralio.pet_store_shop.bean.PicBean
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.interf.Interface
import com.solralio.pet_store_shop.interf.RequestCallBack
import com.solralio.pet_store_shop.interf.RetrofitUtil
import com.solralio.pet_store_shop.ui.shop.adapter.ImagePicAdapter
import com.solralio.pet_store_shop.util.AlbumUtil
import com.solralio.pet_store_shop.util.SPUtil
import com.solralio.pet_store_shop.util.SingleGson
import com.solralio.pet_store_shop.util.format2Point
import com.google.gson.reflect.TypeToken
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import kotlinx.android.synthetic.main.activity_add_driver.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class AddDriverActivity : BaseActivity(), View.OnClickListener {
    override fun initViews(savedInstanceState: Bundle?) {
        // The adapter holds mPicBeanList itself, so later code changes the list in place and calls
        // notifyDataSetChanged instead of setting a new adapter.
        mAdapter = ImagePicAdapter(mPicBeanList)
        rvCarPicture.adapter = mAdapter
        // One span with horizontal orientation gives a single row of photos that scrolls sideways.
        rvCarPicture.layoutManager =
            GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)
        tvUpdatePic.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        tvDelete.setOnClickListener(this)
    }

    /**
     * The toolbar title and the detail load depend only on whether car_id is present, while the
     * delete button depends only on type, so the two extras are checked on their own.
     */
    override fun initData() {
        val id = intent.getStringExtra("car_id")
        val name = intent.getStringExtra("car_name")
        // A missing type extra falls back to ADD, so the delete button is hidden.
        val type = intent.getIntExtra("type", ADD)
        if (id.isNullOrEmpty()) {
            initCustomToolbar("添加服务人员")
        } else {
            initCustomToolbar("服务人员($name)")
            getCarDetail(id)
        }
        if (type == ADD) {
            tvDelete.visibility = View.GONE
        }
    }

    /**
     * Stays null until getCarDetail succeeds, and both the edit id in add and the id in delete are
     * read from it.
     */
    var car: Car? = null
    private fun getCarDetail(id: String) {
        val reqMap = hashMapOf<String, Any?>()
        reqMap["id"] = id
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(reqMap, "By_PsStoreCar_detail"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The success string is parsed as a Car, and each text view below
                            // takes the matching field.
                            car = SingleGson.getGson().fromJson(result, Car::class.java)
                            etDriverName.setText(car?.car_driver)
                            etCarName.setText(car?.car_name)
                            etDriverPhone.setText(car?.car_phone)
                            etCarNum.setText(car?.car_no)
                            tvOrderCount.text = car?.st_reserve_orders
                            tvFinishOrderCount.text = car?.st_today_orders
                            tvCumulativeOrderCount.text = car?.st_orders
                            // format2Point runs only on a non-null amount, so a missing amount
                            // leaves the view text null.
                            tvTodayPrice.text = car?.st_today_amount?.let { format2Point(it).toString() }
                            tvCumulativePricePrice.text = car?.st_amount?.let { format2Point(it).toString() }

                            if (car != null) {
                                // imgs is a comma separated list of file names, and each name
                                // becomes a PicBean whose second value is Constant.PIC_URL plus
                                // the name, so "a.jpg,b.jpg" gives two beans.
                                if (car!!.imgs.isNotEmpty()) {
                                    val picList = car!!.imgs.split(",").toMutableList()
                                    val picBeanList = arrayListOf<PicBean>()
                                    for (pic in picList) {
                                        picBeanList.add(
                                            PicBean(
                                                pic,
                                                Constant.PIC_URL + pic
                                            )
                                        )
                                    }
                                    // Appends to whatever the list already holds and does not
                                    // clear it first.
                                    mPicBeanList.addAll(picBeanList)
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * Routes the three buttons registered in initViews, and any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvUpdatePic -> {
                selectPic()
            }
            R.id.tvAdd -> {
                add()
            }
            R.id.tvDelete -> {
                delete()
            }
        }
    }

    var mPicBeanList = arrayListOf<PicBean>()
    lateinit var mAdapter: ImagePicAdapter

    /**
     * Passed to the picker as its checked list, so photos chosen in the last successful upload
     * come back pre-selected.
     */
    var mAlbumFiles = ArrayList<AlbumFile>()

    /**
     * The picker opens only after the CAMERA and storage permissions are granted, which lets it
     * offer the camera and read files; it allows up to nine images in three columns.
     */
    private fun selectPic() {
        checkPermission(
            object : PermissionCallBack {
                override fun success() {
                    // 开始选择图片
                    Album.image(this@AddDriverActivity) // 图片
                        .multipleChoice() // 多选
                        .camera(true) // 是否有拍照功能
                        .columnCount(3) // 列数
                        .selectCount(9) // 最多选择9张
                        .checkedList(mAlbumFiles)
                        .onResult(Action<ArrayList<AlbumFile>> { result ->
                            upImages(result)
                        })
                        .onCancel(Action<String> { result -> })
                        .start()
                }

            },
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Builds one multipart form with every selected image and sends it in a single request. The
     * server's reply replaces the picture list.
     */
    internal fun upImages(albumList: ArrayList<AlbumFile>) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for (albumFile in albumList) {
            // Each file is sent in the form that AlbumUtil.compress returns for the picked path,
            // not the picked file itself.
            val file = File(AlbumUtil.compress(albumFile.path)) //生成文件
            val fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            // Every image uses the same field name, image[], so the server gets them as one array.
            builder.addFormDataPart("image[]", file.name, fileRequestBody)
        }
        builder.addFormDataPart("uid", SPUtil.get("UID"))
        builder.addFormDataPart("type", "other")
        // Only the parts are passed on, because the UpImage service takes the list of parts rather
        // than the built body.
        val parts = builder.build().parts()
        //网络请求
        val image = RetrofitUtil.getRetrofit().create(Interface.UpImage::class.java)
        image.post(parts)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerImageResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The selection is kept only once the upload succeeds, so after a
                            // failed upload the picker reopens with the previous choice.
                            mAlbumFiles.clear()
                            mAlbumFiles.addAll(albumList)
                            var picList = SingleGson.getGson().fromJson<ArrayList<PicBean>>(
                                result,
                                object : TypeToken<ArrayList<PicBean>>() {}.type
                            )
                            // The list is cleared and refilled with the server's PicBean list, so
                            // any images loaded earlier by getCarDetail are no longer shown.
                            mPicBeanList.clear()
                            mPicBeanList.addAll(picList)
                            mAdapter.notifyDataSetChanged()
                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }
            })
    }

    /**
     * Joins the picture ids into one comma string, checks the form and posts it as an add or an
     * edit depending on the type extra.
     */
    private fun add() {
        val picBuilder = StringBuilder()
        // A comma goes between ids but not after the last one, so ids 3 and 5 give "3,5".
        for (index in 0 until mPicBeanList.size) {
            picBuilder.append(mPicBeanList[index].id)
            if (index != mPicBeanList.size - 1) {
                picBuilder.append(",")
            }
        }

        // The checks run in this order: car name, driver name, phone, then pictures. The first
        // failure shows a toast and stops, and the car number is not checked.
        if (etCarName.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入服务车名称")
            return
        }

        if (etDriverName.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入服务人员")
            return
        }

        if (etDriverPhone.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入服务电话")
            return
        }

        // The string is empty when mPicBeanList is empty.
        if (picBuilder.isEmpty()) {
            ToastUtils.showShort("请上传车辆照片")
            return
        }

        val reqMap = hashMapOf<String, Any?>()
        reqMap["car_driver"] = etDriverName.text.toString()
        reqMap["store_id"] = SPUtil.get("STORE_ID")
        reqMap["store_uid"] = SPUtil.get("UID")
        reqMap["car_name"] = etCarName.text.toString()
        reqMap["car_phone"] = etDriverPhone.text.toString()
        reqMap["car_no"] = etCarNum.text.toString()
        reqMap["imgs"] = picBuilder.toString()
        // Latitude and longitude come from saved preferences, not from the form.
        reqMap["lat"] = SPUtil.get("LAT")
        reqMap["lng"] = SPUtil.get("LNG")

        var req = "By_PsStoreCar_add"
        // Edit mode adds the loaded car's id and switches the method name, and all other fields
        // are the same for both modes.
        if (intent.getIntExtra("type", ADD) == EDIT) {
            reqMap["id"] = car?.id.toString()
            req = "By_PsStoreCar_edit"
        }
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(reqMap, req))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            // The closure reads req, so the toast matches the request that was
                            // sent, and the screen closes only on success.
                            ToastUtils.showShort(if (req == "By_PsStoreCar_edit") "编辑成功" else "添加成功")
                            finish()
                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * Posts a delete for the loaded car and closes the screen on success.
     */
    private fun delete() {
        val reqMap = hashMapOf<String, Any?>()
        // The id is added only once getCarDetail has set car. Until then the request goes without
        // an id.
        if (car != null) {
            reqMap["id"] = car!!.id
        }
        RetrofitUtil.getRetrofit().create(Interface.BASE::class.java)
            .post(RetrofitUtil.publicMapParam(reqMap, "By_PsStoreCar_del"))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    RetrofitUtil.handlerResult(response, object : RequestCallBack {
                        override fun success(result: String) {
                            ToastUtils.showShort("删除成功")
                            finish()
                        }

                        override fun error(code: String, message: String) {
                            ToastUtils.showShort(message)
                        }

                    })
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ToastUtils.showShort(t.message)
                }

            })
    }

    /**
     * BaseActivity inflates this layout.
     */
    override fun setView(): Int {
        return R.layout.activity_add_driver
    }

    companion object {
        /**
         * Values for the type extra, which decides between add and edit and whether delete is
         * shown.
         */
        const val ADD = 1001
        const val EDIT = 1002
    }
}
