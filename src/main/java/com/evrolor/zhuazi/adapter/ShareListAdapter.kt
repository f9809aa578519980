/*
 * Binds user rows with a nickname and an avatar, and shows a checkbox only for users flagged
 * isShow, so one list can switch between plain display and a selection mode.
 */
package com.evrolor.zhuazi.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.UserInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareListAdapter(layoutResId: Int, data: MutableList<UserInfoBean>) :
    BaseQuickAdapter<UserInfoBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        helper!!.setText(R.id.item_name,item!!.nickname)
        GlideUtils.toGlideImage(mContext, item.avtor, helper.getView<ImageView>(R.id.header))
        // The checked state is written only while the checkbox is visible, so a hidden checkbox in
        // a reused row keeps its last value until it is shown again.
        if (item.isShow){
            helper.getView<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
            helper.setChecked(R.id.checkbox,item.isSelected)
        }else{
            helper.getView<CheckBox>(R.id.checkbox).visibility = View.GONE
        }
    }
}
