/*
 * Checks how MainActivity opens under Robolectric, on top of AppTest's shared setup. Without the
 * isGuide flag in the zhuazi_coach_data preferences, it finishes at once and starts GuideActivity.
 * With a signed-in user and that flag set, it shows five custom tab views and FindFragment first,
 * and it stores the two background names that the appPic endpoint returns. intentToChat then moves
 * it to the chat tab and ConversationFragment.
 */
package com.evrolor.zhuazi

import android.widget.TextView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.activity.main.ConversationFragment
import com.evrolor.zhuazi.activity.main.FindFragment
import com.evrolor.zhuazi.activity.main.GuideActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun firstRunOpensTheGuideInstead() {
        // setup() runs create, start and resume, so any redirect made while the activity opens has
        // already happened when get() returns.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        assertEquals(GuideActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun afterTheGuideShowsFiveTabsAndIntentToChatSelectsChat() {
        login("13600000001")
        // This is the same flag whose absence sends the first test to the guide.
        SPUtil.put(RuntimeEnvironment.getApplication(), "zhuazi_coach_data", "isGuide", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.main_tab)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_title).text.toString() }
        assertEquals(listOf("发现", "广场", "宠物", "聊天", "我的"), titles)
        // the screens shown (Glide may add a headless fragment of its own)
        fun screens() = main.supportFragmentManager.fragments.filter { it.view != null && !it.isHidden }
        assertTrue(screens().single() is FindFragment)
        // the backgrounds of the find page and the chats are fetched and kept
        val backgrounds = call("/app/api/common/appPic", App.getToken()).getJSONObject("data")
        // Only chatBg is polled, and the assertion below expects foundBg to be stored by then as
        // well.
        idleUntil { SPUtil.get(main, "chatBg", "") != "" }
        assertEquals(listOf(backgrounds["foundBg"], backgrounds["chatBg"]), listOf(SPUtil.get(main, "foundBg", ""), SPUtil.get(main, "chatBg", "")))

        main.intentToChat()
        idleFor(100)
        // Index 3 is the fourth title in the list above.
        assertEquals(3, tabs.selectedTabPosition)
        assertTrue(screens().single() is ConversationFragment)
    }
}
