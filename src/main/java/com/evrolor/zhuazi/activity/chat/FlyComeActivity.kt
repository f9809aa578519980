/*
 * Shows the accepted fly list from FlyListPresenter and opens a chat with a sender on tap. The
 * presenter loads the list on start and on each swipe refresh. setFlyList stops the spinner,
 * replaces datas with a copy deduplicated by easemob id and stores that copy as JSON under
 * "flyUserList". Tapping a row launches ChatActivity with the extras it reads.
 */
package com.evrolor.zhuazi.activity.chat

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.adapter.FlyComeAdapter
import com.evrolor.zhuazi.bean.FlyBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.FlyListContract
import com.evrolor.zhuazi.presenter.FlyListPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_fly_come.*

class FlyComeActivity : BaseMvpActivity(), FlyListContract.View, SwipeRefreshLayout.OnRefreshListener {
    lateinit var adapter: FlyComeAdapter
    lateinit var datas: ArrayList<FlyBean>
    private val mPresenter = FlyListPresenter(this)
    override fun getMPresenter() = mPresenter

    override fun setLayoutId() = R.layout.activity_fly_come

    override fun initData() {
        super.initData()
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(this, swipe_layout, this)
        datas = ArrayList()
        adapter = FlyComeAdapter(R.layout.item_fly_come, datas)
        notice_recycler.layoutManager = LinearLayoutManager(this)
        notice_recycler.adapter = adapter
        adapter.bindToRecyclerView(notice_recycler)
        // The spinner is shown by hand for the first load, while a user's swipe sets it itself, so
        // onRefresh only fires the request.
        swipe_layout.isRefreshing = true
        mPresenter.getAcceptListAll(App.getUserId())
        // The position i indexes datas, which setFlyList keeps as the deduplicated list the
        // adapter shows.
        adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, i: Int ->
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("chatUserId", datas[i].easemob)
            intent.putExtra("nickName", datas[i].nickname)
            intent.putExtra("headerPic", datas[i].avtor)
            // The sender's userId is the blacklist and report target; "fly" stops ChatActivity
            // from opening profile pages from avatars.
            intent.putExtra("personType", "fly")
            intent.putExtra("userId", datas[i].userId)
            baseStartActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows on return, for example after a chat, without refetching.
        adapter.notifyDataSetChanged()
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
    }

    override fun setFlyList(flys: ArrayList<FlyBean>) {
        swipe_layout.isRefreshing = false
        datas.clear()
        datas.addAll(cleanRepeat(flys))
        adapter.notifyDataSetChanged()
        // Set only after data arrives, so the empty placeholder does not show during the first
        // load.
        adapter.setEmptyView(R.layout.empty_success_refresh_view)
    }

    /**
     * 去重
     */
    private fun cleanRepeat(flys: ArrayList<FlyBean>): ArrayList<FlyBean> {
        val mailList = ArrayList<FlyBean>()
        val temp = ArrayList<Any?>()
        for (i in flys.indices) {
            // Keeps the first entry per easemob id in original order: ids a, b, a give rows a and
            // b. A null id counts as a value too, so only the first null-id entry stays.
            if (temp.contains(flys[i].easemob)) {
                continue
            }
            temp.add(flys[i].easemob)
            mailList.add(flys[i])
        }
        Log.e("fly - list -1", mailList.toString())
        // Each load overwrites the "flyUserList" entry with the deduplicated list as JSON.
        SPUtil.put(this, "flyUserList", FastJsonUtil.toJsonString(mailList))
        return mailList
    }

    override fun onRefresh() {
        mPresenter.getAcceptListAll(App.getUserId())
    }

    override fun flyOutSuccess(msg: String) {
    }

}
