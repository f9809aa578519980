/*
 * Loads each picture URL straight into the item_pic view through Glide, leaving the view's size to
 * its layout instead of computing it from the screen.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GridPicsMinAdapter : BaseQuickAdapter<String, BaseViewHolder> {
    constructor(layoutResId: Int, data: List<String>) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder, item: String) {
        GlideUtils.toGlideImage(mContext,item,helper.getView(R.id.item_pic))
    }
}
