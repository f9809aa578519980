package com.evrolor.mylibrary.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /**
     * A time in milliseconds (as text) becomes "yyyy-MM-dd HH:mm"; any other text is kept.
     */
    @JvmStatic
    fun getDateTimerToString(time: String?): String {
        val millis = time?.toLongOrNull() ?: return time ?: ""
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
    }
}
