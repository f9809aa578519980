/*
 * Runs each fly-list request through HttpHelp and maps replies onto three view callbacks. The
 * three list loaders parse into FlyBean lists and all call the same setFlyList, so the view cannot
 * tell which list arrived and must track what it asked for. toFly passes on the server message,
 * delFlySend reports deletion, and readManyFly and imPush ignore the reply.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.FlyBean

class FlyListPresenter(view: FlyListContract.View) : IBasePresenter<FlyListContract.View>(view), FlyListContract.Presenter {

    override fun getAcceptList(userId: Int, current: Int, pageSize: Int) {

        // current and pageSize are passed unchanged to getAccept, so the server decides how pages
        // are numbered and sized.
        HttpHelp.httpRequest(RetrofitFactory.apiService.getAccept(userId, current, pageSize), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                var list = FastJsonUtil.parseArray(response.toString(), FlyBean::class.java) as ArrayList<FlyBean>
                mView.get()?.setFlyList(list)
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun getAcceptListAll(userId: Int) {
        // Parses and delivers the reply the same way as getAcceptList, but sends only userId with
        // no paging values.
        HttpHelp.httpRequest(RetrofitFactory.apiService.getAcceptAll(userId), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                var list = FastJsonUtil.parseArray(response.toString(), FlyBean::class.java) as ArrayList<FlyBean>
                mView.get()?.setFlyList(list)
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun getSendList(userId: Int, current: Int, pageSize: Int) {

        HttpHelp.httpRequest(RetrofitFactory.apiService.getSend(userId, current, pageSize), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                var list = FastJsonUtil.parseArray(response.toString(), FlyBean::class.java) as ArrayList<FlyBean>
                mView.get()?.setFlyList(list)
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun toFly(userId: Int, id: Int) {
        HttpHelp.httpRequest(RetrofitFactory.apiService.flyOut(userId, id), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // The view receives the reply's msg, not its data. Because msg is nullable,
                // msg.toString() yields the text "null" when the server sends no message.
                mView.get()?.flyOutSuccess(msg.toString())
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun readManyFly(userId: Int) {
        HttpHelp.httpRequest(RetrofitFactory.apiService.readManyFly(userId), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun delFlySend(id: Int, userId: Int) {
        val map=HashMap<String,Any>()
        // Only the fly id goes into the map that convertMapToBody turns into the delFly request
        // body.
        map["id"]=id
        HttpHelp.httpRequest(RetrofitFactory.apiService.delFly(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                mView.get()?.delSuccess()
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    override fun imPush(userId: Int, flyId: Int, targetUserId: Int) {
        // userId, flyId and targetUserId are passed directly as arguments to imPush, and nothing
        // is returned to the view on success.
        HttpHelp.httpRequest(RetrofitFactory.apiService.imPush(userId, flyId, targetUserId), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
            }

            override fun onError(errorCode: Int) {
            }
        })
    }
}
