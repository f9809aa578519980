/*
 * Drives the chat tab of the main screen under Robolectric against the test server. One test
 * checks the fixed panel of step, notice and shortcut entries. The other checks the conversation
 * list's names, unread counts and the chat a row opens. Both log in first, then post to the server
 * or deliver a message through the ChatTest helpers, and wait with idleUntil, since the tab fills
 * itself asynchronously.
 */
package com.evrolor.zhuazi.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.CareHomeActivity
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.chat.FlyComeActivity
import com.evrolor.zhuazi.activity.chat.NoticeActivity
import com.evrolor.zhuazi.activity.chat.SearchFriendActivity
import com.evrolor.zhuazi.activity.chat.StepListActivity
import com.evrolor.zhuazi.activity.main.ConversationFragment
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationFragmentTest : ChatTest() {

    /**
     * Built lazily so the main screen opens on tab 3 only after the test has logged in; JUnit
     * makes a new instance of the class for each test, so each test gets its own screen.
     */
    private val main by lazy { mainOn(3) }

    /**
     * Finds the ConversationFragment among the main screen's fragments and returns its view; first
     * throws if none is attached.
     */
    private fun chatTab() = main.supportFragmentManager.fragments.first { it is ConversationFragment }.requireView()

    @Test
    fun panelShowsTheLatestEntriesAndOpensTheirScreens() {
        login("17710200011")
        call("/app/api/userFoot/refresh", App.getToken(), mapOf("steps" to 1234))
        val tab = chatTab()
        // The expected name ends with the last four digits of the logged-in phone, 0011, and the
        // count is the 1234 just posted for that user.
        assertTrue(idleUntil { tab.text(R.id.conv_step_msg) == "爪友0011 今天走了 1234 步" })
        assertTrue(tab.text(R.id.conv_step_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // The notice panel expects the same title and time that the notices screen shows in its
        // first row.
        assertEquals("纸飞机上线", tab.text(R.id.conv_notice_msg))
        assertEquals("2021-03-15 20:00", tab.text(R.id.conv_notice_time))

        val screens = mapOf(R.id.conv_fly to FlyComeActivity::class.java, R.id.conv_notice to NoticeActivity::class.java,
            R.id.conv_step to StepListActivity::class.java, R.id.conv_care to CareHomeActivity::class.java,
            R.id.conv_search to SearchFriendActivity::class.java)
        // mapOf keeps insertion order, so the entries are clicked in the order listed, and after
        // each click the latest started intent must name the mapped screen.
        for ((id, screen) in screens) {
            tab.findViewById<View>(id).performClick()
            assertEquals(screen.name, started(main)!!.component!!.className)
        }
        // The search screen is built on its own so that its top-bar back button can be checked to
        // finish it.
        val search = Robolectric.buildActivity(SearchFriendActivity::class.java).setup().get()
        search.findViewById<View>(R.id.top_bar_left_btn).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun conversationsAreNamedByTheServerCountUnreadAndOpenTheChat() {
        login("17710200012")
        val bid = idOf(otherUser("17710200013"))
        val cid = idOf(otherUser("17710200014"))
        val tab = chatTab()
        val list = tab.findViewById<RecyclerView>(R.id.conv_recycler)
        receive("早上好", bid)
        // Waits until row 0 carries b's expected nickname; the row's name does not come from the
        // message text.
        assertTrue(idleUntil { list.text(0, R.id.conv_name) == "爪友0013" })
        assertEquals("早上好", list.text(0, R.id.conv_msg))
        // A single unread message from b gives a count of 1.
        assertEquals("1", list.text(0, R.id.conv_count))

        list.row<View>(0)!!.performClick()
        val chat = started(main)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat id is the user id prefixed with em, so a bid of 42 would give em42.
        assertEquals("em$bid", chat.getStringExtra("chatUserId"))
        assertEquals("爪友0013", chat.getStringExtra("nickName"))
        assertEquals("chat", chat.getStringExtra("personType"))
        assertEquals(bid, chat.getIntExtra("userId", 0))

        // b's chat was read, then c writes: c comes first, b's count is gone
        Robolectric.buildActivity(ChatActivity::class.java, chat).setup()
        // c's newer message moves c's conversation to row 0 and pushes b's to row 1, where its
        // count must no longer be visible because b's chat was opened.
        receive("晚上好", cid)
        assertTrue(idleUntil { list.text(0, R.id.conv_name) == "爪友0014" })
        assertTrue(list.row<View>(1, R.id.conv_count)!!.visibility != View.VISIBLE)
    }
}
