/*
 * Screen that lists the current user's blocked users. initData sets up a RecyclerView over a
 * mutable list that it shares with the adapter, then loads the whole list in one request. Tapping
 * a child view in a row sends follow with status 0 for that user through InterestPresenter.
 * followSuccess shows a toast and reloads the list from the server. Of the InterestContract.View
 * callbacks, only followSuccess and setBlackList do anything here.
 */
package com.evrolor.zhuazi.activity.chat

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.adapter.BlackListAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter

class BlackListActivity : BaseMvpActivity(), InterestContract.View {


    lateinit var adapter: BlackListAdapter
    /**
     * The adapter holds this same list object, so its contents are replaced in place with clear
     * and addAll and then notifyDataSetChanged, never by reassigning the property.
     */
    lateinit var datas: MutableList<UserInfoBean>
    /**
     * Created with this view when the activity is constructed, and returned by getMPresenter so
     * that the base class registers it for lifecycle calls.
     */
    private val mPresenter = InterestPresenter(this)

    override fun getMPresenter(): InterestPresenter {
        return mPresenter
    }

    override fun initData() {
        super.initData()
        datas = mutableListOf()
        adapter = BlackListAdapter(R.layout.item_black_list, datas)
        findViewById<RecyclerView>(R.id.black_recycle_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.black_recycle_view).adapter = adapter
        adapter.bindToRecyclerView(findViewById(R.id.black_recycle_view))
        // Any child click in a row calls follow with that row's targetUserId and 0, and position
        // indexes datas directly, so datas must stay in step with the adapter's rows.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            getMPresenter().follow(datas[position].targetUserId,0)
        }
        getList()
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
    }

    private fun getList() {
        // Asking for page 1 with a size of 999 fetches up to 999 entries in a single request, with
        // no further paging.
        HttpHelp.httpRequest(
            RetrofitFactory.getApiService().getBlackList(App.getUserId(),1,999),
            object : BaseObserver<BaseResult<Any>>() {

                override fun onSuccess(response: Any?, msg: Any?) {
                    // The response payload is converted to a string and parsed as a JSON array of
                    // UserInfoBean.
                    var list = FastJsonUtil.parseArray(
                        response.toString(),
                        UserInfoBean::class.java
                    )
                    datas.clear()
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    // The empty view is attached only after a successful load, so it does not
                    // appear while the first request is still pending.
                    adapter.setEmptyView(R.layout.empty_view)
                }

                // Errors are ignored, so the list keeps whatever it showed before.
                override fun onError(errorCode: Int) {
                }
            })
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun setList(datas: ArrayList<MoodItemBean>) {

    }

    override fun setMoodDetails(bean: MoodItemBean) {
    }

    override fun followSuccess(status: Int) {

        ToastUtils.show(this,"操作成功")

        // The list is fetched again rather than the row being removed locally, so after the change
        // the screen shows the server's state.
        getList()

    }

    override fun moodSuccess() {
    }

    override fun setBlackList(list: List<UserInfoBean>) {

        datas.clear()
        datas.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun setAsserts(userAssetsBean: UserAssetsBean) {
    }
}
