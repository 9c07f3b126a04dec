/*
 * Drives a bottom navigation row. Items are added one at a time, and each click passes through the
 * registered listener before the selection moves. The adapter tracks one selected position and
 * reflects it into each item view's selected state. It registers itself as its own item-click
 * listener in init, before any holder exists, because BaseAdapter wires click handlers when a
 * holder is created. The grid's column count is taken from the item count when the adapter is
 * attached, so items should be added before then.
 */
package com.fennelin.onestart.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

/**
 * 首页底部导航栏, 每个条目一格, 选中的条目 isSelected 为 true
 */
class NavigationAdapter(context: Context) : AppAdapter<NavigationAdapter.MenuItem>(context),
    BaseAdapter.OnItemClickListener {

    /**
     * Index of the highlighted item; it starts at the first item and changes only through
     * setSelectedPosition.
     */
    private var selectedPosition = 0
    private var listener: OnNavigationListener? = null

    init {
        // Registering here, before any holder is created, gives every item view its click handler.
        setOnItemClickListener(this)
    }

    fun addItem(item: MenuItem) {
        addData(mutableListOf(item))
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // The whole list is refreshed because both the old and the new selected item must rebind
        // their isSelected state.
        notifyDataSetChanged()
    }

    fun setOnNavigationListener(listener: OnNavigationListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 条目平分一行
        if (recyclerView.layoutManager == null) {
            // The span count is read once, at attach time; coerceAtLeast keeps it at 1 when there
            // are no items yet, because GridLayoutManager rejects a span count below 1.
            recyclerView.layoutManager = GridLayoutManager(context, itemCount.coerceAtLeast(1))
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Tapping the item that is already selected neither calls the listener nor rebinds.
        if (position == selectedPosition) {
            return
        }
        // 监听返回 true 才切换选中
        if (listener?.onNavigationItemSelected(position) != false) {
            setSelectedPosition(position)
        }
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_home_navigation) {
        private val ivIcon: ImageView? by lazy { findViewById<ImageView>(R.id.iv_home_navigation_icon) }
        private val tvTitle: TextView? by lazy { findViewById<TextView>(R.id.tv_home_navigation_title) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            ivIcon?.setImageDrawable(item.drawable)
            tvTitle?.text = item.text
            // This is set on every bind, so recycled views never keep a stale highlight.
            itemView.isSelected = selectedPosition == position
        }
    }

    class MenuItem(val text: String, val drawable: Drawable?)

    interface OnNavigationListener {
        fun onNavigationItemSelected(position: Int): Boolean
    }
}
