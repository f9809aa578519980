/*
 * Tests CareHomeActivity, which has three tabs for follows, friends and fans, one search box
 * shared by all three, and one list fragment per tab. friends() builds a fixed graph of four users
 * and opens the screen. The helpers find each fragment's RecyclerView, read the nicknames in its
 * rows, tell whether a tab is highlighted and fetch the server's count panel. The tests cover the
 * tab counts, search filtering, switching by click and by paging, and how unfollowing and
 * following back change the lists and counts, including a follow-back refused because of a block.
 */
package com.evrolor.zhuazi.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.CareHomeActivity
import com.evrolor.zhuazi.activity.chat.fragment.CareListFragment
import com.evrolor.zhuazi.activity.chat.fragment.FanFragment
import com.evrolor.zhuazi.activity.chat.fragment.GoodFriendFragment
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CareHomeActivityTest : ChatTest() {
    private lateinit var home: CareHomeActivity
    private lateinit var tokens: List<String>

    /** I follow b and c; b and d follow me. The ids of b, c, d. */
    private fun friends(prefix: String): List<Int> {
        // The prefix followed by 1 to 4 gives four phone numbers, and the signed-in user is the
        // one ending in 1.
        val me = login(prefix + "1")
        // The token of each other user is kept so those users can act on their own behalf later.
        tokens = listOf("2", "3", "4").map { otherUser(prefix + it) }
        val ids = tokens.map { idOf(it) }
        // A null token makes the signed-in user the follower.
        follow(null, ids[0])
        follow(null, ids[1])
        // b follows back and so becomes a friend, while d only follows and so is a fan.
        follow(tokens[0], me)
        follow(tokens[2], me)
        home = Robolectric.buildActivity(CareHomeActivity::class.java).setup().get()
        return ids
    }

    /**
     * single() requires exactly one attached fragment of that type.
     */
    private inline fun <reified F : Fragment> fragment() = home.supportFragmentManager.fragments.filterIsInstance<F>().single()

    private inline fun <reified F : Fragment> list(id: Int): RecyclerView = fragment<F>().requireView().findViewById(id)

    private fun RecyclerView.nicks() = (0 until adapter!!.itemCount).map { text(it, R.id.nick) }

    private fun tab(id: Int) = home.findViewById<View>(id)

    /**
     * A tab counts as lit only when its status marker is visible and its title uses colorMain at
     * the same time.
     */
    private fun lit(id: Int) = tab(id).findViewById<View>(R.id.tab_button_status).visibility == View.VISIBLE &&
        tab(id).findViewById<TextView>(R.id.tab_button_title).currentTextColor == ContextCompat.getColor(home, R.color.colorMain)

    /**
     * The counts come back in the order follows, friends, fans, which matches the three tabs.
     */
    private fun panel() = call("/app/api/user/fllow/freindsPanel", App.getToken()).getJSONObject("data").let {
        listOf(it.getIntValue("fllows"), it.getIntValue("friends"), it.getIntValue("fans"))
    }

    @Test
    fun countsTabsSearchAndProfiles() {
        // With prefix 1771020003 the other users' phones end in 0032, 0033 and 0034, and the
        // nicknames asserted below carry those four digits.
        val (_, c, _) = friends("1771020003")
        val tabs = listOf(R.id.ins_tab_care, R.id.ins_tab_friend, R.id.ins_tab_fan)
        // The counts are 2 follows (b and c), 1 friend (b, who follows back) and 1 fan (d).
        assertTrue(idleUntil { tabs.map { tab(it).findViewById<TextView>(R.id.tab_top_content).text.toString() } == listOf("2", "1", "1") })
        val care = list<CareListFragment>(R.id.care_recycler)
        assertTrue(idleUntil { care.nicks() == listOf("爪友0032", "爪友0033") })
        val search = home.findViewById<EditText>(R.id.search_content)
        // Search matches part of the nickname, so 0033 keeps only c.
        search.setText("0033")
        assertTrue(idleUntil { care.nicks() == listOf("爪友0033") })
        care.row<View>(0)!!.performClick()
        val next = started(home)!!
        assertEquals(UserDetailsActivity::class.java.name, next.component!!.className)
        // Tapping c's row opens UserDetailsActivity with c's id.
        assertEquals(c, next.getIntExtra("userId", 0))

        val pager = home.findViewById<ViewPager>(R.id.ins_view_pager)
        tab(R.id.ins_tab_friend).performClick()
        assertEquals(1, pager.currentItem)
        assertTrue(lit(R.id.ins_tab_friend) && !lit(R.id.ins_tab_care))
        val friend = list<GoodFriendFragment>(R.id.friend_recycler)
        assertTrue(idleUntil { friend.nicks() == listOf("爪友0032") })

        // Setting the pager directly must also move the highlight, so the tab state follows the
        // pager and not only clicks.
        pager.currentItem = 2
        assertTrue(lit(R.id.ins_tab_fan) && !lit(R.id.ins_tab_friend) && !lit(R.id.ins_tab_care))
        val fan = list<FanFragment>(R.id.fan_recycler)
        assertTrue(idleUntil { fan.nicks() == listOf("爪友0034") })
        // The search box is shared, so 0032 empties the fan list while the friend list still shows
        // b.
        search.setText("0032") // a friend is no fan
        assertTrue(idleUntil { fan.nicks().isEmpty() })
        assertEquals(listOf("爪友0032"), friend.nicks())
    }

    @Test
    fun unfollowFromFollowsAndFriendsFollowBackFansUnlessBlocked() {
        friends("1771020004")
        val care = list<CareListFragment>(R.id.care_recycler)
        assertTrue(idleUntil { care.nicks() == listOf("爪友0042", "爪友0043") })
        // Row 1 is c. Unfollowing c leaves b, and the panel becomes 1 follow, 1 friend and 1 fan.
        care.row<View>(1, R.id.item_close)!!.performClick()
        dialogClick(R.id.confirm)
        assertTrue(idleUntil { care.nicks() == listOf("爪友0042") })
        assertEquals(listOf(1, 1, 1), panel())

        tab(R.id.ins_tab_friend).performClick()
        val friend = list<GoodFriendFragment>(R.id.friend_recycler)
        assertTrue(idleUntil { friend.nicks() == listOf("爪友0042") })
        // Unfollowing b from the friends tab removes b from both follows and friends. b still
        // follows me, so the fan count rises to 2 (b and d).
        friend.row<View>(0, R.id.item_close)!!.performClick()
        dialogClick(R.id.confirm)
        assertTrue(idleUntil { friend.nicks().isEmpty() })
        assertEquals(listOf(0, 0, 2), panel())

        tab(R.id.ins_tab_fan).performClick()
        val fan = list<FanFragment>(R.id.fan_recycler)
        fragment<FanFragment>().onRefresh() // a pull: b, no longer followed, is a fan now
        // The fans are listed as b, then d.
        assertTrue(idleUntil { fan.nicks() == listOf("爪友0042", "爪友0044") })
        // d blocks me meanwhile: following back is refused and the row stays; b's succeeds
        follow(tokens[2], App.getUserId(), 2)
        fan.row<View>(1, R.id.item_close)!!.performClick()
        // On the fan tab the close button asks to follow back, not to unfollow.
        assertEquals("是否回粉？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_text).text.toString())
        dialogClick(R.id.confirm)
        assertTrue(idleUntil { toast() == "对方已将你拉黑，无法关注" })
        // A refused follow-back leaves d's row in place.
        assertEquals(listOf("爪友0042", "爪友0044"), fan.nicks())
        fan.row<View>(0, R.id.item_close)!!.performClick()
        dialogClick(R.id.confirm)
        assertTrue(idleUntil { fan.nicks() == listOf("爪友0044") })
        // Following b back makes b both a follow and a friend again.
        assertEquals(listOf(1, 1, 0), panel()) // d's block ended its follow
        // a reload keeps the fan followed back out, now listed under friends
        fragment<FanFragment>().onRefresh()
        fragment<GoodFriendFragment>().onRefresh()
        assertTrue(idleUntil { fan.nicks().isEmpty() && friend.nicks() == listOf("爪友0042") })
    }
}
