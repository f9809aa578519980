/*
 * Checks the pet tab's web page. It loads with the session token in its query and learns the
 * unread message count through JavaScript calls. Its two bridge callbacks open the plane list and
 * switch to the chat tab.
 */
package com.evrolor.zhuazi.chat

import android.webkit.WebView
import com.evrolor.mylibrary.App
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.find.FlyListActivity
import com.evrolor.zhuazi.activity.main.PetFragment
import com.evrolor.zhuazi.idleFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PetFragmentTest : ChatTest() {

    @Test
    fun petPageLoadsWithTheTokenAndHearsOfUnreadMessages() {
        login("17710200061")
        val bid = idOf(otherUser("17710200062"))
        val main = mainOn(2)
        val pet = main.supportFragmentManager.fragments.first { it is PetFragment } as PetFragment
        val web = shadowOf(pet.requireView().findViewById<WebView>(R.id.web_view))
        // The first loaded URL must carry the token exactly as App.getToken returns it.
        assertEquals("https://h5.app.example/index.html?token=${App.getToken()}", web.lastLoadedUrl)
        pet.hasUnreadMessage()
        idleFor(50)
        // The count reaches the page only after the looper runs, so the test idles 50 ms; with no
        // message received, the count is 0.
        assertEquals("javascript:setUnreadMessage(0)", web.lastLoadedUrl)
        receive("汪", bid)
        idleFor(50)
        // A received message raises the count to 1 without hasUnreadMessage being called again.
        assertEquals("javascript:setUnreadMessage(1)", web.lastLoadedUrl)

        Thread { pet.openLetter() }.apply { start(); join() } // the page calls it on the bridge thread
        assertEquals(FlyListActivity::class.java.name, started(main)!!.component!!.className)
        pet.openChat()
        idleFor(50)
        // openChat selects tab 3, the same index the chat tests open with mainOn(3).
        assertEquals(3, main.findViewById<TabLayout>(R.id.main_tab).selectedTabPosition)
    }
}
