/*
 * Measures and clears the app's internal cache directory, plus the external one when external
 * storage is mounted, and reports the total as a readable string. getTotalCacheSize sums byte
 * counts from the recursive getFolderSize and passes them to getFormatSize. clearAllCache walks
 * the same directories with the recursive deleteDir.
 */
package com.fennelin.onestart.manager

import android.content.Context
import android.os.Environment
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object CacheDataManager {
    /**
     * 获取缓存大小
     *
     * @param context
     * @return
     */
    fun getTotalCacheSize(context: Context): String {
        // Byte count of every file beneath the directory, at any depth.
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // The external cache is counted only while storage reports MEDIA_MOUNTED.
            cacheSize += getFolderSize(context.externalCacheDir!!)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * For a directory it recurses into each child and returns false; for a file it returns the
     * result of delete().
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        if (dir.isDirectory) {
            // list() gives null when the directory cannot be read, ending with false.
            val children = dir.list() ?: return false
            for (i in children.indices) {
                deleteDir(File(dir, children[i]))
            }
        } else {
            return dir.delete()
        }
        return false
    }


    //获取文件夹大小
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // An unreadable directory counts as 0 bytes.
            val fileList = file.listFiles() ?: return 0
            for (i in fileList.indices) {
                // 如果下面还有文件
                size = if (fileList[i].isDirectory) {
                    size + getFolderSize(fileList[i])
                } else {
                    size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            // The exception goes to the crash reporter, and the bytes summed before it are still
            // returned.
            CrashReport.postCatchedException(e)
        }
        return size
    }


    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    fun getFormatSize(size: Double): String {
        // Each step divides by 1024 and stops at the first unit below 1024. Anything under 1 KB
        // shows "0K". Example: 1536000 bytes gives 1500 KB, then 1.4648 MB, shown as "1.46M".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toDouble())
            return result1.setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "K"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toDouble())
            return result2.setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "M"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toDouble())
            return result3.setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "GB"
        }
        // TB is the largest unit, so larger sizes stay in TB.
        val result4 = BigDecimal(teraBytes)
        return result4.setScale(2, RoundingMode.HALF_UP)
            .toPlainString() + "TB"
    }
}
