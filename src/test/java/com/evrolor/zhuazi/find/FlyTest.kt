/*
 * Tests the paper-plane screens: writing and sending a plane, the receive list's chat and pass-on
 * buttons, and the send list's per-plane status and delete. It also checks how tab highlighting
 * follows the fragment or page shown. State is set up and checked through the server API with
 * call. fly routes each plane by pointing server.planesTo at the recipient first, and the @After
 * hook resets that routing. Rows are read by laying the whole RecyclerView out at once and keying
 * item views by their content text, so each test gives its planes distinct contents.
 */
package com.evrolor.zhuazi.find

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.find.FlyActivity
import com.evrolor.zhuazi.activity.find.FlyListActivity
import com.evrolor.zhuazi.activity.find.FlyListNoScrollActivity
import com.evrolor.zhuazi.activity.find.fragment.FlyReceiveFragment
import com.evrolor.zhuazi.activity.find.fragment.FlySendFragment
import com.evrolor.zhuazi.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FlyTest : AppTest() {

    @After
    fun planesAnywhere() = server.planesTo(null)

    /**
     * Returns the profile object for token's session; the tests read userId and easemob from it.
     */
    private fun info(token: String): JSONObject = call("/app/api/user/info", token).getJSONObject("data")

    /**
     * Routes the next plane to user id to and flies it with token's session; the reply's data
     * comes back as an int, which the tests pass on as the plane's id.
     */
    private fun fly(token: String, to: Int, content: String): Int {
        server.planesTo(to)
        return call("/app/api/flyer/fly", token, mapOf("content" to content)).getIntValue("data")
    }

    /**
     * Fetches page 1 with up to 99 planes of the kind named by path.
     */
    private fun planes(path: String, token: String) = call("/app/api/flyer/$path", token, query = "?current=1&pageSize=99").getJSONArray("data")

    /** The list rows of [f] (all laid out), keyed by their content text. */
    private fun rows(f: Fragment): Map<String, View> {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // An exact 20000 px size lets every row be laid out, since
        // findViewHolderForAdapterPosition returns null for a row without a view.
        val spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 20000, 20000)
        // Rows without a content view are skipped, and two rows with the same content would
        // collapse into one key, with the later one kept.
        return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
            .filter { it.findViewById<TextView>(R.id.content) != null }
            .associateBy { it.findViewById<TextView>(R.id.content).text.toString() }
    }

    /**
     * The set of contents must match exactly, so a leftover or missing row keeps it waiting until
     * idleUntil gives up.
     */
    private fun waitRows(f: Fragment, vararg contents: String) = assertTrue(idleUntil { rows(f).keys == contents.toSet() })

    private inline fun <reified T : Fragment> fragment(a: FragmentActivity): T {
        // Waits until a T has its view; the wait's result is ignored, and single then throws if
        // there is no T or more than one.
        idleUntil { a.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return a.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE

    /** Whether [a]'s receive tab (else its send tab) is the highlighted one. */
    private fun receiveHighlighted(a: Activity): Boolean {
        val main = ContextCompat.getColor(a, R.color.colorMain)
        fun on(id: Int) = a.findViewById<View>(id).let {
            // A tab counts as highlighted when its title uses colorMain and its status view is
            // visible.
            it.findViewById<TextView>(R.id.tab_button_title).currentTextColor == main && shown(it, R.id.tab_button_status)
        }
        // Exactly one of the two tabs must be highlighted, or the assertion fails before anything
        // is returned.
        assertTrue(on(R.id.fly_tab_receive) != on(R.id.fly_tab_send))
        return on(R.id.fly_tab_receive)
    }

    @Test
    fun aPlaneGoesOutOnlyWithContentAndAfterTheWarning() {
        val me = login("15808080050")
        val other = otherUser("15808080051")
        server.planesTo(info(other).getIntValue("userId"))
        val screen = Robolectric.buildActivity(FlyActivity::class.java).setup().get()
        screen.window.decorView.tap(R.id.fly_submit)
        // Empty content gives a toast and no warning dialog.
        assertEquals("请输入纸飞机信息", toast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        screen.findViewById<EditText>(R.id.et_content).setText("hello up there")
        // The counter shows typed characters out of 200, and hello up there is 14 characters.
        assertEquals("14/200", screen.findViewById<TextView>(R.id.tv_count).text.toString())
        screen.window.decorView.tap(R.id.fly_submit)
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(warning.isShowing)
        // Until the warning is confirmed, nothing has reached the recipient.
        assertEquals(0, planes("acceptAll", other).size)
        warning.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { screen.isFinishing })
        assertEquals("发送成功", toast())
        // The recipient's accepted plane holds the text and the sender's id.
        val got = planes("acceptAll", other).getJSONObject(0)
        assertEquals("hello up there", got.getString("content"))
        assertEquals(me, got.getIntValue("userId"))
    }

    @Test
    fun receivedPlanesAreReadPassedOnAndOpenTheirChat() {
        val me = login("15808080060")
        val from = otherUser("15808080061")
        val next = info(otherUser("15808080062")).getIntValue("userId")
        fly(from, me, "first")
        fly(from, me, "second")
        val screen = Robolectric.buildActivity(FlyListNoScrollActivity::class.java).setup().get()
        val received = fragment<FlyReceiveFragment>(screen)
        waitRows(received, "first", "second")
        // Showing the list is expected to set the status of every plane from this sender to 1 on
        // the server.
        assertTrue(idleUntil { planes("out", from).all { (it as JSONObject).getString("status") == "1" } })

        // to_chat opens a flyer chat with the sender's chat id and user id, and one of the
        // sender's planes becomes pushed on the server.
        rows(received).getValue("first").tap(R.id.to_chat)
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("fly", chat.getStringExtra("personType"))
        assertEquals(info(from).getString("easemob"), chat.getStringExtra("chatUserId"))
        assertEquals(info(from).getIntValue("userId"), chat.getIntExtra("userId", 0))
        assertTrue(idleUntil { planes("out", from).any { (it as JSONObject).getString("pushed") == "1" } })

        // The passed-on plane goes to next, so routing is switched before the tap.
        server.planesTo(next)
        rows(received).getValue("second").tap(R.id.to_fly)
        assertTrue(idleUntil { toast() == "纸飞机已扔出" })
        // The passed-on plane leaves the list, and the chatted one stays but now shows to_chat
        // instead of to_fly.
        waitRows(received, "first")
        val opened = rows(received).getValue("first")
        assertTrue(shown(opened, R.id.to_chat) && !shown(opened, R.id.to_fly))
    }

    @Test
    fun sentPlanesShowTheirStatusAndCanBeDeleted() {
        val me = login("15808080070")
        val token = App.getToken()
        val to = otherUser("15808080071")
        val toId = info(to).getIntValue("userId")
        // Four planes are put into four states before the screen opens: read by batchRead, thrown
        // by the recipient's forward to a third user, waiting left untouched, and chatting by
        // imPush.
        fly(token, toId, "read")
        val thrown = fly(token, toId, "thrown")
        call("/app/api/flyer/batchRead", to, query = "?userId=$toId")
        server.planesTo(info(otherUser("15808080072")).getIntValue("userId"))
        call("/app/api/flyer/forward", to, query = "?userId=$me&id=$thrown")
        fly(token, toId, "waiting")
        val chatting = fly(token, toId, "chatting")
        call("/app/api/flyer/imPush", to, query = "?userId=$toId&flyId=$chatting&targetUserId=$me")

        val screen = Robolectric.buildActivity(FlyListNoScrollActivity::class.java).setup().get()
        // The receive tab is highlighted on opening, and tapping send moves the highlight.
        assertTrue(receiveHighlighted(screen))
        screen.window.decorView.tap(R.id.fly_tab_send)
        assertTrue(!receiveHighlighted(screen))
        val sent = fragment<FlySendFragment>(screen)
        waitRows(sent, "read", "thrown", "waiting", "chatting")
        val rows = rows(sent)
        // The three planes without a chat show their status text in to_refuse and hide to_chat,
        // while the chatting one does the reverse.
        for ((content, status) in mapOf("read" to "已接收", "thrown" to "被扔出", "waiting" to "暂未接收")) {
            assertEquals(status, rows.getValue(content).findViewById<TextView>(R.id.to_refuse).text.toString())
            assertTrue(shown(rows.getValue(content), R.id.to_refuse) && !shown(rows.getValue(content), R.id.to_chat))
        }
        assertTrue(shown(rows.getValue("chatting"), R.id.to_chat) && !shown(rows.getValue("chatting"), R.id.to_refuse))
        rows.getValue("chatting").tap(R.id.to_chat)
        // The chat opened from the chatting row carries the recipient's id.
        assertEquals(toId, shadowOf(screen).nextStartedActivity.getIntExtra("userId", 0))

        // Deleting waiting removes it from the list and from the server's sent planes.
        rows.getValue("waiting").tap(R.id.del_btn)
        waitRows(sent, "read", "thrown", "chatting")
        assertEquals(setOf("read", "thrown", "chatting"), planes("out", token).map { (it as JSONObject).getString("content") }.toSet())

        // fly_send inside the send tab opens the writing screen.
        sent.requireView().tap(R.id.fly_send)
        assertEquals(FlyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.window.decorView.tap(R.id.fly_tab_receive)
        assertTrue(receiveHighlighted(screen))
        // Switching back shows the receive fragment and leaves the send fragment hidden, so the
        // tabs swap by show and hide.
        assertTrue(idleUntil { fragment<FlyReceiveFragment>(screen).isVisible && sent.isHidden })
    }

    @Test
    fun theSwipingListKeepsTabAndPageInStep() {
        val me = login("15808080080")
        fly(otherUser("15808080081"), me, "for you")
        val screen = Robolectric.buildActivity(FlyListActivity::class.java).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.fly_view_pager)
        waitRows(fragment<FlyReceiveFragment>(screen), "for you")
        assertTrue(receiveHighlighted(screen))
        // Paging to item 1 moves the highlight to send, and tapping each tab sets the pager to 0
        // or 1 along with the highlight.
        pager.currentItem = 1
        assertTrue(!receiveHighlighted(screen))
        screen.window.decorView.tap(R.id.fly_tab_receive)
        assertEquals(0, pager.currentItem)
        assertTrue(receiveHighlighted(screen))
        screen.window.decorView.tap(R.id.fly_tab_send)
        assertEquals(1, pager.currentItem)
        assertTrue(!receiveHighlighted(screen))
    }
}
