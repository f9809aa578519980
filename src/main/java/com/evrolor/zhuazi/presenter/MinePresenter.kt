/*
 * Backs the profile screen: each method sends one request via HttpHelp and the API service and
 * reports the outcome to the view. Reads for the current user pass App.getUserId() as an argument,
 * while updates send only a body built from a HashMap. Responses arrive as Any and are read
 * through their toString text. FastJsonUtil turns that text into beans and lists, and org.json
 * reads the asset summary. View calls use a safe call on mView.get(), so none runs when it returns
 * null.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserInfoBean
import org.json.JSONObject

class MinePresenter(view: MineContract.View) : IBasePresenter<MineContract.View>(view), MineContract.Persenter {

    override fun getUserInfo() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .getUserInfo(App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        val bean = FastJsonUtil.parseObject(response.toString(), UserInfoBean::class.java)
                        mView.get()?.setUserInfo(bean)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun updateUserInfo(info: UserInfoBean) {
        val map = HashMap<String, Any>()
        // Only these five profile fields are sent, and no user id goes into the body.
        map["avtor"] = info.avtor
        map["backAvtor"] = info.backAvtor
        map["nickname"] = info.nickname
        map["sex"] = info.sex
        map["birth"] = info.birth
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .updateInfo(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        mView.get()?.updateSuccess()
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun moodSelf(current: Int, pageSize: Int) {
        // current and pageSize are passed through unchanged, so the paging base and page size are
        // whatever the caller chose.
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .getMoodSelf(current,pageSize,App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        val list = FastJsonUtil.parseArray(response.toString(), MoodItemBean::class.java)
                        mView.get()?.setMoodList(list)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun userAsserts() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .getAsserts(App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        // getInt and getString throw JSONException when a key is missing or its
                        // value cannot convert, for example a non-numeric coin, and then the view
                        // is not called.
                        val json=JSONObject(response.toString())
                        // selfMoods fills the mood parameter, and lifeTime and regTime are passed
                        // as strings.
                        mView.get()?.setAsserts(json.getInt("coin"),
                                json.getInt("grade"),
                                json.getString("lifeTime"),
                                json.getString("regTime"),
                                json.getInt("selfMoods")
                        )
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }

    override fun delMood(moodId: Int,position: Int) {
        val map = HashMap<String, Any>()
        // The key is snake_case mood_id, unlike the camelCase keys elsewhere. position is never
        // sent; it only comes back to the view on success to identify the item.
        map["mood_id"] = moodId
        HttpHelp.httpRequest(RetrofitFactory.getApiService()
                .delMood(HttpHelp.convertMapToBody(map)),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        mView.get()?.delMoodSuccess(position)
                    }

                    override fun onError(errorCode: Int) {

                    }

                })
    }
}
