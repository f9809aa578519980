/*
 * Lets a user bind a phone number to the UserInfoBean passed in as the "userInfo" extra, using
 * LoginPresenter for both the SMS code request and the bind request. A successful code request
 * disables the code button and starts a 60-second countdown on it. A successful bind passes the
 * returned token, userId and easemob values to SPUtil.put, starts the EMClient login and opens
 * MainActivity or PerfectInfoActivity. initData must run before any click or destroy, since
 * userInfoBean and timer are lateinit.
 */
package com.evrolor.zhuazi.activity.main

import android.content.Intent
import android.os.CountDownTimer
import android.widget.Toast
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.presenter.LoginContract
import com.evrolor.zhuazi.presenter.LoginPresenter
import com.hyphenate.chat.EMClient
import kotlinx.android.synthetic.main.activity_bind_tel.*

class BindTelActivity : BaseMvpActivity(),
    LoginContract.View {
    override fun setLayoutId(): Int {
        return R.layout.activity_bind_tel
    }

    // Built at field init with this activity as its view; getMPresenter hands back this same
    // instance.
    private val mPresenter = LoginPresenter(this)

    override fun getMPresenter(): LoginPresenter {
        return mPresenter
    }

    private lateinit var timer: CountDownTimer


    lateinit var userInfoBean: UserInfoBean

    override fun initData() {
        super.initData()
        // The non-null cast throws if the extra is missing or not a UserInfoBean.
        userInfoBean = intent.getSerializableExtra("userInfo") as UserInfoBean
        // 60000 ms total with a tick every 1000 ms; with 42,500 ms left the label reads "倒计时42 S"
        // because integer division drops the fraction.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                code_btn.text = "倒计时" + millisUntilFinished / 1000 + " S"
            }

            override fun onFinish() {
                code_btn.isClickable = true
                code_btn.text = resources.getString(R.string.code_text)
            }
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)

        bind_btn.setOnClickListener {
            // The typed number is written into the shared bean first, so the bind request carries
            // it; the code field's text goes as the second argument.
            userInfoBean.telephone = bind_account.text.toString()
            //绑定手机号
            mPresenter.bingTel(userInfoBean, bind_pwd.text.toString())
        }

        code_btn.setOnClickListener {
            // Only emptiness is checked, not the number's format; the `!!` throws if the text is
            // null.
            if (bind_account.text!!.isEmpty()) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            //发送短信
            mPresenter.getMsgCode(bind_account.text.toString())
        }
    }


    override fun codeSuccess(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        // Touches no longer trigger the click until onFinish restores it, so the running countdown
        // can't be restarted.
        code_btn.isClickable = false
        timer.start()
    }

    override fun bindTelSuccess(userInfo: UserInfoBean) {
        super.bindTelSuccess(userInfo)
        //用户信息
        SPUtil.put(this, "token", userInfo.token)
        // A non-empty birth marks the profile as filled in; the same test below picks the next
        // screen.
        if (userInfo.birth.length>0) {
            SPUtil.put(this, "isInfo", true)
        } else {
            SPUtil.put(this, "isInfo", false)
        }

        SPUtil.put(this, "userId", userInfo.userId)
        SPUtil.put(this, "easemob", userInfo.easemob)
        // The easemob value serves as both user name and password, and with a null callback the
        // login result isn't observed here.
        EMClient.getInstance().login(userInfo.easemob, userInfo.easemob, null)

        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()

        if (userInfo.birth.length>0) {
            baseStartActivity(Intent(this@BindTelActivity, MainActivity::class.java))
        } else {
            val intent = Intent(this@BindTelActivity, PerfectInfoActivity::class.java)
            intent.putExtra("nick", userInfo.nickname)
            baseStartActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so onTick no longer updates code_btn after the activity is
        // destroyed.
        timer.cancel()
    }
}
