/*
 * Focus region of a view: position as floats, size as ints, all defaulting to zero.
 */
package com.fennelin.onestart.config

data class ViewLocationInfo(
    /**
     * 控件焦点位置
     */
    val focusX: Float = 0F,
    val focusY: Float = 0F,
    /**
     * 控件焦点宽度
     */
    val focusWidth: Int = 0,
    /**
     * 控件焦点高度
     */
    val focusHeight: Int = 0
)
