package com.evrolor.zhuazi

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.hyphenate.chat.EMClient
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.net.HttpURLConnection
import java.net.URL

/** The server stand-in, started once, with the app's base URL setting pointed at it. */
object TestServer {
    val server: ApiServer = ApiServer.start(0).also { System.setProperty("zhuazi.base.url", it.baseUrl()) }
}

/** Runs the main looper until [done] holds (true) or the time is up (false). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** Runs the main looper for [ms], letting requests in flight come back. */
fun idleFor(ms: Long) {
    idleUntil(ms) { false }
}

/**
 * Base of the app's tests: the server runs and the in-memory chat client starts empty. What an
 * answer's callback throws (RxJava hands it to its plugin; a crash on a device) fails the test.
 */
abstract class AppTest {
    protected val server: ApiServer get() = TestServer.server
    private val crashes = ArrayList<Throwable>()

    @Before
    fun startHost() {
        TestServer.server
        EMClient.getInstance().logout(true)
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
    }

    @After
    fun noCrash() {
        RxJavaPlugins.reset()
        crashes.firstOrNull()?.let { throw it }
    }

    /** Logs in on LoginActivity as a user would, with the code from the server's outbox; the user's id. */
    fun login(phone: String): Int {
        SPUtil.clear(App.mContext)
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val before = server.lastCode(phone)
        screen.findViewById<EditText>(R.id.login_account).setText(phone)
        screen.findViewById<View>(R.id.code_btn).performClick()
        idleUntil { server.lastCode(phone) != before }
        screen.findViewById<EditText>(R.id.login_pwd).setText(server.lastCode(phone))
        screen.findViewById<CheckBox>(R.id.login_agree).isChecked = true
        screen.findViewById<View>(R.id.login_btn).performClick()
        idleUntil { App.isLogin() }
        return App.getUserId()
    }

    /**
     * What another phone does: one request to the server as the user of [token] (null: none);
     * the answer's JSON. [query] goes on the URL of a GET; a POST sends [body].
     */
    fun call(path: String, token: String?, body: Map<String, Any>? = null, query: String = ""): JSONObject {
        val connection = URL(server.baseUrl() + path.removePrefix("/") + query).openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("mpet_token", it) }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        }
        return JSON.parseObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** The user id behind [token]. */
    fun idOf(token: String) = call("/app/api/user/info", token).getJSONObject("data").getIntValue("userId")

    /** status 1 follow, 0 unfollow, 2 block; [token] null: the signed-in user. */
    fun follow(token: String?, id: Int, status: Int = 1) =
        call("/app/api/user/fllow/option", token ?: App.getToken(), mapOf("userFllowId" to id, "status" to status))

    /** The text of the latest toast. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Row [position] of [rv], laid out first. */
    fun laidOutRow(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 20000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Signs another user in straight at the server; its token. */
    fun otherUser(phone: String): String {
        call("/app/common/sms/reg", null, mapOf("telephone" to phone))
        val user = call("/app/user/login/bytel", null, mapOf("telephone" to phone, "validCode" to server.lastCode(phone)!!))
        return user.getJSONObject("data").getString("token")
    }
}
