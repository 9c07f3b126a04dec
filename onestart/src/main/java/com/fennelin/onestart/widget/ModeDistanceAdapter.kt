/*
 * RecyclerView adapter for a single-choice list of strings that marks one row as selected. The
 * selected index lives in the adapter, and each row compares it with its own position while
 * binding to set its selected state and white or grey text.
 */
package com.fennelin.onestart.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.shape.layout.ShapeRelativeLayout
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppAdapter

class ModeDistanceAdapter(context: Context) :AppAdapter<String>(context){
    private var selectedPosition: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    fun setNewData(data:MutableList<String>,mSelectedPosition:Int){
        // Set before setData so the first bind already shows the right row.
        this.selectedPosition = mSelectedPosition
        setData(data)
    }

    fun getSelectPosition():Int{
        return selectedPosition
    }
    fun setSelectPosition(position:Int){
        // Reselecting the same row does nothing.
        if (selectedPosition == position){
            return
        }
        // Only the old and new rows are rebound; a negative old index has no row to refresh.
        if (selectedPosition>=0){
            notifyItemChanged(selectedPosition)
        }
        this.selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    inner class ViewHolder:AppViewHolder(R.layout.item_mode_distance){
        private val itemLayout:ShapeRelativeLayout? by lazy {
            findViewById<ShapeRelativeLayout>(R.id.item_view)
        }

        private val textView: TextView? by lazy {
            findViewById<TextView>(R.id.tv_item_text)
        }
        override fun onBindView(position: Int) {
            if (selectedPosition==position){
                itemView.isSelected = true
                textView?.setTextColor(ContextCompat.getColor(context, R.color.white))
            }else{
                itemView.isSelected = false
                textView?.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
            }
            textView?.text = getItem(position)
        }
    }
}
