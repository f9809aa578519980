/*
 * Lets the user write a paper-plane message and send it to the server after a confirmation dialog.
 * The submit button checks that some text was typed and then opens the dialog. The dialog's
 * confirm button logs an analytics event and calls fly with the current text. fly posts that text
 * and, on success, shows a toast and closes the screen. A text watcher keeps a character counter
 * beside the input up to date.
 */
package com.evrolor.zhuazi.activity.find

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_fly.*

class FlyActivity : BaseActivity() {
    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        fly_submit.setOnClickListener {
            // Empty input stops here with a toast, so neither the dialog nor the request happens.
            // Only the length is checked, so text made of spaces still passes.
            if (et_content.length() == 0) {
                ToastUtils.show(this, "请输入纸飞机信息")
                return@setOnClickListener
            }
            dialogWarn()
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length over 200, e.g. 37 characters gives
                // "37/200". Here 200 is only displayed text, and this method does not limit the
                // input.
                tv_count.text = s!!.length.toString() + "/200"
            }
        })
    }
    private fun fly(content:String ) {
        // The body holds the single key "content". HttpHelp.convertMapToBody turns it into the
        // request body for the fly endpoint.
        val param = HashMap<String,Any>()
            param["content"] = content
        HttpHelp.httpRequest(RetrofitFactory.apiService.fly(HttpHelp.convertMapToBody(param)),object : BaseObserver<BaseResult<Any>>(){
            override fun onSuccess(data: Any?, msg: Any?) {

                // The screen closes only on success. onError has an empty body, so after a failure
                // the user stays here with the typed text.
                ToastUtils.show(this@FlyActivity,"发送成功")
                finishActivity()
            }

            override fun onError(errorCode: Int) {

            }

        })
    }
    private fun dialogWarn() {
        val builder = AlertDialog.Builder(this)
        // The dialog layout is inflated with no parent, and close and confirm are looked up in
        // that view, not in the activity.
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_warn_fly, null)
        builder.setView(view)
        val alertDialog = builder.create()
        val close = view.findViewById<TextView>(R.id.close)
        val confirm = view.findViewById<TextView>(R.id.confirm)
        close.setOnClickListener { alertDialog.dismiss() }
        confirm.setOnClickListener {
            // The event is recorded before the request is sent, so it counts every confirm,
            // whatever the result of the send. The text is read at confirm time, not when the
            // dialog opened.
            MobclickAgent.onEvent(this,"send_letter")
            fly(et_content.text.toString())
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_fly
    }
}
