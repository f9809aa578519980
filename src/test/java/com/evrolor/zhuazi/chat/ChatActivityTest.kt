/*
 * Tests the one-to-one chat screen on top of ChatTest, with messages injected through the
 * Hyphenate chat manager. open builds the screen's intent from another user's id, giving the chat
 * id em plus that id, and a personType that defaults to chat. row and text lay out the ListView
 * and read a view from one visible row. The tests cover listing, sending and unread counts that
 * depend on whether the screen is resumed, avatar taps that open profiles except in the fly type,
 * mood rows, copying by long press, and the block and report entries of the more menu.
 */
package com.evrolor.zhuazi.chat

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.ReportActivity
import com.evrolor.zhuazi.activity.interest.MoodDetailsActivity
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest : ChatTest() {

    /**
     * It returns the controller, not the activity, so that a test can drive later lifecycle steps
     * such as pause.
     */
    private fun open(other: Int, type: String = "chat"): ActivityController<ChatActivity> {
        val intent = Intent(App.mContext, ChatActivity::class.java).putExtra("chatUserId", "em$other")
            .putExtra("nickName", "小白").putExtra("headerPic", "").putExtra("personType", type).putExtra("userId", other)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
    }

    private fun ChatActivity.text(i: Int, id: Int) = row<TextView>(i, id).text.toString()

    /** The view [id] in row [i] of the chat list, after a layout. */
    private fun <T : View> ChatActivity.row(i: Int, id: Int): T {
        val list = findViewById<ListView>(R.id.chat_list)
        layOut(list)
        // Child views exist only for visible rows, so position i is offset by
        // firstVisiblePosition. A row outside the window gives null from getChildAt, and the call
        // then throws.
        return list.getChildAt(i - list.firstVisiblePosition).findViewById(id)
    }

    @Test
    fun listsSendsAndReadsTheConversation() {
        login("17710200001")
        val b = otherUser("17710200002")
        val bid = idOf(b)
        follow(null, bid)
        follow(b, App.getUserId())
        // A chatBg stored before opening is handed to the chat fragment as an argument.
        SPUtil.put(App.mContext, "chatBg", "bg.png")
        receive("你好", bid)
        // One message received while the chat is closed counts as one unread.
        assertEquals(1, unread())

        val controller = open(bid)
        val chat = controller.get()
        // The intimacy label is filled in only after a server answer, hence the polling.
        assertTrue(idleUntil { chat.findViewById<TextView>(R.id.intimacy_text).text.toString() == "亲密度 10" })
        assertEquals("小白", chat.findViewById<TextView>(R.id.chat_title).text.toString())
        assertEquals("bg.png", chat.chatFragment.arguments!!.getString("chatBg"))
        assertEquals("你好", chat.text(0, R.id.chat_text))
        // Opening the conversation marks it read.
        assertEquals(0, unread())

        chat.findViewById<EditText>(R.id.chat_input).setText("在吗")
        chat.findViewById<View>(R.id.chat_send).performClick()
        // A sent message appears at once as row 1, with no idle in between.
        assertEquals("在吗", chat.text(1, R.id.chat_text))

        receive("在的", bid)
        idleFor(50)
        assertEquals("在的", chat.text(2, R.id.chat_text))
        // A message that arrives while the screen is shown becomes row 2 and is read straight
        // away.
        assertEquals(0, unread())
        // Once paused, the screen no longer marks incoming messages read, so the count goes back
        // to 1.
        controller.pause()
        receive("再见", bid)
        assertEquals(1, unread())
    }

    @Test
    fun avatarsOpenProfilesButNotForFlyers() {
        val me = login("17710200003")
        val bid = idOf(otherUser("17710200004"))
        receive("嗨", bid)
        // Sending from this side puts the user's own message in row 1, after the received one in
        // row 0.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("嗨嗨", "em$bid"))
        val chat = open(bid).get()
        chat.row<View>(0, R.id.chat_avatar_other).performClick()
        var next = started(chat)!!
        assertEquals(UserDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(bid, next.getIntExtra("userId", 0))
        chat.row<View>(1, R.id.chat_avatar_mine).performClick()
        // My own avatar opens my profile with my id.
        assertEquals(me, started(chat)!!.getIntExtra("userId", 0))

        val fly = open(bid, "fly").get()
        // This drains any intents already queued, so the null check below only sees starts caused
        // by the taps.
        while (started(fly) != null) Unit
        fly.row<View>(0, R.id.chat_avatar_other).performClick()
        fly.row<View>(1, R.id.chat_avatar_mine).performClick()
        assertNull(started(fly))
    }

    @Test
    fun moodRowOpensTheMoodAndLongPressCopiesText() {
        login("17710200005")
        val bid = idOf(otherUser("17710200006"))
        val mood = EMMessage.createTxtSendMessage("晒猫", "em$bid")
        // These attributes turn the text into a mood row, and ChatExtMoodId is passed on as the
        // moodId extra.
        mood.setAttribute("ChatExtMoodNickName", "猫主人")
        mood.setAttribute("ChatExtMoodContent", "晒猫")
        mood.setAttribute("ChatExtMoodId", 7)
        mood.setAttribute("ChatExtTypeMood", true)
        EMClient.getInstance().chatManager().sendMessage(mood)
        receive("好可爱", bid)
        val chat = open(bid).get()
        assertEquals("猫主人", chat.text(0, R.id.mood_nickname))
        chat.row<View>(0, R.id.mood_box).performClick()
        val next = started(chat)!!
        assertEquals(MoodDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(7, next.getIntExtra("moodId", 0))

        // Row 1 is the received text, and a long press puts it in the primary clip.
        chat.row<View>(1, R.id.chat_text).performLongClick()
        val clip = (App.mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("好可爱", clip.getItemAt(0).text.toString())
        assertEquals("消息已复制到剪贴板", toast())
    }

    @Test
    fun menuBlacklistsOrOpensTheReport() {
        login("17710200007")
        val bid = idOf(otherUser("17710200008"))
        val chat = open(bid).get()
        chat.findViewById<View>(R.id.more_btn).performClick()
        dialogClick(R.id.dialog_black)
        assertTrue(idleUntil { toast() == "拉入黑名单成功" })
        // The block list for the signed-in user, queried by userId, holds b as its first entry.
        val blocked = call("/app/api/user/fllow/block", App.getToken(), query = "?userId=${App.getUserId()}").getJSONArray("data")
        assertEquals(bid, blocked.getJSONObject(0).getIntValue("userId"))

        chat.findViewById<View>(R.id.more_btn).performClick()
        // The report entry of the same menu starts ReportActivity with b as targetId.
        dialogClick(R.id.dialog_jubao)
        val next = started(chat)!!
        assertEquals(ReportActivity::class.java.name, next.component!!.className)
        assertEquals(bid, next.getIntExtra("targetId", 0))
    }
}
