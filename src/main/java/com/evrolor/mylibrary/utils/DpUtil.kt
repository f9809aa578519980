/*
 * Reads screen size and density from the context's display metrics; a null context throws at the
 * !!.
 */
package com.evrolor.mylibrary.utils

import android.content.Context

object DpUtil {
    @JvmStatic
    fun getScreenSizeWidth(context: Context?): Int = context!!.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenSizeHeight(context: Context?): Int = context!!.resources.displayMetrics.heightPixels

    /**
     * Unrounded result: 16 dp at density 3.0 gives 48.0 px.
     */
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Float = dp * context!!.resources.displayMetrics.density
}
