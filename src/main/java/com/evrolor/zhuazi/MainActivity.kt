/*
 * The launch screen. It sends a first-time user to the guide and finishes. Otherwise it builds one
 * tab per fragment of TabDataGeneretor and shows the selected fragment in a single container by
 * hiding the previous one. A chat message listener is added in initView and removed in onDestroy;
 * it turns each received message into an "onFreshMsg" broadcast. initData stores the server's
 * background values and, when logged in, the upload token in SPUtil for other screens.
 */
package com.evrolor.zhuazi

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.activity.main.GuideActivity
import com.evrolor.zhuazi.common.TabDataGeneretor
import com.google.android.material.tabs.TabLayout
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessageListener
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: the guide on a first run, then the five tabs of TabDataGeneretor.
 */
class MainActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    // Tab position indexes this array directly, so tab order and fragment order must agree.
    private val fragments: Array<Fragment> = TabDataGeneretor.fragments

    // The fragment currently shown; null before the first selection.
    private var current: Fragment? = null

    /** A received chat message tells the pet page (onFreshMsg) and the chat tab. */
    private val msgListener = EMMessageListener { sendBroadcast(Intent("onFreshMsg").setPackage(packageName)) }

    override fun setLayoutId() = R.layout.activity_main

    override fun initView() {
        super.initView()
        // The guide flag lives in a separate preferences file; the false default sends any install
        // without it to GuideActivity.
        if (!(SPUtil.get(this, Contants.sharePreferencesName, "isGuide", false) as Boolean)) {
            baseStartActivity(Intent(this, GuideActivity::class.java))
            // The activity finishes here, which is why initData checks isFinishing.
            finish()
            return
        }
        for (i in fragments.indices) {
            // Tabs are added unselected so no selection callback runs before the listener is
            // attached.
            main_tab.addTab(main_tab.newTab().setCustomView(tabView(i)), false)
        }
        main_tab.addOnTabSelectedListener(this)
        // Selecting tab 0 fires onTabSelected, which adds the first fragment.
        main_tab.getTabAt(0)!!.select()
        EMClient.getInstance().chatManager().addMessageListener(msgListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EMClient.getInstance().chatManager().removeMessageListener(msgListener)
    }

    override fun initData() {
        super.initData()
        if (isFinishing) return
        HttpHelp.httpRequest(RetrofitFactory.getApiService().appBg(), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // The untyped data is turned back into text and reparsed to read its fields by
                // name.
                val json = JSON.parseObject(response.toString())
                // A missing field is stored as "" so the key always holds a String for later
                // String reads.
                SPUtil.put(this@MainActivity, "foundBg", json.getString("foundBg") ?: "")
                SPUtil.put(this@MainActivity, "chatBg", json.getString("chatBg") ?: "")
            }

            // Failures are ignored; earlier stored values stay in use.
            override fun onError(errorCode: Int) {
            }
        })
        // The upload token every screen that uploads pictures reads (App.getQiniuToken)
        if (App.isLogin()) HttpHelp.httpRequest(RetrofitFactory.getApiService().getQiniuToken(), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                SPUtil.put(this@MainActivity, "qiniuToken", response.toString())
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    /**
     * Selects the chat tab (PetFragment's openChat).
     */
    fun intentToChat() {
        // Posted to the UI thread so callers on other threads can switch tabs; position 3 must
        // stay the chat tab.
        runOnUiThread { main_tab.getTabAt(3)!!.select() }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        setTabPressed(tab, true)
        // A fragment is added once and only hidden or shown after that, so its state survives tab
        // switches.
        val fragment = fragments[tab.position]
        val transaction = supportFragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.main_container, fragment)
        // commitNow runs the transaction immediately, so isAdded is already true on the next
        // selection and the fragment is not added twice.
        transaction.commitNow()
        current = fragment
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        setTabPressed(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun setTabPressed(tab: TabLayout.Tab, pressed: Boolean) {
        val position = tab.position
        // An unselected tab gets a freshly built view, which restores its normal icon; the pressed
        // state only swaps the icon on the current view.
        if (!pressed) tab.customView = tabView(position)
        val view = tab.customView!!
        if (pressed) view.findViewById<AppCompatImageView>(R.id.tab_image).setImageResource(TabDataGeneretor.mPressTab[position])
        view.findViewById<AppCompatTextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(this,
            if (pressed) TabDataGeneretor.mPressTabColor else TabDataGeneretor.mTabColor))
    }

    // Position 2 uses the centre tab layout.
    private fun tabView(position: Int) =
        if (position == 2) TabDataGeneretor.getTabViewCenter(this, position) else TabDataGeneretor.getTabView(this, position)
}
