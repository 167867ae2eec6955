/*
 * Binds one item of a service order to a row in the nested list: its image, title, count and sku
 * title.
 */
package com.solralio.pet_store_shop.ui.order.adapter

import android.widget.ImageView
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ItemInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ServiceOrderChildGoodsAdapter(mList: MutableList<ItemInfo>) :
    BaseQuickAdapter<ItemInfo, BaseViewHolder>(R.layout.item_service_order_child_goods, mList) {
    override fun convert(holder: BaseViewHolder, item: ItemInfo) {
        // RESOURCE caches the decoded, transformed image on disk rather than the original
        // download.
        Glide.with(context).load(item.img).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.getView<ImageView>(R.id.imgGoods))
        holder.setText(R.id.tvGoodsName, item.title)
            .setText(R.id.tvCount, "x${item.cnt}")
            .setText(R.id.tvSpecifications, item.sku_title)

    }

}
