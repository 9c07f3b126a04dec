/*
 * Receives JPush callbacks for alias results, custom messages and notification arrival or opening,
 * and handles each one by writing it to AppLogUtil. None of these callbacks builds an Intent or
 * starts a screen. parseNotificationMessage fills a caller's Intent with a notification's title,
 * content and extras under fixed keys and returns that same Intent.
 */
package com.fennelin.onestart.service

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.fennelin.onestart.utils.AppLogUtil

class CustomJPushMessageService : JPushMessageService() {
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // The base class handling runs first. The log line is written after it returns.
        super.onAliasOperatorResult(context, jPushMessage)
        // The alias comes from the JPushMessage and prints as null when the message is null.
        AppLogUtil.i("JPushMessageService 别名设置成功--" + jPushMessage?.alias)
    }

    override fun onMessage(context: Context?, message: CustomMessage) {
        AppLogUtil.e("JPushMessageService [onMessage]:$message")
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
        AppLogUtil.e("JPushMessageService [onNotifyMessageArrived]:$message")
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage) {
        AppLogUtil.e("JPushMessageService [onNotifyMessageOpened]:$message")
    }

    private fun parseNotificationMessage(
        intent: Intent,
        message: NotificationMessage,
    ): Intent {
        intent.putExtra("pageName", "通知信息展示")
        intent.putExtra("title", message.notificationTitle)
        intent.putExtra("content", message.notificationContent)
        // The same extras string goes under both "extraMsg" and "keyValue", so a receiver can read
        // it with either key.
        intent.putExtra("extraMsg", message.notificationExtras)
        intent.putExtra("keyValue", message.notificationExtras)
        return intent
    }

}
