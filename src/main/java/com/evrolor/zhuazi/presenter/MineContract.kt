/*
 * Lists the profile screen's requests (profile read and edit, own mood pages, asset summary, mood
 * deletion) and the view callbacks that answer them.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserInfoBean

interface MineContract {
    interface Persenter {
        //获取个人信息
        fun getUserInfo()

        //修改个人信息
        fun updateUserInfo(info: UserInfoBean)

        //查询个人心情
        fun moodSelf(current: Int, pageSize: Int)

        //查询个人资产
        fun userAsserts()

        //删除自己心情
        fun delMood(moodId: Int,position: Int)
    }

    /**
     * The first three callbacks have no body and must be implemented, while setAsserts and
     * delMoodSuccess default to doing nothing.
     */
    interface View : IBaseView {
        //获取个人信息成功
        fun setUserInfo(info: UserInfoBean)

        //修改用户信息成功
        fun updateSuccess()

        //查询心情结果
        fun setMoodList(list: List<MoodItemBean>)

        //查询资产
        fun setAsserts(coin: Int, grade: Int, life: String,regTime:String,mood:Int) {}

        //删除心情成功
        fun delMoodSuccess(position: Int) {}
    }
}
