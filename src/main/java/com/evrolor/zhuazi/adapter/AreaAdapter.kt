package com.evrolor.zhuazi.adapter

import com.evrolor.mylibrary.R
import com.evrolor.zhuazi.bean.District
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AreaAdapter(layoutResId:Int,data:List<District>?) : BaseQuickAdapter<District, BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder?, item: District?) {
        val view = helper!!.getView<HorizontalContentView>(R.id.container)
        view.setTitle(item!!.districtname)
    }
}
