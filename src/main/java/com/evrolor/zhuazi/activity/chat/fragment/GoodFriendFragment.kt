/*
 * Shows the current user's friends in a pull-to-refresh list, loaded through CareHomePresenter
 * with type "friend". Row taps open UserDetailsActivity, and the presenter's setFriend callback
 * refills the shared datas list in place. Tapping a row's close view stores its index in
 * positonClick and opens a confirmation dialog. Confirming calls care with 0 as the last argument,
 * and careSuccess then removes the stored row.
 */
package com.evrolor.zhuazi.activity.chat.fragment

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.evrolor.zhuazi.adapter.FanListAdapter
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.presenter.CareHomeContract
import com.evrolor.zhuazi.presenter.CareHomePresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_good_friend.*

class GoodFriendFragment : BaseMvpFragment(), CareHomeContract.View, SwipeRefreshLayout.OnRefreshListener {

    // Only used when the next request is made, either on first load or on refresh.
    private var searchContent: String = ""
    override fun setLayoutId(): Int {
        return R.layout.fragment_good_friend
    }

    private val mPresenter = CareHomePresenter(this)

    override fun getMPresenter(): CareHomePresenter {
        return mPresenter
    }

    override fun initData() {
        super.initData()
        swipe_refresh_friend.isRefreshing = true
        // The first load asks for page 1 with size 100 and type "friend".
        getMPresenter().friends(1, 100, "friend", App.getUserId(), searchContent)
    }

    override fun setFriend(list: ArrayList<UserInfoBean>) {
        // Stops the spinner set in initData or started by a pull, then swaps in the returned list.
        swipe_refresh_friend.isRefreshing = false
        datas.clear()
        datas.addAll(list)
        adapter.notifyDataSetChanged()
    }

    lateinit var adapter: FanListAdapter
    // This is the list the adapter was built with, so it is refilled in place and not reassigned.
    lateinit var datas: ArrayList<UserInfoBean>
    override fun initView() {
        super.initView()

        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_refresh_friend,this)

        datas = ArrayList()
        adapter = FanListAdapter(R.layout.item_good_friend_, datas)
        friend_recycler.layoutManager = LinearLayoutManager(activity)
        friend_recycler.adapter = adapter
        // Binds the adapter to the list in addition to the plain adapter assignment on the line
        // above.
        adapter.bindToRecyclerView(friend_recycler)
        adapter.apply {
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                //友盟统计 
                MobclickAgent.onEvent(activity,"click_person_head")   
                    this@GoodFriendFragment.baseStartActivity(
                        Intent(activity, UserDetailsActivity::class.java)
                            .putExtra("userId", datas[position].userId)
                    )
            }


            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.item_close -> {
                        // Stored before the dialog opens so that the confirm handler and
                        // careSuccess both act on the same row.
                        positonClick = position
                        dialogFri()
                    }
                }
            }

        }

    }

    override fun onRefresh() {
        // A refresh uses size 999 instead of the 100 used by initData.
        getMPresenter().friends(1, 999, "friend", App.getUserId(), searchContent)
    }

    fun setSearchContent(search: String) {
        searchContent = search

    }

    // Holds -1 until a close view is tapped.
    var positonClick: Int = -1
    override fun careSuccess() {
        super.careSuccess()
        // Removes the row whose index was stored when its close view was tapped.
        adapter.remove(positonClick)
    }

    private fun dialogFri() {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_quxiao_care, null)
        builder.setView(view)
        // Unlike FanFragment, this dialog leaves the layout's dialog_text unchanged.
        val dialog = builder.create()

        view.findViewById<TextView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // The last argument is 0 here, where FanFragment passes 1.
            getMPresenter().care(App.getUserId(), datas[positonClick].userId, 0)
            dialog.dismiss()
        }
        dialog.show()

    }
}
