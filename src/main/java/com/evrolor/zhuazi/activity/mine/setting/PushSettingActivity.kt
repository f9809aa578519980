/*
 * Shows three push toggles (follow, like, comment) and keeps them in step with the server.
 * initData asks the presenter for the current config, which comes back through setConfig; after
 * that, any toggle change sends all three states through updateConfig. The showing flag keeps
 * setConfig's own changes from being sent back to the server.
 */
package com.evrolor.zhuazi.activity.mine.setting

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.presenter.PushSettingContract
import com.evrolor.zhuazi.presenter.PushSettingPresenter

class PushSettingActivity : BaseMvpActivity(), PushSettingContract.View {

    private val mPresenter = PushSettingPresenter(this)

    override fun getMPresenter(): PushSettingPresenter {
        return mPresenter
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        // Each listener ignores which switch changed and sends the full set, so every request
        // carries all three states.
        findViewById<SwitchCompat>(R.id.set_care_btn).setOnCheckedChangeListener{buttonView, isChecked ->
            updateConfig()
        }
        findViewById<SwitchCompat>(R.id.set_like_btn).setOnCheckedChangeListener{buttonView, isChecked ->
            updateConfig()
        }
        findViewById<SwitchCompat>(R.id.set_comment_btn).setOnCheckedChangeListener{buttonView, isChecked ->
            updateConfig()
        }
    }

    override fun initData() {
        super.initData()
        // The answer arrives later through setConfig, which sets the switches.
        mPresenter.getConfig()
    }

    // Set while setConfig shows the server's states, so that their listeners send nothing.
    private var showing = false

    override fun setConfig(follow: String, likes: String, comment: String) {
        // Only "1" switches a toggle on; any other value turns it off.
        showing = true
        findViewById<SwitchCompat>(R.id.set_comment_btn).isChecked = (comment.equals("1"))
        findViewById<SwitchCompat>(R.id.set_like_btn).isChecked = (likes.equals("1"))
        // Example: follow "1" and likes "0" turn care on and like off; any listener this triggers
        // returns early, because showing is still true.
        findViewById<SwitchCompat>(R.id.set_care_btn).isChecked = (follow.equals("1"))
        showing = false
    }

    private fun updateConfig() {
        if (showing) return
        // The argument order care, like, comment matches setConfig's follow, likes, comment.
        mPresenter.updateConfig(getStatus(findViewById<SwitchCompat>(R.id.set_care_btn)),
                getStatus(findViewById<SwitchCompat>(R.id.set_like_btn)),
                getStatus(findViewById<SwitchCompat>(R.id.set_comment_btn)))
    }

    /**
     * Mirrors setConfig's check: a checked switch becomes "1", an unchecked one "0".
     */
    private fun getStatus(btn: SwitchCompat): String {
        return if (btn.isChecked) "1" else "0"
    }

    override fun setLayoutId() = R.layout.activity_push_setting
}
