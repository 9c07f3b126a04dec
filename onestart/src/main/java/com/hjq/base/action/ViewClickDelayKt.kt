/*
 * Throttles repeat clicks on the same view, using state shared by all views, so clicking another
 * view always fires at once.
 */
@file:JvmName("ViewClickDelayKt")

package com.hjq.base.action

import android.view.View
import com.hjq.base.action.ViewClickDelay.SPACE_TIME
import com.hjq.base.action.ViewClickDelay.hash
import com.hjq.base.action.ViewClickDelay.lastClickTime

fun View.clickDelay(listener: View.OnClickListener?) {
    setOnClickListener{
        if(hashCode() != hash){
            // 说明摁的不是同一个按钮
            hash = hashCode()
            lastClickTime = System.currentTimeMillis() // 记录点击时间
            listener?.onClick(this)
        }else{
            // With 1500 ms, a second tap at 1200 ms is dropped.
            if( System.currentTimeMillis() - lastClickTime > SPACE_TIME ) {
                lastClickTime = System.currentTimeMillis()
                listener?.onClick(this)
            }
        }
    }
}
