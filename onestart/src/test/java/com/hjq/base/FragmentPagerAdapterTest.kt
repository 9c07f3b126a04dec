/*
 * Checks, under Robolectric, that FragmentPagerAdapter finds a page's index by the class of its
 * fragment and that, once the adapter is set on a ViewPager, only the fragment of the current page
 * is RESUMED while the other stays STARTED. Moving the pager's current item moves the RESUMED
 * state with it.
 */
package com.hjq.base

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentPagerAdapterTest {

    /**
     * Each page has its own subclass so getFragmentIndex can tell the pages apart by class;
     * OtherFragment is never added, which gives the -1 case.
     */
    class FirstFragment : Fragment()
    class SecondFragment : Fragment()
    class OtherFragment : Fragment()

    @Test
    fun lookupByClassAndOnlyCurrentPageResumed() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = FirstFragment()
        val second = SecondFragment()
        val adapter = FragmentPagerAdapter<Fragment>(activity)
        adapter.addFragment(first)
        adapter.addFragment(second)

        assertEquals(2, adapter.count)
        assertEquals(0, adapter.getFragmentIndex(FirstFragment::class.java))
        assertEquals(1, adapter.getFragmentIndex(SecondFragment::class.java))
        assertEquals(-1, adapter.getFragmentIndex(OtherFragment::class.java))
        assertEquals(-1, adapter.getFragmentIndex(null))

        val pager = ViewPager(activity)
        pager.id = android.R.id.list
        activity.setContentView(pager)
        pager.adapter = adapter
        /**
         * The main looper is paused, so the pager's fragment transactions and lifecycle moves run
         * only when it is idled here.
         */
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Lifecycle.State.RESUMED, first.lifecycle.currentState)
        /**
         * The second page is built as well, because ViewPager keeps one page on each side by
         * default, but it is held at STARTED.
         */
        assertEquals(Lifecycle.State.STARTED, second.lifecycle.currentState)

        pager.currentItem = adapter.getFragmentIndex(SecondFragment::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Lifecycle.State.STARTED, first.lifecycle.currentState)
        assertEquals(Lifecycle.State.RESUMED, second.lifecycle.currentState)
    }
}
