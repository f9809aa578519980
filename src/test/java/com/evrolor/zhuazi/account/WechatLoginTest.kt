/*
 * Runs the WeChat sign-in path of LoginActivity, with UMShareAPI.setAccount supplying the account
 * that the share SDK reports; the account is cleared after each test. wechatSignIn wipes the
 * stored preferences, taps the WeChat button, waits until some activity is started and returns
 * that intent. An account not yet tied to a phone goes to BindTelActivity carrying a UserInfoBean.
 * Binding checks the code on the server and then signs in, and a later sign-in with the same
 * account skips binding.
 */
package com.evrolor.zhuazi.account

import android.content.Intent
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.BindTelActivity
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.activity.main.PerfectInfoActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import com.umeng.socialize.UMShareAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WechatLoginTest : AppTest() {

    @After
    fun signOutOfWechat() = UMShareAPI.setAccount(null, null, null)

    private fun wechatSignIn(): Intent? {
        // Clearing preferences first means each sign-in starts signed out, so a returning account
        // can only be recognised through the server.
        SPUtil.clear(App.mContext)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.weixin_login)
        // peekNextStartedActivity leaves the intent in the queue so that the next line can take
        // it.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    @Test
    fun unboundAccountBindsAPhoneThenSignsStraightIn() {
        val phone = "13707000011"
        UMShareAPI.setAccount("wx-account-7", "微信阿猫", "http://image.example/wx7.png")
        val toBind = wechatSignIn()!!
        assertEquals(BindTelActivity::class.java.name, toBind.component!!.className)
        assertFalse(App.isLogin())
        val bean = toBind.getSerializableExtra("userInfo") as UserInfoBean
        // The third-party fields land in the bean unchanged as openId, nickname and avtor.
        assertEquals(listOf("wx-account-7", "微信阿猫", "http://image.example/wx7.png"), listOf(bean.openId, bean.nickname, bean.avtor))

        val bind = Robolectric.buildActivity(BindTelActivity::class.java, toBind).setup().get()
        bind.type(R.id.bind_account, phone)
        bind.tap(R.id.code_btn)
        assertTrue(idleUntil { toast() == "验证码已发送" })
        // The digit 0 is not the issued code, so binding is refused and no session starts.
        bind.type(R.id.bind_pwd, "0")
        bind.tap(R.id.bind_btn)
        assertTrue(idleUntil { toast() == "验证码错误" })
        assertFalse(App.isLogin())

        // This is the code the server actually issued for this phone.
        bind.type(R.id.bind_pwd, server.lastCode(phone)!!)
        bind.tap(R.id.bind_btn)
        assertTrue(idleUntil { App.isLogin() })
        val id = App.getUserId()
        val profile = shadowOf(bind).nextStartedActivity
        assertEquals(PerfectInfoActivity::class.java.name, profile.component!!.className)
        // The WeChat nickname is passed on as the nick prefill for the profile screen.
        assertEquals("微信阿猫", profile.getStringExtra("nick"))
        val info = call("/app/api/user/info", App.getToken())
        assertEquals(phone, info.getJSONObject("data").getString("telephone"))

        // the same WeChat account later signs in without binding again
        assertEquals(PerfectInfoActivity::class.java.name, wechatSignIn()!!.component!!.className)
        // Even with local state cleared, the same WeChat account maps back to the same user id and
        // easemob name.
        assertEquals(id, App.getUserId())
        assertEquals("em$id", SPUtil.get(RuntimeEnvironment.getApplication(), "easemob", ""))
    }

    @Test
    fun anAnswerAfterTheScreenIsReleasedIsDropped() {
        UMShareAPI.setAccount("wx-account-8", "微信阿狗", "http://image.example/wx8.png")
        SPUtil.clear(App.mContext)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The presenter's mView is cleared before the tap, and the answer that arrives afterwards
        // must leave the app signed out.
        login.getMPresenter().mView.clear()
        login.tap(R.id.weixin_login)
        idleFor(500)
        assertFalse(App.isLogin())
    }
}
