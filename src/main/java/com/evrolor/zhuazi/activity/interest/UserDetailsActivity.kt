/*
 * Shows another user's profile: a header, a paged list of their mood posts, and follow, block,
 * report and chat actions. The viewed user's id comes from the launching intent's "userId" extra
 * and is used by most presenter calls. initData asks the presenter for the header and the first
 * page, and the answers come back through setAsserts and setList. The follow state starts from the
 * "isFollow" extra, is replaced when the header loads, and is updated again by followSuccess. Chat
 * works only after setAsserts has run, because chatStatus reads userAssets and easemob.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.ReportActivity
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.activity.main.WebviewActivity
import com.evrolor.zhuazi.adapter.UserMoodAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import com.evrolor.zhuazi.customView.CustomLoadMoreView
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_user_details.*

class UserDetailsActivity : BaseMvpActivity(), InterestContract.View, BaseQuickAdapter.RequestLoadMoreListener {
    // Picks the code that follow_btn sends: 0 when already following, 1 otherwise.
    private var isFollow: Boolean = false
    private val mPresenter: InterestPresenter = InterestPresenter(this)
    override fun getMPresenter(): InterestPresenter = mPresenter
    override fun setLayoutId(): Int = R.layout.activity_user_details

    private lateinit var userMoodAdapter: UserMoodAdapter
    // The number of the last page requested. It starts at 1 and only onLoadMoreRequested raises
    // it.
    private var current: Int = 1
    private val pageSize = 12
    // The adapter is given this same list instance, so setList's addAll plus a notify updates the
    // screen. Item clicks read the mood id from this list by position.
    lateinit var datas: MutableList<MoodItemBean>

    override fun initClickListener() {
        super.initClickListener()
        u_back.setOnClickListener {
            finishActivity()
        }
        u_menu.setOnClickListener {
            createDialog()
        }
        to_game.setOnClickListener {
            baseStartActivity(Intent(this, WebviewActivity::class.java).putExtra("userId", intent.getIntExtra("userId", -1)))
        }
        follow_btn.setOnClickListener {
            if (!App.isLogin()) {
                baseStartActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            // followSuccess gets the same code back as status and flips isFollow, so a second tap
            // sends the opposite code.
            if (isFollow) {
                getMPresenter().follow(intent.getIntExtra("userId", -1), 0)
            } else {
                getMPresenter().follow(intent.getIntExtra("userId", -1), 1)
            }
        }
        to_chat.setOnClickListener {
            // Uses the user id from the loaded header rather than the intent extra.
            if (this::userAssets.isInitialized) getMPresenter().chatStatus(userAssets.userId)
        }

    }

    override fun initView() {
        super.initView()
        // This is a provisional label. setAsserts overwrites it with the server's fllowed flag.
        isFollow = intent.getBooleanExtra("isFollow", false)
        if (isFollow) {
            follow_text.text = "取消关注"
        } else {
            follow_text.text = "关注"

        }
    }

    private fun createDialog() {
        val bottomSheetDialogs = BottomSheetDialog(this)
        val bottomSheetView = layoutInflater.inflate(R.layout.dialog_user_menu, null) //自定义布局
        bottomSheetDialogs.setContentView(bottomSheetView)

        //获取父布局
        val mParent = bottomSheetView.parent as ViewGroup //获取到父View
        mParent.setBackgroundResource(R.drawable.bg_white_radius_top)
        bottomSheetDialogs.show()

        // The views are looked up through the dialog. If one is missing, the safe call skips its
        // listener.
        val dialogBlack = bottomSheetDialogs.findViewById<TextView>(R.id.dialog_black)
        dialogBlack?.setOnClickListener {
            bottomSheetDialogs.dismiss()
            // Code 2 is handled in followSuccess with a toast only. isFollow and the label stay
            // unchanged.
            getMPresenter().follow(intent.getIntExtra("userId", -1), 2)
        }
        val dialogJubao = bottomSheetDialogs.findViewById<TextView>(R.id.dialog_jubao)
        dialogJubao?.setOnClickListener {
            bottomSheetDialogs.dismiss()
            baseStartActivity(Intent(this, ReportActivity::class.java).putExtra("targetId", intent.getIntExtra("userId", -1)))
        }
        val dialogClose = bottomSheetDialogs.findViewById<TextView>(R.id.dialog_close)
        dialogClose?.setOnClickListener {
            bottomSheetDialogs.dismiss()
        }
    }

    override fun initData() {
        super.initData()
        // The header request sends the logged-in user's id together with the viewed user's id.
        getMPresenter().userHeader(App.getUserId(), intent.getIntExtra("userId", -1))
        getMPresenter().moodSelf(current, pageSize, intent.getIntExtra("userId", -1))
        datas = ArrayList()
        mood_recycler_view.layoutManager = LinearLayoutManager(this)
        userMoodAdapter = UserMoodAdapter(R.layout.item_user_mood, datas)
        userMoodAdapter.bindToRecyclerView(mood_recycler_view)
        mood_recycler_view.adapter = userMoodAdapter
        userMoodAdapter.setEnableLoadMore(true)
        userMoodAdapter.setOnLoadMoreListener(this, mood_recycler_view)
        userMoodAdapter.setLoadMoreView(CustomLoadMoreView())
        userMoodAdapter.setOnItemClickListener { adapter, view, position ->
            baseStartActivity(Intent(this, MoodDetailsActivity::class.java).putExtra("moodId", datas[position].id))
        }
    }

    override fun moodSuccess() {

    }

    // The parameter shadows the field, so this.datas is the adapter's list.
    override fun setList(datas: ArrayList<MoodItemBean>) {
        this.datas.addAll(datas)
        userMoodAdapter.notifyDataSetChanged()
        // For example, a page of 12 calls loadMoreComplete and lets the next scroll request page
        // 2. A page of 5 calls loadMoreEnd and stops further requests.
        if (pageSize > datas.size) {
            userMoodAdapter.loadMoreEnd()
        } else {
            userMoodAdapter.loadMoreComplete()
        }
    }

    // 0 and 1 update the label and isFollow. Any other value changes nothing on screen.
    override fun followSuccess(status: Int) {
        if (status == 0) {
            follow_text.text = "关注"
            ToastUtils.show(this, "取消成功")
            isFollow = false
        } else if (status == 1) {
            follow_text.text = "取消关注"
            ToastUtils.show(this, "关注成功")
            isFollow = true
        } else if (status == 2) {
            ToastUtils.show(this, "已拉入黑名单")
        }
    }

    // userAssets and easemob are assigned only here. The to_chat and chatStatus paths read them,
    // so to_chat does nothing until this has run.
    override fun setAsserts(userAssetsBean: UserAssetsBean) {
        userAssets = userAssetsBean
        GlideUtils.toGlideImage(this, userAssetsBean.avtor, mine_user_head)
        // back_avtor is loaded only when backAvtor has been set and is not empty. Otherwise it
        // keeps its layout image.
        if (userAssetsBean.checkBackAvtorInit() && userAssetsBean.backAvtor.isNotEmpty()) {
            GlideUtils.toGlideImage(this, userAssetsBean.backAvtor, back_avtor)
        }
        mine_user_grade.text = userAssetsBean.grade.toString() + "级"
        user_mood.text = "Hi,主人" + userAssetsBean.regTime + "加入爪子约！"
        user_name.text = userAssetsBean.nickname
        easemob = userAssetsBean.easemob
        // The server flag replaces whatever the intent extra set in initView.
        if (userAssetsBean.fllowed) {
            follow_text.text = "取消关注"
            isFollow = true
        } else {
            follow_text.text = "关注"
            isFollow = false
        }
    }

    override fun onLoadMoreRequested() {
        // Waits 500 ms, then raises current before the request is made, so the page number moves
        // ahead whatever the response turns out to be.
        mood_recycler_view.postDelayed(Runnable {
            ++current
            getMPresenter().moodSelf(current, pageSize, intent.getIntExtra("userId", -1))
        }, 500)
    }

    lateinit var userAssets: UserAssetsBean
    lateinit var easemob:String
    override fun chatStatus(status: Boolean) {
        // The interface's own chatStatus runs first, before this screen reacts.
        super<InterestContract.View>.chatStatus(status)
        if (status) {
            // If easemob is empty, the user gets a toast and a log entry instead of a chat screen.
            if (easemob.isNotEmpty()) {
                var intent: Intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("chatUserId", easemob)
                intent.putExtra("nickName", userAssets.nickname)
                intent.putExtra("headerPic", userAssets.avtor)
                intent.putExtra("personType", "chat")
                intent.putExtra("userId", userAssets.userId)
                startActivity(intent)
            } else {
                ToastUtils.show(this, "聊天信息错误")
                Log.e("chat","账号信息错误")
            }
        } else {
            ToastUtils.show(this, "对方状态为 “狗带” ，不能聊天")
        }
    }

    override fun setMoodDetails(bean: MoodItemBean) {

    }

}
