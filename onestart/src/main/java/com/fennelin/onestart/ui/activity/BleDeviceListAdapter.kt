/*
 * Lists BLE device names and labels the row at selectedPosition as connected and every other row
 * as not connected. Changing the selection refreshes only the old and the new row instead of the
 * whole list.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

class BleDeviceListAdapter (context: Context) : AppAdapter<String?>(context) {


    /**
     * -1 means no row is selected. Setting the current value again does nothing; moving from 2 to
     * 5 refreshes row 2 and then row 5.
     */
    var selectedPosition = -1
        set(position) {
            if(field == position) return

            if(field >= 0){
                notifyItemChanged(field)
            }

            field = position
            notifyItemChanged(field)
        }

    inner class ViewHolder : AppAdapter<String?>.AppViewHolder(R.layout.item_ble_device_info) {

        private val tvName: TextView? by lazy { findViewById(R.id.tv_ble_name) }
        private val tvState: TextView? by lazy { findViewById(R.id.tv_ble_status) }


        override fun onBindView(position: Int) {
            tvName?.text = getItem(position)
            if (selectedPosition == position) {
                tvState?.text = "已连接"
            } else {
                tvState?.text = "未连接"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }
}
