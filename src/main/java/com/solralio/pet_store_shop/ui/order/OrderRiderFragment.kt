/*
 * Shows the rider orders screen: a toolbar title and a tabbed ViewPager with four
 * ServiceRiderOrderFragment pages, each built with its own status string (an empty string for the
 * first page). The pager and the tab strip are linked, the first page shown comes from index, and
 * each later page change is written back to index. The fragment registers with EventBus in
 * initView and unregisters in onDestroy. In between, an OrderRiderEvent whose type is 1 to 4
 * switches, on the main thread, to page 0 to 3.
 */
package com.solralio.pet_store_shop.ui.order

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solralio.baselibrary.base.BaseFragment
import com.solralio.baselibrary.base.BaseFragmentAdapter
import com.solralio.baselibrary.weight.CustomToolbar
import com.solralio.pet_store_shop.R
import com.solralio.pet_store_shop.event.OrderRiderEvent
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * index is the page shown when the view is set up, and after that it holds the last page selected.
 */
class OrderRiderFragment(var index:Int = 0):BaseFragment() {
    private lateinit var adapter: BaseFragmentAdapter
    private lateinit var fragments: Array<Fragment>
    private lateinit var pageTitles: Array<String>
    var type: Int = 0

    /**
     * Undoes the register call made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registerEvent(event: OrderRiderEvent){
        // Type n selects page n - 1; any other type is ignored.
        when (event.type) {
            1 -> {
                requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
            }
            2 -> {
                requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
            }
            3 -> {
                requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 2
            }
            4 -> {
                requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 3
            }
        }
    }

    override fun initData() {

    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        view.findViewById<CustomToolbar>(R.id.customtoolbar).setMainTitle("骑手订单")
        // The order of these pages has to match pageTitles and the page numbers used in
        // registerEvent.
        fragments = arrayOf<Fragment>(
                ServiceRiderOrderFragment(""),
                ServiceRiderOrderFragment("store_confirm"),
                ServiceRiderOrderFragment("rider_confirm"),
                ServiceRiderOrderFragment("complete")
        )

        pageTitles = arrayOf<String>(
                "全部",
                "待确认",
                "待服务",
                "待评价"
        )

        // childFragmentManager makes the pages children of this fragment.
        adapter = BaseFragmentAdapter(childFragmentManager, fragments, pageTitles)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        // This comes after the adapter is set, because ViewPager ignores currentItem while it has
        // no adapter.
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = index
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tab)))
        requireView().findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Calls onHiddenChanged(false) on the page for the selected tab, so that page can
            // react to being shown.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> fragments[0].onHiddenChanged(false)
                    1 -> fragments[1].onHiddenChanged(false)
                    2 -> fragments[2].onHiddenChanged(false)
                    3 -> fragments[3].onHiddenChanged(false)
                }

            }
        })

        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps index in step with swipes as well as tab taps.
            override fun onPageSelected(position: Int) {
                index =  position
            }

        })

    }

    override fun setView(): Int {
        return R.layout.fragment_order_rider
    }

}
