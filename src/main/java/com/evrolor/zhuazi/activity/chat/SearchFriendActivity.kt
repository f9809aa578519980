/*
 * Inflates activity_search_friend and only wires the top bar's back button, defining no other
 * behavior.
 */
package com.evrolor.zhuazi.activity.chat

import androidx.appcompat.widget.AppCompatImageView
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R

class SearchFriendActivity :BaseActivity() {

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_search_friend
    }


}
