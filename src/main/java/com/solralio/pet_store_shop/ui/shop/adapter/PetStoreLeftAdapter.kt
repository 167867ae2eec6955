/*
 * Binds the left category list: each row shows the item's icon and name, and isCheck marks the
 * selected row by showing viewTag and switching the row background to white.
 */
package com.solralio.pet_store_shop.ui.shop.adapter

import android.graphics.Color
import android.widget.ImageView
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.PerStoreLeftBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PetStoreLeftAdapter(mList: MutableList<PerStoreLeftBean>) : BaseQuickAdapter<PerStoreLeftBean, BaseViewHolder>(R.layout.item_pet_store_left,mList) {
    override fun convert(holder: BaseViewHolder, item: PerStoreLeftBean) {
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.ivCate))
        holder.setText(R.id.tvTag,item.name)
                .setVisible(R.id.viewTag,item.isCheck)
                .setBackgroundColor(R.id.llCate,if (item.isCheck) Color.WHITE else 0xFFF3F4F6.toInt())
    }
}
