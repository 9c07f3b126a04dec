/*
 * Holds click-throttle state that every view shares: last view hash, time, interval.
 */
package com.hjq.base.action

object ViewClickDelay {

    /** 最后一次点击的控件哈希值  */
    var hash: Int = 0

    /** 最后一次点击的时间 */
    var lastClickTime: Long = 0

    /** 两次点击的间隔 */
    var SPACE_TIME: Long = 1500
}
