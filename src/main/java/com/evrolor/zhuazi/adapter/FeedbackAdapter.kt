package com.evrolor.zhuazi.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.customView.RoundImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FeedbackAdapter(layoutId:Int,datas:List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutId,datas) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val delIcon = helper.getView<ImageView>(R.id.pic_del)
        // Every cell: the "add" cell opens the picker, a picture previews (the listener decides).
        helper.getView<RoundImage>(R.id.pic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClickAddListener.onClickAddListener(v,helper.position)
            }

        })
        if (item === "add") {
            helper.setImageResource(R.id.pic,R.mipmap.icon_add_)
            helper.setBackgroundColor(R.id.pic, Color.parseColor("#F5F5F5FF"))

            delIcon.visibility = View.GONE
        } else {
            delIcon.visibility = View.VISIBLE
            helper.setBackgroundColor(R.id.pic, Color.TRANSPARENT)
            GlideUtils.toGlideImageDefault(mContext,item,helper.getView<ImageView>(R.id.pic))
            delIcon.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onClickDelListener.onClickDelListener(v,helper.position)
                }

            })
        }

    }
    private lateinit var onClickAddListener:OnClickAddListener
    fun setOnClickAddListener(addListener:OnClickAddListener) {
        this.onClickAddListener = addListener
    }

    interface OnClickAddListener {
        fun onClickAddListener(v:View, position:Int)
    }

    private lateinit var onClickDelListener:OnClickDelListener
    fun setOnClickDelListener(delListener:OnClickDelListener) {
        this.onClickDelListener = delListener
    }

    interface OnClickDelListener {
        fun onClickDelListener(v:View, position:Int)
    }

}
