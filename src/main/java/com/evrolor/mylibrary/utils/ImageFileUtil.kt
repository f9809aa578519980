package com.evrolor.mylibrary.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import java.io.File

object ImageFileUtil {
    /**
     * The file behind a picked Uri: a file Uri's own path, else a copy in the cache folder.
     */
    @JvmStatic
    fun getFilePath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path!!
        val file = File(context.cacheDir, "pick_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "image").substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }
}
