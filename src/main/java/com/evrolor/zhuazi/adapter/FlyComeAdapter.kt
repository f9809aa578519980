package com.evrolor.zhuazi.adapter

import android.util.Log
import android.widget.ImageView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.FlyBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMClient

class FlyComeAdapter (layoutId:Int,data:List<FlyBean>?) : BaseQuickAdapter<FlyBean,BaseViewHolder>(layoutId,data) {
    override fun convert(helper: BaseViewHolder?, item: FlyBean?) {
        GlideUtils.toGlideImage(mContext,item!!.avtor,helper!!.getView<ImageView>(R.id.header))
        helper.setText(R.id.title,item.nickname)
        helper.setText(R.id.msg,item.content)
        helper.setText(R.id.time,item.createTime)
        val conversation = EMClient.getInstance().chatManager().getConversation(item.easemob)
        if (conversation != null) {
            val unreadMsgCount = conversation.unreadMsgCount
            Log.e("message count ",unreadMsgCount.toString())
            if (unreadMsgCount==0) {
                helper.setVisible(R.id.msg_count,false)
            }else{
                helper.setVisible(R.id.msg_count,true)
            }
            helper.setText(R.id.msg_count,unreadMsgCount.toString())
        } else {
            helper.setVisible(R.id.msg_count,false)
        }
    }
}
