/*
 * Sends the discovery requests and converts each reply for the view: shake yields a list, found
 * yields one user or nothing, and newFly yields a count. Location is sent as strings for shake and
 * found but as ints for online.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.UserInfoBean

class FindPresenter(view: FindContract.View) : IBasePresenter<FindContract.View>(view), FindContract.Presenter {

    override fun shake(sex: String, ageStart: Int, ageEnd: Int, lng: String, lat: String) {
        val map = HashMap<String, Any>()
        map["sex"] = sex
        map["ageStart"] = ageStart
        map["ageEnd"] = ageEnd
        map["lng"] = lng
        map["lat"] = lat

        // All five filters go into the body as separate fields. For example, ageStart 18 and
        // ageEnd 30 are sent as two numeric values, not as one range.
        HttpHelp.httpRequest(RetrofitFactory.apiService.shake(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                val parseArray = FastJsonUtil.parseArray(response.toString(), UserInfoBean::class.java) as ArrayList<UserInfoBean>
                mView.get()?.shakeSuccess(parseArray)
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun found(lng: String, lat: String) {
        val map = HashMap<String, Any>()
        map["lng"] = lng
        map["lat"] = lat
        HttpHelp.httpRequest(RetrofitFactory.apiService.found(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // A null response selects the no-argument foundSuccess, so the view can tell
                // "nobody found" apart from a parsed user. A request error goes to foundFail
                // instead.
                if (response != null) {
                    val bean = FastJsonUtil.parseObject(response.toString(), UserInfoBean::class.java)
                    mView.get()?.foundSuccess(bean)
                } else {
                    mView.get()?.foundSuccess()
                }
            }

            override fun onError(errorCode: Int) {
                mView.get()?.foundFail()
            }
        })
    }

    override fun online(userId: Int, lng: Int, lat: Int) {
        HttpHelp.httpRequest(RetrofitFactory.apiService.online(userId, lng, lat), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun newFly(userId: Int) {
        HttpHelp.httpRequest(RetrofitFactory.apiService.newFly(userId), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // The reply must read as a plain integer: a response whose text is "3" gives 3,
                // while any non-numeric text makes toInt throw NumberFormatException.
                mView.get()?.newFlySuccess(response.toString().toInt())
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

}
