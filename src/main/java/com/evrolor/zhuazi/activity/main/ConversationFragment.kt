/*
 * The chat tab. A panel shows the latest paper-plane, official-notice and step messages from the
 * server. Below it is a list of the chat client's conversations, newest first. Names and avatars
 * come from two sources: paper-plane senders saved under "flyUserList" take precedence over user
 * info fetched from the server. The screen refreshes on resume, when shown again, and on each
 * "onFreshMsg" broadcast; the broadcast reloads only the conversation list.
 */
package com.evrolor.zhuazi.activity.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.TimeUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseFragment
import com.evrolor.zhuazi.activity.chat.CareHomeActivity
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.FlyComeActivity
import com.evrolor.zhuazi.activity.chat.NoticeActivity
import com.evrolor.zhuazi.activity.chat.SearchFriendActivity
import com.evrolor.zhuazi.activity.chat.StepListActivity
import com.evrolor.zhuazi.bean.MsgChatNewBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.model.Fly
import com.hyphenate.easeui.model.UserInfo

import kotlinx.android.synthetic.main.fragment_conversation.*

/*聊天: 消息面板与会话列表*/
class ConversationFragment : BaseFragment() {
    // The adapter's data; click positions index into it.
    private val conversations = ArrayList<EMConversation>()
    // Grows across loads and is never cleared; entries are overwritten by newer answers.
    private val infos = HashMap<String, UserInfo>()// easemob -> 昵称头像
    // Reread from preferences on every conversation load.
    private var flys: List<Fly> = ArrayList()// 飞来的人 (FlyComeActivity 保存)
    private lateinit var adapter: ConversationAdapter

    // MainActivity sends onFreshMsg for every received chat message.
    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the list reloads here; the panel is left as it is.
            loadConversations()
        }
    }

    override fun setLayoutId() = R.layout.fragment_conversation

    override fun initView() {
        super.initView()
        adapter = ConversationAdapter()
        conv_recycler.layoutManager = LinearLayoutManager(activity)
        conv_recycler.adapter = adapter
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View?, i: Int -> openChat(conversations[i].conversationId()) }
        // Registered here and unregistered in onDestroyView; not exported, so only broadcasts from
        // this app arrive.
        activity!!.registerReceiver(broadcast, IntentFilter("onFreshMsg"), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun initClickListener() {
        super.initClickListener()
        // The five panel entries each open their own screen.
        conv_fly.setOnClickListener { baseStartActivity(Intent(activity, FlyComeActivity::class.java)) }
        conv_notice.setOnClickListener { baseStartActivity(Intent(activity, NoticeActivity::class.java)) }
        conv_step.setOnClickListener { baseStartActivity(Intent(activity, StepListActivity::class.java)) }
        conv_care.setOnClickListener { baseStartActivity(Intent(activity, CareHomeActivity::class.java)) }
        conv_search.setOnClickListener { baseStartActivity(Intent(activity, SearchFriendActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        // The panel and list reload on resume.
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show from MainActivity's tab switching do not call onResume, so showing the
        // fragment again refreshes here.
        if (!hidden) refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.unregisterReceiver(broadcast)
    }

    private fun refresh() {
        loadPanel()
        loadConversations()
    }

    private fun loadPanel() {
        HttpHelp.httpRequest(RetrofitFactory.getApiService().msgChat(App.getUserId()), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // The answer may arrive after the view is destroyed; the panel's views would be
                // gone then.
                if (view == null) return
                val bean = FastJsonUtil.parseObject(response.toString(), MsgChatNewBean::class.java)
                conv_fly_msg.text = bean.flyer.content
                conv_fly_time.text = bean.flyer.time
                conv_notice_msg.text = bean.official.content
                conv_notice_time.text = bean.official.time
                conv_step_msg.text = bean.sport.content
                conv_step_time.text = bean.sport.time
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    /**
     * Lists the chat client's conversations, the latest first, then asks the server for the
     * names and avatars of their users.
     */
    private fun loadConversations() {
        // The "[]" default gives an empty list when nothing is saved.
        flys = FastJsonUtil.parseArray(SPUtil.get(activity, "flyUserList", "[]") as String, Fly::class.java)
        conversations.clear()
        // Conversations without a last message are dropped, so convert can read lastMessage; the
        // rest are sorted by that message's time, newest first.
        conversations.addAll(EMClient.getInstance().chatManager().allConversations.values
            .filter { it.lastMessage != null }.sortedByDescending { it.lastMessage.msgTime })
        adapter.notifyDataSetChanged()
        // No conversations means no server request.
        if (conversations.isEmpty()) return
        val map = HashMap<String, Any>()
        // Ids are sent comma-joined, e.g. "a,b,c".
        map["easemobs"] = conversations.joinToString(",") { it.conversationId() }
        HttpHelp.httpRequest(RetrofitFactory.getApiService().getEasemobByInfos(HttpHelp.convertMapToBody(map)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                // Each answer is stored under its easemob id, then the rows redraw with names and
                // avatars.
                FastJsonUtil.parseArray(response.toString(), UserInfo::class.java).forEach { infos[it.easemob] = it }
                adapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    // The first saved paper-plane entry with this chat id, or null.
    private fun fly(easemob: String) = flys.firstOrNull { it.easemob == easemob }

    /** Senders of paper planes chat as "fly": their plane's name and picture, no profile. */
    private fun openChat(easemob: String) {
        val fly = fly(easemob)
        val info = infos[easemob]
        val intent = Intent(activity, ChatActivity::class.java)
        intent.putExtra("chatUserId", easemob)
        // Paper-plane values win; with neither source the extras are null.
        intent.putExtra("nickName", fly?.nickname ?: info?.nickname)
        intent.putExtra("headerPic", fly?.avtor ?: info?.avtor)
        intent.putExtra("personType", if (fly != null) "fly" else "chat")
        (fly?.userId ?: info?.userId)?.let { intent.putExtra("userId", it) }
        baseStartActivity(intent)
    }

    private inner class ConversationAdapter : BaseQuickAdapter<EMConversation, BaseViewHolder>(R.layout.item_conversation, conversations) {
        override fun convert(helper: BaseViewHolder, item: EMConversation) {
            val fly = fly(item.conversationId())
            val info = infos[item.conversationId()]
            GlideUtils.toGlideImage(mContext, fly?.avtor ?: info?.avtor, helper.getView<ImageView>(R.id.conv_header))
            // Falls back to the raw conversation id when no name is known.
            helper.setText(R.id.conv_name, fly?.nickname ?: info?.nickname ?: item.conversationId())
            helper.setText(R.id.conv_msg, (item.lastMessage.body as EMTextMessageBody).message)
            // The message time in milliseconds is passed as text and formatted as "yyyy-MM-dd
            // HH:mm".
            helper.setText(R.id.conv_time, TimeUtils.getDateTimerToString(item.lastMessage.msgTime.toString()))
            helper.setText(R.id.conv_count, item.unreadMsgCount.toString())
            // The unread badge is hidden at zero.
            helper.setVisible(R.id.conv_count, item.unreadMsgCount != 0)
        }
    }
}
