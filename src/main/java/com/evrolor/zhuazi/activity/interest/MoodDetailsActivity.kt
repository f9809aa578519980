/*
 * Shows one mood, fetched by the "moodId" extra, with its text, a three-column picture grid and
 * its comments. Sends comments and replies, and deletes comments after a long press.
 * InterestPresenter performs the requests and calls back setMoodDetails, moodSuccess and
 * delCommendSuccess. Every successful send resets the reply state and reloads the whole mood from
 * the server.
 */
package com.evrolor.zhuazi.activity.interest

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.adapter.CommedListAdapter
import com.evrolor.zhuazi.adapter.GridMoodPicsAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.common.ImagePreviewHelp
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_mood_details.*

/*动态详情: 动态内容、评论列表、评论与回复、长按删除评论*/
class MoodDetailsActivity : BaseMvpActivity(), InterestContract.View {
    // The presenter gets this activity as its view, so its results arrive in the overrides below.
    private val mPresenter = InterestPresenter(this)
    override fun getMPresenter() = mPresenter

    /**
     * What the next send is: type 1 comments on the mood; type 2 (set by ReplyChildListener)
     * replies to the comment receiveCommentId written by receiveUserId.
     */
    var type = 1
    // -1 means no receiver; with type 1 these -1 values are still passed to comments().
    var receiveUserId = -1
    var receiveCommentId = -1

    /** The comments shown, in the adapter's order; ReplyChildListener reads them by position. */
    val commendList = ArrayList<MoodItemBean.MoodComment>()
    // Backs the picture grid; it is refilled in place so the adapter keeps the same list.
    private val pics = ArrayList<String>()
    // Stays -1 when the extra is missing, and that id is still requested.
    private var moodId = -1
    // Null until the first details arrive; header clicks and the delete permission check depend on
    // it.
    private var mood: MoodItemBean? = null
    lateinit var adapter: CommedListAdapter

    override fun setLayoutId() = R.layout.activity_mood_details

    override fun initView() {
        super.initView()
        moodId = intent.getIntExtra("moodId", -1)
        d_pics.layoutManager = GridLayoutManager(this, 3)
        val picsAdapter = GridMoodPicsAdapter(R.layout.item_grid_pic, pics)
        // The preview opens at the tapped picture over the whole list.
        picsAdapter.setOnItemClickListener { _, _, position -> ImagePreviewHelp.showBigImage(this, position, pics) }
        d_pics.adapter = picsAdapter
        commend_recycler.layoutManager = LinearLayoutManager(this)
        adapter = CommedListAdapter(R.layout.item_mood_comment, commendList)
        adapter.bindToRecyclerView(commend_recycler)
        adapter.setOnChildContentListener(ReplyChildListener(this))
        // A child click opens the comment writer's profile, always with isFollow false.
        adapter.setOnItemChildClickListener { _, _, position -> toUser(commendList[position].replyUserId, false) }
        adapter.setOnItemChildLongClickListener { _, _, position ->
            delMenu(position)
            // Returning true consumes the long press.
            true
        }
    }

    override fun initData() {
        super.initData()
        mPresenter.getMoodDetails(moodId)
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
        // Ignored until the details have loaded.
        d_header.setOnClickListener { mood?.let { toUser(it.userId, it.fllowed) } }
        btn_send.setOnClickListener { send() }
    }

    private fun toUser(userId: Int, isFollow: Boolean) {
        baseStartActivity(Intent(this, UserDetailsActivity::class.java).putExtra("userId", userId).putExtra("isFollow", isFollow))
    }

    private fun send() {
        // A logged-out user goes to login, and the typed text stays in the field.
        if (!App.isLogin()) {
            baseStartActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // Trimmed, so whitespace alone counts as empty.
        val text = et_comment_text.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.show(this, "请输入评论内容")
            return
        }
        mPresenter.comments(moodId, text, type, receiveUserId, receiveCommentId)
    }

    override fun setMoodDetails(bean: MoodItemBean) {
        mood = bean
        GlideUtils.toGlideImage(this, bean.avtor, d_header)
        d_name.text = bean.nickname
        d_time.text = bean.publishTimeDay
        d_content.text = bean.content
        showCounts(bean)
        // Cleared and refilled rather than replaced, because the grid adapter holds this list.
        pics.clear()
        pics.addAll(bean.picsList)
        d_pics.adapter!!.notifyDataSetChanged()
        // Comments whose receiver is the author show plainly; the others as "回复 X：".
        adapter.setUserMoodId(bean.userId)
        // Each reload replaces all comments with the server's list.
        commendList.clear()
        commendList.addAll(bean.moodComment)
        adapter.notifyDataSetChanged()
        no_commend.visibility = if (commendList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showCounts(bean: MoodItemBean) {
        d_counts.text = "点赞 ${bean.likes}  ·  评论 ${bean.comments}  ·  分享 ${bean.shares}"
    }

    /**
     * The comment is saved: the input goes back to commenting on the mood and the details reload
     * with the new comment.
     */
    override fun moodSuccess() {
        // The next send goes back to a plain comment on the mood.
        type = 1
        receiveUserId = -1
        receiveCommentId = -1
        et_comment_text.setText("")
        et_comment_text.hint = "说点什么吧"
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_comment_text.windowToken, 0)
        ToastUtils.show(this, "评论成功")
        // The reload brings both the new comment and the updated count.
        mPresenter.getMoodDetails(moodId)
    }

    /**
     * Long press on a comment: the writer and the mood's author may delete it, after a
     * confirmation; anyone else is told they can't.
     */
    private fun delMenu(position: Int) {
        val me = App.getUserId()
        // Example: with me = 5, a comment by 7 on a mood by 5 may be deleted; while mood is null,
        // only the writer passes, since null != me.
        if (commendList[position].replyUserId != me && mood?.userId != me) {
            AlertDialog.Builder(this).setMessage("只能删除自己的评论").setPositiveButton("知道了", DelDialogListener()).show()
            return
        }
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_commend_menu, null)
        dialog.setContentView(view)
        (view.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)
        dialog.show()
        dialog.findViewById<TextView>(R.id.dialog_close)?.setOnClickListener(DialogDismissListener(dialog))
        dialog.findViewById<TextView>(R.id.dialog_del)?.setOnClickListener {
            dialog.dismiss()
            AlertDialog.Builder(this).setMessage("确定删除这条评论吗？")
                .setPositiveButton("删除") { _, _ -> mPresenter.delCommend(commendList[position].commentId, position) }
                .setNegativeButton("取消", DelCommendListener())
                .show()
        }
    }

    override fun delCommendSuccess(position: Int) {
        // The row is removed locally instead of reloading the mood.
        adapter.remove(position)
        mood?.let {
            // The shown count is lowered by one to match the removed comment.
            it.comments--
            showCounts(it)
        }
        no_commend.visibility = if (commendList.isEmpty()) View.VISIBLE else View.GONE
        ToastUtils.show(this, "删除成功")
    }
}
