package com.evrolor.zhuazi.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.FlyComeActivity
import com.evrolor.zhuazi.activity.main.ConversationFragment
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlyComeActivityTest : ChatTest() {

    @Test
    fun planesListTheirSendersWhoChatAsFlyers() {
        val me = login("17710200021")
        val c = otherUser("17710200022")
        val cid = idOf(c)
        // the sender blocks everyone else, so its planes land with me
        for (id in 1 until cid) if (id != me) follow(c, id, 2)
        call("/app/api/flyer/fly", c, mapOf("content" to "远方的信"))
        call("/app/api/flyer/fly", c, mapOf("content" to "第二封信"))
        receive("你好呀", cid)

        val come = Robolectric.buildActivity(FlyComeActivity::class.java).setup().get()
        val list = come.findViewById<RecyclerView>(R.id.notice_recycler)
        assertTrue(idleUntil { list.text(0, R.id.msg) == "第二封信" })
        assertNotEquals("远方的信", list.text(1, R.id.msg)) // one row per sender
        assertEquals("爪友0022", list.text(0, R.id.title))
        assertEquals("1", list.text(0, R.id.msg_count))
        list.row<View>(0)!!.performClick()
        val chat = started(come)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("em$cid", chat.getStringExtra("chatUserId"))
        assertEquals("fly", chat.getStringExtra("personType"))

        // the chat tab opens this conversation as a flyer's too
        val main = mainOn(3)
        val conversations = main.supportFragmentManager.fragments.first { it is ConversationFragment }
            .requireView().findViewById<RecyclerView>(R.id.conv_recycler)
        assertTrue(idleUntil { conversations.text(0, R.id.conv_name) == "爪友0022" })
        assertEquals("第二封信", main.findViewById<TextView>(R.id.conv_fly_msg).text.toString())
        conversations.row<View>(0)!!.performClick()
        val again = started(main)!!
        assertEquals("fly", again.getStringExtra("personType"))
        assertFalse(again.hasExtra("userId"))
    }
}
