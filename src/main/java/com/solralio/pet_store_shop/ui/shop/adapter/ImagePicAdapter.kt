/*
 * Binds each PicBean to an item_image_pic row by loading its imgurl into the ivCate view with
 * Glide.
 */
package com.solralio.pet_store_shop.ui.shop.adapter

import android.widget.ImageView
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.PicBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImagePicAdapter(mList: MutableList<PicBean>) : BaseQuickAdapter<PicBean, BaseViewHolder>(R.layout.item_image_pic, mList) {
    override fun convert(holder: BaseViewHolder, item: PicBean) {
        // RESOURCE keeps only the decoded, transformed image in the disk cache, not the original
        // download.
        Glide.with(context).load(item.imgurl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.getView<ImageView>(R.id.ivCate))
    }
}
