package com.evrolor.zhuazi.activity.interest

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.MsgSysAdapter
import com.evrolor.zhuazi.bean.MsgCommendBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_message_sys_list.*

class MessageSysListActivity : BaseActivity(), InterestContract.View, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    // Pages count from 1, and onRefresh resets this to 1.
    var current = 1
    val pageSize = 12
    private val mPresenter: InterestPresenter = InterestPresenter(this)
    override fun getMPresenter() = mPresenter
    lateinit var datas: ArrayList<MsgCommendBean>
    lateinit var adapter: MsgSysAdapter
    override fun initData() {
        super.initData()
        mPresenter.unreadMsg(App.getUserId(), current, pageSize)
        mPresenter.readCountMsg()
    }

    override fun setLayoutId(): Int = R.layout.activity_message_sys_list
    override fun initView() {
        super.initView()
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(this, swipe_refresh_msg, this)
        // Starting in the refreshing state sends the first response down the clear-and-replace
        // path in msgList.
        swipe_refresh_msg.isRefreshing = true
        datas = ArrayList()
        adapter = MsgSysAdapter(R.layout.item_msg_unread, datas)
        comment_recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(comment_recycler)
        comment_recycler.adapter = adapter
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(this, comment_recycler)
        adapter.setOnItemClickListener { _, _, position ->
            baseStartActivity(Intent(this, MoodDetailsActivity::class.java).putExtra("moodId", datas[position].moodId))
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
    }


    override fun onRefresh() {
        current = 1
        mPresenter.unreadMsg(App.getUserId(), current, pageSize)
    }

    override fun readSuccess() {
        super.readSuccess()
        sendBroadcast(Intent("readMsg"))
    }

    override fun msgList(datas: ArrayList<MsgCommendBean>) {
        super.msgList(datas)
        // A refresh replaces the list instead of appending to it
        if (swipe_refresh_msg.isRefreshing) {
            swipe_refresh_msg.isRefreshing = false
            this.datas.clear()
        }
        this.datas.addAll(datas)
        adapter.notifyDataSetChanged()
        adapter.setEmptyView(R.layout.empty_success_refresh_view)
        // A short page ends paging. For example, 5 items against pageSize 12 calls loadMoreEnd,
        // while exactly 12 leaves load-more open.
        if (pageSize > datas.size) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun onLoadMoreRequested() {
        // Clearing the refresh flag makes msgList append the next page instead of replacing the
        // list.
        swipe_refresh_msg.isRefreshing = false
        comment_recycler.postDelayed({
            // The page only advances when the delayed call runs, 500 ms after the request.
            ++current
            mPresenter.unreadMsg(App.getUserId(), current, pageSize)
        }, 500)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

}
