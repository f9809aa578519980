/*
 * Binds a mood post with its split date, content, comment and share counts, and a three-column
 * grid of at most three thumbnails. Touches on the grid go to the item container, and the grid is
 * also registered as a child click target.
 */
package com.evrolor.zhuazi.adapter

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.MoodItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserMoodAdapter (layoutResId: Int, data: MutableList<MoodItemBean>) :
    BaseQuickAdapter<MoodItemBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MoodItemBean) {
        // This needs at least three dash-separated parts. For "p0-p1-p2", m_date shows "p1  p0"
        // and m_day shows "p2". Fewer parts throw an index error.
        val split = item.publishTimeEN.split("-")
        helper.setText(R.id.m_date,"${split[1]}  ${split[0]}")
        helper.setText(R.id.m_day, split[2])
        helper.setText(R.id.m_content,item.content)
        helper.setText(R.id.details_comment_num,item.comments.toString())
        helper.setText(R.id.details_share_num, item.shares.toString())
        val rvPics = helper.getView<RecyclerView>(R.id.pics_view)
        val picsAdapter: GridPicsMinAdapter
        // For lists longer than three, subList(0,3) is a view over the item's list, so no more
        // than one grid row of three thumbnails is ever filled.
        picsAdapter = if (item.picsList.size <=3){
            GridPicsMinAdapter(R.layout.item_grid_pic_mini,item.picsList)
        }else{
            GridPicsMinAdapter(R.layout.item_grid_pic_mini,item.picsList.subList(0,3))

        }
        rvPics.layoutManager = GridLayoutManager(mContext,3)
        rvPics.adapter = picsAdapter
        // Forward touches on the picture grid to the item container
        rvPics.setOnTouchListener { _, event -> helper.getView<LinearLayoutCompat>(R.id.container).onTouchEvent(event) }
        helper.addOnClickListener(R.id.pics_view)
    }
}
