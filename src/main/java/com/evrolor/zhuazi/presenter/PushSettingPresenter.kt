/*
 * Loads the current user's push settings and sends changes, both through HttpHelp and the API
 * service. getConfig parses the response into PushConfigBean and spreads its three fields into
 * setConfig. updateConfig reports nothing back to the view.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.PushConfigBean

class PushSettingPresenter(view: PushSettingContract.View) : IBasePresenter<PushSettingContract.View>(view), PushSettingContract.Persenter {

    override fun getConfig() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .getConfig(App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        val config = FastJsonUtil.parseObject(response.toString(), PushConfigBean::class.java)
                        mView.get()?.setConfig(config.follow, config.likes, config.comment)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun updateConfig(follow: String, likes: String, comment: String) {
        // The update body carries only the three values and no user id, while the read passes
        // App.getUserId().
        val map = HashMap<String, Any>()
        map["follow"] = follow
        map["likes"] = likes
        map["comment"] = comment
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .updateConfig(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    // Success triggers no view callback, so the screen keeps showing the values it
                    // sent.
                    override fun onSuccess(response: Any?, msg: Any?) {

                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }
}
