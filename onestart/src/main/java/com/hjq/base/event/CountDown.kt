package com.hjq.base.event

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 倒计时，跟随界面的生命周期，界面销毁时自动取消（不再回调 end）
 *
 * @param time  总秒数
 * @param start 开始时回调
 * @param next  每过一秒回调一次剩余的秒数：time - 1 ... 1
 * @param end   time 秒之后回调
 */
fun FragmentActivity.countDown(
    time: Int,
    start: (scope: CoroutineScope) -> Unit,
    next: (time: String) -> Unit,
    end: () -> Unit
): Job {
    return lifecycleScope.launch {
        start(this)
        for (remain in time - 1 downTo 1) {
            delay(1000)
            next(remain.toString())
        }
        delay(1000)
        end()
    }
}
