/*
 * Base presenter that holds its view through a SoftReference and gives empty lifecycle hooks for
 * subclasses to override.
 */
package com.evrolor.mylibrary.base

import android.os.Bundle

import java.lang.ref.SoftReference

abstract class IBasePresenter<T : IBaseView>{
    /**
     * get() can return null once the garbage collector clears the reference, so check the result
     * before using it.
     */
    var mView:SoftReference<T>

    constructor(v: T) {
        this.mView = SoftReference(v)
    }

    open fun onCreateView(arguments: Bundle?) {
    }

    open fun onDestory(){
    }

    open fun onPause() {
    }

    open fun onResume() {
    }

    /**
     * 对应onActivityStart
     */
    open fun onStart() {
    }

    /**
     * 对应onActivityStop
     */
    open fun onStop() {
    }
}
