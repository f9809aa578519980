/*
 * Shows the list of received fly items for the current user, loaded through FlyListPresenter and
 * refreshed by swipe, by the fly_refresh button or after a successful toFly. The presenter reports
 * back through setFlyList, which refills datas, and flyOutSuccess, which shows a toast and
 * reloads. The item click handlers read datas by adapter position, either calling toFly or opening
 * ChatActivity with the sender's details. initView must run before initData and any presenter
 * callback, because it creates datas and adapter.
 */
package com.evrolor.zhuazi.activity.find.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.adapter.FlyListAdapter
import com.evrolor.zhuazi.bean.FlyBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.FlyListContract
import com.evrolor.zhuazi.presenter.FlyListPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_fly_receive.*

class FlyReceiveFragment : BaseMvpFragment(), FlyListContract.View, SwipeRefreshLayout.OnRefreshListener {
    // Built with this fragment as its view, so its results come back through setFlyList and
    // flyOutSuccess.
    private val mPresenter = FlyListPresenter(this)
    private var mShouldScroll = false
    private var mToPosition = 0
    lateinit var adapter: FlyListAdapter

    // Indexed directly by the adapter position in the click handler, so it must stay in the same
    // order as the rows on screen.
    lateinit var datas: ArrayList<FlyBean>

    override fun getMPresenter(): FlyListPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fly_receive
    }

    override fun initView() {
        super.initView()
        // The non-null assertion on activity throws if the fragment is not attached when initView
        // runs.
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_layout, this)//初始化SwipeRefreshLayout

        recycler_view.layoutManager = LinearLayoutManager(activity)

        datas = ArrayList()
        adapter = FlyListAdapter(R.layout.item_fly_rec, datas, 1)
        adapter.bindToRecyclerView(recycler_view)

        recycler_view.adapter = adapter

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View,
                i: Int
            ) {
                // i is the clicked row's adapter position and is used as an index into datas.
                when (view.id) {
                    R.id.to_fly ->
                        mPresenter.toFly(datas[i].userId, datas[i].id)

                    R.id.to_chat -> {
                        // imPush runs only when pushed is anything other than "1", including null,
                        // and the chat screen opens in either case.
                        if (datas[i].pushed != "1") {
                            mPresenter.imPush(datas[i].userId, datas[i].id, datas[i].userFriendId)
                        }
                        val intent = Intent(activity, ChatActivity::class.java)
                        intent.putExtra("chatUserId", datas[i].easemob)
                        intent.putExtra("nickName", datas[i].nickname)
                        intent.putExtra("headerPic", datas[i].avtor)
                        intent.putExtra("personType", "fly")
                        intent.putExtra("userId", datas[i].userId)
                        startActivity(intent)
                    }
                }
            }

        })

    }

    override fun initData() {
        super.initData()
        // Turns the spinner on by hand because no swipe started this load; setFlyList turns it
        // off.
        swipe_layout.isRefreshing = true
        // readManyFly is sent right after this request, so the two presenter calls are not ordered
        // against each other.
        mPresenter.getAcceptList(App.getUserId(), 1, 999)//查询收到列表
        mPresenter.readManyFly(App.getUserId())
    }

    override fun initClickListener() {
        super.initClickListener()
        fly_refresh.setOnClickListener {
            MobclickAgent.onEvent(activity, "pick_letter")
            onBacktopRefresh()
        }
    }


    // Also called by the delayed reload in smoothMoveToPosition, not only by the swipe gesture.
    override fun onRefresh() {
        mPresenter.getAcceptList(App.getUserId(), 1, 999)//更新收到列表
    }

    override fun flyOutSuccess(msg: String) {
        ToastUtils.show(activity, msg)
        // Shows the spinner again and reloads so the list reflects the item just sent.
        swipe_layout.isRefreshing = true
        mPresenter.getAcceptList(App.getUserId(), 1, 999)//查询收到列表
    }

    // Refills the existing list instead of replacing it, so the click handler's datas lookups
    // match what the adapter shows. The empty layout is only set here, once a result has arrived.
    override fun setFlyList(flys: ArrayList<FlyBean>) {
        swipe_layout.isRefreshing = false
        datas.clear()
        datas.addAll(flys)
        adapter.notifyDataSetChanged()
        adapter.setEmptyView(R.layout.empty_success_refresh_view)
    }

    /**
     * 点击回顶部
     * **/
    private fun onBacktopRefresh() {
        // Scrolls to the top and then reloads the list.
        smoothMoveToPosition(recycler_view, 0)
    }

    /**
     * RecycleView滚到任意位置
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(
            mRecyclerView.getChildAt(
                mRecyclerView.childCount - 1))
        // Example: if the first visible row is 3 and the target is 0, then 0 < 3, so
        // smoothScrollToPosition is enough. If row 0 is already visible but its top is at -20, the
        // next branch runs with movePosition 0 and scrolls by -20 pixels.
        if (position < firstItem) {
            // 如果跳转位置在第一个可见项之前，则smoothScrollToPosition可以直接跳转
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 跳转位置在第一个可见项之后，最后一个可见项之前
            // smoothScrollToPosition根本不会动，此时调用smoothScrollBy来滑动到指定位置
            val movePosition = position - firstItem
            // movePosition is an index among the attached child views, so it has to fall between 0
            // and childCount - 1 for getChildAt to return a view.
            if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                val top = mRecyclerView.getChildAt(movePosition).top
                mRecyclerView.smoothScrollBy(0, top)
            }
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            mRecyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
        // The spinner and a reload 1500 ms later run after all three branches, so tapping the
        // button always refreshes the list.
        swipe_layout.isRefreshing = true
        mRecyclerView.postDelayed({
            onRefresh()
        }, 1500)
    }
}
