/*
 * Declared as a class that holds two interfaces: one saves a single tag text, and the other loads
 * tags split into a plat list and a self list.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.TagMoodBean

class TagMoodContract {
    interface Presenter {
        //保存
        fun saveTag(content: String)

        //查询
        fun getTag()
    }

    interface View : IBaseView {
        //保存成功
        fun saveSuccess()

        //获取成功
        fun setTag(plats: ArrayList<TagMoodBean>, self: ArrayList<TagMoodBean>)
    }
}
