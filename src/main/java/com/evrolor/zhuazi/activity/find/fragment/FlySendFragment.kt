/*
 * Shows the current user's sent fly items, loaded through FlyListPresenter and refreshed by swipe.
 * Each row can open ChatActivity with the recipient's details, or delete the item through
 * delFlySend. Deletion is two steps: the click stores the row position, and delSuccess later
 * removes that row from the adapter. The fly_send button opens FlyActivity.
 */
package com.evrolor.zhuazi.activity.find.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseFragment
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.find.FlyActivity
import com.evrolor.zhuazi.adapter.FlyListAdapter
import com.evrolor.zhuazi.bean.FlyBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.FlyListContract
import com.evrolor.zhuazi.presenter.FlyListPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_fly_send.*

class FlySendFragment : BaseFragment(), FlyListContract.View, SwipeRefreshLayout.OnRefreshListener {
    private val mPresenter = FlyListPresenter(this)

    // Row picked for deletion; -1 means no delete has been requested since the fragment was
    // created.
    private var delPosition=-1
    lateinit var adapter: FlyListAdapter

    lateinit var datas: ArrayList<FlyBean>

    override fun getMPresenter(): FlyListPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fly_send
    }

    override fun initView() {
        super.initView()
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_layout, this)//初始化SwipeRefreshLayout

        recycler_view.layoutManager = LinearLayoutManager(activity)

        datas = ArrayList()
        // Uses the item_fly_del layout and a different mode argument than the received list, which
        // gives the rows a delete button.
        adapter = FlyListAdapter(R.layout.item_fly_del, datas,2)
        adapter.bindToRecyclerView(recycler_view)
        recycler_view.adapter = adapter


        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View,
                i: Int
            ) {
                when (view.id) {
                    R.id.to_chat -> {
                        val intent = Intent(activity, ChatActivity::class.java)
                        intent.putExtra("chatUserId", datas[i].easemob)
                        intent.putExtra("nickName", datas[i].nickname)
                        intent.putExtra("headerPic", datas[i].avtor)
                        intent.putExtra("personType", "fly")
                        // Passes userFriendId as userId here, while the received list passes
                        // userId.
                        intent.putExtra("userId", datas[i].userFriendId)
                        startActivity(intent)
                    }
                    R.id.del_btn->{
                        // Stored before the request, because delSuccess receives no position and
                        // must know which row to remove.
                        delPosition=i
                        mPresenter.delFlySend(datas[i].id,App.getUserId())
                    }
                }
            }

        })

    }

    override fun initData() {
        super.initData()
        // The spinner is turned on by hand for the first load; setFlyList turns it off.
        swipe_layout.isRefreshing = true
        mPresenter.getSendList(App.getUserId(), 1, 999)//查询飞出历史

    }

    override fun initClickListener() {
        super.initClickListener()
        fly_send.setOnClickListener {
            baseStartActivity(Intent(activity, FlyActivity::class.java))
        }
    }


    override fun onRefresh() {
        mPresenter.getSendList(App.getUserId(), 1, 999)//更新飞出履历
    }

    override fun flyOutSuccess(msg: String) {

    }

    // Clears and refills the list that the click handler indexes, then notifies the adapter. The
    // empty layout is set only once a result has arrived.
    override fun setFlyList(flys: ArrayList<FlyBean>) {
        swipe_layout.isRefreshing = false
        datas.clear()
        datas.addAll(flys)
        adapter.notifyDataSetChanged()
        adapter.setEmptyView(R.layout.empty_success_refresh_view)
    }

    override fun delSuccess() {
        super.delSuccess()
        // Skips removal while no delete has been requested since the fragment was created.
        if (delPosition!=-1){
            adapter.remove(delPosition)
        }
    }
}
