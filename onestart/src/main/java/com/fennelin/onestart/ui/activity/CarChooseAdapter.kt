/*
 * Grid adapter for the car picker. It remembers one selected position and draws each card's
 * selected state from it. setSelectPosition refreshes only the old and the new row, and
 * getSelectedItem reads the item at the stored position.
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

class CarChooseAdapter(context: Context) : AppAdapter<CarBean>(context) {

    /**
     * Index of the selected row. It starts at 0 and can be replaced together with the data through
     * setNewData.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    fun setNewData(data: MutableList<CarBean>, mSelectedPosition: Int) {
        selectedPosition = mSelectedPosition
        super.setData(data)
    }

    fun getSelectedItem(): CarBean? {
        return getItem(selectedPosition)
    }

    fun setSelectPosition(position: Int) {
        // Choosing the current position again does nothing. Moving from 0 to 3 notifies rows 0 and
        // 3, so both rebind and swap their selected state. The >= 0 check skips the old row when a
        // negative index was stored.
        if (selectedPosition == position) {
            return
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_grid_choose_car) {

        private val textView: TextView? by lazy { findViewById(R.id.tv_car_id) }
        private val tvName: TextView? by lazy { findViewById(R.id.tv_car_name) }
        private val tvState: TextView? by lazy { findViewById(R.id.tv_car_state) }
        private val ivCarBg: ImageView? by lazy { findViewById(R.id.iv_h_car_bg) }

        override fun onBindView(position: Int) {
            // The card's view selected state follows the adapter's index, and it is recomputed on
            // every bind.
            itemView.isSelected = selectedPosition == position

            val item = getItem(position)
            textView?.text = item.plateNumShed
            // Brand and series are joined with no separator.
            tvName?.text = "${item.brandName}${item.serieName}"
            // The status text is hidden on every card.
            tvState?.visibility = View.INVISIBLE
            // carType 2 gets the motorcycle background, and any other value gets the car
            // background.
            when (item.carType) {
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
