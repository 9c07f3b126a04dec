/*
 * Enables a main view only while every registered text view is non-empty, and rechecks after each
 * text change. Builder collects the text views and the main view. build() attaches the watcher and
 * sets the starting state at once.
 */
package com.fennelin.onestart.manager

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * 输入框都有内容时主按钮才可点击
 */
class InputTextManager private constructor(private val mainView: View, private val viewSet: List<TextView>) :
    TextWatcher {

    companion object {
        fun with(activity: Activity): Builder = Builder(activity)
    }

    init {
        viewSet.forEach { it.addTextChangedListener(this) }
        notifyChanged()
    }

    fun notifyChanged() {
        // all() on an empty list is true, so with no text views added the main view stays enabled.
        mainView.isEnabled = viewSet.all { it.text.toString().isNotEmpty() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        notifyChanged()
    }

    class Builder(activity: Activity) {

        private var mainView: View? = null
        private val viewSet = arrayListOf<TextView>()

        fun addView(view: TextView?): Builder {
            // Null views are skipped, so a missing view is simply not watched.
            view?.let { viewSet.add(it) }
            return this
        }

        fun setMain(view: View): Builder {
            mainView = view
            return this
        }

        /**
         * setMain must be called before build, because a missing main view throws here.
         */
        fun build(): InputTextManager = InputTextManager(mainView!!, viewSet)
    }
}
