/*
 * Opens the Matisse image picker from an activity, which gets the chosen images back through its
 * activity result under requestCode.
 */
package com.evrolor.zhuazi.common

import android.app.Activity
import android.content.pm.ActivityInfo
import com.evrolor.zhuazi.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

object MatisseUtil {

    fun show(activity: Activity, maxSelectable: Int, requestCode: Int) {
        // Lists images only and numbers each pick up to maxSelectable. It also allows taking a new
        // photo, stored through the given FileProvider authority, and loads thumbnails with Glide
        // at 85% scale.
        Matisse.from(activity)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .countable(true)
            .maxSelectable(maxSelectable)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.evrolor.zhuazi.FileProvider"))
            .gridExpectedSize(
                activity.resources.getDimensionPixelSize(R.dimen.grid_expected_size)
            )
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .forResult(requestCode)
    }
}
