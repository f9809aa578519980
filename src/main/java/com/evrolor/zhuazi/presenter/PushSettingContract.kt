/*
 * Pairs loading and saving of three push settings (follow, likes, comment), each carried as a
 * String, with the view callback that shows them.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView

interface PushSettingContract {
    interface Persenter {
        //查询结果
        fun getConfig()

        //修改配置
        fun updateConfig(follow: String, likes: String, comment: String)
    }

    interface View : IBaseView {
        //设置结果
       fun setConfig(follow: String, likes: String, comment: String)
    }
}
