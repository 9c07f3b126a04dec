/*
 * Shows a vertical list of choices with a cancel button. The builder owns a private adapter and
 * registers itself as the adapter's item-click listener before the adapter is set on the
 * RecyclerView. The list is filled from string resources or from any objects, and each row shows
 * the object's toString. Picking a row, or tapping cancel, dismisses the dialog first and then
 * reports to the listener; a pick passes back the position and the original data object.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

/**
 * 菜单选择框
 */
class MenuDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        BaseAdapter.OnItemClickListener {

        /**
         * Stored as OnListener<Any> so that any element type can be handed back; setListener
         * performs the unchecked cast.
         */
        private var listener: OnListener<Any>? = null

        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_menu_list) }
        private val cancelView: TextView? by lazy { findViewById(R.id.tv_menu_cancel) }

        private val adapter: MenuAdapter = MenuAdapter(context)

        init {
            setContentView(R.layout.menu_dialog)
            // This must happen before the adapter is attached, because click handlers are bound
            // when view holders are created.
            adapter.setOnItemClickListener(this)
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter
            setOnClickListener(cancelView)
        }

        fun setList(@StringRes ids: IntArray): Builder {
            // Each id is resolved to its string at call time, so the list holds plain strings.
            return setList(ids.map { getString(it) })
        }

        fun setList(data: List<Any>): Builder {
            // toMutableList makes a new list, so the adapter never receives the caller's own list
            // object.
            adapter.setData(data.toMutableList())
            return this
        }

        @Suppress("UNCHECKED_CAST")
        fun setListener(listener: OnListener<*>?): Builder {
            // The cast is not checked, so the listener's type parameter must match the element
            // type passed to setList.
            this.listener = listener as OnListener<Any>?
            return this
        }

        override fun onClick(view: View) {
            // Only the cancel view is handled here; row taps arrive through onItemClick.
            if (view === cancelView) {
                dismiss()
                listener?.onCancel(dialog)
            }
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            dismiss()
            // getItem returns the object passed to setList, not its displayed string.
            listener?.onSelected(dialog, position, adapter.getItem(position))
        }
    }

    private class MenuAdapter(context: Context) : AppAdapter<Any>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder : AppAdapter<Any>.AppViewHolder(R.layout.menu_item) {

            private val textView: TextView? by lazy { findViewById(R.id.tv_menu_text) }

            override fun onBindView(position: Int) {
                // Rows show each element's toString, so elements that are not strings need a
                // readable toString.
                textView?.text = getItem(position).toString()
            }
        }
    }

    interface OnListener<T> {

        /**
         * 选择了条目时回调
         */
        fun onSelected(dialog: BaseDialog?, position: Int, data: T)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
