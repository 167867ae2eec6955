/*
 * Hosts the shop's order list as five swipeable tabs, each a ServiceShopOrderFragment built with a
 * different order-status filter string. The fragments and titles go into a BaseFragmentAdapter,
 * and the TabLayout is linked to the ViewPager. Selecting a tab calls onHiddenChanged(false) on
 * that tab's fragment. index records the current page: it picks the page shown when the view is
 * built, and it is updated on every page change. switchPage moves to another page once the view
 * exists.
 */
package com.solralio.pet_store_shop.ui.order

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.baselibrary.base.BaseFragmentAdapter
import com.solralio.baselibrary.weight.CustomToolbar
import com.solralio.pet_store_shop.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_order_shop.*

class OrderShopFragment : BaseFragment() {
    private lateinit var fragments: Array<Fragment>
    private lateinit var pageTitles: Array<String>
    private lateinit var adapter: BaseFragmentAdapter
    // Read once in initView to choose the first page, so it must be set before the view is
    // created; afterwards it only mirrors the selected page.
    var index = 0
    var type = 0

    override fun setView(): Int {
        return R.layout.fragment_order_shop
    }

    override fun initView(view: View) {
        view.findViewById<CustomToolbar>(R.id.customtoolbar).setMainTitle("店铺订单")


        // Tab position maps to the filter by array order: position 2 is the "store_confirm" page
        // titled 待确认. fragments and pageTitles must stay the same length and in matching order.
        fragments = arrayOf(
            ServiceShopOrderFragment(""),
            ServiceShopOrderFragment("initial"),
            ServiceShopOrderFragment("store_confirm"),
            ServiceShopOrderFragment("rider_confirm"),
            ServiceShopOrderFragment("complete")
        )
        pageTitles = arrayOf("全部", "待接单", "待确认", "待服务", "待评价")

        adapter = BaseFragmentAdapter(childFragmentManager, fragments, pageTitles)
        viewpager.adapter = adapter
        tab.setupWithViewPager(viewpager)
        viewpager.currentItem = index
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab))
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each branch calls onHiddenChanged(false) on the fragment at the same position,
                // treating it as newly visible. Positions outside 0 to 4 do nothing.
                when (tab.position) {
                    0 -> {
                        fragments[0].onHiddenChanged(false)
                    }
                    1 -> {
                        fragments[1].onHiddenChanged(false)
                    }
                    2 -> {
                        fragments[2].onHiddenChanged(false)
                    }
                    3 -> {
                        fragments[3].onHiddenChanged(false)
                    }
                    4 -> {
                        fragments[4].onHiddenChanged(false)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        viewpager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps index in step with swipes as well as tab taps, since both end in a page
                // selection.
                index = position
            }

        })
    }

    fun switchPage(page: Int) {
        // The synthetic viewpager is null when the fragment has no view, so calling this before
        // initView or after the view is destroyed does nothing.
        viewpager?.let {
            it.setCurrentItem(page)
        }
    }

    override fun initData() {

    }

}
