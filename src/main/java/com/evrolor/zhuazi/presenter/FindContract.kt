/*
 * Declares the discovery calls: report an online position, find one nearby user, match by sex and
 * age range, and fetch a new-fly count.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.UserInfoBean

class FindContract {
    interface View : IBaseView {
        fun shakeSuccess(users: java.util.ArrayList<UserInfoBean>)
        /**
         * This no-argument overload, foundFail and newFlySuccess have empty default bodies, so a
         * view overrides only the outcomes it shows.
         */
        fun foundSuccess() {}
        fun foundFail() {}
        fun foundSuccess(bean: UserInfoBean)
        fun newFlySuccess(count: Int) {}
    }

    interface Presenter {
        fun online(userId: Int, lng: Int, lat: Int)
        fun found(lng: String, lat: String)
        fun shake(sex: String, ageStart: Int, ageEnd: Int, lng: String, lat: String)
        fun newFly(userId: Int)
    }
}
