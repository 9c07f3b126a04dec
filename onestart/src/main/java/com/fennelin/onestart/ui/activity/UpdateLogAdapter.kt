/*
 * Binds UpdateLogBean items to item_update_log rows as version, description and formatted creation
 * time, with each ViewHolder filling its TextViews from getItem(position) in onBindView.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.response.UpdateLogBean
import com.fennelin.onestart.utils.TimeUtils

class UpdateLogAdapter(context: Context) : AppAdapter<UpdateLogBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<UpdateLogBean>.AppViewHolder(R.layout.item_update_log) {

        /**
         * Each view is found on first access and then reused for later binds of this holder.
         */
        private val tvVersion: TextView? by lazy {
            findViewById(R.id.tv_item_version)
        }
        private val tvTitle: TextView? by lazy {
            findViewById(R.id.tv_item_title)
        }
        private val tvDate: TextView? by lazy {
            findViewById(R.id.tv_item_date)
        }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            tvVersion?.text = item?.version
            tvTitle?.text = item?.des
            // The !! requires createTime to be present, and the stamp is formatted with
            // TimeUtils.Format_TIME5.
            tvDate?.text = TimeUtils.stampToDate(item?.createTime!!, TimeUtils.Format_TIME5)
        }
    }
}
