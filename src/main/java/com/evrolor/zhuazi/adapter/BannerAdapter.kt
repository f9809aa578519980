package com.evrolor.zhuazi.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.zhuazi.customView.RoundImage

class BannerAdapter(datas:List<Int>?,context: Context) : com.youth.banner.adapter.BannerAdapter<Int, BannerAdapter.BannerViewHolder>(datas) {

    var context = context
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val imageView = RoundImage(parent!!.context)
        imageView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder?, data: Int?, position: Int, size: Int) {
        holder!!.imageView.setImageResource(data!!)
    }


    class BannerViewHolder(view: ImageView) : RecyclerView.ViewHolder(view) {

        var imageView:ImageView = view
    }
}
