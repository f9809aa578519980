/*
 * Shows a paged, pull-to-refresh list of mood posts that InterestPresenter fetches and MoodAdapter
 * draws. initData requests page 1 and wires up the adapter and its click handlers. The presenter
 * then answers through setList, likeSuccess, shareSuccess or dismissLoading. The page counter
 * current is reset by onRefresh, raised by onLoadMoreRequested and lowered again by
 * dismissLoading. setList reads the refresh spinner's state to decide whether a reply replaces or
 * extends the list. Like and share replies update the row saved in clickPosition, so they rely on
 * it still naming the tapped item.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.activity.share.ShareActivity
import com.evrolor.zhuazi.adapter.MoodAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_hot.*

class NewestFragment : BaseMvpFragment(), InterestContract.View, SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    // Built with this fragment as its view and handed to the base class through getMPresenter.
    private val mPresenter = InterestPresenter(this)
    override fun getMPresenter() = mPresenter

    // One-based number of the last page asked for.
    private var current = 1

    // A reply shorter than this tells setList that no further pages exist.
    private val pageSize = 10

    lateinit var moodAdapter: MoodAdapter

    lateinit var moodList: ArrayList<MoodItemBean>

    // Row of the last like or share tap, read back by likeSuccess and shareSuccess when the
    // presenter answers.
    private var clickPosition: Int = 0

    // Set with mToPosition only when a scroll target lies below the last visible row.
    private var mShouldScroll: Boolean = false

    private var mToPosition: Int = 0

    override fun initView() {
        super.initView()
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_refresh, this)
    }

    override fun setLayoutId() = R.layout.fragment_hot

    override fun initData() {
        super.initData()
        // The spinner is turned on before the first request so that setList treats the reply as a
        // refresh and clears the list.
        swipe_refresh.isRefreshing = true
        mPresenter.getNew(current, pageSize)

        moodList = ArrayList()
        moodAdapter = MoodAdapter(R.layout.item_mood, moodList)

        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = moodAdapter

        // Binding to the RecyclerView lets setEmptyView with a layout id, used in setList and
        // dismissLoading, inflate against it.
        moodAdapter.bindToRecyclerView(recycler_view)
        moodAdapter.setEnableLoadMore(true)
        moodAdapter.setOnLoadMoreListener(this, recycler_view)

        // Tapping the row or its block both open the details screen with the same moodId.
        moodAdapter.setOnItemClickListener { _, _, position ->
            baseStartActivity(
                Intent(activity, MoodDetailsActivity::class.java).putExtra(
                    "moodId", moodList[position].id
                )
            )
        }

        MoodAdapter.setOnBlockClickListener(moodAdapter, object : MoodAdapter.OnBlockClickListener {
            override fun onBlockClickListener(position: Int) {
                baseStartActivity(
                    Intent(activity, MoodDetailsActivity::class.java).putExtra(
                        "moodId", moodList[position].id
                    )
                )
            }
        })

        // Child taps need a logged-in user; otherwise the login screen opens and the tap is
        // dropped.
        moodAdapter.setOnItemChildClickListener { adapter, view, position ->

            if (!App.isLogin()) {
                baseStartActivity(Intent(activity, LoginActivity::class.java))
                return@setOnItemChildClickListener
            }

            when (view.id) {
                R.id.mood_header -> {
                    MobclickAgent.onEvent(activity, "click_person_head")
                    baseStartActivity(
                        Intent(activity, UserDetailsActivity::class.java)
                            .putExtra("userId", moodList[position].userId)
                            .putExtra("isFollow", moodList[position].fllowed)
                    )
                }
                R.id.mood_like -> {
                    MobclickAgent.onEvent(activity, "click_like_fun")
                    // The row is saved before the request so that the reply can find it; the
                    // current isLikes is passed so the presenter knows which way to toggle.
                    clickPosition = position
                    mPresenter.likes(moodList[position].id, moodList[position].isLikes)
                }
                R.id.mood_share -> {
                    MobclickAgent.onEvent(activity, "click_share_fun")
                    // The share dialog and the later shareSuccess both use this saved row.
                    clickPosition = position
                    createDialog(moodList[position])
                }

            }
        }

    }

    // Clears the list only when the spinner shows a refresh; for load-more it stays. With pageSize
    // 10, a reply of 10 items keeps load-more open, while 4 items ends it.
    override fun setList(datas: ArrayList<MoodItemBean>) {
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = false
            moodList.clear()
        }
        moodList.addAll(datas)
        moodAdapter.notifyDataSetChanged()
        // The empty view only shows when moodList has no items after this reply.
        moodAdapter.setEmptyView(R.layout.empty_view)
        if (pageSize > datas.size) {
            moodAdapter.loadMoreEnd()
        } else {
            moodAdapter.loadMoreComplete()
        }
    }

    // Setting current back to 1 makes the next load-more ask for page 2 again.
    override fun onRefresh() {
        current = 1
        mPresenter.getNew(current, pageSize)
    }

    // Scrolls to the top; smoothMoveToPosition then starts the refresh itself.
    fun onBacktopRefresh() {
        smoothMoveToPosition(recycler_view, 0)
    }

    override fun dismissLoading() {
        super<BaseMvpFragment>.dismissLoading()
        // A failed later page is asked for again when its footer is tapped.
        if (!swipe_refresh.isRefreshing && current > 1) {
            // For example, if page 3 fails, current drops to 2, so the next load-more raises it
            // back to 3.
            current--
            moodAdapter.loadMoreFail()
        }
        swipe_refresh.isRefreshing = false
        // Swaps in the error layout, which only appears if the list is empty.
        moodAdapter.setEmptyView(R.layout.empty_error_refresh_view)
    }

    // Turning the spinner off makes setList append the coming page. current is raised only when
    // the delayed request actually runs.
    override fun onLoadMoreRequested() {
        swipe_refresh.isRefreshing = false
        recycler_view.postDelayed({
            current++
            mPresenter.getNew(current, pageSize)
        }, 500)
    }

    /**
     * 使RecyclerView滚动到第N个位置
     *
     * @param mRecyclerView
     * @param position      目标位置
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        when {
            position < firstItem -> // 第一种可能:跳转位置在第一个可见位置之前
                mRecyclerView.smoothScrollToPosition(position)
            position <= lastItem -> { // 第二种可能:跳转位置在第一个可见位置之后
                // Child index of the target among the visible rows. For example, firstItem 5 and
                // position 7 give child 2, and the list scrolls by that child's top offset.
                val movePosition = position - firstItem
                if (movePosition in 0 until mRecyclerView.childCount) {
                    val top = mRecyclerView.getChildAt(movePosition).top
                    // smoothScrollToPosition 不会有效果,此时调用smoothScrollBy来滑动到指定位置
                    mRecyclerView.smoothScrollBy(0, top)
                }
            }
            else -> { // 第三种可能:跳转位置在最后可见项之后
                mRecyclerView.smoothScrollToPosition(position)
                mToPosition = position
                mShouldScroll = true
            }
        }
        // Every branch ends in a refresh 1500 ms later. Because the spinner is already on, setList
        // will replace the list.
        swipe_refresh.isRefreshing = true
        mRecyclerView.postDelayed({
            onRefresh()
        }, 1500)
    }

    override fun moodSuccess() {

    }

    override fun setAsserts(userAssetsBean: UserAssetsBean) {

    }

    override fun setMoodDetails(bean: MoodItemBean) {

    }

    override fun followSuccess(status: Int) {

    }

    // islike is the state before the tap. For example, likes 12 with islike true becomes 11 and
    // the flag flips to false. With islike false, the count becomes 13 and the flag flips to true.
    override fun likeSuccess(islike: Boolean) {
        super.likeSuccess(islike)
        var count = moodList[clickPosition].likes
        if (islike) {
            count--
            ToastUtils.show(activity, "取消成功")
        } else {
            count++
            ToastUtils.show(activity, "点赞成功")
        }
        // likes holds the new count, isLikes the toggled liked flag.
        moodList[clickPosition].likes = count
        moodList[clickPosition].isLikes = !moodList[clickPosition].isLikes
        moodAdapter.notifyItemChanged(clickPosition)
    }

    // Builds a bottom sheet with one share target per container. Any container the layout lacks is
    // skipped through the ?. calls.
    private fun createDialog(bean: MoodItemBean) {
        val dialog = BottomSheetDialog(activity as Context)
        val dialogView = layoutInflater.inflate(R.layout.layout_share_grid, null)
        dialog.setContentView(dialogView)
        (dialogView.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)
        dialog.show()

        dialog.findViewById<TextView>(R.id.dialog_close)?.setOnClickListener { dialog.dismiss() }

        // In-app sharing opens ShareActivity with the whole bean and type 1, instead of going
        // through shareContent.
        dialog.findViewById<LinearLayout>(R.id.container_zhuazi)?.setOnClickListener {
            baseStartActivity(
                Intent(activity, ShareActivity::class.java)
                    .putExtra("mood", bean)
                    .putExtra("type", 1)
            )
            dialog.dismiss()
        }

        // Each external target closes the sheet first and then hands its platform to shareContent.
        dialog.findViewById<LinearLayout>(R.id.container_weixin)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.WEIXIN, bean)
        }

        dialog.findViewById<LinearLayout>(R.id.container_friend)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.WEIXIN_CIRCLE, bean)
        }

        dialog.findViewById<LinearLayout>(R.id.container_qq)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.QQ, bean)
        }

        dialog.findViewById<LinearLayout>(R.id.container_zone)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.QZONE, bean)
        }

        dialog.findViewById<LinearLayout>(R.id.container_sina)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.SINA, bean)
        }
    }

    // Shares a fixed web page whose description is the mood's content. A successful result reports
    // to the presenter, and the presenter's shareSuccess then bumps the count.
    private fun shareContent(platform: SHARE_MEDIA, bean: MoodItemBean) {
        val web = UMWeb("http://app-share.example/app.html")
        web.setTitle("爪子")
        web.setDescription(bean.content)
        ShareAction(activity).withMedia(web)
            .setPlatform(platform)
            .setCallback(object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    Log.e("share details", platform.toString())
                    // Maps the platform to the label sent with the share; any platform not listed
                    // sends an empty label.
                    var type = when (platform) {
                        SHARE_MEDIA.WEIXIN -> "微信"
                        SHARE_MEDIA.QQ -> "QQ"
                        SHARE_MEDIA.QZONE -> "QQ空间"
                        SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
                        SHARE_MEDIA.SINA -> "新浪微博"
                        else -> ""
                    }
                    mPresenter.shares(bean.id, type)
                }

                override fun onStart(p0: SHARE_MEDIA?) {

                }

                override fun onCancel(p0: SHARE_MEDIA?) {

                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    // The toast text includes the throwable's string form.
                    ToastUtils.show(activity, "分享失败$t")
                }
            }).share()
    }

    // Adds one share to the row saved in clickPosition and redraws only that row.
    override fun shareSuccess() {
        super.shareSuccess()
        moodList[clickPosition].shares = moodList[clickPosition].shares + 1
        moodAdapter.notifyItemChanged(clickPosition)
    }
}
