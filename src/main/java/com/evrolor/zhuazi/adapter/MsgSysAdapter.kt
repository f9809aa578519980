/*
 * Binds comment notifications: the comment text, the replier's avatar, a line with the replier's
 * nickname in colour followed by fixed text, and the display time.
 */
package com.evrolor.zhuazi.adapter

import android.text.Html
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.MsgCommendBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MsgSysAdapter(layoutResId: Int, data: ArrayList<MsgCommendBean>?) : BaseQuickAdapter<MsgCommendBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: MsgCommendBean?) {
        // The !! assertions throw NullPointerException if a null holder or item is passed in.
        helper!!.setText(R.id.comment, item!!.comments)
        GlideUtils.toGlideImage(mContext,item.replyAvtor,helper.getView(R.id.header))
        // Html.fromHtml turns the font tag into a coloured span around the nickname.
        helper.setText(R.id.content,Html.fromHtml("<font color=\"#32C4DB\">"+item.replyNickname+"</font>评论了你"))
        helper.setText(R.id.time,item.displayTime)
    }
}
