/*
 * Saves a tag's text and loads the current user's tags, each as one request through HttpHelp and
 * the API service. Results go to the view through a safe call on mView.get().
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.TagMoodBean
import org.json.JSONObject

class TagMoodPresenter(view: TagMoodContract.View) : IBasePresenter<TagMoodContract.View>(view), TagMoodContract.Presenter {
    override fun saveTag(content: String) {
        val map = HashMap<String, Any>()
        // Only the text is sent, and no user id goes into the save body.
        map["content"] = content
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .saveTag(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        mView.get()?.saveSuccess()
                    }

                    override fun onError(errorCode: Int) {

                    }

                })

    }

    override fun getTag() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .getTag(App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        // The response must be an object whose plat and self keys each hold JSON
                        // array text; getString throws JSONException if either key is missing.
                        val json = JSONObject(response.toString())
                        // The cast succeeds only when the parser returns an ArrayList, which
                        // setTag requires.
                        val plat = FastJsonUtil.parseArray(json.getString("plat"), TagMoodBean::class.java) as ArrayList<TagMoodBean>
                        val self = FastJsonUtil.parseArray(json.getString("self"), TagMoodBean::class.java) as ArrayList<TagMoodBean>
                        mView.get()?.setTag(plat,self)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }
}
