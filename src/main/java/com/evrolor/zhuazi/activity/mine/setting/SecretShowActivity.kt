/*
 * Lets the user pick one of three rows, held as viewProps 0, 1 or 2, and marks the matching row
 * with a check icon. The starting value comes from the launching intent, and each row click stores
 * its number and redraws through setStatus(Int), which clears all three marks before checking one.
 * Both the top-left button and the system back key pass the current value to PublishActivity
 * through baseResultActivity.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.content.Intent
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.interest.PublishActivity
import com.evrolor.zhuazi.customView.HorizontalContentView
import kotlinx.android.synthetic.main.activity_secret_show.*

class SecretShowActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_secret_show
    }

    // Starts from the launching intent's value and changes on each row click; the setStatus
    // overloads only read it.
    private var viewProps: Int = 0
    override fun initView() {
        super.initView()
        // Defaults to 0, the first row, when the caller passes no value.
        viewProps = intent.getIntExtra("viewProps", 0)
        setStatus(viewProps)
    }

    override fun initClickListener() {
        super.initClickListener()
        top_bar_left_btn.setOnClickListener {
            val intent = Intent(this, PublishActivity::class.java).putExtra("viewProps", viewProps)
            baseResultActivity(intent)
        }
        s_square_btn.setOnClickListener {
            viewProps = 0
            setStatus(viewProps)
        }
        s_care_btn.setOnClickListener {
            viewProps = 1
            setStatus(viewProps)
        }
        s_self_btn.setOnClickListener {
            viewProps = 2
            setStatus(viewProps)
        }
    }

    // Clears the check mark on all three options
    private fun setStatus() {
        s_square_btn.setRightIcon(R.mipmap.icon_uncheck)
        s_care_btn.setRightIcon(R.mipmap.icon_uncheck)
        s_self_btn.setRightIcon(R.mipmap.icon_uncheck)
    }

    private fun setStatus(view: HorizontalContentView) {
        view.apply {
            setRightIcon(R.mipmap.icon_check)
        }
    }

    private fun setStatus(viewProps: Int) {
        setStatus()
        // Values other than 0, 1 or 2 match no branch, leaving every row unchecked.
        when (viewProps) {
            0 -> {
                setStatus(s_square_btn)
            }
            1 -> {
                setStatus(s_care_btn)
            }
            2 -> {
                setStatus(s_self_btn)
            }
        }
    }

    // Returns the chosen visibility to the publish screen
    override fun onBackPressed() {
        val intent = Intent(this, PublishActivity::class.java).putExtra("viewProps", viewProps)
        baseResultActivity(intent)
    }
}
