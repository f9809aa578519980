/*
 * Tracks activities that callers push, and finishes and removes them by identity, by exact class
 * or all at once. Every removal goes through process, which removes entries through the iterator
 * while looping. The single instance is created lazily under the companion's lock.
 */
package com.evrolor.mylibrary.utils

import android.app.Activity

import java.util.ArrayList

class AppManagerUtil private constructor() {
    companion object {
        private var instance: AppManagerUtil? = null
        @Synchronized
        fun instance(): AppManagerUtil {
            if (instance == null) {
                instance = AppManagerUtil()
            }
            return instance!!
        }
    }

    private val list = ArrayList<Activity>()

    fun pushActivity(activity: Activity) {
        list.add(activity)
    }

    /**
     * Finishes the matching activity and drops its entry from the list.
     */
    fun popActivity(activity: Activity) {
        process { activity.equals(it) }
    }

    fun finishActivity(cls: Class<out Activity>) {
        // The class must match exactly, so subclasses of cls are left alone.
        process { it.javaClass == cls }
    }

    fun exit() {
        process {true }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private fun process(matches: (Activity) -> Boolean) {
        if (list.isEmpty()) {
            return
        }
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (matches(activity)) {
                iterator.remove()
                // An activity that is already finishing is only dropped from the list, not
                // finished again.
                if (!activity.isFinishing) activity.finish()
            }
        }

    }
}
