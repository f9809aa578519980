/*
 * Runs the login screen, which supports phone plus SMS code login and WeChat login through Umeng,
 * and hands the network calls to LoginPresenter. The presenter calls back into loginSuccess,
 * codeSuccess or wxLoginSuccess. A successful login stores the session fields through SPUtil and
 * logs into EMClient. It then opens MainActivity or PerfectInfoActivity, depending on whether the
 * user's birth field is filled. The timer is assigned only in initData, and codeSuccess and
 * onDestroy both read it, so initData must run before either one or the lateinit access throws.
 */
package com.evrolor.zhuazi.activity.main

import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.presenter.LoginContract
import com.evrolor.zhuazi.presenter.LoginPresenter
import com.hyphenate.chat.EMClient
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginActivity : BaseMvpActivity(), LoginContract.View {
    /**
     * Built while the activity is being constructed, with this activity as the view the presenter
     * reports back to.
     */
    private val mPresenter = LoginPresenter(this)
    /**
     * Drives the 60-second lock on the SMS code button after a code is sent.
     */
    private lateinit var timer: CountDownTimer
    override fun getMPresenter(): LoginPresenter {
        return mPresenter

    }

    /**
     * Also reached from wxLoginSuccess when the WeChat identity already maps to an account, so
     * both login paths store the same keys.
     */
    override fun loginSuccess(userInfo: UserInfoBean) {
        SPUtil.put(this, "token", userInfo.token)
        // isInfo records whether the profile is complete, using a non-empty birth value as the
        // test.
        if (userInfo.birth.isNotEmpty()) {
            SPUtil.put(this, "isInfo", true)
        } else {
            SPUtil.put(this, "isInfo", false)
        }
        SPUtil.put(this, "userId", userInfo.userId)
        SPUtil.put(this, "telephone", userInfo.telephone)
        SPUtil.put(this, "easemob", userInfo.easemob)
        // The easemob value is passed as both the username and the password, and the null callback
        // means the chat login's result is never checked.
        EMClient.getInstance().login(userInfo.easemob, userInfo.easemob, null)
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        // When birth is empty the activity is not finished, so this screen stays under
        // PerfectInfoActivity.
        if (userInfo.birth.isNotEmpty()) {
            baseStartActivity(Intent(this, MainActivity::class.java))
            finishActivity()
        } else {
            baseStartActivity(Intent(this, PerfectInfoActivity::class.java).putExtra("nick", ""))
        }
    }

    override fun codeSuccess(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        // The button stays unclickable until the timer's onFinish turns it back on.
        findViewById<AppCompatButton>(R.id.code_btn).isClickable = false
        timer.start()
    }

    override fun wxLoginSuccess(openId: String, nickname: String, avtor: String, userInfo: UserInfoBean) {
        // A userId of 0 means no account is bound yet. The WeChat openId, avatar and nickname
        // travel in a fresh bean to BindTelActivity, and no token is stored.
        if (userInfo.userId == 0) {
            val bean = UserInfoBean()
            bean.openId = openId
            bean.avtor = avtor
            bean.nickname = nickname
            baseStartActivity(Intent(this, BindTelActivity::class.java).putExtra("userInfo", bean))
        } else {
            loginSuccess(userInfo)
        }
    }

    override fun initData() {
        super.initData()
        findViewById<AppCompatImageView>(R.id.top_bar_left_btn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    baseStartActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finishActivity()
                }
            })

        // Counts 60000 ms in 1000 ms ticks. The label uses integer seconds, so 45500 ms left shows
        // "倒计时45 S".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                // Restores the button's click state and its original label.
                findViewById<AppCompatButton>(R.id.code_btn).isClickable = true
                findViewById<AppCompatButton>(R.id.code_btn).text = resources.getString(R.string.code_text)
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<AppCompatButton>(R.id.code_btn).text = "倒计时" + millisUntilFinished / 1000 + " S"
            }

        }
    }

    override fun initClickListener() {
        super.initClickListener()

        findViewById<AppCompatImageView>(R.id.weixin_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@LoginActivity, "login")
                // Requests the WeChat user profile, and the presenter gets uid, name and iconurl
                // from the result.
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(
                    this@LoginActivity, SHARE_MEDIA.WEIXIN,
                    object : UMAuthListener {
                        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                            // Only WEIXIN results are acted on. data must be non-null, and a missing
                            // key becomes the string "null" through toString.
                            when (platform) {
                                SHARE_MEDIA.WEIXIN -> {
                                    Log.e("LoginActivity", "微信登录成功")
                                    mPresenter.wxLogin(
                                        data!!["uid"].toString(), data["name"].toString(), data["iconurl"].toString()
                                    )
                                }
                                else -> {}
                            }
                        }

                        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                            ToastUtils.show(this@LoginActivity, "微信登录取消")
                        }

                        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                            ToastUtils.show(this@LoginActivity, "登录失败$t")
                        }

                        override fun onStart(p0: SHARE_MEDIA?) {
                        }
                    })
            }
        })

        findViewById<AppCompatButton>(R.id.login_btn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The checks run in order: phone, then code, then the agreement box. The first
                    // one that fails shows a toast and stops, so the presenter is never called.
                    if (findViewById<AppCompatEditText>(R.id.login_account).text!!.isEmpty()) {
                        Toast.makeText(this@LoginActivity, "请输入手机号码", Toast.LENGTH_SHORT).show()
                        return
                    }

                    if (findViewById<AppCompatEditText>(R.id.login_pwd).text!!.isEmpty()) {
                        Toast.makeText(this@LoginActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!findViewById<AppCompatCheckBox>(R.id.login_agree).isChecked) {
                        Toast.makeText(this@LoginActivity, "请勾选登录协议", Toast.LENGTH_SHORT).show()
                        return
                    }
                    MobclickAgent.onEvent(this@LoginActivity, "login")

                    // The login_pwd field holds the SMS code, which is sent as the second
                    // argument.
                    mPresenter.login(
                        findViewById<AppCompatEditText>(R.id.login_account).text.toString(),
                        findViewById<AppCompatEditText>(R.id.login_pwd).text.toString()
                    )
                }
            }
        )

        //获取短信验证码
        findViewById<AppCompatButton>(R.id.code_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only an empty field is rejected, and the number's format is not checked here.
                if (findViewById<AppCompatEditText>(R.id.login_account).text!!.isEmpty()) {
                    Toast.makeText(this@LoginActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                    return
                }
                mPresenter.getMsgCode(findViewById<AppCompatEditText>(R.id.login_account).text.toString())
            }
        })
        findViewById<AppCompatTextView>(R.id.to_protocol).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                baseStartActivity(Intent(this@LoginActivity, ProtocolActivity::class.java))
            }
        })
    }

    override fun setLayoutId(): Int = R.layout.activity_login

    /**
     * Back always leads to MainActivity instead of the previous screen, and this activity is
     * finished.
     */
    override fun onBackPressed() {
        baseStartActivity(Intent(this, MainActivity::class.java))
        finishActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating the button's views after the activity is
        // destroyed.
        timer.cancel()
    }
}
