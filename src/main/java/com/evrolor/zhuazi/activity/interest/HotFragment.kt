/*
 * Shows a paged, pull-to-refresh list of mood posts loaded through InterestPresenter, and lets the
 * user open a post, like it or share it. The SwipeRefreshLayout's refreshing flag is shared state:
 * setList replaces the list while the flag is on and appends while it is off. The page counter
 * moves up on load-more, back down in dismissLoading and to 1 on refresh. clickPosition remembers
 * the row a like or share began on, so the asynchronous likeSuccess and shareSuccess callbacks
 * update that row.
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

import kotlinx.android.synthetic.main.fragment_hot.*

class HotFragment : BaseMvpFragment(), InterestContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    // Built with this fragment as its view, so results come back through the InterestContract.View
    // callbacks below.
    private val mPresenter = InterestPresenter(this)

    override fun getMPresenter() = mPresenter

    // Page number that starts at 1: onLoadMoreRequested raises it, dismissLoading lowers it, and
    // onRefresh resets it.
    private var current = 1

    // Also the full-page test in setList: a reply with fewer rows than this marks the last page.
    private val pageSize = 10

    // Row index of the pending like or share, read later by likeSuccess and shareSuccess.
    private var clickPosition = 0
    lateinit var moodList: ArrayList<MoodItemBean>

    lateinit var moodAdapter: MoodAdapter

    override fun setLayoutId() = R.layout.fragment_hot

    override fun initData() {
        super.initData()
        // Turning the spinner on before the first request makes setList clear the list and replace
        // it, not append to it.
        swipe_refresh.isRefreshing = true
        mPresenter.getHot(current, pageSize)

        moodList = ArrayList()
        moodAdapter = MoodAdapter(R.layout.item_mood, moodList)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = moodAdapter
        moodAdapter.bindToRecyclerView(recycler_view)
        moodAdapter.setEnableLoadMore(true)
        moodAdapter.setOnLoadMoreListener(this, recycler_view)

        moodAdapter.setOnItemClickListener { adapter, view, position ->
            baseStartActivity(Intent(activity, MoodDetailsActivity::class.java).putExtra("moodId", moodList[position].id))
        }
        // Tapping this block opens the same details screen as tapping the row.
        MoodAdapter.setOnBlockClickListener(moodAdapter, object : MoodAdapter.OnBlockClickListener {
            override fun onBlockClickListener(position: Int) {
                baseStartActivity(Intent(activity, MoodDetailsActivity::class.java).putExtra("moodId", moodList[position].id))
            }
        })

        // Header, like and share taps all require login; a logged-out user is sent to
        // LoginActivity and nothing else happens.
        moodAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!App.isLogin()) {
                baseStartActivity(Intent(activity, LoginActivity::class.java))
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.mood_header -> {
                    MobclickAgent.onEvent(activity, "click_person_head")
                    baseStartActivity(Intent(activity, UserDetailsActivity::class.java).putExtra("userId", moodList[position].userId).putExtra("isFollow", moodList[position].fllowed))
                }

                R.id.mood_like ->{
                    MobclickAgent.onEvent(activity, "click_like_fun")
                    clickPosition = position
                    // Sends the current isLikes so the request knows which way to toggle.
                    mPresenter.likes(moodList[position].id, moodList[position].isLikes)}

                R.id.mood_share ->{
                    MobclickAgent.onEvent(activity, "click_share_fun")
                    clickPosition = position
                    createDialog(moodList[position])
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        // activity!! throws if the fragment is not attached.
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_refresh, this)
    }

    override fun setList(datas: ArrayList<MoodItemBean>) {

        // An active spinner means a refresh or the first load, so the old rows are dropped; during
        // load-more the flag is off and the rows are appended.
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = false
            moodList.clear()
        }
        moodList.addAll(datas)
        moodAdapter.notifyDataSetChanged()
        moodAdapter.setEmptyView(R.layout.empty_view)

        // For example, 7 rows (7 < 10) calls loadMoreEnd and stops paging, while exactly 10 allows
        // another request; if that request returns 0 rows, paging then ends.
        if (pageSize > datas.size) {
            moodAdapter.loadMoreEnd()
        } else
            moodAdapter.loadMoreComplete()
    }


    override fun onLoadMoreRequested() {
        // Keeps the spinner off so the coming setList appends instead of clearing.
        swipe_refresh.isRefreshing = false
        // The page is only raised when the delayed request fires, 500 ms later.
        recycler_view.postDelayed(object : Runnable {
            override fun run() {
                current++
                mPresenter.getHot(current, pageSize)
            }
        }, 500)
    }

    override fun dismissLoading() {
        super<BaseMvpFragment>.dismissLoading()
        // A failed later page is asked for again when its footer is tapped.
        if (!swipe_refresh.isRefreshing && current > 1) {
            // For example, if page 3 fails, current drops back to 2, and the retry raises it to 3
            // again.
            current--
            moodAdapter.loadMoreFail()
        }
        swipe_refresh.isRefreshing = false
        // After every dismissal, the error view with a refresh option is what shows if the list is
        // empty.
        moodAdapter.setEmptyView(R.layout.empty_error_refresh_view)
    }

    override fun onRefresh() {
        // The layout turns the spinner on before calling this, so the page-1 result replaces the
        // list.
        current = 1
        mPresenter.getHot(current, pageSize)
    }

    // Scrolls to the top, and smoothMoveToPosition then schedules a refresh.
    fun onBacktopRefresh() {
        smoothMoveToPosition(recycler_view, 0)
    }

    private var mToPosition = 0
    private var mShouldScroll = false        //用于记录是否要滚动

    // Picks a scroll method by where the target sits relative to the visible children: above them,
    // among them, or below them.
    private fun smoothMoveToPosition(
        mRecyclerView: RecyclerView,
        position: Int
    ) {
        val firstItem =
            mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        val lastItem =
            mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))

        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position)

        } else if (position <= lastItem) {
            // For example, if the first visible row is 4 and the target is 6, child index 2 is
            // used, and its top offset is the distance to scroll.
            val movePosition = position - firstItem
            if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                val top = mRecyclerView.getChildAt(movePosition).top
                mRecyclerView.smoothScrollBy(0, top)
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
        // Whichever branch ran, the spinner is turned on and a refresh runs 1.5 s later, so
        // setList replaces the list.
        swipe_refresh.isRefreshing = true
        mRecyclerView.postDelayed(object : Runnable {
            override fun run() {
                onRefresh()
            }
        }, 1500)
    }

    override fun likeSuccess(islike:Boolean) {
        super.likeSuccess(islike)
        // islike is treated as the state before the request: true means the post was liked, so
        // this was an unlike. For example, 5 likes with islike true becomes 4, and isLikes flips
        // to false.
        var likes = moodList[clickPosition].likes
        if (islike) {
            likes -= 1
            ToastUtils.show(activity, "取消成功")
        } else {
            likes += 1
            ToastUtils.show(activity, "点赞成功")
        }
        moodList[clickPosition].likes = likes
        moodList[clickPosition].isLikes = !moodList[clickPosition].isLikes
        moodAdapter.notifyItemChanged(clickPosition)
    }

    // Builds a bottom sheet of share targets; each option closes the sheet.
    private fun createDialog(bean:MoodItemBean) {
        val dialog = BottomSheetDialog(activity as Context)
        val view = layoutInflater.inflate(R.layout.layout_share_grid, null)
        dialog.setContentView(view)
        (view.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)
        dialog.show()
        dialog.findViewById<TextView>(R.id.dialog_close)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.container_zhuazi)?.setOnClickListener {
            // The in-app share passes the whole bean with type 1 and does not raise the share
            // count here.
            baseStartActivity(Intent(activity, ShareActivity::class.java).putExtra("mood", bean).putExtra("type", 1))
            dialog.dismiss()
        }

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

    // Shares a fixed page link, with the post content as its description. On success, the platform
    // name is reported to the presenter, whose shareSuccess then raises the count.
    private fun shareContent(shareMedia: SHARE_MEDIA, bean:MoodItemBean) {
        val web = UMWeb("http://share.example/app.html")
        web.title = "爪子"
        web.description = bean.content
        ShareAction(activity)
            .withMedia(web)
            .setPlatform(shareMedia)//传入具体平台
            .setCallback(object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {

                    Log.e("share details", "$platform")

                    // A null or unlisted platform still gets reported, with an empty name.
                    var shareName = ""
                    platform?.let {
                        shareName = when(it) {
                            SHARE_MEDIA.WEIXIN -> "微信"
                            SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
                            SHARE_MEDIA.SINA -> "新浪微博"
                            SHARE_MEDIA.QQ -> "QQ"
                            SHARE_MEDIA.QZONE -> "QQ空间"
                            else -> ""
                        }
                    }
                    mPresenter.shares(bean.id, shareName)
                }

                override fun onStart(p0: SHARE_MEDIA?) {

                }

                override fun onCancel(p0: SHARE_MEDIA?) {

                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    // The toast shows the throwable's text after the failure message.
                    ToastUtils.show(activity, "分享失败$t")
                }
            }).share()
    }

    override fun shareSuccess() {
        super.shareSuccess()
        // Raises the count on the row saved when the share button was tapped.
        moodList[clickPosition].shares = moodList[clickPosition].shares+1
        moodAdapter.notifyItemChanged(clickPosition)
    }

    // These contract callbacks have no effect on this screen.
    override fun followSuccess(status: Int) {
    }

    override fun moodSuccess() {
    }

    override fun setAsserts(userAssetsBean: UserAssetsBean) {
    }

    override fun setMoodDetails(bean: MoodItemBean) {
    }

}
