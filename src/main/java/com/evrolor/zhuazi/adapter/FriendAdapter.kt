package com.evrolor.zhuazi.adapter

import android.widget.ImageView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.UserInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class FriendAdapter (layoutid:Int,datas:ArrayList<UserInfoBean>?) : BaseQuickAdapter<UserInfoBean,BaseViewHolder>(layoutid,datas) {
    override fun convert(helper: BaseViewHolder, item: UserInfoBean) {
        helper.setText(R.id.nick_c,item.nickname)
        GlideUtils.toGlideImage(mContext,item.avtor,helper.getView<ImageView>(R.id.header_c))
    }
}
