/*
 * A base fragment for screens without presenters. onCreateView inflates the layout from
 * setLayoutId. Once the activity exists, it runs initView, initData and initClickListener in that
 * order. Each page's start and end are reported to analytics under the class's simple name.
 */
package com.evrolor.zhuazi.activity.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent

/**
 * BaseMvpFragment without presenters: inflates the layout, then runs the init hooks in order.
 */
abstract class BaseFragment : Fragment() {

    abstract fun setLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(setLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs first so views and adapters exist before data arrives or listeners are
        // set.
        initView()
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

    open fun baseStartActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, using the same simple class name as the page name.
        MobclickAgent.onPageStart(this.javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
    }
}
