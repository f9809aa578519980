/*
 * Tests the Mine tab and the profile edit screens under Robolectric against the test server from
 * AppTest. Each test signs in with its own phone number and sometimes saves moods straight at the
 * server. It then drives the real screens by clicks, dialogs and activity results, and checks both
 * the views and the server's copy through call and info. signIn must run first, since it fills the
 * token that every later direct call uses.
 */
package com.evrolor.zhuazi.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSONObject
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.MineFragment
import com.evrolor.zhuazi.activity.mine.setting.SettingListActivity
import com.evrolor.zhuazi.activity.mine.setting.UpdateInfoActivity
import com.evrolor.zhuazi.activity.mine.setting.UpdateNickActivity
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Phones 1581100xxxx. */
@RunWith(RobolectricTestRunner::class)
class MineTest : AppTest() {
    /**
     * A fresh folder per test, used as the upload target and for the picked picture in the
     * background test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by signIn, so info() and the direct calls throw if a test has not signed in first.
     */
    private lateinit var token: String

    /**
     * Logs in through the UI, keeps the token, then saves moods numbered 0 to moods-1 at the
     * server; with moods 13 the newest is "心情12".
     */
    private fun signIn(phone: String, moods: Int = 0): Int {
        val id = login(phone)
        token = App.getToken()
        repeat(moods) { call("/app/api/mood/save", token, mapOf("content" to "心情$it")) }
        return id
    }

    private fun info(): JSONObject = call("/app/api/user/info", token).getJSONObject("data")

    /**
     * The guide flag is written before MainActivity is built, so its setup already sees it. Tab 4
     * is taken as MineFragment's tab, and single() fails on zero or several such fragments.
     */
    private fun openMine(): MineFragment {
        SPUtil.put(app, "zhuazi_coach_data", "isGuide", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab).getTabAt(4)!!.select()
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /**
     * Ready means the list holds exactly moods entries and the refresh spinner has stopped;
     * idleUntil gives up after 10 s and the assertion then fails.
     */
    private fun loadedMine(moods: Int): MineFragment =
        openMine().also { m -> assertTrue(idleUntil { m.datas.size == moods && !swipe(m).isRefreshing }) }

    private fun swipe(m: MineFragment) = m.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

    /**
     * The value text of the settings row id, read from its h_container_content child.
     */
    private fun right(a: Activity, id: Int) = a.findViewById<View>(id).text(R.id.h_container_content)

    /** Drags [wheel] on by [items] and lets go. */
    private fun scroll(wheel: View, items: Int) {
        // Pixels per wheel item, derived from scaledDensity: at 1.0 the step is 48 px, so items 2
        // moves the pointer from y 200 to 104.
        val step = 16 * wheel.resources.displayMetrics.scaledDensity * 3
        // All events carry time 0 and x 10 and go straight to the wheel, which sees a plain drag
        // followed by a release.
        fun drag(action: Int, y: Float) = wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        drag(MotionEvent.ACTION_DOWN, 200f)
        drag(MotionEvent.ACTION_MOVE, 200f - items * step)
        drag(MotionEvent.ACTION_UP, 200f - items * step)
    }

    @Test
    fun mineShowsCachedHeaderThenInfoAssetsAndOwnMoodsPaged() {
        signIn("15811000001", 13)
        SPUtil.put(app, "nickName", "旧名字")
        val mine = openMine()
        val v = mine.requireView()
        assertEquals("旧名字", v.text(R.id.mine_nick))
        // The first page stops at 12 of the 13 moods. The name then changes from the cached one to
        // the server's, which ends with the phone's last four digits, here 0001.
        assertTrue(idleUntil { v.text(R.id.user_mood) == "13" && mine.datas.size == 12 })
        assertEquals("爪友0001", v.text(R.id.mine_nick))
        assertEquals("1", v.text(R.id.user_life))
        assertEquals("2级", v.text(R.id.user_grade))
        assertEquals("65枚", v.text(R.id.user_coin))
        val now = Date()
        fun f(p: String) = SimpleDateFormat(p, Locale.ENGLISH).format(now)
        assertEquals("Hi,主人${f("yyyy-MM-dd")}加入爪子哟！", v.text(R.id.user_regtime))
        val first = laidOutRow(v.findViewById(R.id.mine_recyeler_view), 0)
        assertEquals("心情12", first.text(R.id.m_content))
        assertEquals(f("dd"), first.text(R.id.m_day))
        // Month name and year are joined by two spaces, formatted in the English locale.
        assertEquals("${f("MMM")}  ${f("yyyy")}", first.text(R.id.m_date))
        // the bound list end asked for page 2 (after its 500 ms delay)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(idleUntil { mine.datas.size == 13 })
        assertEquals("心情0", mine.datas[12].content)
        v.findViewById<View>(R.id.mine_user_head).performClick()
        assertEquals(UpdateInfoActivity::class.java.name, shadowOf(mine.requireActivity()).nextStartedActivity.component!!.className)
        v.findViewById<View>(R.id.mine_setting).performClick()
        assertEquals(SettingListActivity::class.java.name, shadowOf(mine.requireActivity()).nextStartedActivity.component!!.className)
    }

    /**
     * Row 0 is the newest mood, "心情1", so after the delete only "心情0" is left, both in the list
     * and in the server's self list.
     */
    @Test
    fun longPressOnAMoodWithoutPicturesAsksThenRemovesItHereAndOnTheServer() {
        val id = signIn("15811000002", 2)
        val mine = loadedMine(2)
        laidOutRow(mine.requireView().findViewById(R.id.mine_recyeler_view), 0).performLongClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定删除该心情？", shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { mine.datas.size == 1 })
        assertEquals("心情0", mine.datas[0].content)
        assertEquals(1, call("/app/api/mood/self", token, query = "?userId=$id").getJSONArray("data").size)
    }

    /**
     * The second click shows the same dialog object again, so the fragment keeps a single instance
     * rather than building a new one.
     */
    @Test
    fun goldDialogOpensClosesAndOpensAgain() {
        signIn("15811000003")
        val gold = loadedMine(0).requireView().findViewById<View>(R.id.mine_gold)
        gold.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
        gold.performClick()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun pullToRefreshReloadsHeaderAndFirstPage() {
        signIn("15811000004", 1)
        val mine = loadedMine(1)
        call("/app/api/user/updateInfo", token, mapOf("nickname" to "刷新后"))
        call("/app/api/mood/save", token, mapOf("content" to "新心情"))
        // onRefresh is called directly rather than by a gesture, so the spinner is switched on by
        // hand first. The test then checks that the fragment clears it once both answers arrive.
        swipe(mine).isRefreshing = true
        mine.onRefresh()
        val v = mine.requireView()
        assertTrue(idleUntil { mine.datas.size == 2 && v.text(R.id.mine_nick) == "刷新后" && v.text(R.id.user_mood) == "2" })
        assertEquals(listOf("新心情", "心情0"), mine.datas.map { it.content })
        assertFalse(swipe(mine).isRefreshing)
    }

    /**
     * Sex and birth are seeded at the server before the screen opens. The wait on the birth row
     * shows that the profile has loaded, which the editing controls need.
     */
    private fun infoScreen(): UpdateInfoActivity {
        call("/app/api/user/updateInfo", token, mapOf("sex" to "女", "birth" to "1995-3-7"))
        val screen = Robolectric.buildActivity(UpdateInfoActivity::class.java).setup().get()
        assertTrue(idleUntil { right(screen, R.id.birth_btn) == "1995-3-7" })
        return screen
    }

    @Test
    fun nicknameGoesThroughUpdateNickIsSavedAndTheMineHeaderFollows() {
        signIn("15811000005")
        val mine = loadedMine(0)
        val screen = infoScreen()
        assertEquals("爪友0005", right(screen, R.id.nick_btn))
        assertEquals("女", right(screen, R.id.sex_btn))
        screen.findViewById<View>(R.id.nick_btn).performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult
        // Request code 3 is the one the nickname edit is started with. Its intent is handed to
        // UpdateNickActivity the way the system would.
        assertEquals(3, ask.requestCode)
        val nick = Robolectric.buildActivity(UpdateNickActivity::class.java, ask.intent).setup().get()
        // The counter is the length over 10: "爪友0005" has 6 characters, and "小爪" gives 2/10.
        assertEquals("6/10", nick.window.decorView.text(R.id.text_count))
        nick.findViewById<EditText>(R.id.ed_nick).setText("小爪")
        assertEquals("2/10", nick.window.decorView.text(R.id.text_count))
        nick.findViewById<View>(R.id.top_bar_right_btn).performClick()
        assertTrue(nick.isFinishing)
        // Robolectric does not route results between activities, so the nick screen's result code
        // and data are delivered by hand.
        shadowOf(screen).receiveResult(ask.intent, shadowOf(nick).resultCode, shadowOf(nick).resultIntent)
        assertEquals("小爪", right(screen, R.id.nick_btn))
        assertTrue(idleUntil { mine.requireView().text(R.id.mine_nick) == "小爪" })
        assertEquals("修改成功", toast())
        assertEquals("小爪", info().getString("nickname"))
    }

    @Test
    fun avatarRefusesSexAndBirthDialogsSaveEachWithToastAndBroadcast() {
        signIn("15811000006")
        val screen = infoScreen()
        screen.findViewById<View>(R.id.header_btn).performClick()
        assertEquals("头像不能修改", toast())

        screen.findViewById<View>(R.id.sex_btn).performClick()
        val sex = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(sex.findViewById<android.widget.RadioButton>(R.id.dialog_female).isChecked)
        sex.findViewById<View>(R.id.dialog_male_btn).performClick()
        sex.findViewById<View>(R.id.dialog_submit).performClick()
        assertEquals("男", right(screen, R.id.sex_btn))
        assertTrue(idleUntil { info().getString("sex") == "男" && toast() == "修改成功" })
        // Exactly one broadcast with action "16" follows the sex save and carries the nickname;
        // the birth save below adds a second one.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "16" }
        assertEquals("爪友0006", sent.single().getStringExtra("nick"))

        screen.findViewById<View>(R.id.birth_btn).performClick()
        val birth = ShadowAlertDialog.getLatestAlertDialog()
        // Birth 1995-3-7 opens the day wheel at 07, and two items on selects 09. The saved text
        // comes back zero-padded as 1995-03-09.
        scroll(birth.findViewById(R.id.day), 2) // shown at 07
        birth.findViewById<View>(R.id.dialog_submit).performClick()
        assertFalse(birth.isShowing)
        assertEquals("1995-03-09", right(screen, R.id.birth_btn))
        assertTrue(idleUntil { info().getString("birth") == "1995-03-09" })
        assertTrue(idleUntil { shadowOf(app).broadcastIntents.count { it.action == "16" } == 2 })
    }

    /**
     * Moving the year wheel one item from last year's Dec 31 lands on a date after today. The
     * expected result is today's date, so the picker pulls later dates back.
     */
    @Test
    fun birthMovedIntoThisYearIsNoLaterThanToday() {
        signIn("15811000008")
        val year = Calendar.getInstance().get(Calendar.YEAR)
        call("/app/api/user/updateInfo", token, mapOf("birth" to "${year - 1}-12-31"))
        val screen = Robolectric.buildActivity(UpdateInfoActivity::class.java).setup().get()
        assertTrue(idleUntil { right(screen, R.id.birth_btn) == "${year - 1}-12-31" })
        screen.findViewById<View>(R.id.birth_btn).performClick()
        val birth = ShadowAlertDialog.getLatestAlertDialog()
        scroll(birth.findViewById(R.id.year), 1)
        birth.findViewById<View>(R.id.dialog_submit).performClick()
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()), right(screen, R.id.birth_btn))
    }

    @Test
    fun editsWaitForTheProfile() {
        signIn("15811000009")
        // With the server down the profile request fails during setup; finally restores it even if
        // building the screen throws.
        server.down(true)
        val screen = try {
            Robolectric.buildActivity(UpdateInfoActivity::class.java).setup().get().also { idleFor(300) }
        } finally {
            server.down(false)
        }
        // Drains every activity started during setup, so the assertNull below sees only what the
        // clicks start.
        while (shadowOf(screen).nextStartedActivity != null) Unit
        listOf(R.id.submit_info, R.id.sex_btn, R.id.birth_btn, R.id.nick_btn, R.id.backgroud_btn).forEach { screen.findViewById<View>(it).performClick() }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * The first pick runs before any upload token exists and must fail without touching backAvtor.
     * Once openMine has fetched the token, the second pick uploads.
     */
    @Test
    fun backgroundIsPickedUploadedAndSaved() {
        val id = signIn("15811000007")
        // Uploaded files are written under this folder, which lets the stored bytes be compared
        // with the picture's own.
        System.setProperty("qiniu.upload.dir", tmp.newFolder("qiniu").path)
        val picture = tmp.newFile("bg.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val screen = infoScreen()
        fun pick() {
            screen.findViewById<View>(R.id.backgroud_btn).performClick()
            val ask = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
            shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        pick() // no upload token yet: refused
        assertTrue(idleUntil { toast() == "上传图片失败" })
        assertEquals("", info().getString("backAvtor"))
        openMine() // the app's start fetches the upload token
        assertTrue(idleUntil { App.getQiniuToken().isNotEmpty() })
        pick()
        assertTrue(idleUntil { info().getString("backAvtor").isNotEmpty() })
        // With the host prefix stripped, the key must be /images/<user id>/ followed by 32 hex
        // characters and .png.
        val key = info().getString("backAvtor").removePrefix("http://image.cdn.example/")
        assertTrue(key, key.matches(Regex("/images/$id/[0-9a-f]{32}\\.png")))
        assertArrayEquals(picture.readBytes(), File(System.getProperty("qiniu.upload.dir"), key).readBytes())
        assertTrue(idleUntil { toast() == "修改成功" })
    }
}
