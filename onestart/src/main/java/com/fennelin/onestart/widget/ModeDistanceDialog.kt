/*
 * Bottom-sheet dialog that offers three fixed distances, 1KM, 2KM and 5KM, in a
 * ModeDistanceAdapter list and returns the chosen one. Before showing it, the caller sets a
 * starting choice by value or by index, plus a callback. initView turns that choice into a row
 * index, marks the row and scrolls to it. Tapping a row only moves the mark; OK hands the marked
 * index and its text to the callback, and Cancel just closes.
 */
package com.fennelin.onestart.widget

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.action.AnimAction
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment

class ModeDistanceDialog : BaseDialogFragment(),BaseAdapter.OnItemClickListener{
    private var adapter: ModeDistanceAdapter? = null
    /**
     * Looked up lazily, so it must not be touched before the dialog's view exists; initView is its
     * first use.
     */
    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById(R.id.rv_choose_line)
    }
    private val layoutId = R.layout.dialog_fragment_mode_distance
    private var callback:((position: Int, info: String?)->Unit)? = null

    private var mSelectedPosition = 0
    private var mSelectedValue:String? = ""

    override fun init() {
        setStyle(STYLE_NO_TITLE, R.style.PublicBottomDialog)
        isCancelable = true
    }
    override fun settingWindow(window: Window) {
        window.attributes.also { attr->
            attr.width =  WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attr
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(AnimAction.ANIM_BOTTOM)
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(view: View) {
        adapter = ModeDistanceAdapter(requireContext()).also {
            it.setOnItemClickListener(this)
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        setOnClickListener(R.id.dialog_btn_cancel,R.id.dialog_btn_ok)

        val data = arrayListOf("1KM","2KM","5KM")
        val selectPosition = getSelectedPosition(data)
        adapter?.setNewData(data,selectPosition)
        recyclerView?.scrollToPosition(selectPosition)
    }

    private fun getSelectedPosition(data:MutableList<String>):Int{
        // A value, when given, outranks the index; with no value, the stored index is used as is.
        if (mSelectedValue.isNullOrEmpty()){
            return mSelectedPosition
        }
        if (data.isEmpty()) {
            return 0
        }

        // Matches by exact text, so setSelectedInfo("2KM") gives 1, while an unknown text such as
        // "10KM" falls back to 0.
        for ((index, item) in data.withIndex()) {
            if (mSelectedValue == item) {
                return index
            }
        }
        return 0
    }

    fun setSelectedPosition(position:Int):ModeDistanceDialog{
        mSelectedPosition = position
        return this
    }

    fun setSelectedInfo(info:String?):ModeDistanceDialog{
        mSelectedValue = info
        return this
    }

    fun setCallBack(callback:((position: Int, info: String?)->Unit)? = null):ModeDistanceDialog{
        this.callback = callback
        return this
    }


    override fun onClick(view: View) {
        when(view.id){
            R.id.dialog_btn_cancel->{
                dismiss()
            }
            R.id.dialog_btn_ok->{
                // With no callback, OK does nothing and the dialog stays open.
                if (callback == null) {
                    return
                }
                if (adapter == null) {
                    dismiss()
                } else {
                    val position = adapter!!.getSelectPosition()
                    // For example, after tapping 5KM this passes 2 and "5KM".
                    callback?.invoke(position, adapter?.getItem(position))
                    dismiss()
                }
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // A row with no item is refused with a toast, and the mark stays where it was.
        if (adapter?.getItem(position) == null) {
            toast("null data(1), Please try again")
            return
        }
        adapter?.setSelectPosition(position)
    }
}
