/*
 * Pairs a view that receives a friend list and a follow-status result with a presenter that
 * fetches paged friends and changes follow status.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.UserInfoBean

class CareHomeContract {
    interface View : IBaseView {
        fun setFriend(list: ArrayList<UserInfoBean>)
        /**
         * Has an empty default body, so views that do not react to a follow change need not
         * override it.
         */
        fun careSuccess(){}
    }

    interface Presenter {
        fun friends(current: Int, pageSize: Int, type: String, userId: Int, search: String)
        fun care(userId: Int, userFllowId: Int, status: Int)
    }
}
