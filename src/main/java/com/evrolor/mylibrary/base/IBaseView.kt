/*
 * Contract for views: each view exposes its presenter, and the loading and toast hooks do nothing
 * by default.
 */
package com.evrolor.mylibrary.base

interface IBaseView  {
    fun getMPresenter(): IBasePresenter<out IBaseView>
    fun showLoading(){}

    fun dismissLoading(){}

    fun showToast(msg:String){}

}
