/*
 * A list adapter for vehicles (CarBean). The isMine flag is set once at construction and decides,
 * for every row, whether the button bar and its divider show. Each row shows the plate number,
 * brand and series joined, and a background image chosen by the vehicle's carType.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter
import com.fennelin.onestart.http.response.CarBean

class CarsListAdapter(context: Context, private val isMine: Boolean) : AppAdapter<CarBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_car_list) {
        private val bottomView by lazy { findViewById<View>(R.id.view_buttons) }
        private val bottomDivider by lazy { findViewById<View>(R.id.view_divider) }
        private val textView by lazy { findViewById<TextView>(R.id.tv_car_id) }
        private val tvName by lazy { findViewById<TextView>(R.id.tv_car_name) }
        private val tvState by lazy { findViewById<TextView>(R.id.tv_car_state) }
        private val ivCarBg by lazy { findViewById<ImageView>(R.id.iv_cell_car_bg) }

        override fun onBindView(position: Int) {
            //是我的车辆时显示
            if (isMine()) {
                bottomView?.visibility=View.VISIBLE
                bottomDivider?.visibility=View.VISIBLE
            } else {
                bottomView?.visibility=View.GONE
                bottomDivider?.visibility=View.GONE
            }
            val item = getItem(position)
            textView?.text = item?.plateNumShed
            // In a string template a null brand or series prints as the text "null".
            tvName?.text = "${item?.brandName}${item?.serieName}"

            // Only carType 2 uses the motorcycle background. Any other value, or a null item,
            // falls back to the car background.
            if (item?.carType == 2) {
                ivCarBg?.setImageResource(R.drawable.ic_moto_bg)
            } else {
                ivCarBg?.setImageResource(R.mipmap.ic_car_bg)
            }
            // INVISIBLE hides the state label but keeps its space in the layout, which GONE would
            // not.
            tvState?.visibility = View.INVISIBLE
        }
    }

    fun isMine(): Boolean {
        return isMine
    }
}
