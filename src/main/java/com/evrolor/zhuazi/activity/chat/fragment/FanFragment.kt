/*
 * Shows the current user's fans in a pull-to-refresh list and lets the user follow one back from a
 * confirmation dialog. CareHomePresenter loads the list with type "fan", and its setFriend
 * callback refills the shared datas list that the adapter draws. Tapping a row opens
 * UserDetailsActivity. Tapping a row's close view stores the row index in positonClick and opens
 * the dialog. Confirming calls care, and careSuccess then removes the row at that stored index.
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
import kotlinx.android.synthetic.main.fragment_fan.*

class FanFragment : BaseMvpFragment(), CareHomeContract.View, SwipeRefreshLayout.OnRefreshListener {


    lateinit var adapter: FanListAdapter
    // setFriend clears and refills this same list instead of replacing it, then notifies the
    // adapter that was built around it in initView.
    lateinit var datas: ArrayList<UserInfoBean>
    // Read only when a request is sent, so setSearchContent alone does not reload the list.
    private var searchContent: String = ""


    override fun setLayoutId(): Int {
        return R.layout.fragment_fan
    }

    private val mPresenter = CareHomePresenter(this)

    override fun getMPresenter(): CareHomePresenter {
        return mPresenter
    }

    override fun initView() {
        super.initView()

        // This fragment is passed as the refresh listener, so a pull-down gate calls onRefresh.
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_refresh_fan,this)
        fan_recycler.layoutManager = LinearLayoutManager(activity)
        datas = ArrayList()
        adapter = FanListAdapter(R.layout.item_fan, datas)
        fan_recycler.adapter = adapter
        adapter.apply {
            // The detail screen receives targetUserId, while the follow-back dialog sends userId
            // for the same row.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                //友盟统计 
                MobclickAgent.onEvent(activity,"click_person_head")   
                    this@FanFragment.baseStartActivity(
                        Intent(this@FanFragment.activity, UserDetailsActivity::class.java)
                            .putExtra("userId", datas[position].targetUserId)
                    )
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.item_close -> {
                        // The index is stored first because both the dialog's confirm handler and
                        // careSuccess read it later.
                        positonClick = position
                        dialogFan()
                    }
                }
            }

        }

    }

    // Holds -1 until a row's close view has been tapped.
    var positonClick: Int = -1
    override fun initData() {
        super.initData()

        swipe_refresh_fan.isRefreshing = true
        // The first load asks for page 1 with size 100, type "fan" and the current search text.
        getMPresenter().friends(1, 100, "fan", App.getUserId(), searchContent)


    }

    override fun setFriend(list: ArrayList<UserInfoBean>) {
        swipe_refresh_fan.isRefreshing = false
        datas.clear()
        datas.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // A pull-down refresh asks for page 1 with size 999 and the same type and search text.
        getMPresenter().friends(1, 999, "fan", App.getUserId(), searchContent)
    }

    fun setSearchContent(search: String) {
        searchContent = search
    }


    override fun careSuccess() {
        super.careSuccess()
        // The row stored at tap time is removed; tapping row 2 and confirming removes row 2.
        adapter.remove(positonClick)
    }


    private fun dialogFan() {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_quxiao_care, null)
        builder.setView(view)
        val dialog = builder.create()

        view.findViewById<TextView>(R.id.dialog_text).text = "是否回粉？"

        view.findViewById<TextView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Passes 1 as the last care argument, where GoodFriendFragment passes 0.
            getMPresenter().care(App.getUserId(), datas[positonClick].userId, 1)
            dialog.dismiss()
        }
        dialog.show()

    }
}
