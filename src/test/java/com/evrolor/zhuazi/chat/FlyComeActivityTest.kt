/*
 * Checks the screen that lists received paper planes, one row per sender, and how a row opens a
 * chat as a flyer. It also covers the chat menu's blacklist action, a reload that puts a
 * stranger's newer plane first, and the chat tab opening the same conversation as a flyer's. A
 * second test covers a reply that arrives after the presenter's view reference is cleared. Planes
 * are routed with server.planesTo, and the @After hook resets the routing to null after each test.
 */
package com.evrolor.zhuazi.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.FlyComeActivity
import com.evrolor.zhuazi.activity.main.ConversationFragment
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlyComeActivityTest : ChatTest() {

    @After
    fun planesAnywhere() = server.planesTo(null)

    @Test
    fun planesListTheirSendersWhoChatAsFlyers() {
        val me = login("17710200021")
        val c = otherUser("17710200022")
        val cid = idOf(c)
        // Routes the next planes to the logged-in user, so both of c's planes arrive here.
        server.planesTo(me)
        call("/app/api/flyer/fly", c, mapOf("content" to "远方的信"))
        call("/app/api/flyer/fly", c, mapOf("content" to "第二封信"))
        receive("你好呀", cid)

        val come = Robolectric.buildActivity(FlyComeActivity::class.java).setup().get()
        val list = come.findViewById<RecyclerView>(R.id.notice_recycler)
        // c's row shows the text of the newest plane, 第二封信.
        assertTrue(idleUntil { list.text(0, R.id.msg) == "第二封信" })
        assertNotEquals("远方的信", list.text(1, R.id.msg)) // one row per sender
        assertEquals("爪友0022", list.text(0, R.id.title))
        // c sent two planes and one chat message, and the row's msg_count reads 1.
        assertEquals("1", list.text(0, R.id.msg_count))
        list.row<View>(0)!!.performClick()
        val chat = started(come)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("em$cid", chat.getStringExtra("chatUserId"))
        assertEquals("fly", chat.getStringExtra("personType"))
        // the menu blacklists the sender
        val chatting = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get()
        chatting.findViewById<View>(R.id.more_btn).performClick()
        dialogClick(R.id.dialog_black)
        assertTrue(idleUntil { toast() == "拉入黑名单成功" })
        // The server's block list is queried with the logged-in token, and its first entry must be
        // c.
        assertEquals(cid, call("/app/api/user/fllow/block", App.getToken()).getJSONArray("data").getJSONObject(0).getIntValue("userId"))

        // a newer plane from someone never chatted with takes the first row, without a count
        call("/app/api/flyer/fly", otherUser("17710200023"), mapOf("content" to "陌生人"))
        // Reloads the list by calling onRefresh directly instead of swiping.
        come.onRefresh()
        assertTrue(idleUntil { list.text(0, R.id.msg) == "陌生人" })
        // The stranger's row hides its count with INVISIBLE rather than GONE, so the view keeps
        // its layout space.
        assertEquals(View.INVISIBLE, list.row<View>(0, R.id.msg_count)!!.visibility)

        // the chat tab opens this conversation as a flyer's too
        val main = mainOn(3)
        val conversations = main.supportFragmentManager.fragments.first { it is ConversationFragment }
            .requireView().findViewById<RecyclerView>(R.id.conv_recycler)
        assertTrue(idleUntil { conversations.text(0, R.id.conv_name) == "爪友0022" })
        // The panel's fly entry shows the newest plane's text, the stranger's, while row 0 of the
        // conversation list is still c's.
        assertEquals("陌生人", main.findViewById<TextView>(R.id.conv_fly_msg).text.toString())
        conversations.row<View>(0)!!.performClick()
        val again = started(main)!!
        assertEquals("fly", again.getStringExtra("personType"))
        // Opened from the chat tab, c's conversation still carries personType fly and c's user id.
        assertEquals(cid, again.getIntExtra("userId", 0))
    }

    @Test
    fun aListAnsweredAfterTheScreenIsReleasedIsDropped() {
        login("17710200024")
        val come = Robolectric.buildActivity(FlyComeActivity::class.java).setup().get()
        // Waits for the first load to finish, so the refresh below starts after it.
        assertTrue(idleUntil { !come.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing })
        // Clears the presenter's view reference before refreshing; the test passes if the reply
        // handled within the next 500 ms throws nothing.
        come.getMPresenter().mView.clear()
        come.onRefresh()
        idleFor(500)
    }
}
