/*
 * Keeps the Application passed to the first successful init and tracks whether the whole process
 * is in the background by observing ProcessLifecycleOwner. A process stop sets the flag to true
 * and a resume sets it to false, then each registered listener is told the new value. The listener
 * set is guarded by the class lock, and callbacks loop over a copy, so a listener may add or
 * remove listeners while it is being notified.
 */
package com.hjq.base.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.HashSet;
import java.util.Set;

/**
 *    desc   : 应用层全局工具类
 */
public class AppGlobals {

    /**
     * 程序上下文对象
     */
    private static Application sApplication;

    /**
     * App 对象状态改变监听
     */
    private static final Set<OnAppStatesChangeListener> mStatesListeners = new HashSet<>();

    /**
     * 当前应用是否处于后台
     */
    private static boolean isBackground = false;
    /**
     * App 生命周期管理观察对象
     */
    private static final DefaultLifecycleObserver mObserver = new DefaultLifecycleObserver() {

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // The flag is set before notifying, so a listener that calls isAppBackground already
            // sees the new state.
            isBackground = true;
            Set<OnAppStatesChangeListener> listeners;
            synchronized (AppGlobals.class) {
                // The copy is taken under the lock and iterated outside it, so callbacks run
                // without holding the lock.
                listeners = new HashSet<>(mStatesListeners);
            }
            for (OnAppStatesChangeListener listener : listeners) {
                // addAppObserver does not reject null and a HashSet can hold one null entry, so it
                // is skipped here.
                if (listener == null) {
                    continue;
                }

                listener.onStateChanged(isBackground);
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
            // Same steps as onStop with the opposite value.
            isBackground = false;
            Set<OnAppStatesChangeListener> listeners;
            synchronized (AppGlobals.class) {
                listeners = new HashSet<>(mStatesListeners);
            }
            for (OnAppStatesChangeListener listener : listeners) {
                if (listener == null) {
                    continue;
                }

                listener.onStateChanged(isBackground);
            }
        }
    };

    /**
     * 是否已经进行初始化
     */
    private static boolean isInit = false;

    /**
     * 获取程序上下文对象
     */
    public static Application getApplication() {
        return sApplication;
    }

    public static void init(Application application) {
        if (application == null) {
            return;
        }

        // Later calls keep the first application and do not add the observer a second time.
        if (isInit) {
            return;
        }

        isInit = true;
        sApplication = application;

        ProcessLifecycleOwner.get().getLifecycle().addObserver(mObserver);
    }

    public static boolean isAppBackground() {
        // Returns false until the first process stop after init.
        return isBackground;
    }

    public static void addAppObserver(OnAppStatesChangeListener listener) {
        synchronized (AppGlobals.class) {
            // A listener added twice is stored once, so one removal unregisters it.
            mStatesListeners.add(listener);
        }
    }

    public static void removeAppObserver(OnAppStatesChangeListener listener) {
        synchronized (AppGlobals.class) {
            mStatesListeners.remove(listener);
        }
    }

    /**
     * App 对象状态改变回调接口
     */
    public interface OnAppStatesChangeListener {

        /**
         * App 状态改变回调
         *
         * @param isBackground 是否处于后台
         */
        void onStateChanged(boolean isBackground);
    }
}
