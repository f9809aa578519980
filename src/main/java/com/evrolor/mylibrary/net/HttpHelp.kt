/*
 * Helpers that run API observables off the main thread and turn parameter maps into JSON request
 * bodies.
 */
package com.evrolor.mylibrary.net

import com.alibaba.fastjson.JSON
import com.evrolor.mylibrary.App

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

object HttpHelp {
    fun httpRequest(observable: Observable<BaseResult<Any>>, baseObserver: BaseObserver<BaseResult<Any>>?){
        // The request runs on the io scheduler, and results are delivered on the main thread, so
        // BaseObserver's toasts and callbacks touch the UI safely. A null observer throws at the
        // !! check.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver!!)
    }

    fun convertMapToBody(params:HashMap<String, Any>):RequestBody{
        val userId = App.getUserId()
        // This changes the caller's map. With user id 42 and params {moodId=5}, the JSON body
        // holds moodId 5 and userId "42" as a string; when the id is -1, no userId is added.
        if(-1 != userId){
            params.put("userId",userId.toString())
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            JSON.toJSONString(params))
    }

}
