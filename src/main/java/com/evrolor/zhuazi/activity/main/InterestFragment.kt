/*
 * The square tab. A ViewPager holds the hot, newest and followed feeds, switched by three text
 * tabs. Tapping the tab already shown tells that feed to go back to the top and reload. Publishing
 * and the message list need a login. The unread badge comes from InterestPresenter and is
 * refreshed on resume and on the "readMsg" broadcast.
 */
package com.evrolor.zhuazi.activity.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.interest.FollowFragment
import com.evrolor.zhuazi.activity.interest.HotFragment
import com.evrolor.zhuazi.activity.interest.MessageSysListActivity
import com.evrolor.zhuazi.activity.interest.NewestFragment
import com.evrolor.zhuazi.activity.interest.PublishActivity
import com.evrolor.zhuazi.adapter.MyPagerAdapter
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter

import kotlinx.android.synthetic.main.fragment_interest.*

/*广场: 热门、最新、关注三个动态列表，发布入口和评论消息入口*/
class InterestFragment : BaseMvpFragment(), InterestContract.View {
    private val mPresenter = InterestPresenter(this)
    override fun getMPresenter() = mPresenter

    // The order must match tabs(): hot, newest, followed.
    private val fragments = listOf<Fragment>(HotFragment(), NewestFragment(), FollowFragment())

    /**
     * MessageSysListActivity sends "readMsg" once it has marked the comments read.
     */
    private val readReceiver = object : BroadcastReceiver() {
        // A read broadcast refetches the unread count.
        override fun onReceive(context: Context, intent: Intent) = refreshUnread()
    }

    override fun setLayoutId() = R.layout.fragment_interest

    // The index in this list is the page index.
    private fun tabs() = listOf(tab_hot, tab_new, tab_follow)

    override fun initView() {
        super.initView()
        view_pager.adapter = MyPagerAdapter(childFragmentManager, fragments)
        // All three feeds stay alive, so a re-selected tab always has its list to scroll.
        view_pager.offscreenPageLimit = fragments.size - 1
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
                // The followed feed needs an account: a logged-out user is asked to log in.
                if (fragments[position] is FollowFragment && !App.isLogin()) baseStartActivity(Intent(activity, LoginActivity::class.java))
            }
        })
        // Colours the first tab before any page change happens.
        selectTab(0)
        val filter = IntentFilter("readMsg")
        // From API 33 the flag form is used, so only this app's broadcasts arrive.
        if (Build.VERSION.SDK_INT >= 33) activity!!.registerReceiver(readReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else activity!!.registerReceiver(readReceiver, filter)
    }

    // Only the tab at position gets the main colour; the others turn grey.
    private fun selectTab(position: Int) = tabs().forEachIndexed { i, tab ->
        tab.setTextColor(ContextCompat.getColor(activity!!, if (i == position) R.color.colorMain else R.color.colorGrayText))
    }

    override fun initClickListener() {
        super.initClickListener()
        tabs().forEachIndexed { i, tab ->
            tab.setOnClickListener {
                // Tapping the feed already shown scrolls it to the top and reloads it.
                if (view_pager.currentItem != i) view_pager.currentItem = i
                else when (val feed = fragments[i]) {
                    is HotFragment -> feed.onBacktopRefresh()
                    is NewestFragment -> feed.onBacktopRefresh()
                    is FollowFragment -> feed.onBacktopRefresh()
                }
            }
        }
        // Both buttons open login instead of their screen when logged out.
        publish_btn.setOnClickListener { startLogged(PublishActivity::class.java) }
        msg_btn.setOnClickListener { startLogged(MessageSysListActivity::class.java) }
    }

    private fun startLogged(cls: Class<*>) =
        baseStartActivity(Intent(activity, if (App.isLogin()) cls else LoginActivity::class.java))

    override fun onResume() {
        super.onResume()
        refreshUnread()
    }

    private fun refreshUnread() {
        // A logged-out user gets the badge hidden without a request.
        if (App.isLogin()) mPresenter.msgUnreadCount() else setUnreadCount(0)
    }

    override fun setUnreadCount(count: Int) {
        msg_count.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Example: 150 shows "99+"; 0 hides the badge.
        msg_count.text = if (count > 99) "99+" else count.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in initView.
        activity!!.unregisterReceiver(readReceiver)
    }
}
