package com.evrolor.zhuazi.presenter

import com.alibaba.fastjson.JSON
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.MsgCommendBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import io.reactivex.Observable

class InterestPresenter(view: InterestContract.View) : IBasePresenter<InterestContract.View>(view), InterestContract.Presenter {

    /**
     * Sends the request and hands the response's data to success; the view is told nothing on an
     * error unless fail says so.
     */
    private fun request(observable: Observable<BaseResult<Any>>, fail: () -> Unit = {}, success: (Any?) -> Unit) {
        HttpHelp.httpRequest(observable, object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                success(response)
            }

            override fun onError(errorCode: Int) {
                fail()
            }
        })
    }

    private fun moods(response: Any?) =
            FastJsonUtil.parseArray(response.toString(), MoodItemBean::class.java) as ArrayList<MoodItemBean>

    /**
     * The three feeds page with current/pageSize; a failed page calls dismissLoading, which the
     * feeds use to stop the spinner and show the error view.
     */
    private fun feed(observable: Observable<BaseResult<Any>>) =
            request(observable, { mView.get()?.dismissLoading() }) { mView.get()?.setList(moods(it)) }

    override fun getHot(current: Int, pageSize: Int) =
            feed(RetrofitFactory.getApiService().getHot(current, pageSize, App.getUserId()))

    override fun getNew(current: Int, pageSize: Int) =
            feed(RetrofitFactory.getApiService().getNew(current, pageSize, App.getUserId()))

    override fun getFollow(current: Int, pageSize: Int, userId: Int) =
            feed(RetrofitFactory.getApiService().getFollow(current, pageSize, userId))

    /**
     * isLikes is the row's state before the tap: true sends unlikes, false likes. likeSuccess gets
     * the same value back.
     */
    override fun likes(moodId: Int, isLikes: Boolean) {
        val map = HashMap<String, Any>()
        map["moodId"] = moodId
        val body = HttpHelp.convertMapToBody(map)
        val api = RetrofitFactory.getApiService()
        request(if (isLikes) api.unlikes(body) else api.likes(body)) { mView.get()?.likeSuccess(isLikes) }
    }

    /**
     * plat names the platform shared to, the same body ShareActivity sends.
     */
    override fun shares(moodId: Int, plat: String) {
        val map = HashMap<String, Any>()
        map["moodId"] = moodId
        map["plat"] = plat
        request(RetrofitFactory.getApiService().shares(HttpHelp.convertMapToBody(map))) { mView.get()?.shareSuccess() }
    }

    /**
     * status 0 unfollows, 1 follows, 2 blacklists; the same body CareHomePresenter.care sends.
     */
    override fun follow(userFllowId: Int, status: Int) {
        val map = HashMap<String, Any>()
        map["userFllowId"] = userFllowId
        map["status"] = status
        request(RetrofitFactory.getApiService().followOption(HttpHelp.convertMapToBody(map))) { mView.get()?.followSuccess(status) }
    }

    /**
     * The data is that user's config; its chatStatus is true when they allow chat.
     */
    override fun chatStatus(userId: Int) =
            request(RetrofitFactory.getApiService().chatStatus(userId)) {
                mView.get()?.chatStatus(JSON.parseObject(it.toString()).getBooleanValue("chatStatus"))
            }

    override fun userHeader(userId: Int, viewUserId: Int) =
            request(RetrofitFactory.getApiService().userHeader(userId, viewUserId)) {
                mView.get()?.setAsserts(FastJsonUtil.parseObject(it.toString(), UserAssetsBean::class.java))
            }

    override fun moodSelf(current: Int, pageSize: Int, userId: Int) =
            request(RetrofitFactory.getApiService().getMoodSelf(current, pageSize, userId)) { mView.get()?.setList(moods(it)) }

    override fun unreadMsg(userId: Int, current: Int, pageSize: Int) =
            request(RetrofitFactory.getApiService().getUnreadMsg(userId, current, pageSize)) {
                mView.get()?.msgList(FastJsonUtil.parseArray(it.toString(), MsgCommendBean::class.java) as ArrayList<MsgCommendBean>)
            }

    /**
     * Marks all of the user's unread comments read; the body carries only the user id.
     */
    override fun readCountMsg() =
            request(RetrofitFactory.getApiService().readCountMsg(HttpHelp.convertMapToBody(HashMap()))) { mView.get()?.readSuccess() }

    /**
     * The data is the number of unread comments, e.g. "3".
     */
    override fun msgUnreadCount() =
            request(RetrofitFactory.getApiService().msgUnreadCount(App.getUserId())) {
                mView.get()?.setUnreadCount(it.toString().toIntOrNull() ?: 0)
            }

    override fun getMoodDetails(moodId: Int) =
            request(RetrofitFactory.getApiService().getMoodDetails(moodId, App.getUserId())) {
                mView.get()?.setMoodDetails(FastJsonUtil.parseObject(it.toString(), MoodItemBean::class.java))
            }

    /**
     * type 1 comments on the mood, type 2 replies to the comment receiveCommentId written by
     * receiveUserId (both -1 for a comment).
     */
    override fun comments(moodId: Int, comments: String, type: Int, receiveUserId: Int, receiveCommentId: Int) {
        val map = HashMap<String, Any>()
        map["moodId"] = moodId
        map["comments"] = comments
        map["type"] = type
        map["receiveUserId"] = receiveUserId
        map["receiveCommentId"] = receiveCommentId
        request(RetrofitFactory.getApiService().comments(HttpHelp.convertMapToBody(map))) { mView.get()?.moodSuccess() }
    }

    override fun delCommend(commentId: Int, position: Int) {
        val map = HashMap<String, Any>()
        map["commentId"] = commentId
        request(RetrofitFactory.getApiService().delCommend(HttpHelp.convertMapToBody(map))) { mView.get()?.delCommendSuccess(position) }
    }
}
