package com.evrolor.zhuazi

import android.os.Looper
import com.hyphenate.chat.EMClient
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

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

/** Base of the app's tests: the server runs and the in-memory chat client starts empty. */
abstract class AppTest {
    protected val server: ApiServer get() = TestServer.server

    @Before
    fun startHost() {
        TestServer.server
        EMClient.getInstance().logout(true)
    }
}
