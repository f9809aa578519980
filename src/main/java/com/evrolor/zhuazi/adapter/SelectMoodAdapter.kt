/*
 * Shows each tag mood's content text in a list row and passes taps on that row's delete icon to a
 * listener the host registers.
 */
package com.evrolor.zhuazi.adapter

import android.view.View
import android.widget.ImageView

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.TagMoodBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectMoodAdapter (layoutResId: Int, data: MutableList<TagMoodBean>) :
    BaseQuickAdapter<TagMoodBean, BaseViewHolder>(layoutResId, data) {

    private lateinit var onChildDelListener: OnChildDelListener
    override fun convert(helper: BaseViewHolder, item: TagMoodBean) {
        helper.setText(R.id.mood_text,item.content)
        // The position is read when the tap happens, not at bind time. If no listener was set, the
        // lateinit field throws on the first tap.
        helper.getView<ImageView>(R.id.mood_del_tag).setOnClickListener { onChildDelListener.onChildDelListener(it,helper.position) }
    }

    interface OnChildDelListener{
        fun onChildDelListener(view: View,position: Int)
    }

    fun setOnChildDelListener(listener: OnChildDelListener){
        this.onChildDelListener = listener
    }
}
