/*
 * Stores and reads single values in a private SharedPreferences file, the default FILE_NAME unless
 * another is given. The Kotlin type of the value passed to put, or of the default passed to get,
 * picks the typed accessor, so readers must pass a default of the same type the writer stored.
 */
package com.evrolor.mylibrary.utils

import android.content.Context

/**
 * SharedPreferences helper: values are stored and read by the type of the value or default given.
 */
object SPUtil {
    private const val FILE_NAME = "zhuazi_data"

    @JvmStatic
    fun put(context: Context?, key: String, value: Any?) = put(context, FILE_NAME, key, value)

    @JvmStatic
    fun put(context: Context?, fileName: String, key: String, value: Any?) {
        val editor = context!!.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        // Any type not listed, a Double or String for example, is stored as its toString() text.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // Putting null deletes the key, so a later get returns its default.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    @JvmStatic
    fun get(context: Context?, key: String, defaultValue: Any): Any = get(context, FILE_NAME, key, defaultValue)

    @JvmStatic
    fun get(context: Context?, fileName: String, key: String, defaultValue: Any): Any {
        val sp = context!!.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        // Example: default -1 calls getInt, default "" calls getString; a key stored as a String
        // but read with an Int default makes SharedPreferences throw ClassCastException.
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
        }
    }

    @JvmStatic
    fun clear(context: Context?) = clear(context, FILE_NAME)

    @JvmStatic
    fun clear(context: Context?, fileName: String) {
        // Removes every key in that file, not just the account values.
        context!!.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
