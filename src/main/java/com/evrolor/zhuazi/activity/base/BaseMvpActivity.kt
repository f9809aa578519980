/*
 * Base activity that inflates a layout, runs setup hooks in a fixed order and passes lifecycle
 * callbacks on to its presenters. onCreate registers the activity with AppManagerUtil, sets the
 * content view, then calls initView, collects presenters, and calls initData and
 * initClickListener. Start, resume, pause, stop and destroy each then reach every collected
 * presenter, and resume and pause are also reported to MobclickAgent. showLoading creates a
 * progress dialog on demand, and onDestroy dismisses it if one was ever made.
 */
package com.evrolor.zhuazi.activity.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.mylibrary.utils.AppManagerUtil
import com.umeng.analytics.MobclickAgent

abstract class BaseMvpActivity : AppCompatActivity() , IBaseView{

    /**
     * Because this is a HashSet, a presenter that getPresenters returns twice is registered and
     * notified only once.
     */
    private val mAllPresenter = HashSet<IBasePresenter<*>>()
    private lateinit var dialogProgress: ProgressDialog
    override fun showToast(msg: String) {
        super.showToast(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManagerUtil.instance().pushActivity(this)
        // The content view must be set before initView so that findViewById calls in the hooks can
        // find the inflated views.
        setContentView(setLayoutId())


        initView()
        // getPresenters is read only once, here, so a presenter created later never receives
        // lifecycle calls.
        addPresenters()
        initData()
        initClickListener()
    }


    /**
     * By default this is a one-element list holding getMPresenter; subclasses with several
     * presenters override it so all of them get lifecycle calls.
     */
    open fun getPresenters(): MutableList<IBasePresenter<*>> {

        return mutableListOf(getMPresenter())
    }

    private fun addPresenters() {
        for (iBasePresenter in getPresenters()) {
            mAllPresenter.add(iBasePresenter)
        }
    }


    abstract fun setLayoutId(): Int

    override fun onStart() {
        super.onStart()
        for (presenter in mAllPresenter) {
            presenter.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
        for (presenter in mAllPresenter) {
            presenter.onResume()
        }
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        for (presenter in mAllPresenter) {
            presenter.onPause()
        }
        MobclickAgent.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        for (presenter in mAllPresenter) {
            presenter.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManagerUtil.instance().popActivity(this)
        // The dialog is dismissed only if showLoading ever ran, because reading an uninitialized
        // lateinit property throws UninitializedPropertyAccessException.
        if (::dialogProgress.isInitialized) dialogProgress.dismiss()
        for (presenter in mAllPresenter) {
            presenter.onDestory()
        }
    }

    open fun baseStartActivity(intent: Intent) {
        startActivity(intent)
    }

    open fun baseStartActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }
    open fun baseResultActivity(intent: Intent){
        // Sets RESULT_OK with the given intent, then leaves closing the screen to finishActivity.
        setResult(RESULT_OK,intent)
        finishActivity()
    }

    open fun finishActivity() {
        // Closing goes through AppManagerUtil.popActivity instead of finish(), and onDestroy calls
        // popActivity again for the same activity.
        AppManagerUtil.instance().popActivity(this)
    }



    open fun initView() {

    }

    open fun initData() {

    }

    open fun initClickListener() {

    }



    /**
     * Each call makes a new dialog and replaces the reference, so an earlier one is closed first.
     * dismissLoading must follow showLoading, since dialogProgress is lateinit.
     */
    override fun showLoading() {
        if (::dialogProgress.isInitialized) dialogProgress.dismiss()
        dialogProgress = ProgressDialog(this)
        dialogProgress.setTitle("提示")
        dialogProgress.setMessage("上传中...")
        dialogProgress.show()
    }

    override fun dismissLoading() {
        dialogProgress.dismiss()
    }

    fun topBack(v: View) {
        // Turns the given view into a back button that pops this activity through AppManagerUtil.
        v.setOnClickListener{ AppManagerUtil.instance().popActivity(this) }
    }


}
