/*
 * Shows the current user's step records once a stored "auth_step" flag is true, and otherwise
 * shows a prompt asking for that permission. initView reads the flag and chooses which view is
 * visible. initData builds the list and fetches records only when the flag is set. Tapping the
 * grant button stores the flag and reruns both methods, so the list appears without reopening the
 * screen. Fetched records are parsed from the response text and appended to the list that the
 * adapter displays.
 */
package com.evrolor.zhuazi.activity.chat

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.StepListAdapter
import com.evrolor.zhuazi.bean.StepBean
import kotlinx.android.synthetic.main.activity_step_list.*

class StepListActivity : BaseActivity() {
    lateinit var adapter: StepListAdapter//适配器
    lateinit var datas: ArrayList<StepBean>//数据
    // Cached copy of the stored flag. initData relies on initView having set it first.
    var authStep = false //是否授权步数


    override fun initView() {
        super.initView()
        // Falls back to false when nothing is stored, so a first visit shows the grant prompt
        // instead of the list.
        authStep = SPUtil.get(this,"auth_step",false) as Boolean
        if (authStep) {
            step_recycler.visibility = View.VISIBLE
            is_auth_step.visibility = View.GONE
        } else {
            step_recycler.visibility = View.GONE
            is_auth_step.visibility = View.VISIBLE
        }

    }

    override fun initData() {
        super.initData()
        // datas and adapter are created only inside this branch, so getStep must never run unless
        // this branch has run.
        if (authStep) {
            // A fresh list on each call, so pressing the grant button again starts empty instead
            // of adding to old rows.
            datas = ArrayList()//数据
            adapter = StepListAdapter(R.layout.item_step_list, datas)
            step_recycler.layoutManager = LinearLayoutManager(this)
            step_recycler.adapter = adapter
            getStep()
        }

    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))

        auth_step_btn.setOnClickListener {
            SPUtil.put(this@StepListActivity, "auth_step", true)
            // initView must run before initData so that authStep is re-read as true and initData
            // takes its loading branch.
            initView()
            initData()
        }

    }


    private fun getStep() {
        HttpHelp.httpRequest(
                RetrofitFactory.apiService.stepList(App.getUserId()),
                object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(response: Any?, msg: Any?) {
                        // The response object is turned back into text and parsed as an array of
                        // StepBean.
                        val parseArray = FastJsonUtil.parseArray(response.toString(), StepBean::class.java)
                        // Appends instead of replacing, and relies on initData having just created
                        // an empty list.
                        datas.addAll(parseArray as ArrayList<StepBean>)
                        adapter.notifyDataSetChanged()


                    }

                    override fun onError(errorCode: Int) {
                    }
                })

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_step_list
    }
}
