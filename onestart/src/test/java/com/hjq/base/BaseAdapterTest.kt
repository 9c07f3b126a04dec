/*
 * Checks how BaseAdapter routes clicks inside a WrapRecyclerView that has a header. Item clicks
 * and child clicks must report the adapter position, not the row's place among the view's
 * children. The view is measured and laid out by hand at a fixed size so every row exists as a
 * child before it is clicked.
 */
package com.hjq.base

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.widget.layout.WrapRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseAdapterTest {

    /** Built the way the app's adapters are: an inner holder taking a layout id. */
    private class TextAdapter(context: Context, val items: List<String>) :
        BaseAdapter<TextAdapter.Holder>(context) {

        /**
         * The count covers only the items, so the header adds no adapter position.
         */
        override fun getItemCount() = items.size

        /**
         * The holder takes no parent, only the layout id it passes to ViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder()

        /**
         * inner gives the holder access to the adapter's items.
         */
        inner class Holder : ViewHolder(android.R.layout.simple_list_item_2) {
            override fun onBindView(position: Int) {
                findViewById<TextView>(android.R.id.text1).text = items[position]
                // text2 carries the position, so the child click below has a distinct view to hit.
                findViewById<TextView>(android.R.id.text2).text = "child $position"
            }
        }
    }

    @Test
    fun itemAndChildClicksReportTheAdapterPosition() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val recyclerView = WrapRecyclerView(activity)
        val clicks = mutableListOf<String>()
        val adapter = TextAdapter(activity, listOf("a", "b", "c"))
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                clicks.add("item $position")
                // The RecyclerView passed to the listener must be the one the adapter is attached
                // to.
                assertSame(recyclerView, adapter.recyclerView)
            }
        })
        // The child listener is registered for text2 only.
        adapter.setOnChildClickListener(android.R.id.text2, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
                clicks.add("child $position ${childView?.id == android.R.id.text2}")
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // addHeaderView inflates the layout and returns the header view it added.
        val header = recyclerView.addHeaderView(android.R.layout.simple_list_item_1)
        activity.setContentView(recyclerView, ViewGroup.LayoutParams(1000, 2000))
        shadowOf(Looper.getMainLooper()).idle()
        // Exact measure specs of 1000 by 2000 make the three rows lay out as children.
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        )
        recyclerView.layout(0, 0, 1000, 2000)

        // the header comes first and takes no clicks; the rows keep their own positions
        assertEquals(4, recyclerView.childCount)
        assertSame(header, recyclerView.getChildAt(0))
        header.performClick()
        // Child 2 is the second row, adapter position 1, because the header is child 0.
        val row2 = recyclerView.getChildAt(2)
        assertEquals("b", row2.findViewById<TextView>(android.R.id.text1).text.toString())
        // The row click records "item 1", and the text2 click records "child 1 true".
        row2.performClick()
        row2.findViewById<View>(android.R.id.text2).performClick()
        // a view with no listener registered does nothing
        recyclerView.getChildAt(3).findViewById<View>(android.R.id.text1).performClick()
        // The header click and the text1 click add nothing, so there are exactly two entries.
        assertEquals(listOf("item 1", "child 1 true"), clicks)
        // context is the activity passed to the constructor.
        assertSame(activity, adapter.context)
    }
}
