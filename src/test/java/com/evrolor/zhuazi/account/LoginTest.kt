/*
 * Exercises LoginActivity and its neighbouring screens against the test server that AppTest
 * provides. Small extension helpers type into and tap views by id. nextScreen pops the next
 * started activity from the application shadow, so each call consumes one intent. The tests cover
 * the order of the local input checks, the sixty-second lock on the code button, what a correct
 * code stores and which screen it opens for new and returning users, and the back button together
 * with the web pages of the protocol and agreement screens.
 */
package com.evrolor.zhuazi.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.activity.main.PerfectInfoActivity
import com.evrolor.zhuazi.activity.main.ProtocolActivity
import com.evrolor.zhuazi.activity.mine.setting.AgreeActivity
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * setText fires the field's text watchers just as typing would.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * performClick runs the click listener synchronously; its boolean result is ignored by callers
 * here.
 */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The class name of the next screen started in this test. */
fun nextScreen(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * Each test gets a fresh LoginActivity driven through create, start and resume.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun loginChecksStopAtTheFirstFailureInOrderAndSendNothing() {
        val a = open()
        // With an empty phone field, the code button is refused locally, and idleFor gives the
        // toast time to be posted.
        a.tap(R.id.code_btn)
        idleFor(500)
        assertEquals("请输入正确的手机号码", toast())

        // The agreement is ticked and a code is typed but no phone is given, so the phone check
        // comes first.
        a.findViewById<CheckBox>(R.id.login_agree).isChecked = true
        a.type(R.id.login_pwd, "1234")
        a.tap(R.id.login_btn)
        idleFor(500)
        assertEquals("请输入手机号码", toast())

        // A phone is given, the code is empty and the agreement is unticked, so the code check is
        // reported before the agreement check.
        a.findViewById<CheckBox>(R.id.login_agree).isChecked = false
        a.type(R.id.login_account, "13707000001")
        a.type(R.id.login_pwd, "")
        a.tap(R.id.login_btn)
        idleFor(500)
        assertEquals("请输入验证码", toast())

        // Only the agreement is missing now, so its message is the last of the local checks.
        a.type(R.id.login_pwd, "1234")
        a.tap(R.id.login_btn)
        idleFor(500)
        assertEquals("请勾选登录协议", toast())

        // all checks pass: a wrong code goes out and the server's refusal is shown
        a.findViewById<CheckBox>(R.id.login_agree).isChecked = true
        a.tap(R.id.login_btn)
        // idleUntil returns a boolean instead of throwing, hence the assertTrue. The refusal must
        // leave no session and start no screen.
        assertTrue(idleUntil { toast() == "验证码错误" })
        assertFalse(App.isLogin())
        assertEquals(null, nextScreen())
    }

    @Test
    fun codeButtonCountsDownAndIsLockedForSixtySeconds() {
        val a = open()
        a.type(R.id.login_account, "13707000002")
        a.tap(R.id.code_btn)
        assertTrue(idleUntil { toast() == "验证码已发送" })
        // server.lastCode reads the code the test server issued for this number, which shows the
        // request reached it.
        assertTrue(server.lastCode("13707000002")!!.isNotEmpty())
        val button = a.findViewById<TextView>(R.id.code_btn)
        // The button becomes unclickable as soon as the code is sent, before any countdown tick.
        assertFalse(button.isClickable)

        // Advancing the main looper clock by 20 s runs the pending countdown callbacks, and 60
        // minus 20 leaves 40 on the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals("倒计时40 S", button.text.toString())
        // At 59 s in total the lock still holds. At 61 s the button is clickable again and shows
        // code_text, so the unlock falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39))
        assertFalse(button.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(button.isClickable)
        assertEquals(a.getString(R.string.code_text), button.text.toString())
    }

    @Test
    fun rightCodeSavesTheAccountAndOpensProfileForNewUserOrMainForKnownUser() {
        // login returns the account id. easemob is stored as em plus that id, and isInfo false
        // marks a profile that is still unfilled.
        val id = login("13707000003")
        val ctx = RuntimeEnvironment.getApplication()
        assertTrue(id > 0)
        assertEquals("13707000003", App.getPhone())
        assertEquals("em$id", SPUtil.get(ctx, "easemob", ""))
        assertEquals(false, SPUtil.get(ctx, "isInfo", true))
        // A new user is sent to PerfectInfoActivity with an empty nick extra.
        val next = shadowOf(ctx).nextStartedActivity
        assertEquals(PerfectInfoActivity::class.java.name, next.component!!.className)
        assertEquals("", next.getStringExtra("nick"))

        // a later request through the app carries the saved token (else the server answers 401)
        val map = hashMapOf<String, Any>("birth" to "1995-03-04")
        // blockingFirst waits on the test thread for the first emission of the Retrofit
        // observable. Code 0 means the server accepted the update.
        val answer = RetrofitFactory.getApiService().updateInfo(HttpHelp.convertMapToBody(map)).blockingFirst()
        assertEquals(0, answer.code)

        // A second login with the same number reuses the id and, as a known user, opens
        // MainActivity with isInfo set to true.
        assertEquals(id, login("13707000003"))
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals(true, SPUtil.get(ctx, "isInfo", false))
    }

    @Test
    fun backOpensMainAndProtocolPagesLoad() {
        val a = open()
        // The link starts ProtocolActivity without finishing the login screen. Back then starts
        // MainActivity and finishes the login screen.
        a.tap(R.id.to_protocol)
        assertEquals(ProtocolActivity::class.java.name, nextScreen())
        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertTrue(a.isFinishing)

        // ProtocolActivity loads a fixed agreement address, while AgreeActivity takes both its URL
        // and its title from the intent extras.
        val protocol = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        assertEquals("https://www.app.example/agreement.html", shadowOf(protocol.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), AgreeActivity::class.java)
            .putExtra("url", "https://app.example/privacy.html").putExtra("title", "隐私政策")
        val agree = Robolectric.buildActivity(AgreeActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", agree.findViewById<TextView>(R.id.top_bar_title).text.toString())
        assertEquals("https://app.example/privacy.html", shadowOf(agree.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
