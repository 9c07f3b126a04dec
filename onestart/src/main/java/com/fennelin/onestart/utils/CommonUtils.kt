/*
 * Gathers small helpers: comparing dotted version strings, copying text to the clipboard, and
 * hiding the soft keyboard.
 */
package com.fennelin.onestart.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {

    /**
     * 服务器版本是否比本地版本新，按 "." 分段逐段比较数字
     */
    @JvmStatic
    fun isUpdateForVersion(serverVersion: String, localVersion: String): Boolean {
        val server = serverVersion.split(".")
        val local = localVersion.split(".")
        // Segments are compared over the longer list, and a missing or non-numeric segment counts
        // as 0: "1.10" against "1.9" compares 10 with 9 and returns true, while "1.0" against "1"
        // ends equal and returns false.
        for (i in 0 until maxOf(server.size, local.size)) {
            val s = server.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val l = local.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first segment that differs decides the result.
            if (s != l) return s > l
        }
        return false
    }

    /**
     * 复制到剪贴板
     */
    @JvmStatic
    fun copy(context: Context, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label.
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * 关闭软键盘
     */
    @JvmStatic
    fun closeKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
