/*
 * Turns each login action into one request through HttpHelp and the API service from
 * RetrofitFactory, then hands the result to the view. Request fields go into a HashMap that
 * becomes the body, and a successful response is turned into text with toString and parsed into
 * UserInfoBean. View calls go through a safe call on mView.get(), so they are skipped when it
 * returns null.
 */
package com.evrolor.zhuazi.presenter

import com.alibaba.fastjson.JSON
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.UserInfoBean
import okhttp3.MediaType
import okhttp3.RequestBody

class LoginPresenter(view: LoginContract.View) : IBasePresenter<LoginContract.View>(view), LoginContract.Presenter {
    override fun login(name: String, password: String) {
        val map = HashMap<String, Any>()
        // The name argument is sent as the phone number and password as the verification code, so
        // login(phone, code) posts telephone and validCode.
        map["telephone"] = name
        map["validCode"] = password
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .login(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        // Calling toString on a null response gives the text "null", and that text
                        // is what the parser then receives.
                        val bean = FastJsonUtil.parseObject(response.toString(), UserInfoBean::class.java)
                        mView.get()?.loginSuccess(bean)
                    }

                    override fun onError(errorCode: Int) {
                    }

                })
    }

    override fun getMsgCode(phone: String) {
        val map = HashMap<String, Any>()
        map["telephone"] = phone
        // Unlike the other requests, this body is built here as UTF-8 JSON text of the map instead
        // of going through HttpHelp.convertMapToBody.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSON.toJSONString(map))
        HttpHelp.httpRequest(RetrofitFactory.getApiService().getCode(body),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        // Passes the result's message to the view, not the response data.
                        mView.get()?.codeSuccess(msg.toString())
                    }

                    override fun onError(errorCode: Int) {

                    }
                })
    }

    override fun wxLogin(openId: String, nickname: String, avtor: String) {
        val map = HashMap<String, Any>()
        map["openId"] = openId
        map["nickname"] = nickname
        map["avtor"] = avtor
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .wxLogin(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        val bean = FastJsonUtil.parseObject(response.toString(), UserInfoBean::class.java)
                        // The three WeChat values are passed back alongside the bean, so the view
                        // keeps them together with the server's user record.
                        mView.get()?.wxLoginSuccess(openId, nickname, avtor, bean)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun bingTel(userInfo:UserInfoBean,code: String) {
        val map = HashMap<String, Any>()
        // Binding sends the phone number with its code together with the WeChat identity, all read
        // from userInfo, so those fields must be set before the call.
        map["telephone"]=userInfo.telephone
        map["validCode"]=code
        map["openId"]=userInfo.openId
        map["nickname"]=userInfo.nickname
        map["avtor"]=userInfo.avtor
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .bindTel(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        val bean = FastJsonUtil.parseObject(response.toString(), UserInfoBean::class.java)
                        mView.get()?.bindTelSuccess(bean)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }
}
