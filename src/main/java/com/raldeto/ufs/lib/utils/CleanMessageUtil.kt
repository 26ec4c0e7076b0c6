/*
 * Both the size report and the clearing cover the internal cacheDir and, when external storage is
 * mounted, the externalCacheDir. The size is the sum of the lengths of all files beneath each dir,
 * then put into the largest unit whose value is at least 1. Clearing deletes each child of a dir
 * recursively, so the dirs themselves remain.
 */
package com.raldeto.ufs.lib.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * Title:应用缓存大小与清除（内部与外部缓存目录）
 */
object CleanMessageUtil {
    /**
     * The size of both cache dirs, e.g. "0K", "12.5KB" or "3.27MB".
     */
    fun getTotalCacheSize(context: Context): String {
        var size = getFolderSize(context.cacheDir)
        // The external cache counts only while external storage is mounted; a null
        // externalCacheDir adds 0.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            size += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(size.toDouble())
    }

    /**
     * Empties both cache dirs; the dirs themselves stay.
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    private fun deleteDir(dir: File?) {
        // A null dir, or a listFiles that returns null, deletes nothing; the result of each
        // deleteRecursively is ignored.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        // Only regular files are summed; directories add nothing of their own.
        return file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    private fun getFormatSize(size: Double): String {
        // For 512 bytes kb is 0.5, giving "0K"; for 3,430,000 bytes kb is about 3349.6 and mb
        // about 3.271, giving "3.27MB".
        val kb = size / 1024
        if (kb < 1) return "0K"
        val mb = kb / 1024
        // BigDecimal of the double, rounded half up to two places and written without exponent.
        if (mb < 1) return "${BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}KB"
        val gb = mb / 1024
        if (gb < 1) return "${BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
        val tb = gb / 1024
        if (tb < 1) return "${BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
        return "${BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}TB"
    }
}
