/*
 * Shows one chat conversation in a ListView and keeps it current. refresh rebuilds the shared
 * messages list from the chat client's conversation and redraws. It runs on resume, after each
 * send, and when the listener sees a message from chatUserId. The listener is registered only
 * between onResume and onPause. Taps go out through the two click interfaces the host sets. Pet
 * data may come before or after the view exists, so it is held in pet and drawn by showPet once
 * both exist.
 */
package com.hyphenate.easeui.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMessageListener
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.easeui.widget.presenter.EaseChatMoodPresenter
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter
import kotlinx.android.synthetic.main.ease_fragment_chat.*

/**
 * The chat screen body: the conversation with the "chatUserId" argument (text rows, and shared
 * moods through EaseChatMoodPresenter), an input that sends text, the two pets and their intimacy.
 * Other arguments: nickName, headerPic (the other side's avatar), personType, chatBg.
 */
class EaseChatFragment : Fragment() {

    // Receives avatar taps from the rows. username is the tapped message's sender.
    interface EaseChatListItemClick {
        /** type 1: the own avatar was tapped, 0: the other side's. */
        fun onChatListItemClick(username: String?, type: Int)
    }

    // Receives taps on a shared mood's box with its ChatExtMoodId attribute (-1 when absent), and
    // long presses on text rows.
    interface EaseChatMsgItemClick {
        fun onChatMsgItemMoodClick(moodId: Int)
        fun onChatMsgItemLongClick(message: EMMessage?)
    }

    var personType: String? = null
    private var chatUserId = ""
    private var headerPic: String? = null
    private var listItemClick: EaseChatListItemClick? = null
    private var msgItemClick: EaseChatMsgItemClick? = null
    // Filled only by refresh, which replaces its whole contents each time. MessageAdapter reads it
    // by position.
    private val messages = ArrayList<EMMessage>()
    private val adapter = MessageAdapter()
    // The last values from onRefreshPet: the other side's pet picture, the own pet picture, and
    // the intimacy. Null until the first call.
    private var pet: Triple<String?, String?, Int>? = null

    // While shown, messages from the other side are read at once.
    private val messageListener = EMMessageListener { list ->
        if (list.any { it.from == chatUserId }) activity?.runOnUiThread { refresh() }
    }

    // The row listeners read listItemClick at tap time, so a listener set after the rows are drawn
    // still receives taps.
    fun setEaseChatListItemClick(click: EaseChatListItemClick) {
        listItemClick = click
    }

    fun setEaseChatMsgItemClick(click: EaseChatMsgItemClick) {
        msgItemClick = click
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatUserId = arguments?.getString("chatUserId") ?: ""
        personType = arguments?.getString("personType")
        headerPic = arguments?.getString("headerPic")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.ease_fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chat_title.text = arguments?.getString("nickName")
        val chatBg = arguments?.getString("chatBg")
        // The background is loaded only when chatBg is given and not empty; otherwise chat_bg
        // keeps what the layout gives it.
        if (!chatBg.isNullOrEmpty()) GlideUtils.toGlideImage(activity, chatBg, chat_bg)
        chat_list.adapter = adapter
        chat_send.setOnClickListener {
            val text = chat_input.text.toString()
            // Input that is empty or only whitespace sends nothing. After a send the input is
            // cleared and the list rebuilt.
            if (text.isNotBlank()) {
                EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, chatUserId))
                chat_input.setText("")
                refresh()
            }
        }
        // Draws pet data that onRefreshPet stored before the view existed.
        showPet()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the listener only refreshes a shown screen. The
        // refresh here picks up messages that arrived while paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        refresh()
    }

    override fun onPause() {
        super.onPause()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
    }

    /** Shows the other side's pet, the own pet and their intimacy. */
    fun onRefreshPet(friendPetPic: String?, myPetPic: String?, intimacy: Int) {
        // Stored first so the values outlive a missing view; showPet draws them now only if the
        // view exists.
        pet = Triple(friendPetPic, myPetPic, intimacy)
        showPet()
    }

    private fun showPet() {
        val (friendPetPic, myPetPic, intimacy) = pet ?: return
        // Before onViewCreated, the synthetic view lookups have nothing to find, so drawing waits
        // for the showPet call made there.
        if (view == null) return
        GlideUtils.toGlideImage(activity, friendPetPic, friend_pet)
        GlideUtils.toGlideImage(activity, myPetPic, my_pet)
        intimacy_text.text = "亲密度 $intimacy"
    }

    /** Marks the conversation read and lists its messages, the newest at the bottom. */
    private fun refresh() {
        val conversation = EMClient.getInstance().chatManager().getConversation(chatUserId)
        // Null when the chat client has no conversation for chatUserId; the list then stays empty.
        conversation?.markAllMessagesAsRead()
        messages.clear()
        conversation?.let { messages.addAll(it.allMessages) }
        adapter.notifyDataSetChanged()
        // Jumps to the last index, which holds the newest message.
        chat_list.setSelection(messages.size - 1)
    }

    // Mood messages are marked by the boolean ChatExtTypeMood attribute; a message without it
    // counts as text.
    private fun isMood(message: EMMessage) = message.getBooleanAttribute("ChatExtTypeMood", false)

    private inner class MessageAdapter : BaseAdapter() {
        override fun getCount() = messages.size
        override fun getItem(position: Int) = messages[position]
        override fun getItemId(position: Int) = position.toLong()
        // Two view types keep the ListView from giving a text row's view to a mood row or the
        // reverse. getView relies on this when it reuses convertView as it is.
        override fun getViewTypeCount() = 2
        override fun getItemViewType(position: Int) = if (isMood(messages[position])) 1 else 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val message = messages[position]
            val mine = message.direct() == EMMessage.Direct.SEND
            val view: View
            if (isMood(message)) {
                // A reused mood row carries its presenter in its tag; a new presenter is made only
                // when there is none.
                val presenter = convertView?.tag as? EaseChatRowPresenter ?: EaseChatMoodPresenter()
                // createChatRow runs only for a new view. Its presenter goes into the tag so the
                // next reuse finds it.
                view = convertView ?: presenter.createChatRow(parent.context, message, position, this).also { it.tag = presenter }
                presenter.setup(message, position)
                // The listener is replaced on every bind, so the tap reports this row's mood id
                // and not one from an earlier bind.
                view.findViewById<View>(R.id.mood_box).setOnClickListener {
                    msgItemClick?.onChatMsgItemMoodClick(message.getIntAttribute("ChatExtMoodId", -1))
                }
            } else {
                view = convertView ?: layoutInflater.inflate(R.layout.ease_row_text, parent, false)
                val text = view.findViewById<TextView>(R.id.chat_text)
                // Non-mood messages must have a text body here, or this cast throws
                // ClassCastException.
                text.text = EaseSmileUtils.getSmiledText(parent.context, (message.body as EMTextMessageBody).message)
                text.setOnLongClickListener {
                    msgItemClick?.onChatMsgItemLongClick(message)
                    true
                }
            }
            // Own messages on the right with the own avatar, the other side's on the left.
            view.findViewById<LinearLayout>(R.id.chat_bubble).gravity = if (mine) Gravity.END else Gravity.START
            // Both avatars are reset on every bind because a reused view may come from a message
            // on the other side.
            view.findViewById<View>(if (mine) R.id.chat_avatar_other else R.id.chat_avatar_mine).visibility = View.GONE
            val avatar = view.findViewById<ImageView>(if (mine) R.id.chat_avatar_mine else R.id.chat_avatar_other)
            avatar.visibility = View.VISIBLE
            // The own avatar comes from the saved userPic preference, with an empty default; the
            // other side's comes from the headerPic argument.
            GlideUtils.toGlideImage(activity, if (mine) SPUtil.get(activity, "userPic", "") as String else headerPic, avatar)
            avatar.setOnClickListener { listItemClick?.onChatListItemClick(message.from, if (mine) 1 else 0) }
            return view
        }
    }
}
