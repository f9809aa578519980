/*
 * Shows each tag mood's content in a single text view. Unlike the selectable mood adapter, its
 * rows have no delete control or listener.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.TagMoodBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TagMoodAdapter (layoutResId: Int, data: MutableList<TagMoodBean>) :
    BaseQuickAdapter<TagMoodBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TagMoodBean) {
        helper.setText(R.id.mood_text,item.content)
    }

}
