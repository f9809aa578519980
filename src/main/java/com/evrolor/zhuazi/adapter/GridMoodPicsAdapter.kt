/*
 * Binds picture URLs into a three-column grid of square cells. Each cell's ImageView is sized from
 * the screen width before Glide loads the URL into it.
 */
package com.evrolor.zhuazi.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.evrolor.mylibrary.utils.DpUtil
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.math.roundToInt

class GridMoodPicsAdapter : BaseQuickAdapter<String, BaseViewHolder> {
    constructor(layoutResId: Int, data: List<String>?) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder, item: String) {
        val view: ImageView = helper.getView(R.id.item_pic)
        // The side is (screen width − dp2px(40) − 20) / 3, rounded to the nearest integer. For
        // example, a 1080 px screen where dp2px gives 120 yields 940 / 3 = 313.33, so 313.
        val size: Int =   ((DpUtil.getScreenSizeWidth(mContext) - DpUtil.dp2px(mContext,40f) - 20) / 3).roundToInt()
        view.layoutParams = LinearLayout.LayoutParams(size, size)
        GlideUtils.toGlideImage(mContext, item, view)
    }
}
