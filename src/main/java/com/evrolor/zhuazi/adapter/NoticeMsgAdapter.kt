/*
 * Fills each system-notice row with its creation time, content and title as plain text, asserting
 * with !! that neither the holder nor the item is null.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.NoticeSysBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NoticeMsgAdapter(layoutResId: Int, data: List<NoticeSysBean>?) :
    BaseQuickAdapter<NoticeSysBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: NoticeSysBean?) {
        helper!!.setText(R.id.sys_time, item!!.createTime)
        helper.setText(R.id.sys_content, item.content)
        helper.setText(R.id.sys_title, item.title)
    }
}
