/*
 * Account-security screen. The top-left button goes back through topBack, and tapping the phone
 * row opens UpdateTeleActivity through baseStartActivity.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.customView.HorizontalContentView

class AccountSafeActivity : BaseActivity() {

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))

        val updatePhone = findViewById<HorizontalContentView>(R.id.update_phone_btn)
        // No extras are put on the intent here, so UpdateTeleActivity is opened with only its
        // class.
        updatePhone.setOnClickListener {
            val intent = Intent(this@AccountSafeActivity, UpdateTeleActivity::class.java)
            baseStartActivity(intent)
        }
    }
    override fun setLayoutId() = R.layout.activity_account_safe
}
