/*
 * A settings screen with no data of its own: initClickListener hands the top-left button to
 * topBack and makes the blacklist button open BlackListActivity.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.content.Intent
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.BlackListActivity
import kotlinx.android.synthetic.main.activity_secret.*

class SecretActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_secret
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
        black_btn.setOnClickListener {
            baseStartActivity(Intent(this, BlackListActivity::class.java))
        }
    }
}
