/*
 * Lets the user change their bound phone number. A verification code is requested for the number
 * in login_account, and on success the code button is locked behind a 60-second countdown.
 * Submitting sends the new number, the original number and the code to updateTele. On success the
 * new number is saved to preferences and the screen closes. The timer is created in initView,
 * started in codeSuccess and cancelled in onDestroy, so initView must run before any code response
 * arrives.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import cc.shinichi.library.tool.utility.ui.ToastUtil

import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.presenter.LoginContract
import com.evrolor.zhuazi.presenter.LoginPresenter

class UpdateTeleActivity : BaseMvpActivity(), LoginContract.View {
    /**
     * Built with this activity as its view; getMPresenter hands back this same instance, so the
     * click handler and any base-class use share one presenter.
     */
    private val mPresenter: LoginPresenter = LoginPresenter(this)
    /**
     * Has no value until initView runs; reading it in codeSuccess or onDestroy before then throws.
     */
    private lateinit var timer: CountDownTimer

    override fun setLayoutId(): Int {
        return R.layout.activity_update_tele

    }

    /**
     * This and the next two callbacks only forward to super; this screen adds nothing of its own
     * on login or bind results.
     */
    override fun loginSuccess(userInfo: UserInfoBean) {
        super.loginSuccess(userInfo)
    }

    override fun bindTelSuccess(userInfo: UserInfoBean) {
        super.bindTelSuccess(userInfo)
    }

    override fun wxLoginSuccess(openId: String, nickname: String, avtor: String, userInfo: UserInfoBean) {
        super.wxLoginSuccess(openId, nickname, avtor, userInfo)
    }

    override fun initView() {
        super.initView()
        // 60000 ms in total with a tick every 1000 ms; the label uses integer division, so 59400
        // ms left shows 59.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                val btn = findViewById<AppCompatButton>(R.id.code_btn)
                btn.setText("倒计时" + millisUntilFinished / 1000 + " S");

            }

            // Undoes what codeSuccess did: the button becomes clickable again and gets its default
            // label back.
            override fun onFinish() {
                val btn = findViewById<AppCompatButton>(R.id.code_btn)
                btn.isClickable = true
                btn.setText(resources.getString(R.string.code_text))
            }
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        findViewById<AppCompatButton>(R.id.code_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only emptiness is checked, so any non-empty text is sent as the number.
                if (findViewById<AppCompatEditText>(R.id.login_account).text!!.isEmpty()) {
                    Toast.makeText(this@UpdateTeleActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    return
                }

                // The code goes to the number in login_account, the same field later sent as the
                // original number.
                getMPresenter().getMsgCode(findViewById<AppCompatEditText>(R.id.login_account).text.toString())
            }


        })
        findViewById<AppCompatButton>(R.id.login_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The three fields are checked in order; the first empty one shows its own prompt
                // and stops, so updateTele runs only when all three are filled.
                var accountLength = findViewById<AppCompatEditText>(R.id.login_account).text.toString().length
                if (accountLength == 0) {
                    ToastUtil.getInstance()
                        ._short(this@UpdateTeleActivity, "请输入原手机号")
                    return
                }
                if (findViewById<AppCompatEditText>(R.id.login_code).text.toString().isEmpty()) {
                    ToastUtil.getInstance()
                        ._short(this@UpdateTeleActivity, "请输入验证码")
                    return
                }
                if (findViewById<AppCompatEditText>(R.id.login_account_new).text.toString().isEmpty()) {
                    ToastUtil.getInstance()
                        ._short(this@UpdateTeleActivity, "请输入新手机号")
                    return
                }

                // Argument order is new number, then original number, then code, matching
                // updateTele's parameters.
                updateTele(
                    findViewById<AppCompatEditText>(R.id.login_account_new).text.toString()
                    ,findViewById<AppCompatEditText>(R.id.login_account).text.toString(),
                    findViewById<AppCompatEditText>(R.id.login_code).text.toString())
            }


        })
    }

    private fun updateTele(telephone: String,original:String,
                           code:String) {
        // The map keys become the request's field names once convertMapToBody turns the map into a
        // body.
        val map = HashMap<String, Any>()
        map.put("telephone", telephone)
        map.put("originalTelephone", original)
        map.put("validCode", code)
        HttpHelp.httpRequest(RetrofitFactory.getApiService().updateTele(HttpHelp.convertMapToBody(map)),
            object : BaseObserver<BaseResult<Any>>() {

                // Failures are dropped: no message is shown and the screen stays open.
                override fun onError(errorCode: Int) {
                }

                override fun onSuccess(response: Any?, msg: Any?) {
                    // The new number is stored under "telephone" before the screen closes.
                    SPUtil.put(this@UpdateTeleActivity, "telephone", telephone)
                        ToastUtil.getInstance()
                            ._short(this@UpdateTeleActivity, "操作成功")
                    finishActivity()

                }
            })
    }


    override fun getMPresenter(): LoginPresenter {
        return mPresenter
    }

    /**
     * Runs after the code is sent: it shows the server message, blocks further taps and starts the
     * countdown that onFinish later ends.
     */
    override fun codeSuccess(msg: String) {
        super.codeSuccess(msg)
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        val btn = findViewById<AppCompatButton>(R.id.code_btn)
        btn.isClickable = false
        timer.start()

    }
    /**
     * Stops any pending ticks, so the timer no longer updates the button after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
