/*
 * Links the signed-in user to JPush and switches delivery on or off. resumePush sets the alias to
 * UserInfoManager.USER_ID and resumes push only if it is stopped. stopPush deletes the alias and
 * stops push only if it is running. A single lazily created instance is shared through instance().
 */
package com.fennelin.onestart.manager

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.fennelin.onestart.app.AppApplication
import com.fennelin.onestart.utils.AppLogUtil
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import kotlin.lazy

class PushManager {

    /**
     * The same sequence value is passed to the set, delete and get alias requests.
     */
    private val mPushSequence = 1000

    /**
     * 设置别名
     */
    private fun setAlias(context: Context, alias: String) {
        JPushInterface.setAlias(context, mPushSequence, alias)
    }

    /**
     * 删除别名
     */
    private fun deleteAlias(context: Context) {
        JPushInterface.deleteAlias(context, mPushSequence)
    }

    /**
     * 获取别名
     */
    fun getAlias(context: Context) {
        JPushInterface.getAlias(context, mPushSequence)
    }

    /**
     * 恢复推送
     */
    fun resumePush() {
        // The alias is set before the stopped check, so it is set again even when push is already
        // running.
        setAlias(AppApplication.instance(), UserInfoManager.USER_ID)
        val isStopPush = JPushInterface.isPushStopped(AppApplication.instance())
        if (isStopPush) {
            JPushInterface.resumePush(AppApplication.instance())
        }
        // The logged flag holds the state before resuming, so true means push was stopped and has
        // just been resumed.
        AppLogUtil.i("推送开启----isStopPush==$isStopPush ${UserInfoManager.USER_ID}")
    }

    /**
     * 停止推送
     */
    fun stopPush() {
        deleteAlias(AppApplication.instance())
        val isStopPush = JPushInterface.isPushStopped(AppApplication.instance())
        if (!isStopPush) {
            JPushInterface.stopPush(AppApplication.instance())
        }
        AppLogUtil.i("推送停止----isStopPush==$isStopPush")
    }

    companion object {

        /**
         * SYNCHRONIZED lazy init means every thread gets the same instance.
         */
        private val manager: PushManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PushManager()
        }

        @JvmStatic
        fun instance() = manager
    }
}
