/*
 * Lifecycle-aware event bus kept as a ViewModel, where each event name lazily gets two shared
 * flows, one without replay and one replaying the last value. postEvent emits into both, while
 * observeEvent collects from the one matching isSticky whenever the owner is at least
 * minActiveState, switching to the given dispatcher for each value. Both maps are touched only
 * inside getEventFlow.
 */
package com.hjq.base.event

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenStateAtLeast
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 基于 Flow 的事件总线，通过 [ApplicationScopeViewModelProvider] 取得全局唯一的实例
 *
 * 事件以名字区分（一般用事件类的类名），普通事件只发给发送时已经在观察的订阅者，
 * 粘性事件会把最后一个事件补发给之后才开始观察的订阅者
 */
class EventBus : ViewModel() {

    /** 普通事件 */
    private val eventFlows: HashMap<String, MutableSharedFlow<Any>> = HashMap()

    /** 粘性事件：保留最后一个 */
    private val stickyEventFlows: HashMap<String, MutableSharedFlow<Any>> = HashMap()

    private fun getEventFlow(eventName: String, isSticky: Boolean): MutableSharedFlow<Any> {
        // Locking on the bus makes check-and-create atomic, so concurrent posters and observers of
        // one name share a single flow.
        synchronized(this) {
            val flows = if (isSticky) stickyEventFlows else eventFlows
            return flows.getOrPut(eventName) {
                // The unbounded extra buffer keeps emit from suspending; with replay 0 and no
                // collectors the value is simply dropped.
                MutableSharedFlow(replay = if (isSticky) 1 else 0, extraBufferCapacity = Int.MAX_VALUE)
            }
        }
    }

    /**
     * 观察事件
     *
     * @param owner             生命周期对象，销毁时自动取消观察
     * @param eventName         事件名
     * @param minActiveState    生命周期至少到这个状态才回调，低于这个状态时事件先保留，回到这个状态再回调
     * @param dispatcher        回调所在的调度器
     * @param isSticky          是否接收订阅之前发送的最后一个事件
     * @param onEvent           事件回调
     */
    fun <T : Any> observeEvent(
        owner: LifecycleOwner,
        eventName: String,
        minActiveState: Lifecycle.State,
        dispatcher: CoroutineDispatcher,
        isSticky: Boolean,
        onEvent: (T) -> Unit
    ): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.whenStateAtLeast(minActiveState) {
                // The flow is created here if nothing was posted under this name yet, so observing
                // before the first post works.
                getEventFlow(eventName, isSticky).collect { value ->
                    withContext(dispatcher) {
                        invokeEvent(eventName, value, onEvent)
                    }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> invokeEvent(eventName: String, value: Any, onEvent: (T) -> Unit) {
        try {
            // The cast is unchecked because T is erased; a mismatched type surfaces as
            // ClassCastException when the typed callback receives the value, inside this try.
            onEvent.invoke(value as T)
        } catch (e: ClassCastException) {
            Log.e("EventBus", "事件 $eventName 的类型不对: ${value.javaClass.name}", e)
        }
    }

    /**
     * 发送事件，普通和粘性的订阅者都会收到
     *
     * @param timeMillis 延迟发送的毫秒数
     */
    fun postEvent(eventName: String, value: Any, timeMillis: Long = 0L) {
        listOf(getEventFlow(eventName, false), getEventFlow(eventName, true)).forEach { flow ->
            viewModelScope.launch {
                delay(timeMillis)
                flow.emit(value)
            }
        }
    }
}
