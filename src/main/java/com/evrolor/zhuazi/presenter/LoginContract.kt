/*
 * Pairs the login presenter's requests (phone and code login, code sending, WeChat login, phone
 * binding) with the view callbacks that receive each result.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.UserInfoBean

interface LoginContract {
    interface Presenter {
        //登录
        fun login(name: String, password: String)

        //验证码
        fun getMsgCode(phone: String)

        //微信登录
        fun wxLogin(openId: String, nickname: String, avtor: String)

        //绑定手机号
        fun bingTel(userInfo:UserInfoBean,code: String)
    }

    interface View : IBaseView {

        /**
         * Every view callback has an empty default body, so a screen overrides only the results it
         * handles.
         */
        fun loginSuccess(userInfo: UserInfoBean) {}

        fun codeSuccess(msg: String) {}

        fun wxLoginSuccess(openId: String, nickname: String, avtor: String, userInfo: UserInfoBean) {}

        fun bindTelSuccess(userInfo: UserInfoBean){}

    }
}
