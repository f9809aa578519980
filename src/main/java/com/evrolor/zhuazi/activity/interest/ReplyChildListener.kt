/*
 * Handles a tap on a nested comment entry by putting MoodDetailsActivity into reply mode for that
 * entry and opening the keyboard on the comment box. It sets type, receiveUserId and
 * receiveCommentId on the activity and expects position to be a valid index into its commendList.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.CommedListAdapter

class ReplyChildListener(private val activity: MoodDetailsActivity) : CommedListAdapter.OnChildContentListener {
    override fun onChildContentListener(view: View, position: Int) {
        // The type, target user and comment all come from the tapped entry, so a later send
        // replies to it.
        activity.type = 2
        activity.receiveUserId =
            activity.commendList[position].replyUserId
        activity.receiveCommentId =
            activity.commendList[position].commentId
        activity.findViewById<AppCompatEditText>(R.id.et_comment_text).hint =
            "回复 ${activity.commendList[position].replyNickname}："
        // Posting defers the focus and keyboard request until queued UI work has run, even with
        // zero delay.
        activity.findViewById<AppCompatEditText>(R.id.et_comment_text).postDelayed({
            activity.findViewById<AppCompatEditText>(R.id.et_comment_text).apply {
                requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, 0)
            }
        }, 0)
    }
}
