package com.evrolor.mylibrary

import android.app.Application
import android.content.Context
import android.text.TextUtils

import com.evrolor.mylibrary.utils.SPUtil
import com.hyphenate.chat.EMClient

/**
 * The application: keeps the context for the helpers and reads the account the login screens save.
 */
class App : Application() {
    companion object {
        lateinit var mContext: Context

        fun getUserId(): Int = SPUtil.get(mContext, "userId", -1) as Int

        @JvmStatic
        fun getToken(): String = SPUtil.get(mContext, "token", "") as String

        @JvmStatic
        fun isLogin(): Boolean = !TextUtils.isEmpty(getToken())

        @JvmStatic
        fun getPhone(): String = SPUtil.get(mContext, "telephone", "") as String

        @JvmStatic
        fun getQiniuToken(): String = SPUtil.get(mContext, "qiniuToken", "") as String

        @JvmStatic
        fun logoutChat() {
            EMClient.getInstance().logout(true)
        }
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        // the chat client signs in again with the saved account (none: ignored)
        val easemob = SPUtil.get(this, "easemob", "") as String
        EMClient.getInstance().login(easemob, easemob, null)
    }
}
