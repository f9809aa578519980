/*
 * Binds picture URLs into square grid cells whose side comes from the screen width, then loads
 * each URL into the cell's ImageView with Glide.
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

class GridPicsAdapter : BaseQuickAdapter<String, BaseViewHolder> {
    constructor(layoutResId: Int, data: List<String>?) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder, item: String) {
        val view : ImageView = helper.getView(R.id.item_pic)
        // The side is (screen width − dp2px(20) − 20) / 3, rounded; with 1080 px and dp2px giving
        // 60, (1080 − 60 − 20) / 3 = 333.33, so 333.
        val size : Int =  ((DpUtil.getScreenSizeWidth(mContext) - DpUtil.dp2px(mContext,20f) - 20) / 3).roundToInt()
        view.layoutParams = LinearLayout.LayoutParams(size,size)
        GlideUtils.toGlideImage(mContext,item,view)
    }
}
