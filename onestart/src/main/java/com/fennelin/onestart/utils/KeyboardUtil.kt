/*
 * Drives an in-app CustomKeyboardView that writes into one attached EditText and switches between
 * a province layout and a letter layout. The constructor starts on the province layout and
 * installs the key listener, but key presses edit text only after setEditText. showKeyboard and
 * hideKeyboard toggle its visibility, and hideSoftInputMethod keeps the system keyboard away.
 */
package com.fennelin.onestart.utils

import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.fennelin.onestart.R
import com.fennelin.onestart.widget.CustomKeyboardView

class KeyboardUtil(
    private var activity: AppCompatActivity
) {
    private val provinceKeyboard: Keyboard = Keyboard(activity, R.xml.province)
    private var abcKeyboard: Keyboard = Keyboard(activity, R.xml.abc)
    /**
     * This is looked up at construction, so the activity's content view holding keyboard_view must
     * already be set.
     */
    private var mKeyboardView: CustomKeyboardView = activity.findViewById(R.id.keyboard_view)
    /**
     * Null until setEditText is called; while it is null, character and cancel keys change
     * nothing.
     */
    private var editText: EditText? = null

    init {
        mKeyboardView.keyboard = provinceKeyboard
        mKeyboardView.isEnabled = true
        mKeyboardView.isPreviewEnabled = false
        mKeyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                val text = editText?.text
                val start: Int = editText?.selectionStart ?: 0
                when (primaryCode) {
                    // Deletes from the start up to the cursor, so "AB" with the cursor at 2
                    // becomes empty.
                    Keyboard.KEYCODE_CANCEL -> text?.delete(0, start)
                    Keyboard.KEYCODE_DONE -> hideKeyboard()
                    Keyboard.KEYCODE_MODE_CHANGE -> changeKeyboard(false)
                    -10 -> {}
                    // Shift switches to the letter layout, while mode change above returns to the
                    // province layout.
                    Keyboard.KEYCODE_SHIFT -> changeKeyboard(true)
                    else -> {
                        // 清空后只保留所按的字符
                        editText?.text?.clear()
                        // text is the same Editable that was just cleared, so "京A" followed by key
                        // B leaves only "B".
                        text?.insert(0, primaryCode.toChar().toString())
                    }
                }
            }

            override fun onPress(primaryCode: Int) { }
            override fun onRelease(primaryCode: Int) { }
            override fun onText(text: CharSequence?) { }
            override fun swipeLeft() { }
            override fun swipeRight() { }
            override fun swipeUp() { }
            override fun swipeDown() { }
        })
    }

    fun setEditText(editText: EditText) {
        this.editText = editText
    }

    /**
     * true selects the letter keyboard, and false selects the province keyboard.
     */
    fun changeKeyboard(isNumber: Boolean) {
        if (isNumber) {
            mKeyboardView.keyboard = abcKeyboard
        } else {
            mKeyboardView.keyboard = provinceKeyboard
        }
    }

    val isShow: Boolean
        get() = mKeyboardView.visibility == View.VISIBLE

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        val visibility = mKeyboardView.visibility
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            mKeyboardView.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        if (mKeyboardView.visibility == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space, unlike GONE; showKeyboard restores from
            // either state.
            mKeyboardView.visibility = View.INVISIBLE
        }
    }

    fun hideSoftInputMethod(editText: EditText) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // TYPE_NULL stops the field from opening the system keyboard on focus, leaving the custom
        // keyboard as its input.
        editText.inputType = InputType.TYPE_NULL
    }
}
