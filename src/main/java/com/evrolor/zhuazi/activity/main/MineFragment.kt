/*
 * Shows the user's profile header, asset counts and a paged list of the user's own mood posts,
 * with the presenter calling back into the MineContract.View overrides below. initData first shows
 * the cached profile, turns on the refresh spinner and asks the presenter for user info and
 * assets. The setUserInfo callback then requests mood page `current`, and setMoodList fills the
 * adapter. Pull-to-refresh resets the page to 1 and repeats that chain, while scrolling to the end
 * asks for the next page. A broadcast receiver, registered in initView and removed in onDestroy,
 * updates the header from intent extras.
 */
package com.evrolor.zhuazi.activity.main

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.interest.MoodDetailsActivity
import com.evrolor.zhuazi.activity.mine.setting.SettingListActivity
import com.evrolor.zhuazi.activity.mine.setting.UpdateInfoActivity
import com.evrolor.zhuazi.adapter.UserMoodAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.common.SwipeRefreshLayoutHelper
import com.evrolor.zhuazi.customView.CustomLoadMoreView
import com.evrolor.zhuazi.presenter.MineContract
import com.evrolor.zhuazi.presenter.MinePresenter
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseMvpFragment(), MineContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    // Built with this fragment as its view, and handed to the base class through getMPresenter.
    private val mPresenter = MinePresenter(this)
    // Page number, counted from 1. It is reset to 1 on refresh and raised by one before each
    // load-more request.
    private var current = 1
    // Also used as the threshold in setMoodList: a page with fewer than 12 items ends load-more.
    private val pageSize = 12
    // The same list object the adapter shows. Click handlers read it by position, so it must stay
    // in step with the adapter's items.
    lateinit var datas: MutableList<MoodItemBean>
    lateinit var userAdapter: UserMoodAdapter
    override fun getMPresenter(): MinePresenter {
        return mPresenter
    }

    override fun initClickListener() {
        mine_setting.setOnClickListener {
            baseStartActivity(Intent(activity, SettingListActivity::class.java))
        }
        mine_user_head.setOnClickListener {
            baseStartActivity(Intent(activity, UpdateInfoActivity::class.java))
        }
        mine_gold.setOnClickListener {
            goldDialog()
        }
        mine_level.setOnClickListener {

        }

    }

    override fun initView() {
        super.initView()
        // Listens for the action string "16". RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out, and onDestroy must undo this registration.
        activity!!.registerReceiver(
            broadcast,
            IntentFilter(16.toString()),
            Context.RECEIVER_NOT_EXPORTED
        )
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, swipe_refresh, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(broadcast)
    }

    override fun initData() {
        super.initData()
        initInfoCoach()
        // Turning the spinner on before the first request makes setMoodList treat the first page
        // as a refresh and clear the list.
        swipe_refresh.isRefreshing = true
        getMPresenter().getUserInfo()
        getMPresenter().userAsserts()
        datas = mutableListOf()
        userAdapter = UserMoodAdapter(R.layout.item_user_mood_up, datas)
        // Opens the mood's details, passing its id as the "moodId" extra.
        userAdapter.setOnItemClickListener { _, _, i ->
            baseStartActivity(
                Intent(activity, MoodDetailsActivity::class.java)
                    .putExtra(
                        "moodId",
                        datas[i].id
                    )
            )
        }
        // A child-view click and a long click both open the delete confirmation with the item's id
        // and position.
        userAdapter.setOnItemChildClickListener { _, _, i ->
            delDialog(datas[i].id, i)
        }
        userAdapter.setOnItemLongClickListener { _, _, i -> delDialog(datas[i].id, i); true }
        mine_recyeler_view.layoutManager = LinearLayoutManager(activity)
        userAdapter.bindToRecyclerView(mine_recyeler_view)
        mine_recyeler_view.adapter = userAdapter
        // With load-more on, reaching the end of the list calls onLoadMoreRequested.
        userAdapter.setEnableLoadMore(true)
        userAdapter.setOnLoadMoreListener(this, mine_recyeler_view)
        userAdapter.setLoadMoreView(CustomLoadMoreView())
    }

    // The mood list is only requested from here, so it loads after user info arrives. The values
    // are cached under the keys that initInfoCoach reads.
    override fun setUserInfo(info: UserInfoBean) {
        if (mine_nick != null) {
            mine_nick?.text = info.nickname
        }
        GlideUtils.toGlideImage(activity, info.avtor, mine_user_head)
        // A null or empty background leaves the current image in place.
        if (info.backAvtor?.isEmpty() == false) {
            GlideUtils.toGlideImage(activity, info.backAvtor, back_avtor)
        }
        getMPresenter().moodSelf(current, pageSize)
        SPUtil.put(activity, "nickName", info.nickname)
        SPUtil.put(activity, "userPic", info.avtor)
        SPUtil.put(activity, "userBack", info.backAvtor)
    }

    // Shows the cached profile until fresh user info arrives
    private fun initInfoCoach() {
        // The default "" covers the first run, before setUserInfo has cached anything.
        mine_nick.text = SPUtil.get(activity, "nickName", "").toString()
        GlideUtils.toGlideImage(
            activity,
            SPUtil.get(activity, "userPic", "").toString(),
            mine_user_head
        )
        GlideUtils.toGlideImage(
            activity,
            SPUtil.get(activity, "userBack", "").toString(),
            back_avtor
        )
    }

    override fun updateSuccess() {

    }

    // Formats the values, for example grade 3 becomes "3级" and coin 20 becomes "20枚".
    override fun setAsserts(coin: Int, grade: Int, life: String, regTime: String, mood: Int) {
        user_life.text = life
        user_mood.text = mood.toString()
        user_grade.text = "${grade}级"
        user_coin.text = "${coin}枚"
        user_regtime.text = "Hi,主人${regTime}加入爪子哟！"
    }

    // A spinner that is still on means this is page 1 of a refresh, so old items are dropped.
    // Otherwise the page is appended.
    override fun setMoodList(list: List<MoodItemBean>) {
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = false
            datas.clear()
        }
        datas.addAll(list)
        userAdapter.notifyDataSetChanged()
        // With pageSize 12, a page of 5 items calls loadMoreEnd and no further pages are asked
        // for. A page of 12 calls loadMoreComplete so the next scroll can ask again.
        if (pageSize > list.size) {
            userAdapter.loadMoreEnd()
        } else {
            userAdapter.loadMoreComplete()
        }
    }

    // Uses the position captured when the delete dialog was opened.
    override fun delMoodSuccess(position: Int) {
        userAdapter.remove(position)
    }

    // SwipeRefreshLayout has already turned the spinner on, so the page that follows replaces the
    // list.
    override fun onRefresh() {
        current = 1
        getMPresenter().getUserInfo()
        getMPresenter().userAsserts()
    }

    private fun goldDialog() {
        // The dialog is built on the first tap and reused on later taps.
        if (this::goldDialg.isInitialized){
            goldDialg.show()
            return
        }
        val goldBuilder = AlertDialog.Builder(activity)
        val goldView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_gold_view, null, false)
        goldBuilder.setView(goldView)
        goldDialg = goldBuilder.create()
        val btnClose = goldView.findViewById<Button>(R.id.btn_close)
        btnClose.setOnClickListener {
            goldDialg.dismiss()
        }
        goldDialg.show()
    }

    lateinit var goldDialg: AlertDialog

    // On confirm, the presenter's delMood gets the id and position, and success returns through
    // delMoodSuccess.
    private fun delDialog(delId: Int, position: Int) {
        val removeBuilder = AlertDialog.Builder(activity)
        removeBuilder.setTitle("提示")
        removeBuilder.setMessage("确定删除该心情？")
        removeBuilder.setPositiveButton("确定") { dialog, _ ->
            mPresenter.delMood(delId, position)
            dialog.dismiss()
            dialog.cancel()
        }
        removeBuilder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
            dialog.cancel()
        }
        removeBuilder.create().show()
    }

    // Turning the spinner off makes setMoodList append rather than clear. After 500 ms the page
    // goes up, for example from 1 to 2, and that page is requested.
    override fun onLoadMoreRequested() {
        swipe_refresh.isRefreshing = false
        mine_recyeler_view.postDelayed(Runnable {
            current++
            getMPresenter().moodSelf(current, pageSize)
        }, 500)
    }

    // Updates the header from the avatar, background and nickname extras
    private val broadcast = object : BroadcastReceiver() {
        // Posting to mine_user_head runs the updates on that view's message queue. A missing
        // "nick" extra sets the nickname to null, which shows empty text.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("broadcast", "进入广播")
            mine_user_head.post {
                GlideUtils.toGlideImage(activity, intent?.getStringExtra("avtor"), mine_user_head)
                GlideUtils.toGlideImage(activity, intent?.getStringExtra("backAvtor"), back_avtor)
                mine_nick.text = intent?.getStringExtra("nick")
            }
        }
    }

    // The base class inflates this layout, which holds the views the synthetic properties refer
    // to.
    override fun setLayoutId(): Int {
        return R.layout.fragment_mine
    }
}
