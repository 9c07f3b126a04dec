/*
 * A list adapter that shows authorization records, one row per AuthDetailBean. Each row gets a
 * fixed authorized status, a usable-time figure that ServerTimeManager works out from the record's
 * start and end times, and a bracketed authorization-period line formatted by DateTextUtils.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.manager.ServerTimeManager
import com.fennelin.onestart.utils.DateTextUtils

class CarsDetailAdapter(context: Context) : AppAdapter<AuthDetailBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarsDetailAdapter.ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_car_auth_record_2) {

        /**
         * Each view is looked up once per holder, on first access, and is then reused on later
         * binds.
         */
        private val tvAuthStatus by lazy { findViewById<TextView>(R.id.tv_auth_status) }
        private val tvTimeLong by lazy { findViewById<TextView>(R.id.tv_time_long) }
        private val tvAuthInfo by lazy { findViewById<TextView>(R.id.tv_auth_info) }
        private val viewButtons by lazy { findViewById<View>(R.id.view_buttons) }
        private val viewDivider by lazy { findViewById<View>(R.id.view_divider) }
        private val btnCancelAuth by lazy { findViewById<TextView>(R.id.btn_cancel_auth) }
        private val btnDivider by lazy { findViewById<View>(R.id.view_btn_divider) }
        private val btnKeepTime by lazy { findViewById<TextView>(R.id.btn_keep_time) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            tvAuthStatus?.text = "已授权"


            // These three views are shown on every bind, whatever the item holds.
            viewButtons?.visibility = View.VISIBLE
            tvTimeLong?.visibility = View.VISIBLE
            viewDivider?.visibility = View.VISIBLE

            // The item and both of its times must be non-null here, or the double-bang operators
            // throw a NullPointerException during binding.
            tvTimeLong?.text = "${ServerTimeManager.getUsableTime(item?.authStartTime!!, item!!.authEndTime!!)}"
            val authTimeFormat2 = DateTextUtils.getAuthTimeFormat2(item!!.authStartTime, item.authEndTime)
            tvAuthInfo?.text = "(授权时间:${authTimeFormat2})"
        }
    }
}
