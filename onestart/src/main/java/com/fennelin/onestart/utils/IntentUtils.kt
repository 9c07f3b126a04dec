/*
 * Builds a share intent for plain text, wrapped in a chooser with an empty title; NEW_TASK lets it
 * start from a non-Activity context.
 */
package com.fennelin.onestart.utils

import android.content.Intent

object IntentUtils {

    /**
     * 分享文字
     */
    @JvmStatic
    fun getShareTextIntent(content: String): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, content)
        return Intent.createChooser(intent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
