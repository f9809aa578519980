/*
 * Loads a URL into an ImageView with Glide. A null context skips the load and leaves the view
 * unchanged.
 */
package com.evrolor.mylibrary.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.evrolor.mylibrary.R

object GlideUtils {
    @JvmStatic
    fun toGlideImage(context: Context?, url: String?, imageView: ImageView) {
        if (context == null) return
        // A null or failing URL leaves whatever Glide shows for errors; no placeholder here.
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Shows the app logo until (or instead of) the picture.
     */
    @JvmStatic
    fun toGlideImageDefault(context: Context?, url: String?, imageView: ImageView) {
        if (context == null) return
        Glide.with(context).load(url).placeholder(R.drawable.app_logo).error(R.drawable.app_logo).into(imageView)
    }
}
