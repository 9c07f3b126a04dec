/*
 * Two-tab car list screen in which a ViewPager holds one CarAllFragment per tab. Tab clicks move
 * the pager, and page changes update the tab selection through selectTab. setTabTitle appends a
 * count to a tab's name, and clickItemUnbind passes an unbind click to the page that is currently
 * resumed.
 */
package com.fennelin.onestart.ui.activity

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.ui.fragment.CarAllFragment

/**
 *    desc   : 全部车辆：已绑车辆和全部车辆两个标签页
 */
class CarAllActivity : AppActivity() {

    companion object {
        private val TAB_NAMES = arrayOf("已绑车辆", "全部车辆")
    }

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_car_all_pager) }
    private val tabViews: Array<TextView?> by lazy {
        arrayOf(findViewById(R.id.tv_car_all_tab_mine), findViewById(R.id.tv_car_all_tab_all))
    }

    private var pagerAdapter: FragmentPagerAdapter<CarAllFragment>? = null

    override fun getLayoutId(): Int {
        return R.layout.car_all_activity
    }

    override fun initView() {
        pagerAdapter = FragmentPagerAdapter<CarAllFragment>(this).apply {
            // Pages are added in the same order as TAB_NAMES and tabViews, so each page index
            // matches its tab index.
            addFragment(CarAllFragment.newInstance(0))
            addFragment(CarAllFragment.newInstance(1))
        }
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        tabViews.forEachIndexed { index, tab ->
            tab?.text = TAB_NAMES[index]
            // A tab click only moves the pager, and the page listener then updates the selection.
            tab?.setOnClickListener { viewPager?.currentItem = index }
        }
        selectTab(0)
    }

    override fun initData() {
    }

    private fun selectTab(position: Int) {
        // Exactly one tab is marked selected, the one at position.
        tabViews.forEachIndexed { index, tab -> tab?.isSelected = index == position }
    }

    /**
     * 标签标题带上车辆数
     */
    fun setTabTitle(index: Int, count: Int) {
        // For example, setTabTitle(0, 3) shows 已绑车辆(3).
        tabViews.getOrNull(index)?.text = "${TAB_NAMES[index]}($count)"
    }

    /**
     * 列表条目的解绑按钮：交给当前标签页的列表弹出解绑对话框。重建后页面显示的是恢复的 Fragment，
     * 不是适配器新建的，所以取正在显示（已 resume）的那个
     */
    fun clickItemUnbind(position: Int) {
        // Takes the first resumed CarAllFragment, and the click is ignored when none is resumed.
        supportFragmentManager.fragments.filterIsInstance<CarAllFragment>().firstOrNull { it.isResumed }?.unBindItem(position)
    }
}
