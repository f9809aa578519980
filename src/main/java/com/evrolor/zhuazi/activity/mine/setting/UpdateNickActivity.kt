/*
 * Edits a nickname passed in as the nickName extra. The field is prefilled with the cursor at the
 * end, and a counter shows the current length as "n/10", refreshed on every change. The right
 * top-bar button hands the edited text back as nickName, which UpdateInfoActivity reads under
 * request code 3.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R

class UpdateNickActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_update_nick

    override fun initData() {
        super.initData()
        val nick = intent.getStringExtra("nickName")
        // A missing extra leaves the field empty, so the cursor sits at 0 and the counter starts
        // at "0/10".
        findViewById<AppCompatEditText>(R.id.ed_nick).setText(nick)
        // Placing the cursor after the last character lets the user keep typing or deleting from
        // the end.
        findViewById<AppCompatEditText>(R.id.ed_nick).setSelection(findViewById<AppCompatEditText>(R.id.ed_nick).text?.length ?: throw NullPointerException())
        // The counter shows the starting length, for example "5/10" for a five-character nickname.
        findViewById<AppCompatTextView>(R.id.text_count).text = "${findViewById<AppCompatEditText>(R.id.ed_nick).text?.length ?: throw NullPointerException()}/10"

    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))

        findViewById<TextView>(R.id.top_bar_right_btn).setOnClickListener {
            // The intent carries the current field text as nickName, the key that onActivityResult
            // in UpdateInfoActivity reads.
            baseResultActivity(
                Intent(
                    this@UpdateNickActivity,
                    UpdateInfoActivity::class.java
                ).putExtra("nickName", findViewById<AppCompatEditText>(R.id.ed_nick).text.toString())
            )
        }

        findViewById<AppCompatEditText>(R.id.ed_nick).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter is refreshed on each edit, so typing "abc" into an empty field shows
                // "3/10".
                findViewById<AppCompatTextView>(R.id.text_count).text = "${s?.length ?: throw NullPointerException()}/10"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
}
