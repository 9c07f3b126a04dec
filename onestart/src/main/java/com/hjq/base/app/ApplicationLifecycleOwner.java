/*
 * Process-wide LifecycleOwner whose single eagerly created instance is moved to RESUMED once and
 * is not changed afterwards, so observers and coroutines tied to it are not stopped by lifecycle
 * events.
 */
package com.hjq.base.app;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 *    desc   : 应用级别的生命周期对象，一直处于 RESUMED 状态，跟随整个进程存活
 */
public final class ApplicationLifecycleOwner implements LifecycleOwner {

    private static final ApplicationLifecycleOwner INSTANCE = new ApplicationLifecycleOwner();

    private final LifecycleRegistry mLifecycle;

    private ApplicationLifecycleOwner() {
        // 不限定主线程，在任何线程第一次获取都可以
        mLifecycle = LifecycleRegistry.createUnsafe(this);
        // Observers added later are brought straight up to RESUMED when they register.
        mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }
}
