/*
 * Tests the EventBus from ApplicationScopeViewModelProvider. Every test gets the same bus
 * instance, so each key includes System.nanoTime() to keep the tests' events apart. An observer is
 * bound to a lifecycle owner, a minimum state, a dispatcher and a sticky flag. A post carries a
 * key, an event and an optional delay in milliseconds. Delivery is checked after idling the main
 * looper, and delays are checked by moving its clock forward. countDown is tested on an activity.
 */
package com.hjq.base

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.hjq.base.app.ApplicationLifecycleOwner
import com.hjq.base.bean.event.RefreshAuthListEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.base.event.countDown
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventBusTest {

    /**
     * A lifecycle owner whose state the test sets by hand through registry.
     */
    private class TestOwner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    private val bus: EventBus
        get() = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun stickyAndPlainObservers() {
        // Repeated lookups return one instance, which is what lets the keys stay apart only by
        // name.
        assertSame(bus, ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java))
        val key = "sticky-" + System.nanoTime()
        val early = mutableListOf<Int>()
        val late = mutableListOf<Int>()
        val lateSticky = mutableListOf<Int>()
        // A non-sticky observer registered before any post.
        bus.observeEvent(ApplicationLifecycleOwner.get(), key, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: RefreshAuthListEvent ->
            early.add(e.actionMode)
        }
        idle()
        // The value passed to RefreshAuthListEvent comes back as actionMode, so the lists hold 1,
        // 2 and 3.
        bus.postEvent(key, RefreshAuthListEvent(type = 1), 0L)
        bus.postEvent(key, RefreshAuthListEvent(2))
        idle()
        // registered after the posts: only the sticky one gets the last event
        bus.observeEvent(ApplicationLifecycleOwner.get(), key, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: RefreshAuthListEvent ->
            late.add(e.actionMode)
        }
        // Only the observer with the sticky flag set gets the last event, 2, when it registers.
        bus.observeEvent(ApplicationLifecycleOwner.get(), key, Lifecycle.State.STARTED, Dispatchers.Main.immediate, true) { e: RefreshAuthListEvent ->
            lateSticky.add(e.actionMode)
        }
        idle()
        assertEquals(listOf(1, 2), early)
        assertEquals(emptyList<Int>(), late)
        assertEquals(listOf(2), lateSticky)

        // A later post reaches all three observers.
        bus.postEvent(key, RefreshAuthListEvent(3), 0)
        idle()
        assertEquals(listOf(1, 2, 3), early)
        assertEquals(listOf(3), late)
        assertEquals(listOf(2, 3), lateSticky)
    }

    @Test
    fun deliveryFollowsOwnerStateAndStopsWhenDestroyed() {
        val key = "lifecycle-" + System.nanoTime()
        val owner = TestOwner()
        owner.registry.currentState = Lifecycle.State.STARTED
        val got = mutableListOf<String>()
        // observeEvent returns a job. The owner is STARTED but the observer asks for RESUMED.
        val job = bus.observeEvent(owner, key, Lifecycle.State.RESUMED, Dispatchers.Main.immediate, false) { e: String ->
            got.add(e)
        }
        idle()
        owner.registry.currentState = Lifecycle.State.RESUMED
        idle()
        // Delivered at once because the owner is now RESUMED.
        bus.postEvent(key, "a")
        idle()
        assertEquals(listOf("a"), got)

        // below the state asked: held back, delivered once the owner is back at RESUMED
        owner.registry.currentState = Lifecycle.State.STARTED
        bus.postEvent(key, "b")
        idle()
        assertEquals(listOf("a"), got)
        owner.registry.currentState = Lifecycle.State.RESUMED
        idle()
        assertEquals(listOf("a", "b"), got)

        // another type under the same key does not reach this observer
        bus.postEvent(key, 42)
        idle()
        assertEquals(listOf("a", "b"), got)

        // DESTROYED cancels the job, so later posts are not delivered.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        idle()
        bus.postEvent(key, "c")
        idle()
        assertEquals(listOf("a", "b"), got)
        assertTrue(job.isCancelled)
    }

    @Test
    fun delayAndDispatcher() {
        val key = "delay-" + System.nanoTime()
        // A single thread with a fixed name shows which thread ran the observer.
        val executor = Executors.newSingleThreadExecutor { Thread(it, "bus-test-thread") }
        val latch = CountDownLatch(1)
        var thread = ""
        val got = mutableListOf<String>()
        bus.observeEvent(ApplicationLifecycleOwner.get(), key, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: String ->
            got.add(e)
        }
        bus.observeEvent(ApplicationLifecycleOwner.get(), key, Lifecycle.State.STARTED, executor.asCoroutineDispatcher(), false) { _: String ->
            thread = Thread.currentThread().name
            latch.countDown()
        }
        idle()
        // With a 500 ms delay, idling alone delivers nothing. Moving the clock forward 500 ms
        // delivers it to the main-thread observer.
        bus.postEvent(key, "later", 500L)
        idle()
        assertEquals(emptyList<String>(), got)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("later"), got)
        // The executor observer runs on its own thread, so the test waits up to 5 s on the latch
        // instead of idling.
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals("bus-test-thread", thread)
        executor.shutdown()
    }

    @Test
    fun countDownTicksAndStopsWithActivity() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val ticks = mutableListOf<String>()
        var started = 0
        var ended = 0
        // countDown(3, start, tick, end) calls start once, ticks "2" and then "1" over three
        // seconds, and calls end once, so 3 gives two ticks.
        controller.get().countDown(3, { started++ }, { ticks.add(it) }, { ended++ })
        idle()
        assertEquals(1, started)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("2", "1"), ticks)
        assertEquals(1, ended)

        ticks.clear()
        // The second countdown is destroyed after one second. Only "2" ticks, and end is not
        // called, so ended stays 1.
        controller.get().countDown(3, {}, { ticks.add(it) }, { ended++ })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("2"), ticks)
        assertEquals(1, ended)
    }
}
