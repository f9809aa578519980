/*
 * Fills in the profile screen that follows a first login and checks what reaches the server. spin
 * fakes a vertical finger drag on a date wheel, so the year, month and day can be set through
 * touch alone. An empty nickname must be refused without setting isInfo or starting a screen. A
 * complete form sets isInfo, opens MainActivity and is stored on the server as nickname, sex and
 * birth.
 */
package com.evrolor.zhuazi.account

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import com.contrarywind.view.WheelView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.PerfectInfoActivity
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PerfectInfoTest : AppTest() {

    /** Drags [wheel] up by [items] rows and lets go, as a finger would. */
    private fun spin(wheel: WheelView, items: Int) {
        // One row is taken as three times a 16-unit height scaled by scaledDensity. At
        // scaledDensity 2 that is 96 px, so 4 rows means a 384 px drag.
        val row = 16 * wheel.resources.displayMetrics.scaledDensity * 3f
        val now = SystemClock.uptimeMillis()
        // The finger goes down at y 2000, then moves and lifts at the same point, items rows
        // higher; a negative count drags downward instead. All three events share the timestamp
        // now.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 2000f, MotionEvent.ACTION_MOVE to 2000f - items * row, MotionEvent.ACTION_UP to 2000f - items * row)) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
        }
    }

    @Test
    fun nicknameSexAndBirthAreSavedAndMainOpens() {
        val ctx = RuntimeEnvironment.getApplication()
        login("13707000021")
        // Taking that intent off the queue means the later null check only sees what this screen
        // starts.
        nextScreen() // the profile screen that login opened
        val intent = Intent(ctx, PerfectInfoActivity::class.java).putExtra("nick", "微信阿花")
        val a = Robolectric.buildActivity(PerfectInfoActivity::class.java, intent).setup().get()
        val nick = a.findViewById<EditText>(R.id.nick)
        assertEquals("微信阿花", nick.text.toString())

        nick.setText("")
        a.tap(R.id.perfect_btn)
        idleFor(500)
        assertEquals("请填入用户昵称", toast())
        assertEquals(false, SPUtil.get(ctx, "isInfo", false))
        assertEquals(null, nextScreen())

        nick.setText("小爪")
        a.tap(R.id.container_boy)
        // A negative row count moves the year wheel back to earlier years.
        spin(a.findViewById(R.id.year), -19) // 2019 -> 2000
        spin(a.findViewById(R.id.month), 4) // 01 -> 05
        spin(a.findViewById(R.id.day), 6) // 01 -> 07
        a.tap(R.id.perfect_btn)
        // isInfo turning true is the sign that the save finished.
        assertTrue(idleUntil { SPUtil.get(ctx, "isInfo", false) == true })
        assertEquals(MainActivity::class.java.name, nextScreen())
        val user = call("/app/api/user/info", App.getToken()).getJSONObject("data")
        // container_boy is stored as sex 男, and the date comes back as year-month-day with a
        // zero-padded month and day.
        assertEquals(listOf("小爪", "男", "2000-05-07"), listOf(user["nickname"], user["sex"], user["birth"]))
    }
}
