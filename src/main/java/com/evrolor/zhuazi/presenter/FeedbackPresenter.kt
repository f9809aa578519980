/*
 * Builds a feedback request from text, a type, a target id and picture strings, posts it, and
 * notifies the view on success.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory

class FeedbackPresenter(view: FeedbackContract.View) : IBasePresenter<FeedbackContract.View>(view), FeedbackContract.Presenter {
    override fun feedback(content: String, type: Int, targetId: Int, pics: ArrayList<String>) {
        val map = HashMap<String, Any>()
        map["content"] = content
        map["type"] = type
        map["targetId"] = targetId
        // The pics list goes into the map as one value beside the scalar fields, and
        // convertMapToBody turns the whole map into the request body.
        map["pics"] = pics
        HttpHelp.httpRequest(RetrofitFactory.apiService.feedback(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                mView.get()?.feedSuccess()
            }

            override fun onError(errorCode: Int) {

            }
        })
    }

}
