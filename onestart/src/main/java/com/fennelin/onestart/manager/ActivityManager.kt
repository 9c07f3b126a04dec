/*
 * Once init registers it, tracks activities from their creation to their destruction through
 * lifecycle callbacks. The list keeps creation order, so the last entry counts as the top. The
 * finish helpers choose activities from this list by exact class. Finished activities stay listed
 * until their onDestroy removes them.
 */
package com.fennelin.onestart.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 栈管理，由 AppApplication 初始化
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Synchronized lazy creation, so concurrent first calls still share one instance.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityManager() }

        fun getInstance(): ActivityManager {
            return lazyInstance.value
        }
    }

    /**
     * 按打开顺序保存，最后一个在栈顶
     */
    private val activityList = arrayListOf<Activity>()

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Null before any activity has been created or after all have been destroyed.
     */
    fun getTopActivity(): Activity? = activityList.lastOrNull()

    /**
     * 关闭最近打开的一个该类页面
     */
    fun finishActivity(clazz: Class<out Activity>) {
        // Matching is by exact class, so subclasses of clazz are left open.
        activityList.lastOrNull { it.javaClass == clazz }?.finish()
    }

    /**
     * 关闭该类的所有页面
     */
    fun finishActivityMultiple(clazz: Class<out Activity>) {
        // filter builds a new list before finishing, so removals in onActivityDestroyed never
        // touch the list being walked.
        activityList.filter { it.javaClass == clazz }.forEach { it.finish() }
    }

    /**
     * 关闭所有页面，保留 classArray 中的类
     */
    fun finishAllActivities(vararg classArray: Class<out Activity>) {
        // With no classes given, every tracked activity is finished.
        activityList.filter { it.javaClass !in classArray }.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityList.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityList.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
