/*
 * Shows the same received and sent tabs as the swiping screen, but swaps the two fragments inside
 * frame_layout through fragment transactions instead of a pager. onTabItemSelected places the
 * first fragment with replace. After that it hides the previous fragment and either adds or shows
 * the chosen one. preFragment tracks the fragment on screen, and tabButtomView tracks the
 * highlighted tab through setStatus and resetStatus.
 */
package com.evrolor.zhuazi.activity.find

import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.find.fragment.FlyReceiveFragment
import com.evrolor.zhuazi.activity.find.fragment.FlySendFragment
import com.evrolor.zhuazi.customView.TabButtomView

import kotlinx.android.synthetic.main.activity_fly_list_no_scroll.*

class FlyListNoScrollActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_fly_list_no_scroll
    }

    override fun initView() {
        super.initView()
        // This runs while preFragment is still null, so it takes the replace path and shows the
        // receive fragment first.
        onTabItemSelected(0)
        tabButtomView = findViewById(R.id.fly_tab_receive)

    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<ImageView>(R.id.back_btn))
        fly_tab_receive.setOnClickListener {
            setStatus(fly_tab_receive)
            onTabItemSelected(0)

        }
        fly_tab_send.setOnClickListener {
            setStatus(fly_tab_send)
            onTabItemSelected(1)

        }
    }


    var tabButtomView: TabButtomView? = null

    // Same reset as on the swiping screen: the old tab gets normal color and status INVISIBLE,
    // unless it is the tab just picked.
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

    private fun setStatus(tabButtomView: TabButtomView) {
        tabButtomView.setTitleColor(
            resources.getColor(R.color.colorMain)
        )
        tabButtomView.setStatus(View.VISIBLE)
        resetStatus(tabButtomView)
    }

    // Both fragments are created with the activity and reused on every selection, so indices 0 and
    // 1 always refer to the same two instances.
    private var fragments: Array<Fragment> = arrayOf(FlyReceiveFragment(), FlySendFragment())

    private fun onTabItemSelected(id: Int) {

        val fragment = fragments[id] // 选中的fragment
        val transaction = supportFragmentManager.beginTransaction()
        // After the first selection, the previous fragment is hidden rather than removed. For
        // example, receive (replace), then send (hide receive, add send), then receive (hide send,
        // show receive).
        if (preFragment != null) {
            if (fragment.isAdded) {
                transaction.hide(preFragment!!).show(fragment).commit()
            } else {
                transaction.hide(preFragment!!).add(R.id.frame_layout, fragment).commit()
            }
            preFragment = fragment
        } else {
            preFragment = fragment
            // Only the first call uses replace, which clears whatever frame_layout already holds.
            transaction.replace(R.id.frame_layout, fragment).commit()
        }
    }

    private var preFragment // 记录上一个fragment
            : Fragment? = null
}
