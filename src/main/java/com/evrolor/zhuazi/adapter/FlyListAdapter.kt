package com.evrolor.zhuazi.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.FlyBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FlyListAdapter (layoutId:Int,data:List<FlyBean>,val type:Int) : BaseQuickAdapter<FlyBean,BaseViewHolder>(layoutId,data){
    override fun convert(helper: BaseViewHolder, item: FlyBean) {
        GlideUtils.toGlideImage(mContext,item.avtor,helper.getView<ImageView>(R.id.header))
        helper.setText(R.id.nick,item.nickname)
        helper.setText(R.id.content,item.content)
        helper.setText(R.id.time,item.createTime)
        helper.addOnClickListener(R.id.header)
        helper.addOnClickListener(R.id.to_chat)
        helper.addOnClickListener(R.id.to_fly)
        if (type == 1) {
            helper.getView<TextView>(R.id.to_refuse).visibility = View.GONE
            helper.getView<TextView>(R.id.to_chat).visibility = View.GONE
            if ("5".equals(item.status)) {
                helper.getView<TextView>(R.id.to_fly).visibility = View.GONE
                helper.getView<TextView>(R.id.to_chat).visibility = View.VISIBLE
            } else {
                helper.getView<TextView>(R.id.to_chat).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.to_fly).visibility = View.VISIBLE
            }
        } else if (type == 2){
            helper.getView<TextView>(R.id.to_refuse).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.to_chat).visibility = View.GONE
            helper.getView<TextView>(R.id.to_fly).visibility = View.GONE
            if ("0".equals(item.status)) {
                helper.getView<TextView>(R.id.to_chat).visibility = View.GONE
                helper.getView<TextView>(R.id.to_refuse).text = "暂未接收"
            }else if ("1".equals(item.status) || "4".equals(item.status)) {
                helper.getView<TextView>(R.id.to_refuse).text = "已接收"
            } else if ("2".equals(item.status)) {
                helper.getView<TextView>(R.id.to_refuse).text = "被扔出"
            }
            if ("5".equals(item.status)) {
                helper.getView<TextView>(R.id.to_refuse).visibility = View.GONE
                helper.getView<TextView>(R.id.to_chat).visibility = View.VISIBLE
            }else{
                helper.getView<TextView>(R.id.to_refuse).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.to_chat).visibility = View.GONE
            }
        }
        helper.addOnClickListener(R.id.del_btn)
    }

}
