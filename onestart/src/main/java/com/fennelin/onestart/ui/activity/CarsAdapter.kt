/*
 * Binds CarBean items into rows of the item_frg_car layout, showing the plate, brand plus series
 * name, and a background picked by vehicle type. Each view holder looks up its views lazily on
 * first use and reuses them on every later rebind.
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

class CarsAdapter(context: Context) : AppAdapter<CarBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    /**
     * The holder is an inner class because AppViewHolder is inner to AppAdapter, and this also
     * lets onBindView call the adapter's getItem.
     */
    inner class ViewHolder : AppAdapter<CarBean>.AppViewHolder(R.layout.item_frg_car) {
        private val textView by lazy { findViewById<TextView>(R.id.tv_car_id) }
        private val tvName by lazy { findViewById<TextView>(R.id.tv_car_name) }
        private val tvState by lazy { findViewById<TextView>(R.id.tv_car_state) }
        private val ivCarBg by lazy { findViewById<ImageView>(R.id.iv_h_car_bg) }
        override fun onBindView(position: Int) {
            val item = getItem(position)
            textView?.setText(item.plateNumShed)
            // Brand and series are joined with no separator between them.
            tvName?.setText(item.brandName + item.serieName)
            // INVISIBLE rather than GONE keeps the state label's space, so the row layout does not
            // shift.
            tvState?.visibility  = View.INVISIBLE
            // car type 2 is a motorcycle; everything else, including null, shows the car background
            when(item.carType){
                2 -> {
                    ivCarBg?.setImageResource(R.mipmap.ic_moto_salf_bg)
                }
                else -> {
                    ivCarBg?.setImageResource(R.mipmap.ic_car_salf_bg)
                }
            }
        }
    }
}
