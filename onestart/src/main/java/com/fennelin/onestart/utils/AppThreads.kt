/*
 * Offers an application-wide coroutine scope on the main dispatcher and a helper that runs code on
 * the main thread. The scope uses a SupervisorJob, so one failed child coroutine does not cancel
 * the others.
 */
package com.fennelin.onestart.utils

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 与 App 同生命周期的协程作用域
 */
val appGlobalScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }

/**
 * Created on first use.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * 在主线程执行，已在主线程时立即执行
 */
fun runOnMainThread(block: () -> Unit) {
    // On the main thread, the block finishes before this returns; from any other thread, the block
    // is queued and this returns at once.
    if (isOnMainThread()) {
        block()
    } else {
        mainHandler.post(block)
    }
}
