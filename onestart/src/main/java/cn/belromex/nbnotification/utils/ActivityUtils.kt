/*
 * Hands out the application held by AppGlobals; callers must handle null.
 */
package cn.belromex.nbnotification.utils

import android.content.Context
import com.hjq.base.app.AppGlobals

object ActivityUtils {

    /**
     * 获取程序上下文, 未初始化时为 null
     */
    fun getContext(): Context? {
        return AppGlobals.getApplication()
    }
}
