/*
 * Supplies a twelve-cell numeric keypad to a RecyclerView: getItemViewType maps fixed positions to
 * key kinds, the view holder binds each cell's label from the data list, and attaching to a
 * RecyclerView that has no layout manager gives it a three-column grid. With twelve strings in
 * three columns, positions 9 and 11 are the outer cells of the bottom row.
 */
package com.fennelin.onestart.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

/**
 * 数字键盘, 四行三列: 1-9, 完成, 0, 删除
 */
class KeyboardAdapter(context: Context) : AppAdapter<String>(context) {

    companion object {
        /** 数字键 */
        const val TYPE_NORMAL = 0
        /** 删除键 */
        const val TYPE_DELETE = 1
        /** 完成键 */
        const val TYPE_DONE = 2
    }

    /**
     * Position 9 is row 3, column 0 and position 11 is row 3, column 2 of the grid; every other
     * position is a digit key.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            11 -> TYPE_DELETE
            9 -> TYPE_DONE
            else -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A layout manager the caller already set is kept, so the grid applies only by default.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = GridLayoutManager(context, 3)
        }
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_keyboard) {
        private val tvKey: TextView? by lazy { findViewById<TextView>(R.id.tv_keyboard_key) }

        override fun onBindView(position: Int) {
            // The delete key shows a fixed label whatever its data string is, while the done key
            // and the digits show their own data item.
            tvKey?.text = if (getItemViewType(position) == TYPE_DELETE) "删除" else getItem(position)
        }
    }
}
