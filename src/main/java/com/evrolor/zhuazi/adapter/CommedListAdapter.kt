package com.evrolor.zhuazi.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.MoodItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommedListAdapter (layoutId:Int,data:List<MoodItemBean.MoodComment>?,userMoodId:Int = -1) :
        BaseQuickAdapter<MoodItemBean.MoodComment,BaseViewHolder>(layoutId,data) {

    private var userMoodId = userMoodId

    fun setUserMoodId(id:Int) {
        userMoodId = id
    }
    override fun convert(helper: BaseViewHolder, item: MoodItemBean.MoodComment) {
        if (userMoodId != -1) {
            if (userMoodId == item.receiveUserId) {
                GlideUtils.toGlideImage(mContext,item.replyAvtor,helper.getView<ImageView>(R.id.m_header))
                helper.setText(R.id.m_time,item.displayTime)
                helper.setText(R.id.m_name,item.replyNickname)
                helper.setText(R.id.reply_content,item.comments)
            } else {
                //两人对话
                GlideUtils.toGlideImage(mContext,item.replyAvtor,helper.getView<ImageView>(R.id.m_header))
                helper.setText(R.id.m_time,item.displayTime)
                helper.setText(R.id.m_name,item.replyNickname)
                helper.setText(R.id.reply_content,Html.fromHtml("回复<font color=\"#32C4DB\">"+item.receiveNickname+"："+"</font>"+item.comments))

            }
            helper.getView<TextView>(R.id.reply_content).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    onChildContentListener.onChildContentListener(view,helper.position)
                }

            })
            helper.addOnClickListener(R.id.m_header)
            helper.addOnLongClickListener(R.id.container_comment)
        }
    }

    private lateinit var onChildContentListener:OnChildContentListener

    fun setOnChildContentListener(onChildContentListener: OnChildContentListener) {
        this.onChildContentListener = onChildContentListener
    }

    interface OnChildContentListener {
        fun onChildContentListener(view:View,position:Int)
    }
}
