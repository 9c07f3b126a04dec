/*
 * Placement sides top, bottom, left and right, coded 1 to 4, with NONE as -1.
 */
package com.fennelin.onestart.config

enum class GravityPosition(val value: Int) {
    /**
     * 默认值
     */
    NONE(-1),

    /**
     * 顶部
     */
    TOP(1),

    /**
     * 底部
     */
    BOTTOM(2),

    /**
     * 左边
     */
    LEFT(3),

    /**
     * 右边
     */
    RIGHT(4)
}
