/*
 * Guide targets for car repair, clean and park modes, coded 1 to 3, with DEFAULT as -1.
 */
package com.fennelin.onestart.config

enum class GuideViews(val value: Int) {
    /**
     * 默认配置
     */
    DEFAULT(-1),

    /**
     * 修车模式
     */
    MODE_CAR_REPAIR(1),

    /**
     * 洗车模式
     */
    MODE_CAR_CLEAN(2),

    /**
     * 停车模式
     */
    MODE_CAR_PARK(3)
}
