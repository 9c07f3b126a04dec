/*
 * Shows a popup list in which every row whose text equals the current selection is highlighted.
 * The builder owns a private adapter and registers itself as the adapter's item-click listener
 * before the adapter reaches the RecyclerView. setList stores the selected text and the data
 * together. A row tap dismisses the popup first and then reports the position and the original
 * data object to the listener.
 */
package com.fennelin.onestart.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.BasePopupWindow
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

/**
 * 列表弹窗，选中的条目高亮
 */
class ListPopup {

    class Builder(context: Context) : BasePopupWindow.Builder<Builder>(context),
        BaseAdapter.OnItemClickListener {

        private var listener: OnListener<Any>? = null

        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_popup_list) }

        private val adapter: MenuAdapter = MenuAdapter(context)

        init {
            setContentView(R.layout.list_popup)
            adapter.setOnItemClickListener(this)
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter
        }

        /**
         * @param selected 当前选中条目的文字
         */
        fun setList(data: List<*>, selected: String): Builder {
            // The selection is set before the data, so rows bound from the new data compare
            // against the new selection.
            adapter.selected = selected
            // Each element is cast to Any and copied into a new list; a null element makes the
            // cast throw.
            adapter.setData(data.map { it as Any }.toMutableList())
            return this
        }

        @Suppress("UNCHECKED_CAST")
        fun setListener(listener: OnListener<*>?): Builder {
            // The cast is not checked, so the listener's type parameter must match the elements
            // passed to setList.
            this.listener = listener as OnListener<Any>?
            return this
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            dismiss()
            // getItem returns the original object, not its displayed text.
            listener?.onSelected(popupWindow, position, adapter.getItem(position))
        }
    }

    private class MenuAdapter(context: Context) : AppAdapter<Any>(context) {

        /**
         * This is compared by exact text with each row's toString, so several rows with the same
         * text all highlight.
         */
        var selected = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder : AppAdapter<Any>.AppViewHolder(R.layout.list_popup_item) {

            private val textView: TextView? by lazy { findViewById(R.id.tv_popup_text) }

            override fun onBindView(position: Int) {
                val text = getItem(position).toString()
                textView?.text = text
                // This is set on every bind, so recycled rows drop a stale highlight.
                itemView.isSelected = text == selected
            }
        }
    }

    interface OnListener<T> {

        /**
         * 选择了条目时回调
         */
        fun onSelected(popupWindow: BasePopupWindow?, position: Int, data: T)
    }
}
