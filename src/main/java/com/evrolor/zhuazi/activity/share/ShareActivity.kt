/*
 * Shows the user's friend list and shares a mood item to one or several friends as a chat text
 * message. initData reads the share type and mood, wires the adapter to datas and loads friends.
 * In single mode a tap picks one friend and opens the confirm dialog at once. The more button
 * switches to multi-select, where taps toggle isSelected and shareUsers until send opens the same
 * dialog. Confirming calls shareFriend, which sends a message to each chosen user only when type
 * is non-zero.
 */
package com.evrolor.zhuazi.activity.share

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.ShareListAdapter
import com.evrolor.zhuazi.adapter.ShareUserAdapter
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.common.GridSpacingItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage

class ShareActivity : BaseActivity() {
    /**
     * Bound to datas in initData; every list change is followed by notifyDataSetChanged.
     */
    lateinit var adapter: ShareListAdapter
    lateinit var datas: ArrayList<UserInfoBean>
    /**
     * Starts false (single mode); only more_btn sets it true, and nothing here sets it back.
     */
    var isMore: Boolean = false
    /**
     * Holds the users shown in the dialog grid and sent to; in multi mode it tracks the isSelected
     * flags.
     */
    var shareUsers = ArrayList<UserInfoBean>()
    /**
     * Zero means no mood was passed in; moodBean is read only when this is non-zero, and
     * shareFriend sends only then, so moodBean is never used uninitialised.
     */
    var type = 0
    lateinit var moodBean: MoodItemBean
    override fun setLayoutId(): Int {
        return R.layout.activity_share
    }

    override fun initData() {
        super.initData()
        // Defaults to 0 when the intent has no "type" extra.
        type = intent.getIntExtra("type", 0);
        if (type != 0) {
            moodBean = intent.getSerializableExtra("mood") as MoodItemBean
        }
        // The adapter gets this same list object, so getFriend's clear and addAll show up after
        // notifyDataSetChanged.
        datas = arrayListOf()
        adapter = ShareListAdapter(R.layout.item_share_, datas)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // In multi-select mode a tap toggles the friend and keeps shareUsers in step with
                // the flags. In single mode the list holds just this friend and the dialog opens at
                // once.
                if (isMore) {
                    datas[position].isSelected = !datas[position].isSelected
                    if (datas[position].isSelected) {
                        shareUsers.add(datas[position])
                    } else {
                        shareUsers.remove(datas[position])
                    }
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.more_send).text = "发送(${getCount()})"
                } else {
                    // Clearing first means a friend from an earlier tap is not carried into this
                    // share.
                    shareUsers.clear()
                    shareUsers.add(datas[position])
                    shareDialog()
                }

            }

        }
        findViewById<RecyclerView>(R.id.friend_recycler).layoutManager = LinearLayoutManager(
            this
        )
        findViewById<RecyclerView>(R.id.friend_recycler).adapter = adapter
        getFriend()
    }

    override fun initClickListener() {
        super.initClickListener()
        findViewById<TextView>(R.id.back_close).setOnClickListener {
            finishActivity()
        }
        findViewById<TextView>(R.id.more_btn).setOnClickListener {
            findViewById<TextView>(R.id.more_btn).visibility = View.GONE
            findViewById<TextView>(R.id.more_send).visibility = View.VISIBLE
            isMore = true
            // Used only for its side effect: it flags every friend loaded so far.
            datas.map { it.isShow = true }
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.more_send).setOnClickListener {
            // Counts the isSelected flags rather than the size of shareUsers; with nothing ticked,
            // a prompt is shown and no dialog opens.
            if (getCount() != 0) {
                shareDialog()
            } else {
                ToastUtils.show(this, "请选择好友。")
            }

        }
    }

    private fun getFriend() {
        // All friends come back in one request. The response string is parsed as a UserInfoBean
        // array and replaces the contents of datas.
        HttpHelp.httpRequest(
            RetrofitFactory.getApiService().getFriends(
                App.getUserId(), 1, 999, "friend",
                ""
            ),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(response: Any?, msg: Any?) {
                    val list = FastJsonUtil.parseArray(
                        response.toString(),
                        UserInfoBean::class.java
                    ) as ArrayList<UserInfoBean>
                    datas.clear()
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                }

                // Failures are ignored and the list keeps what it had, which at first is nothing.
                override fun onError(errorCode: Int) {

                }
            })
    }

    /**
     * For example, flags true, false and true give 2.
     */
    private fun getCount(): Int {
        var i = 0
        datas.map { if (it.isSelected) i += 1 }
        return i
    }

    /**
     * With type 0 the loop does nothing, so confirming just closes the dialog.
     */
    private fun shareFriend(users: ArrayList<UserInfoBean>) {
        users.map {
            if (type != 0) {

                customerMsg(it)
            }

        }
    }

    /**
     * A new dialog is built on each call. Its grid has five columns and shows shareUsers itself,
     * not a copy.
     */
    private fun shareDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_share_user, null)
        builder.setView(v)
        val dialog = builder.create()


        val rvGrid = v.findViewById<RecyclerView>(R.id.rv_grid)
        val shareUserAdapter = ShareUserAdapter(R.layout.item_share_user_pic, shareUsers)
        val layoutManager = GridLayoutManager(this, 5)
        rvGrid.layoutManager = layoutManager
        rvGrid.addItemDecoration(GridSpacingItemDecoration(5, 10, true))
        rvGrid.adapter = shareUserAdapter

        v.findViewById<TextView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        v.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // The dialog is closed before the sends start.
            dialog.dismiss()
            shareFriend(shareUsers)
        }
        dialog.show()
    }

    private fun customerMsg(user: UserInfoBean) {
        // The text body is the mood content, addressed to the friend's easemob id.
        val message =
            EMMessage.createTxtSendMessage(moodBean.content, user.easemob);//content为文本message
        // Alongside the text, the message carries the mood's avatar, nickname, content and id,
        // plus a true ChatExtTypeMood flag.
        message.setAttribute(
            "ChatExtMoodAvatar",
            moodBean.avtor//自定义extra
        )
        message.setAttribute(
            "ChatExtMoodNickName",
            moodBean.nickname
        );
        message.setAttribute(
            "ChatExtMoodContent",
            moodBean.content
        );
        message.setAttribute(
            "ChatExtMoodId",
            moodBean.id
        );
        message.setAttribute("ChatExtTypeMood", true);
        //发送包含extra的消息
        EMClient.getInstance().chatManager().sendMessage(message)

        // This runs once per recipient, so sharing to three friends posts three shares, shows
        // three toasts and calls finishActivity three times.
        shareUpdate(moodBean.id, "爪子")
        ToastUtils.show(this, "分享成功")
        finishActivity()
    }
    /**
     * Posts the mood id and platform label; the result is ignored whether it succeeds or fails.
     */
    private fun shareUpdate(moodId: Int, plat: String) {
        val map = HashMap<String, Any>()
        map.put("moodId", moodId)
        map.put("plat", plat)
        HttpHelp.httpRequest(RetrofitFactory.getApiService().shares(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>(){
            override fun onError(errorCode: Int) {

            }

            override fun onSuccess(response: Any?, msg: Any?) {

            }
        })
    }
}
