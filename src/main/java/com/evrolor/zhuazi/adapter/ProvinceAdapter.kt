/*
 * Shows each province's name as the title of the row's HorizontalContentView.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.mylibrary.R
import com.evrolor.zhuazi.bean.ProvinceBean
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProvinceAdapter: BaseQuickAdapter<ProvinceBean, BaseViewHolder> {
    constructor(
        layoutResId: Int,
        data: List<ProvinceBean>?
    ) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder?, item: ProvinceBean?) {
        // R here is com.evrolor.mylibrary.R, so container resolves to the library module's id
        // rather than one of this app's; !! throws on a null holder or item.
        val content : HorizontalContentView = helper!!.getView(R.id.container)
        content.setTitle(item!!.provincename)
    }
}
