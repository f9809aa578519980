/*
 * Shared helpers for the chat tests, built on AppTest. Messages reach the signed-in user through
 * the Hyphenate chat manager with a sender id of em plus a user id. RecyclerView and ListView rows
 * are read only after layOut forces a measure and layout at a fixed 1080 by 1920, because rows are
 * made during layout. Dialogs are reached through the latest one shown, and started takes the next
 * intent an activity started.
 */
package com.evrolor.zhuazi.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.MainActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the chat tests share: other users, their messages, rows and dialogs. */
abstract class ChatTest : AppTest() {
    /** The user [from] sends [text] to the signed-in user. */
    fun receive(text: String, from: Int) =
        EMClient.getInstance().chatManager().deliverMessage(EMMessage.createTxtReceiveMessage(text, "em$from"))

    /**
     * The unread total across all conversations.
     */
    fun unread() = EMClient.getInstance().chatManager().unreadMessageCount

    /**
     * The guide flag is set first so that MainActivity does not redirect, and then the tab at the
     * given index is selected.
     */
    fun mainOn(tab: Int): MainActivity {
        SPUtil.put(App.mContext, "zhuazi_coach_data", "isGuide", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<com.google.android.material.tabs.TabLayout>(com.evrolor.zhuazi.R.id.main_tab).getTabAt(tab)!!.select()
        return main
    }

    /** The view [id] (0: the row itself) in row [i] of the list, after a layout. */
    fun <T : View> RecyclerView.row(i: Int, id: Int = 0): T? {
        layOut(this)
        // This is null when position i has no view holder, for example when it lies outside the
        // 1920 px window.
        val row = findViewHolderForAdapterPosition(i)?.itemView
        // An id of 0 returns the row view itself, cast to T without a check.
        @Suppress("UNCHECKED_CAST")
        return if (id == 0) row as T? else row?.findViewById(id)
    }

    /**
     * A missing row gives the string null, because toString is applied to a null text.
     */
    fun RecyclerView.text(i: Int, id: Int) = row<android.widget.TextView>(i, id)?.text.toString()

    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity
}
