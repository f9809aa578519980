/*
 * Binds each mood post into a feed row: author name, avatar, text, like/comment/share counts, the
 * first comment as a preview, up to two tags, the like icon and a nested three-column picture
 * grid. Clicks on the avatar, like and share views go to the adapter's item-child click listener.
 * Picture taps open a full-size preview, and a tap on the grid that barely moves is forwarded to
 * onBlockClickListener with the row position. Every view is set again on each convert call, so a
 * recycled row keeps nothing from the item it showed before.
 */
package com.evrolor.zhuazi.adapter

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.common.GridSpacingItemDecoration
import com.evrolor.zhuazi.common.ImagePreviewHelp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.math.abs

class MoodAdapter(layoutResId:Int,data:ArrayList<MoodItemBean>?) : BaseQuickAdapter<MoodItemBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Must be assigned, directly or through the companion setter, before a tap lands on a picture
     * grid; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var onBlockClickListener: OnBlockClickListener

    /**
     * Receives the position of a row whose picture grid was tapped without dragging.
     */
    interface OnBlockClickListener {
        fun onBlockClickListener(position: Int)
    }
    companion object{
        fun setOnBlockClickListener(
            moodAdapter: MoodAdapter,
            onBlockClickListener: OnBlockClickListener
        ) {
            moodAdapter.onBlockClickListener = onBlockClickListener
        }
    }

    override fun convert(helper: BaseViewHolder, item: MoodItemBean) {
        val moodName: TextView = helper.getView(R.id.mood_name)
        moodName.text = item.nickname
        helper.setText(R.id.mood_content, item.content)
        GlideUtils.toGlideImage(mContext, item.avtor, helper.getView(R.id.mood_header))
        // These ids are reported through BaseQuickAdapter's item-child click listener, so its
        // handler decides what the avatar, like and share views do.
        helper.addOnClickListener(R.id.mood_header)
        helper.addOnClickListener(R.id.mood_like)
        helper.addOnClickListener(R.id.mood_share)
        // Counts are turned into Strings because BaseViewHolder's setText overload for an Int
        // treats the number as a string resource id.
        helper.setText(R.id.details_like_num, item.likes.toString())//点赞
        helper.setText(R.id.details_comment_num, item.comments.toString())//评论
        helper.setText(R.id.details_share_num, item.shares.toString())//分享
        helper.setText(R.id.time, item.publishTimeDay)
        //我的心情和独白的评论
        if (item.moodComment.isEmpty()||item.moodComment.size == 0) {
            val container: LinearLayoutCompat = helper.getView(R.id.container_comment)
            container.visibility = visible("1")
            helper.setText(R.id.item_comment, "暂无评论，抢沙发")
            helper.setText(R.id.item_writer, "")
        } else {
            val container: LinearLayoutCompat = helper.getView(R.id.container_comment)
            container.visibility = visible("1")
            helper.setText(R.id.item_comment, item.moodComment[0].comments)
            helper.setText(
                R.id.item_writer,
                item.moodComment[0].replyNickname + ": "
            )
        }
        val recyclerView: RecyclerView = helper.getView(R.id.recycler_grid_mood)
        // A recycled row drops its old decoration first; spacing of 10 goes to a grid with
        // pictures, none to one without.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        if (item.picsList.size != 0) {
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 10, false))
        } else {
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 0, false))
        }
        // A fresh GridLayoutManager and GridMoodPicsAdapter are created on each bind, so the grid
        // always shows this item's picsList.
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        val gridPicsAdapter = GridMoodPicsAdapter(R.layout.item_grid_pic, item.picsList)
        recyclerView.adapter = gridPicsAdapter
        // The preview gets the tapped index together with this item's whole picsList.
        gridPicsAdapter.setOnItemClickListener { adapter, view, position ->
            ImagePreviewHelp.showBigImage(mContext, position, item.picsList)
        }
        //点击空白处时回调 onBlockClickListener
        var downX = 0f
        var downY = 0f
        recyclerView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                downX = event.x
                downY = event.y
            }
            if (event.action == MotionEvent.ACTION_UP) {
                if (v.id != 0) {
                    val x = abs(downX - event.x)
                    val y = abs(downY - event.y)
                    // A touch counts as a tap only if the finger moved at most 5 px on each axis.
                    // Down at (100, 200) and up at (103, 198) fires the callback; up at (110, 200)
                    // does not.
                    if (x <= 5 && y <= 5) {
                        Log.e("kongbai", "空白")
                        // helper.position is read when the touch ends, not when the row was bound.
                        onBlockClickListener.onBlockClickListener(helper.position)
                    }
                }

            }
            // Returning false leaves the event to the RecyclerView, so scrolling and picture
            // clicks still work.
            false
        }
        val tLinearLayout: LinearLayout = helper.getView(R.id.container_tag)
        tLinearLayout.visibility = visible("1")
        // Exactly one or two tags are shown, each without its delete icon, at 11 sp and with the
        // add-mood status icon. Zero tags, or three or more, hide both tag views and the container
        // made visible just above.
        when (item.tagList.size) {
            1 -> {//一个标签的时候
                val first: View = helper.getView(R.id.first)
                first.visibility = visible("1")
                val second: View = helper.getView(R.id.second)
                second.visibility = visible("0")
                val first_del = first.findViewById<ImageView>(R.id.mood_del_tag)
                first_del.visibility = visible("0")
                val first_text = first.findViewById<TextView>(R.id.mood_text)
                first_text.text = item.tagList[0]
                first_text.setTextSize(11f)
                val first_status = first.findViewById<ImageView>(R.id.mood_status)
                first_status.setImageResource(R.mipmap.icon_add_mood)
            }
            2 -> {//两个标签的时候
                val first: View = helper.getView(R.id.first)
                first.visibility = visible("1")
                val second: View = helper.getView(R.id.second)
                second.visibility = visible("1")
                val first_del = first.findViewById<ImageView>(R.id.mood_del_tag)
                first_del.visibility = visible("0")
                val first_text: TextView = first.findViewById(R.id.mood_text)
                first_text.text = item.tagList[0]
                first_text.setTextSize(11f)
                val first_status: ImageView = first.findViewById(R.id.mood_status)
                first_status.setImageResource(R.mipmap.icon_add_mood)

                val second_del: ImageView = second.findViewById(R.id.mood_del_tag)
                second_del.visibility = visible("0")
                val second_text = second.findViewById<TextView>(R.id.mood_text)
                second_text.text = item.tagList[1]
                second_text.setTextSize(11f)
                val second_status: ImageView = second.findViewById(R.id.mood_status)
                second_status.setImageResource(R.mipmap.icon_add_mood)
            }
            else -> {//没有标签或多于两个标签的时候
                val first : View = helper.getView(R.id.first)
                first.visibility = visible("0")
                val second : View = helper.getView(R.id.second)
                second.visibility = visible("0")
                tLinearLayout.visibility = visible("0")
            }
        }
        // The like icon is set in both branches, so a recycled row never keeps the previous item's
        // icon.
        if (item.isLikes) {
            helper.setImageResource(R.id.item_mood_status,R.mipmap.icon_dianzan_check)
        } else {
            helper.setImageResource(R.id.item_mood_status,R.mipmap.icon_dianzan_)
        }
    }

    /**
     * Maps "1" to VISIBLE and any other string to GONE, never INVISIBLE.
     */
    private fun visible(status: String): Int {
        when (status) {
            "1" -> {
                return View.VISIBLE
            }
            "0" -> {
                return View.GONE
            }
            else -> {
                return View.GONE
            }
        }
    }
}
