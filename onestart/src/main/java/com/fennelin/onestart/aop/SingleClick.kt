package com.fennelin.onestart.aop

/**
 * 防重复点击（没有切面时只是标记）
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick
