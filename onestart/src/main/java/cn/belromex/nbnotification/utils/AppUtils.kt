/*
 * Reads facts about the running app from the context supplied by ActivityUtils: its icon resource
 * id, display label and package name, and whether a foreground or visible process carries that
 * package name. Missing context or failed lookups fall back to -1, an empty string or null instead
 * of throwing.
 */
package cn.belromex.nbnotification.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * 获取App图标
     */
    fun getAppIcon():Int {
        return try {
            val packageInfo = ActivityUtils.getContext()?.packageManager?.getPackageInfo(
                ActivityUtils.getContext()?.packageName?:"",
                0
            );
            val applicationInfo = packageInfo?.applicationInfo;
            // -1 means no icon, returned when the context or package info is missing or the lookup
            // fails.
            val icon = applicationInfo?.icon?:-1
            icon
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
            -1
        }
    }

    /**
     * 获取App名称
     */
    fun getAppName(): String {
        return try {
            val packageInfo = ActivityUtils.getContext()?.packageManager?.getPackageInfo(
                ActivityUtils.getContext()?.packageName?:"",
                0
            );
            // The package manager reads both a literal label and a label resource; missing info
            // gives an empty name.
            val applicationInfo = packageInfo?.applicationInfo ?: return ""
            val label = ActivityUtils.getContext()?.packageManager?.getApplicationLabel(applicationInfo)
            return label?.toString() ?: ""
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取包名
     */
    fun getPackageName(): String {
        return ActivityUtils.getContext()?.packageName ?: ""
    }

    /**
     * 单应用环境下是否为前台
     */
    fun isRunningForeground(): Boolean {
        // This holds only when the process found has the same name as the package, as the app's
        // default process does.
        return getForegroundApp() == getPackageName()
    }

    /**
     * 获取前台应用包名
     */
    private fun getForegroundApp(): String? {
        // Throws if ActivityUtils has no context, unlike the other methods, which fall back to
        // defaults.
        val activityManager =
            ActivityUtils.getContext()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return null
        }

        // Returns the first foreground or visible process in list order, which need not be this
        // app.
        for (info in runningAppProcesses) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
            ) {
                return info.processName
            }
        }
        return null
    }


}
