/*
 * Declares the fly-list calls: paged and unpaged received lists, the paged sent list, flying a fly
 * onward, marking many as read, deleting a sent fly and an IM push.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.FlyBean

class FlyListContract {
    interface View : IBaseView {
        fun setFlyList(flys: ArrayList<FlyBean>)
        fun flyOutSuccess(msg: String)
        fun delSuccess(){}
    }

    interface Presenter {
        fun getAcceptList(userId:Int,current:Int,pageSize:Int)
        fun getSendList(userId:Int,current:Int,pageSize:Int)
        fun toFly(userId:Int,id:Int)
        fun readManyFly(userId:Int)
        fun getAcceptListAll(userId:Int)
        fun delFlySend(id:Int,userId:Int)
        fun imPush(userId:Int,flyId:Int,targetUserId:Int)
    }
}
