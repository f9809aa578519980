package com.evrolor.zhuazi.adapter

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BlackListAdapter (layoutId:Int,datas:List<UserInfoBean>?) : BaseQuickAdapter<UserInfoBean, BaseViewHolder>(layoutId,datas) {
    override fun convert(helper: BaseViewHolder, item: UserInfoBean) {
        val mView = helper.getView<HorizontalContentView>(R.id.container_view)
        mView.setTitle(item.nickname)
        mView.setLeftIcon(item.avtor)
        helper.addOnClickListener(R.id.btn_move)
    }
}
