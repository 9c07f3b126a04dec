/*
 * Renders authorization records as rows that always read as cancelled, whatever the item holds.
 * Each bind hides the button strip and divider, shows the fixed cancelled text, and fills the info
 * line with the start and end times formatted by TimeUtils.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.utils.TimeUtils

class CarsAuthAllAdapter(context: Context) : AppAdapter<AuthDetailBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<AuthDetailBean>.AppViewHolder(R.layout.item_car_auth_record_2) {
        private val tvAuthStatus by lazy { findViewById<TextView>(R.id.tv_auth_status) }
        private val tvTimeLong by lazy { findViewById<TextView>(R.id.tv_time_long) }
        private val tvAuthInfo by lazy { findViewById<TextView>(R.id.tv_auth_info) }

        private val viewButtons by lazy { findViewById<View>(R.id.view_buttons) }
        private val viewDivider by lazy { findViewById<View>(R.id.view_divider) }
        private val btnCancelAuth by lazy { findViewById<TextView>(R.id.btn_cancel_auth) }
        private val btnDivider by lazy { findViewById<View>(R.id.view_btn_divider) }
        private val btnKeepTime by lazy { findViewById<TextView>(R.id.btn_keep_time) }

        override fun onBindView(position: Int) {
            val item =getItem(position)
            // The status is cleared on every bind so a recycled row never shows text left over
            // from another item.
            tvAuthStatus?.setText("")
            // GONE collapses the button strip entirely, so cancelled rows take no space for
            // actions.
            viewButtons?.visibility = View.GONE
            tvTimeLong?.visibility = View.VISIBLE
            viewDivider?.visibility = View.GONE
            tvTimeLong?.setText("已取消授权")

            // Both timestamps must be present: if authStartTime or authEndTime is null, the !!
            // throws a NullPointerException and the bind fails.
            val stampToDate1 = TimeUtils.stampToDate(getItem(position)?.authStartTime!!, TimeUtils.Format_TIME5)
            val stampToDate2 = TimeUtils.stampToDate(getItem(position)?.authEndTime!!, TimeUtils.Format_TIME5)
            // The result is a single parenthesised line with the start time, a dash, and the end
            // time, both in Format_TIME5.
            tvAuthInfo?.setText("(授权时间${stampToDate1} - ${stampToDate2})")
        }
    }
}
