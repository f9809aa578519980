/*
 * Shows the text passed in the "content" extra by the question list and hands the top-left button
 * to topBack; a missing extra yields null, which leaves the text empty.
 */
package com.evrolor.zhuazi.activity.mine.setting

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import kotlinx.android.synthetic.main.activity_question_content.*

class QuestionContentActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_question_content
    }

    override fun initData() {
        super.initData()
        topBack(top_bar_left_btn)
        content.text = intent.getStringExtra("content")
    }
}
