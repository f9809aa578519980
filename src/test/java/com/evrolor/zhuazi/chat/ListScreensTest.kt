/*
 * Each test logs in a fresh phone and sets up server data where it needs to. It then builds one
 * list screen with Robolectric and waits with idleUntil for the adapter to fill before it reads
 * rows by view id.
 */
package com.evrolor.zhuazi.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.BlackListActivity
import com.evrolor.zhuazi.activity.chat.NoticeActivity
import com.evrolor.zhuazi.activity.chat.StepListActivity
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The notices, steps and blacklist screens. */
@RunWith(RobolectricTestRunner::class)
class ListScreensTest : ChatTest() {

    @Test
    fun noticesShowTitleContentAndTimeNewestFirst() {
        login("17710200051")
        val list = Robolectric.buildActivity(NoticeActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.notice_recycler)
        // Three notices are expected, with row 0 the newest and row 2 the oldest.
        assertTrue(idleUntil { list.adapter!!.itemCount == 3 })
        assertEquals("纸飞机上线", list.text(0, R.id.sys_title))
        assertTrue(list.text(0, R.id.sys_content).startsWith("写下你想说的话"))
        assertEquals("2021-03-15 20:00", list.text(0, R.id.sys_time))
        assertEquals("欢迎来到爪子", list.text(2, R.id.sys_title))
    }

    @Test
    fun stepsShowOnceAuthorised() {
        login("17710200052")
        val b = otherUser("17710200053")
        follow(null, idOf(b))
        // After the follow call both users post steps, and the list is expected to hold exactly
        // these two entries.
        call("/app/api/userFoot/refresh", App.getToken(), mapOf("steps" to 4321))
        call("/app/api/userFoot/refresh", b, mapOf("steps" to 5000))
        val steps = Robolectric.buildActivity(StepListActivity::class.java).setup().get()
        val list = steps.findViewById<RecyclerView>(R.id.step_recycler)
        // Before authorisation the list is hidden with GONE and the authorisation prompt is
        // visible.
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, steps.findViewById<View>(R.id.is_auth_step).visibility)

        // The swap is checked right after the click with no idling, so it must happen
        // synchronously; the rows themselves still load asynchronously.
        steps.findViewById<View>(R.id.auth_step_btn).performClick()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, steps.findViewById<View>(R.id.is_auth_step).visibility)
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
        // Rows are ordered by step count, highest first, so b's 5000 comes before the user's 4321.
        assertEquals(listOf("5000", "4321"), (0..1).map { list.text(it, R.id.step_count) })
        assertTrue(list.text(0, R.id.step_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
    }

    @Test
    fun blacklistShowsBlockedUsersAndLetsThemGo() {
        login("17710200054")
        // After this follow call, the blacklist screen is expected to show the other user.
        follow(null, idOf(otherUser("17710200055")), 2)
        val list = Robolectric.buildActivity(BlackListActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.black_recycle_view)
        assertTrue(idleUntil { list.text(0, R.id.h_container_title) == "爪友0055" })
        list.row<View>(0, R.id.btn_move)!!.performClick()
        // Once the only entry is removed, row 0 becomes a placeholder whose first child is a
        // TextView reading 暂无数据.
        assertTrue(idleUntil { ((list.row<ViewGroup>(0))?.getChildAt(0) as? TextView)?.text.toString() == "暂无数据" })
        assertEquals("操作成功", toast())
        // The server's block list must be empty too, not just the screen.
        assertTrue(call("/app/api/user/fllow/block", App.getToken()).getJSONArray("data").isEmpty())
    }
}
