package com.fennelin.onestart.aop

/**
 * 防重复点击（没有切面时只是标记）
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(
    /**
     * 快速点击的间隔
     */
    val value: Long = 1000
)
