package com.evrolor.zhuazi.adapter

import android.widget.ImageView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.UserInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class FanListAdapter(layoutId:Int,data : ArrayList<UserInfoBean>?) : BaseQuickAdapter<UserInfoBean, BaseViewHolder>(layoutId,data){
    override fun convert(helper: BaseViewHolder, item: UserInfoBean) {
        GlideUtils.toGlideImage(mContext,item.avtor,helper.getView<ImageView>(R.id.header))
        helper.setText(R.id.nick,item.nickname)
        helper.addOnClickListener(R.id.item_close)
        helper.addOnClickListener(R.id.header)
        helper.addOnClickListener(R.id.to_chat)
    }

}
