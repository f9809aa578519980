/*
 * Base fragment that inflates its layout from setLayoutId and, once the host activity is created,
 * runs initView, collects presenters, and calls initData and initClickListener. Unlike the
 * activity base, it passes only onDestroy on to the presenters. Resume and pause are reported to
 * MobclickAgent as page start and page end, keyed by the concrete class's simple name.
 */
package com.evrolor.zhuazi.activity.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evrolor.mylibrary.base.IBasePresenter
import com.evrolor.mylibrary.base.IBaseView
import com.umeng.analytics.MobclickAgent

abstract class BaseMvpFragment : Fragment(), IBaseView {

    private val mAllPresenter = HashSet<IBasePresenter<*>>()

    override fun showToast(msg: String) {
        super.showToast(msg)
    }

    abstract fun setLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutId(), container, false)
    }


    /**
     * Setup runs after onCreateView, so the inflated view already exists when initView looks up
     * its children.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        addPresenters()
        initData()
        initClickListener()
    }

    open fun initView() {

    }

    open fun initData() {

    }

    open fun initClickListener() {

    }

    open fun baseStartActivity(intent: Intent) {
        startActivity(intent)
    }
    open fun baseStartActivity(intent: Intent, requestCode:Int) {
        startActivityForResult(intent,requestCode)
    }


    /**
     * This is called once during setup, and the HashSet keeps each returned presenter only once.
     */
    open fun getPresenters(): MutableList<IBasePresenter<*>> {

        return mutableListOf(getMPresenter())
    }

    private fun addPresenters() {
        for (iBasePresenter in getPresenters()) {
            mAllPresenter.add(iBasePresenter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (presenter in mAllPresenter) {
            presenter.onDestory()
        }
    }

    override fun onResume() {
        super.onResume()
        // Using the same simple class name here and in onPause pairs each page start with its page
        // end.
        MobclickAgent.onPageStart(this.javaClass.simpleName) //统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.simpleName);
    }


}
