/*
 * Shows a list of system notices fetched from the server. initData creates the list and adapter,
 * attaches them to the notice RecyclerView, then calls getSysNotice. The network callback parses
 * the response into NoticeSysBean items, swaps them into datas and refreshes the adapter. datas
 * and adapter are lateinit, so getSysNotice must only run after initData has assigned them.
 */
package com.evrolor.zhuazi.activity.chat

import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.NoticeMsgAdapter
import com.evrolor.zhuazi.bean.NoticeSysBean

class NoticeActivity : BaseActivity() {
    /**
     * Backing list given to the adapter; it is filled only from a successful getSysNotice
     * response.
     */
    lateinit var datas :ArrayList<NoticeSysBean>
    lateinit var adapter : NoticeMsgAdapter
    override fun setLayoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
    }

    override fun initData() {
        super.initData()
        datas = arrayListOf()
        adapter = NoticeMsgAdapter(R.layout.item_notice_sys, datas)
        findViewById<RecyclerView>(R.id.notice_recycler).layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.notice_recycler))
        findViewById<RecyclerView>(R.id.notice_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.notice_recycler).adapter = adapter
        getSysNotice()
    }

    private fun getSysNotice() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService().official(),object : BaseObserver<BaseResult<Any>>(){
            override fun onSuccess(response: Any?, msg: Any?) {
                // The response object is turned back into a JSON string with toString and then
                // parsed as an array of NoticeSysBean.
                val data = FastJsonUtil.parseArray(response.toString(), NoticeSysBean::class.java) as ArrayList<NoticeSysBean>
                Log.e("off",data.toString())
                // Clearing first makes each load replace the shown notices rather than append to
                // them.
                datas.clear()
                datas.addAll(data)
                adapter.notifyDataSetChanged()
                // The empty view is attached only after a response, so no empty layout is set
                // while the request is pending.
                adapter.setEmptyView(R.layout.empty_view)
            }

            override fun onError(errorCode: Int) {

            }
        })
    }
}
