/*
 * Lists the users the current user follows, with pull-to-refresh and unfollow. initView wires up
 * the swipe layout, the list and the click handlers. initData turns on the spinner and asks the
 * presenter for the list, and the presenter answers through setFriend, which replaces the rows. An
 * unfollow saves the tapped index in positonClick, asks for confirmation in a dialog, and calls
 * the presenter; careSuccess then removes the row at that saved index. searchContent goes into
 * every request, so setSearchContent takes effect on the next load or refresh.
 */
package com.evrolor.zhuazi.activity.chat.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.umeng.analytics.MobclickAgent

class CareListFragment : BaseMvpFragment(), CareHomeContract.View, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Returns the presenter below, which is built with this fragment as its view.
     */
    override fun getMPresenter() = mPresenter
    private val mPresenter = CareHomePresenter(this)
    lateinit var adapter: FanListAdapter
    lateinit var datas: ArrayList<UserInfoBean>
    /**
     * Empty until setSearchContent is called, and sent as the search argument of each friends
     * request.
     */
    private var searchContent = ""
    /**
     * Stays -1 until an unfollow is tapped. It then carries the row index from the tap, through
     * the dialog, to careSuccess.
     */
    var positonClick = -1

    override fun initView() {
        super.initView()
        // activity!! throws if the fragment has no host activity when its views are set up.
        SwipeRefreshLayoutHelper().initSwipeRefreshLayout(activity!!, requireView().findViewById(R.id.swipe_refresh_care), this)
        requireView().findViewById<RecyclerView>(R.id.care_recycler).layoutManager = LinearLayoutManager(activity)
        datas = ArrayList()
        adapter = FanListAdapter(R.layout.item_c_care, datas)
        requireView().findViewById<RecyclerView>(R.id.care_recycler).adapter = adapter

        // Tapping a row opens that user's detail screen and passes targetUserId under "userId".
        adapter.setOnItemClickListener { adapter, view, position ->
            //点击item
            MobclickAgent.onEvent(activity,"click_person_head")
            baseStartActivity(Intent(activity, UserDetailsActivity::class.java).putExtra("userId", datas[position].targetUserId))
        }
        // Taps on header and upstar behave exactly like a row tap. Only item_close starts the
        // unfollow flow.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {

                R.id.header -> {
                    //头像
                    MobclickAgent.onEvent(activity,"click_person_head")
                    baseStartActivity(Intent(activity, UserDetailsActivity::class.java).putExtra("userId", datas[position].targetUserId))
                }
                R.id.upstar -> {
                    //升星
                    MobclickAgent.onEvent(activity,"click_person_head")
                    baseStartActivity(Intent(activity, UserDetailsActivity::class.java).putExtra("userId", datas[position].targetUserId))
                }
                R.id.item_close -> {
                    //取消关注
                    positonClick = position
                    dialogCare()
                }
            }
        }


    }

    override fun initData() {
        super.initData()
        // The spinner stays on until setFriend turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_care).isRefreshing = true
        //我关注的
        mPresenter.friends(1, 100, "fllow", App.getUserId(), searchContent)

    }

    override fun setFriend(list: ArrayList<UserInfoBean>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_care).isRefreshing = false
        // Clearing before addAll replaces the rows, so repeated loads do not duplicate them.
        datas.clear()
        datas.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // Pull-to-refresh asks for page 1 with a size of 999 instead of the initial 100, and uses
        // the current search text.
        mPresenter.friends(1, 999, "fllow", App.getUserId(), searchContent)
    }

    fun setSearchContent(search: String) {
        // Only stores the text; nothing reloads until initData or onRefresh runs.
        this.searchContent = search

    }

    override fun careSuccess() {
        // Runs the interface's own careSuccess before removing the row.
        super<CareHomeContract.View>.careSuccess()
        // Depends on positonClick still pointing at the row that was confirmed in the dialog.
        adapter.remove(positonClick)
    }

    /**
     * 取消关注
     */
    private fun dialogCare() {
        //1.创建AlertDialog.Builder
        val builder = android.app.AlertDialog.Builder(activity)
        //2. 加载自定义的布局文件
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_quxiao_care, null)
        // The dialog layout is inflated without a parent and becomes the dialog's whole content.
        builder.setView(inflate)
        //3. 创建并显示dialog
        val dialog = builder.create()


        // Cancel only closes the dialog and sends no request.
        inflate.findViewById<TextView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        inflate.findViewById<TextView>(R.id.confirm).setOnClickListener {
            //调取接口 取消关注
            mPresenter.care(App.getUserId(),datas[positonClick].targetUserId,0)
            dialog.dismiss()
        }


        dialog.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_care_list
    }
}
