/*
 * Binds message rows: the type name, the creation time formatted by TimeUtils, the content, and an
 * unread dot that shows unless the message is read.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.utils.TimeUtils

class MessageListAdapter(context: Context) : AppAdapter<MessageBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<MessageBean>.AppViewHolder(R.layout.item_message_list) {

        /**
         * Each holder looks up its views lazily, once, on first bind, and reuses them while
         * recycled.
         */
        private val tvName: TextView? by lazy { findViewById(R.id.tv_item_msg_name) }
        private val tvDate: TextView? by lazy { findViewById(R.id.tv_item_msg_date) }
        private val tvContent: TextView? by lazy { findViewById(R.id.tv_item_msg_content) }
        private val unreadView: View? by lazy { findViewById(R.id.view_item_msg_unread) }

        override fun onBindView(position: Int) {
            // Binding is skipped when the list holds null at this position.
            val item = getItem(position) ?: return
            tvName?.text = item.msgTypeName
            // A missing time sets an empty string, so a recycled row does not keep the previous
            // item's date.
            tvDate?.text = item.createTime?.let { TimeUtils.stampToDate(it, TimeUtils.Format_TIME8) } ?: ""
            tvContent?.text = item.content
            // 未读消息显示红点
            unreadView?.visibility = if (item.isReadMethod()) View.INVISIBLE else View.VISIBLE
        }
    }
}
