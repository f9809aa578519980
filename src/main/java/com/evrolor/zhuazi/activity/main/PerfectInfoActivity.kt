package com.evrolor.zhuazi.activity.main

import android.content.Intent

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R

import kotlinx.android.synthetic.main.activity_perfect_info.*

class PerfectInfoActivity : BaseActivity() {

    private var sexT = "女"


    override fun initData() {
        super.initData()
        calendar_view.setDate("2019-01-01")
        nick.setText(intent.getStringExtra("nick"))
    }

    override fun setLayoutId() = R.layout.activity_perfect_info

    override fun initClickListener() {
        super.initClickListener()

        topBack(top_bar_left_btn)

        container_boy.setOnClickListener {
            childbox_girl.isChecked = false
            childbox_boy.isChecked = true
            sexT = "男"
        }

        container_girl.setOnClickListener {
            childbox_girl.isChecked = true
            childbox_boy.isChecked = false
            sexT = "女"
        }

        perfect_btn.setOnClickListener {
            setInfo()
        }
    }

    private fun setInfo() {
        val map = HashMap<String, Any>()
        map["sex"] = sexT
        var month = calendar_view.getmSelectMonth().toString()
        if (calendar_view.getmSelectMonth()<10){
            month = "0$month"
        }
        var day = calendar_view.getmSelectDay().toString()
        if (calendar_view.getmSelectDay()<10){
            day = "0$day"
        }
        map["birth"] =
            calendar_view.getmSelectYear().toString() + "-" + month + "-" + day
        if (nick.text.toString().isEmpty()) {
            ToastUtils.show(this, "请填入用户昵称")
            return
        } else {
            map["nickname"] = nick.text.toString()
        }
        HttpHelp.httpRequest(
            RetrofitFactory.apiService
                .updateInfo(HttpHelp.convertMapToBody(map)), object :
                BaseObserver<BaseResult<Any>>() {
                override fun onError(errorCode: Int) {
                }

                override fun onSuccess(response: Any?, msg: Any?) {
                    SPUtil.put(this@PerfectInfoActivity, "isInfo", true)
                    baseStartActivity(Intent(this@PerfectInfoActivity, MainActivity::class.java))
                }
            })
    }


}
