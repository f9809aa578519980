/*
 * Sends the friend-list and follow requests through HttpHelp and returns results to the view
 * reached through mView. The two calls are independent and need no set order.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.UserInfoBean

class CareHomePresenter(view: CareHomeContract.View) : IBasePresenter<CareHomeContract.View>(view), CareHomeContract.Presenter {


    override fun friends(current: Int, pageSize: Int, type: String, userId: Int, search: String) {
        HttpHelp.httpRequest(RetrofitFactory.apiService.getFriends(userId, current, pageSize, type, search), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // The response is turned into text and parsed by FastJsonUtil into UserInfoBean
                // items. The result is cast to ArrayList to match the parameter type of setFriend.
                val parseArray = FastJsonUtil.parseArray(response.toString(), UserInfoBean::class.java) as ArrayList<UserInfoBean>
                // When get() yields null, the ?. call skips the update, so a result that arrives
                // with no view attached is dropped.
                mView.get()?.setFriend(parseArray)
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun care(userId: Int, userFllowId: Int, status: Int) {
        // userFllowId and status are packed into a map, which convertMapToBody turns into the body
        // of the followOption request.
        val map = HashMap<String, Any>()
        map["userFllowId"] = userFllowId
        map["status"] = status
        HttpHelp.httpRequest(RetrofitFactory.apiService.followOption(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                mView.get()?.careSuccess()
            }

            override fun onError(errorCode: Int) {
            }
        })
    }
}
