/*
 * Shows a list of questions fetched from the server and opens each one's content on tap, with a
 * button to the feedback screen. initData requests the list, builds the adapter over the datas
 * list and wires up row clicks; the network callback later refills that same list in place and
 * tells the adapter to redraw.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.QuestionAdapter
import com.evrolor.zhuazi.bean.RuleBean
import kotlinx.android.synthetic.main.activity_question.*

class QuestionActivity : BaseActivity() {

    lateinit var adapter: QuestionAdapter
    lateinit var datas: ArrayList<RuleBean>
    override fun setLayoutId(): Int {
        return R.layout.activity_question
    }

    override fun initData() {
        super.initData()
        getQuestions()
        datas = arrayListOf()
        // The adapter holds datas itself, so the in-place changes made in onSuccess reach the
        // screen once notifyDataSetChanged runs.
        adapter = QuestionAdapter(R.layout.item_question, datas)
        question_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(question_list)
        question_list.adapter = adapter

        // position indexes datas directly, since the adapter shows that list in the same order.
        adapter.setOnItemClickListener { adapter, view, position ->
            baseStartActivity(
                Intent(
                    this,
                    QuestionContentActivity::class.java
                ).putExtra("content", datas[position].content)
            )

        }
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
        feedback_btn.setOnClickListener {
            baseStartActivity(Intent(this, FeedbackActivity::class.java))
        }

    }

    private fun getQuestions() {
        HttpHelp.httpRequest(
            RetrofitFactory.apiService.question(),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(response: Any?, msg: Any?) {
                    // Clearing first means a repeated response replaces the rows instead of
                    // appending duplicates.
                    datas.clear()
                    datas.addAll(
                        FastJsonUtil.parseArray(
                            response.toString(),
                            RuleBean::class.java
                        ) as ArrayList<RuleBean>
                    )
                    adapter.notifyDataSetChanged()
                    adapter.setEmptyView(R.layout.empty_view)
                }

                // Failures are ignored, so the list keeps whatever it already held.
                override fun onError(errorCode: Int) {}
            })
    }
}
