/*
 * Shows renewal time records as list rows: each row shows the span between a record's old and new
 * times, the two times as a range, and the record's creation time, all formatted through
 * TimeUtils.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.api.KeepTimeListApi
import com.fennelin.onestart.utils.TimeUtils

class RenewTimeListAdapter(context: Context) : AppAdapter<KeepTimeListApi.Bean?>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }


    /**
     * Each holder uses the item_renew_time_list layout; its three TextViews are looked up once, on
     * first access, and reused on later binds.
     */
    inner class ViewHolder : AppAdapter<KeepTimeListApi.Bean?>.AppViewHolder(R.layout.item_renew_time_list) {

        private val tvTimeLong by lazy { findViewById<TextView>(R.id.tv_auth_time_long) }
        private val tvTimeInfo by lazy { findViewById<TextView>(R.id.tv_auth_time_info) }
        private val tvStartTime by lazy { findViewById<TextView>(R.id.tv_auth_start_time) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // The duration is newTime minus oldTime; for example, an old time of 1000 and a new
            // time of 4600 pass 3600 to timeLongToString. A null item or a null time throws
            // NullPointerException through the !! operators instead of leaving the row blank.
            tvTimeLong?.text = TimeUtils.timeLongToString(item?.newTime!! - item?.oldTime!!)
            val start = TimeUtils.stampToDate(item?.oldTime!!, TimeUtils.Format_TIME5)
            val end = TimeUtils.stampToDate(item?.newTime!!, TimeUtils.Format_TIME5)
            // The range is shown in brackets as start-end, with both ends in Format_TIME5.
            tvTimeInfo?.text = "($start-$end)"
            tvStartTime?.text = TimeUtils.stampToDate(item?.createTime!!, TimeUtils.Format_TIME5)
        }
    }
}
