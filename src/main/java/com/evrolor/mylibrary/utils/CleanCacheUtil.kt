/*
 * Measures and empties the app's internal and external cache folders. The size is reported as a
 * human-readable string.
 */
package com.evrolor.mylibrary.utils

import android.content.Context

import java.io.File
import java.util.Locale

object CleanCacheUtil {
    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        // A missing external cache folder (null) counts as 0 bytes.
        val size = folderSize(context.cacheDir) + folderSize(context.externalCacheDir)
        return when {
            size < 1024 -> "${size}B"
            // Example: 1536 bytes gives 1536 / 1024.0 = "1.50KB"; exactly 1024 bytes already falls
            // here as "1.00KB".
            size < 1024 * 1024 -> String.format(Locale.CHINA, "%.2fKB", size / 1024.0)
            else -> String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0)
        }
    }

    @JvmStatic
    fun clearAllCache(context: Context) {
        // Only the folders' contents are deleted; the cache folders themselves stay.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Walks every level and sums only regular files' lengths.
     */
    private fun folderSize(dir: File?): Long = dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
