/*
 * Runs a task on the main thread. It runs right away when the caller is already on that thread;
 * otherwise it is posted to a main-looper handler and runs later.
 */
package cn.belromex.convertmainthread

import android.os.Handler
import android.os.Looper

object ConvertMainThread {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 在主线程执行, 已在主线程时直接执行
     */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
