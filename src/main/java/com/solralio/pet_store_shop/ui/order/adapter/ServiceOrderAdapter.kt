/*
 * Binds each service order to a list row: order number, times, status, a two-line address, a time
 * slot, a total and the order's items. The item_info list drives three parts: a category "6" entry
 * swaps the time-slot views, its entries are summed into the total, and it fills a nested list
 * through ServiceOrderChildGoodsAdapter on each bind.
 */
package com.solralio.pet_store_shop.ui.order.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.bean.ServiceOrderBean
import com.solralio.pet_store_shop.util.UtilsBigDecimal
import com.solralio.pet_store_shop.util.format2Point
import com.solralio.pet_store_shop.util.ft4
import com.solralio.pet_store_shop.util.getOrderStateDes
import com.solralio.pet_store_shop.util.view.DisTouchRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceOrderAdapter(mList: MutableList<ServiceOrderBean>) :
    BaseQuickAdapter<ServiceOrderBean, BaseViewHolder>(R.layout.item_service_order, mList) {
    /**
     * Both formatters use the default locale, so the weekday name from weekFormat follows the
     * device language.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val weekFormat = SimpleDateFormat("yyyy-MM-dd (EEEE)", Locale.getDefault())
    override fun convert(holder: BaseViewHolder, item: ServiceOrderBean) {
        holder.setText(R.id.tvOrderCode, "订单编号:${item.order_no}")
            .setText(R.id.tvCreateTime, dateFormat.format(Date(item.create_time.toLong() * 1000)))
            .setText(R.id.tvTime, weekFormat.format(Date(item.update_time.toLong() * 1000)))
            .setText(R.id.tvState, getOrderStateDes(item.order_status))

        // Splits the address at its last space: "A B C" gives "A B" and "C"; with no space the
        // whole text goes on the first line and the second is cleared.
        if (item.address_detail.lastIndexOf(" ") == -1) {
            holder.setText(R.id.tvAddress1, item.address_detail).setText(R.id.tvAddress2, "")
        } else {
            holder.setText(R.id.tvAddress1, item.address_detail.substring(0, item.address_detail.lastIndexOf(" ")).trim())
                .setText(R.id.tvAddress2, item.address_detail.substring(item.address_detail.lastIndexOf(" "), item.address_detail.length).trim())
        }
        try {
            // Orders containing a category "6" item show no time slot
            var isSix = false
            item.item_info.forEach {
                if (it.cate == "6") isSix = true
            }
            if (isSix) {
                holder.setText(R.id.tvTime2, "")
                holder.setGone(R.id.tvTime3, false)
                holder.setGone(R.id.imgNear, true)
                holder.setGone(R.id.tvTime2, true)
            } else {
                // The first two characters of each ft4 result become the hours and the next two
                // the minutes, so "0930" and "1800" give "09:30-18:00".
                holder.setText(
                    R.id.tvTime2,
                    "${ft4(item.time_start).substring(0, 2)}:${ft4(item.time_start).substring(2, 4)}-${
                        ft4(item.time_end).substring(0, 2)
                    }:${ft4(item.time_end).substring(2, 4)}"
                )
                holder.setGone(R.id.tvTime3, true)
                holder.setGone(R.id.imgNear, false)
                holder.setGone(R.id.tvTime2, false)
            }
        } catch (e: Exception) {
        }
        var allPrice = 0.0
        item.item_info.forEach {
            // Each item's format2Point price times its cnt is added to the running total through
            // UtilsBigDecimal.
            allPrice = UtilsBigDecimal.add(UtilsBigDecimal.mul(format2Point(it.price), it.cnt.toDouble(), UtilsBigDecimal.DECIMAL_POINT_NUMBER), allPrice)
        }
        holder.setText(R.id.tvCount, "共${item.item_info.size}件 实付$allPrice")
        // A fresh child adapter is set on every bind so the nested list matches this order; nested
        // scrolling is off.
        val rcy = holder.getView<DisTouchRecyclerView>(R.id.rcyGoods)
        val adapter = ServiceOrderChildGoodsAdapter(item.item_info.toMutableList())
            rcy.adapter = adapter
            rcy.layoutManager = LinearLayoutManager(context)
            rcy.isNestedScrollingEnabled = false
    }
}
