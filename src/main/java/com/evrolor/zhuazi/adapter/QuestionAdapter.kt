/*
 * Shows each rule's title in the row's HorizontalContentView, found by the question id; a null
 * holder or item throws through the !! assertions.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.RuleBean
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QuestionAdapter: BaseQuickAdapter<RuleBean, BaseViewHolder> {
    constructor(
        layoutResId: Int,
        data: List<RuleBean>?
    ) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder?, item: RuleBean?) {
        val view : HorizontalContentView = helper!!.getView(R.id.question)
        view.setTitle(item!!.title)
    }
}
