/*
 * Fills each list row with only the user's avatar, loaded through GlideUtils into the header image
 * view. If the holder or the item is null, the non-null assertions throw.
 */
package com.evrolor.zhuazi.adapter

import android.widget.ImageView

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.UserInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareUserAdapter(layoutResId: Int, data: MutableList<UserInfoBean>) :
    BaseQuickAdapter<UserInfoBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        GlideUtils.toGlideImage(mContext,item!!.avtor,helper!!.getView<ImageView>(R.id.header))
    }
}
