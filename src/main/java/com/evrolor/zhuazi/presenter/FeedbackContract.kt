/*
 * Declares the feedback submission call and the single success callback a view must implement.
 */
package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView

class FeedbackContract {
    interface View : IBaseView {
        fun feedSuccess()
    }

    interface Presenter {
        fun feedback(content: String, type: Int, targetId: Int, pics: ArrayList<String>)
    }
}
