package com.fennelin.onestart.aop

/**
 * 方法日志（没有切面时只是标记）
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Log
