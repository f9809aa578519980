/*
 * Shows the signed-in user's followed feed as a paged list of moods. It supports pull-to-refresh,
 * load-more, likes and shares, and opens detail, user and login screens. Requests go through
 * InterestPresenter.getFollow with the page counter current and a page size of 10. Results come
 * back through setList, or through dismissLoading, which is handled as a failed load. The swipe
 * layout's refreshing flag is the shared signal that decides whether a response replaces the list
 * or is appended to it. Like and share taps store the row in clickPosition, which likeSuccess and
 * shareSuccess later read to patch that row.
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
import com.evrolor.zhuazi.bean.MsgCommendBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import com.evrolor.zhuazi.bean.UserInfoBean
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

class FollowFragment : BaseMvpFragment(),
    InterestContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Returns the presenter created with this fragment as its view, so presenter callbacks land in
     * the overrides below.
     */
    override fun getMPresenter(): InterestPresenter {
        return mPresenter
    }

    private val mPresenter: InterestPresenter = InterestPresenter(this)

    override fun setLayoutId(): Int {
        return R.layout.fragment_hot
    }

    /**
     * Page number of the last requested page, starting at 1. onRefresh resets it,
     * onLoadMoreRequested raises it, and dismissLoading steps it back after a failed later page.
     */
    private var current: Int = 1
    /**
     * Rows per page. A response shorter than this ends load-more in setList.
     */
    private val pageSize: Int = 10

    override fun initView() {
        super.initView()
        // Passes this fragment, which implements OnRefreshListener, so a pull on the swipe layout
        // reaches onRefresh.
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, requireView().findViewById(R.id.swipe_refresh), this)
    }

    override fun initData() {
        super.initData()
        // Only a signed-in user's feed is requested. Otherwise no request is sent and the list
        // starts empty.
        if (App.isLogin()) {
            // 获取关注列表
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            getMPresenter().getFollow(current, pageSize, App.getUserId())
        }
        // 内容列表初始化
        moodList = ArrayList()
        moodAdapter = MoodAdapter(R.layout.item_mood, moodList)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = moodAdapter
        moodAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        // 设置加载更多
        moodAdapter.setEnableLoadMore(true)
        // 设置加载更多监听和view
        moodAdapter.setOnLoadMoreListener(this, requireView().findViewById<RecyclerView>(R.id.recycler_view))
        // 设置item点击监听
        moodAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val intent: Intent = Intent(activity, MoodDetailsActivity::class.java)
                .putExtra("moodId", moodList[position].id)
            baseStartActivity(intent)
        }
        // A tap on the block area of a row opens the same detail screen as a tap on the row
        // itself, keyed by the mood id at that position.
        MoodAdapter.setOnBlockClickListener(moodAdapter, object : MoodAdapter.OnBlockClickListener {
            override fun onBlockClickListener(position: Int) {
                val intent: Intent = Intent(activity, MoodDetailsActivity::class.java)
                    .putExtra("moodId", moodList[position].id)
                baseStartActivity(intent)
            }

        })
        // 设置child子view点击事件监听
        moodAdapter.setOnItemChildClickListener(
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (!App.isLogin()) {
                    // 跳转登录页面
                    val intent: Intent = Intent(activity, LoginActivity::class.java)
                    baseStartActivity(intent)

                    return@OnItemChildClickListener
                }
                // Reached only for signed-in users, since the guard above sends guests to the
                // login screen and returns before any action.
                when (view.id) {
                    // 头像点击事件
                    R.id.mood_header -> {
                        MobclickAgent.onEvent(activity, "click_person_head")
                        // Passes the author's id and the row's fllowed flag to the user page.
                        val intent: Intent = Intent(activity, UserDetailsActivity::class.java)
                            .putExtra("userId", moodList[position].userId)
                            .putExtra("isFollow", moodList[position].fllowed)
                        baseStartActivity(intent)
                    }
                    // 点赞事件
                    R.id.mood_like -> {
                        MobclickAgent.onEvent(activity, "click_like_fun")
                        // 点赞
                        clickPosition = position
                        // Sends the row's current isLikes state with its id. likeSuccess later
                        // flips that state and adjusts the count for the row stored in
                        // clickPosition.
                        getMPresenter().likes(moodList[position].id, moodList[position].isLikes)
                    }
                    // 分享事件
                    R.id.mood_share -> {
                        MobclickAgent.onEvent(activity, "click_share_fun")
                        // Stored before the dialog opens because shareSuccess reads it after the
                        // share has gone through.
                        clickPosition = position
                        createDialog(moodList[position])
                    }
                }
            })
    }

    override fun onLoadMoreRequested() {
        // Clears the refreshing flag so setList appends this page instead of clearing the list,
        // and so dismissLoading treats a failure as a later-page failure.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        requireView().findViewById<RecyclerView>(R.id.recycler_view).postDelayed(Runnable {

            // The page is advanced only when the delayed request runs, 500 ms later; e.g. current
            // 2 becomes 3 and page 3 is requested.
            current += 1
            getMPresenter().getFollow(current, pageSize, App.getUserId())
        }, 500)
    }

    /**
     * Contract callback this screen leaves empty, as are followSuccess, moodSuccess and
     * setMoodDetails.
     */
    override fun setAsserts(userAssetsBean: UserAssetsBean) {

    }

    override fun followSuccess(status: Int) {

    }

    override fun moodSuccess() {

    }

    /**
     * 动态列表
     */
    lateinit var moodList: ArrayList<MoodItemBean>

    /**
     * 动态列表adapter
     */
    lateinit var moodAdapter: MoodAdapter

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // Starts over from page 1. The swipe layout is refreshing at this point, whether from a
        // user pull or from smoothMoveToPosition, so setList clears the old rows before adding the
        // new ones.
        current = 1
        getMPresenter().getFollow(current, pageSize, App.getUserId())
    }

    /**
     * Shows the error view. A later setList swaps in the plain empty view. A failed later page
     * is asked for again when its footer is tapped.
     */
    override fun dismissLoading() {
        super<BaseMvpFragment>.dismissLoading()
        // Refreshing false with current above 1 means a load-more page failed; e.g. if page 3
        // fails, current drops back to 2, so the next load-more asks for page 3 again. A failed
        // first load or refresh leaves current at 1.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing && current > 1) {
            current--
            moodAdapter.loadMoreFail()
        }
        // Ends the refresh indicator whichever request failed.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        moodAdapter.setEmptyView(R.layout.empty_error_refresh_view)
    }

    override fun setList(datas: ArrayList<MoodItemBean>) {
        // The refreshing flag tells a first load or refresh, which replaces the list, from a
        // load-more page, which is appended.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
            // 下拉刷新
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            moodList.clear()
        }
        moodList.addAll(datas)
        moodAdapter.notifyDataSetChanged()
        // Replaces any error view left by dismissLoading.
        moodAdapter.setEmptyView(R.layout.empty_view)
        // A short page means there is no more data; e.g. 7 rows end load-more, while exactly 10
        // leave it open, and a following page of 0 rows then ends it.
        if (pageSize > datas.size) {
            moodAdapter.loadMoreEnd()
        } else {
            moodAdapter.loadMoreComplete()
        }
    }

    /**
     * 得到当前点击条目位置
     */
    private var clickPosition = 0

    /**
     * 返回刷新到top
     */
    fun onBacktopRefresh() {
        // Scrolls to the top and then reloads page 1 through smoothMoveToPosition.
        smoothMoveToPosition(requireView().findViewById<RecyclerView>(R.id.recycler_view), 0)
    }

    /**
     * Picks a scroll by where the target sits relative to the rows now on screen. It then shows
     * the refresh indicator and calls onRefresh 1500 ms later in every case.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1))
        // For the top, position 0, after scrolling down firstItem is above 0, so this branch
        // scrolls smoothly to it.
        if (position < firstItem) {  // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) { // 第二种可能:跳转位置在第一个可见项之后，且在最后一个可见项之前
            // The target is on screen, so scrolling by its child's top puts it at the top edge;
            // e.g. with firstItem 3 and position 5, the third attached child is used.
            val movePosition = position - firstItem
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                val top = mRecyclerView.getChildAt(movePosition).getTop()
                mRecyclerView.smoothScrollBy(0, top)
            }
        } else { // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true // 记录需要进行平滑滚动的标志
        }
        // Setting refreshing true makes the reload that follows replace the list in setList.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        mRecyclerView.postDelayed(object : Runnable {
            override fun run() {

                onRefresh()

            }
        }, 1500)
    }

    private var mToPosition: Int = 0
    private var mShouldScroll: Boolean = false

    /**
     * Adjusts the row saved in clickPosition. When islike is true the count drops by one,
     * otherwise it rises by one, e.g. 5 becomes 4 or 6. isLikes is flipped either way and only
     * that row is redrawn.
     */
    override fun likeSuccess(islike: Boolean) {
        super.likeSuccess(islike)
        // 点赞之后触发
        var count = moodList[clickPosition].likes
        if (islike) {
            count--
            ToastUtils.show(activity, "取消成功")
        } else {
            count++
            ToastUtils.show(activity, "点赞成功")

        }
        moodList[clickPosition].likes = count
        moodList[clickPosition].isLikes = !moodList[clickPosition].isLikes
        moodAdapter.notifyItemChanged(clickPosition)
    }

    override fun setMoodDetails(bean: MoodItemBean) {

    }

    private fun createDialog(bean: MoodItemBean) {
        // A bottom sheet of share targets. Each target is wired only if the inflated layout has
        // its id, so absent targets are skipped.
        val dialog = BottomSheetDialog(activity as Context)
        val view = layoutInflater.inflate(R.layout.layout_share_grid, null)
        dialog.setContentView(view)
        (view.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)

        dialog.show()
        if (dialog.findViewById<TextView>(R.id.dialog_close) != null) {
            dialog.findViewById<TextView>(R.id.dialog_close)!!.setOnClickListener {
                dialog.dismiss()
            }
        }
        if (dialog.findViewById<LinearLayout>(R.id.container_zhuazi) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_zhuazi)!!.setOnClickListener {
                // In-app share opens ShareActivity with the whole mood and type 1.
                val intent = Intent(activity, ShareActivity::class.java)
                    .putExtra("mood", bean)
                    .putExtra("type", 1)
                baseStartActivity(intent)
                dialog.dismiss()
            }
        }

        if (dialog.findViewById<LinearLayout>(R.id.container_weixin) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_weixin)!!.setOnClickListener {
                // Each external target closes the sheet first, then starts the share for its
                // platform.
                dialog.dismiss()
                shareContent(SHARE_MEDIA.WEIXIN, bean)
            }
        }

        if (dialog.findViewById<LinearLayout>(R.id.container_friend) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_friend)!!.setOnClickListener {
                dialog.dismiss()
                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE, bean)
            }
        }

        if (dialog.findViewById<LinearLayout>(R.id.container_qq) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_qq)!!.setOnClickListener {
                dialog.dismiss()
                shareContent(SHARE_MEDIA.QQ, bean)
            }
        }

        if (dialog.findViewById<LinearLayout>(R.id.container_zone) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_zone)!!.setOnClickListener {
                dialog.dismiss()
                shareContent(SHARE_MEDIA.QZONE, bean)
            }
        }

        if (dialog.findViewById<LinearLayout>(R.id.container_sina) != null) {
            dialog.findViewById<LinearLayout>(R.id.container_sina)!!.setOnClickListener {
                dialog.dismiss()
                shareContent(SHARE_MEDIA.SINA, bean)
            }
        }
    }

    /**
     * 分享内容
     */
    private fun shareContent(share_media: SHARE_MEDIA, bean: MoodItemBean) {
        // Every platform gets the same page link and title, with the mood text as description.
        var web = UMWeb("http://share.example/app.html")
        web.setTitle("爪子")
        web.setDescription(bean.content)
        ShareAction(activity)
            .withMedia(web)
            .setPlatform(share_media)
            .setCallback(object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    Log.e("share details", platform.toString())
                    var shareName: String = ""
                    // Maps the platform to the display name sent with the share record. A platform
                    // outside these five sends an empty name.
                    when (platform) {
                        SHARE_MEDIA.WEIXIN -> shareName = "微信"
                        SHARE_MEDIA.QQ -> shareName = "QQ"
                        SHARE_MEDIA.QZONE -> shareName = "QQ空间"
                        SHARE_MEDIA.WEIXIN_CIRCLE -> shareName = "朋友圈"
                        SHARE_MEDIA.SINA -> shareName = "新浪微博"
                        else -> {}
                    }
                    // Records the share for this mood together with the platform name.
                    getMPresenter().shares(bean.id, shareName)

                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    // The throwable's text is appended to the toast. Cancel and start need no
                    // action.
                    ToastUtils.show(activity, "分享失败" + t)
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                }

            })
            .share()
    }

    override fun shareSuccess() {
        super.shareSuccess()
        // 分享成功之后出发
        moodList[clickPosition].shares = moodList[clickPosition].shares + 1
        moodAdapter.notifyItemChanged(clickPosition)
    }

    /**
     * These remaining contract callbacks only defer to the base class.
     */
    override fun delMoodSuccess() {
        super.delMoodSuccess()

    }

    override fun chatStatus(status: Boolean) {
        super.chatStatus(status)
    }

    override fun readSuccess() {
        super.readSuccess()
    }

    override fun msgList(datas: ArrayList<MsgCommendBean>) {
        super.msgList(datas)
    }

    override fun setBlackList(list: List<UserInfoBean>) {
        super.setBlackList(list)
    }

    override fun delCommendSuccess(position: Int) {
        super.delCommendSuccess(position)
    }
}
