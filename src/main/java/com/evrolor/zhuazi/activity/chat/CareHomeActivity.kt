/*
 * Shows three follow lists as pages of a ViewPager, with a tab row above it and a search box that
 * filters the visible page. Tab clicks move the pager, and page changes from either clicks or
 * swipes highlight the matching tab. `tabButtomView` tracks which tab is lit so that only one
 * stays highlighted. On load, a network call fills each tab's count badge.
 */
package com.evrolor.zhuazi.activity.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.fragment.CareListFragment
import com.evrolor.zhuazi.activity.chat.fragment.FanFragment
import com.evrolor.zhuazi.activity.chat.fragment.GoodFriendFragment
import com.evrolor.zhuazi.adapter.MyPagerAdapter
import com.evrolor.zhuazi.customView.TabButtomView
import org.json.JSONObject

class CareHomeActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Index order is the contract here: pager positions 0, 1 and 2, the tab click handlers and the
     * casts in onTextChanged all assume CareListFragment, GoodFriendFragment and FanFragment in
     * exactly this order.
     */
    private val fragments: List<Fragment> =
        listOf(CareListFragment(), GoodFriendFragment(), FanFragment())
    /**
     * Holds the tab currently drawn as selected, so the next selection knows which one to gray
     * out.
     */
    var tabButtomView: TabButtomView? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_care_home
    }

    override fun initView() {
        super.initView()

        findViewById<ViewPager>(R.id.ins_view_pager).adapter = MyPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.ins_view_pager).currentItem = 0
        findViewById<ViewPager>(R.id.ins_view_pager).addOnPageChangeListener(this)
        // Seeds the tracker with the care tab to match page 0, so the first switch to another tab
        // grays the care tab.
        tabButtomView = findViewById(R.id.ins_tab_care)
        findViewById<AppCompatEditText>(R.id.search_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each keystroke sends the full text to the fragment on the visible page and
                // refreshes it. The other pages keep whatever query they last received, even after
                // the user switches to them.
                val currentItem = findViewById<ViewPager>(R.id.ins_view_pager).currentItem
                when (currentItem) {
                    0 -> {
                        (fragments[0] as CareListFragment).setSearchContent(s.toString())
                        (fragments[0] as CareListFragment).onRefresh()
                    }
                    1 -> {
                        (fragments[1] as GoodFriendFragment).setSearchContent(s.toString())
                        (fragments[1] as GoodFriendFragment).onRefresh()
                    }
                    2 -> {
                        (fragments[2] as FanFragment).setSearchContent(s.toString())
                        (fragments[2] as FanFragment).onRefresh()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun initData() {
        super.initData()

        getFreindCount()
    }

    override fun initClickListener() {
        super.initClickListener()

        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        // Setting currentItem also fires onPageSelected, so setStatus runs twice for the same
        // view. The second call changes nothing because resetStatus returns early.
        findViewById<TabButtomView>(R.id.ins_tab_care).setOnClickListener { v: View? ->
            setStatus(findViewById(R.id.ins_tab_care))
            findViewById<ViewPager>(R.id.ins_view_pager).currentItem = 0
        }
        findViewById<TabButtomView>(R.id.ins_tab_friend).setOnClickListener { v: View? ->
            setStatus(findViewById(R.id.ins_tab_friend))
            findViewById<ViewPager>(R.id.ins_view_pager).currentItem = 1
        }
        findViewById<TabButtomView>(R.id.ins_tab_fan).setOnClickListener { v: View? ->
            setStatus(findViewById(R.id.ins_tab_fan))
            findViewById<ViewPager>(R.id.ins_view_pager).currentItem = 2
        }
    }


    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Keeps the tab highlight in step when the user swipes between pages instead of tapping a tab.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> setStatus(findViewById(R.id.ins_tab_care))
            1 -> setStatus(findViewById(R.id.ins_tab_friend))
            2 -> setStatus(findViewById(R.id.ins_tab_fan))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Grays and hides the indicator of the previously recorded tab, then records the new one.
     * Example: the care tab is lit and the fan tab is chosen, so care turns gray and the fan tab
     * becomes the tracked tab. Choosing the same view again returns early, leaving it lit.
     */
    private fun resetStatus(view: TabButtomView) {
        if (tabButtomView === view) {
            return
        }
        if (tabButtomView != null) {
            tabButtomView!!.setTitleColor(resources.getColor(R.color.colorGrayText))
        }
        if (tabButtomView != null) {
            tabButtomView!!.setStatus(View.INVISIBLE)
        }
        tabButtomView = view
    }

    /**
     * 切换底部tab.
     */
    private fun setStatus(view: TabButtomView) {
        // The new tab is lit before resetStatus runs, so the old tab is cleared only when it is a
        // different view.
        view.setTitleColor(resources.getColor(R.color.colorMain))
        view.setStatus(View.VISIBLE)
        resetStatus(view)
    }

    private fun getFreindCount() {
        HttpHelp.httpRequest(
            RetrofitFactory.getApiService().freindsPanel(App.getUserId()),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(response: Any?, msg: Any?) {
                    // The response is turned back into text and parsed as a JSON object. getInt
                    // throws if any of the three keys is missing or not numeric, so a partial
                    // payload can leave some badges unset.
                    val jsonObject = JSONObject(response.toString())
                    findViewById<TabButtomView>(R.id.ins_tab_care).setTopContent(jsonObject.getInt("fllows"))
                    findViewById<TabButtomView>(R.id.ins_tab_friend).setTopContent(jsonObject.getInt("friends"))
                    findViewById<TabButtomView>(R.id.ins_tab_fan).setTopContent(jsonObject.getInt("fans"))
                }

                // Failures are ignored, so the badges keep whatever the layout shows by default.
                override fun onError(errorCode: Int) {
                }
            })
    }

}
