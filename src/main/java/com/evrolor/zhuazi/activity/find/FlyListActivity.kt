/*
 * Shows received and sent paper planes as two pages of a ViewPager, with two tabs above it that
 * stay in step with the page. Tapping a tab highlights that tab and moves the pager to its page.
 * Swiping to a page fires onPageSelected, which highlights the matching tab. tabButtomView holds
 * the highlighted tab and is shared by setStatus and resetStatus. setStatus colors the new tab,
 * and resetStatus restores the previous one.
 */
package com.evrolor.zhuazi.activity.find

import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.find.fragment.FlyReceiveFragment
import com.evrolor.zhuazi.activity.find.fragment.FlySendFragment
import com.evrolor.zhuazi.adapter.MyPagerAdapter
import com.evrolor.zhuazi.customView.TabButtomView

import kotlinx.android.synthetic.main.activity_fly_list.*

class FlyListActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    override fun setLayoutId(): Int {

        return R.layout.activity_fly_list
    }

    override fun initView() {
        super.initView()
        val list = ArrayList<Fragment>()
        // The list order fixes the page indices: 0 is receive and 1 is send. These match the
        // numbers used by the tab clicks and by onPageSelected.
        list.add(FlyReceiveFragment())
        list.add(FlySendFragment())
        fly_view_pager.setAdapter(MyPagerAdapter(supportFragmentManager, list))
        fly_view_pager.currentItem = 0
        fly_view_pager.addOnPageChangeListener(this)
        // The receive tab is recorded as current directly, without setStatus, so the first switch
        // to send resets it to the normal color.
        tabButtomView = findViewById(R.id.fly_tab_receive)
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<ImageView>(R.id.back_btn))
        fly_tab_receive.setOnClickListener {
            setStatus(fly_tab_receive)
            // Changing currentItem also fires onPageSelected, which calls setStatus on the same
            // tab again. resetStatus then returns early because that tab is already current.
            fly_view_pager.currentItem = 0
        }
        fly_tab_send.setOnClickListener {
            setStatus(fly_tab_send)
            fly_view_pager.currentItem = 1
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // With only two fragments, positions 0 and 1 are the only ones that occur.
        when (position) {
            0 -> setStatus(fly_tab_receive)
            1 -> setStatus(fly_tab_send)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    var tabButtomView: TabButtomView? = null

    // Returns early when the same tab is picked again, which keeps it highlighted. Otherwise it
    // resets the old tab to normal color and status INVISIBLE, then records the new one.
    private fun resetStatus(tabButtomView: TabButtomView) {
        if (this.tabButtomView == tabButtomView) {
            return
        }
        if (this.tabButtomView != null) {
            this.tabButtomView!!.setTitleColor(resources.getColor(R.color.colorBlackNormal))
        }
        if (this.tabButtomView != null) {
            this.tabButtomView!!.setStatus(View.INVISIBLE)
        }
        this.tabButtomView = tabButtomView
    }

    // The new tab is colored and shown before resetStatus runs. If it is already the current tab,
    // the early return leaves it highlighted instead of resetting it.
    private fun setStatus(tabButtomView: TabButtomView) {
        tabButtomView.setTitleColor(
            resources.getColor(R.color.colorMain)
        )
        tabButtomView.setStatus(View.VISIBLE)
        resetStatus(tabButtomView)
    }
}
