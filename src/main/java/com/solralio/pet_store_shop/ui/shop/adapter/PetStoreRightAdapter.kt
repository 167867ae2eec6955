/*
 * Binds each PerStoreRightBean to a product row: cover image via Glide, price formatted by
 * format2Point, name, type tag, and an add-cart icon picked from is_hide.
 */
package com.solralio.pet_store_shop.ui.shop.adapter

import android.widget.ImageView
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.PerStoreRightBean
import com.solralio.pet_store_shop.util.format2Point
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PetStoreRightAdapter(mList: MutableList<PerStoreRightBean>) : BaseQuickAdapter<PerStoreRightBean, BaseViewHolder>(R.layout.item_pet_store_right, mList) {

    private var type = "猫咪服务"

    override fun convert(helper: BaseViewHolder, item: PerStoreRightBean) {
        Glide.with(context).load(item.cover).into(helper.getView<ImageView>(R.id.ivCate))
        helper.setText(R.id.tvPrice, format2Point(item.price).toString())
                .setText(R.id.tvName, item.name)
                .setText(R.id.tvTag, item.type)
                .setImageResource(R.id.ivAddCart,
                        if (item.is_hide == "1") R.drawable.icon_unselect_tag
                        else R.drawable.icon_select_tag)
    }

    fun setType(type: String) {
        this.type = type
    }

}
