/*
 * Tests HttpHelp.httpRequest against a local HttpServer. Each test sets answer, sends a login
 * request through a Retrofit ApiService with the RxJava2 call adapter and the FastJson converter,
 * and checks what its BaseObserver reported. The handler keeps the request body in received, so
 * tests can check what was sent. The main looper is run by hand so that callbacks posted to it
 * arrive.
 */
package com.evrolor.mylibrary.net

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The network layer: answers reach onSuccess or onError by their code; bodies carry userId only when saved. */
@RunWith(RobolectricTestRunner::class)
class HttpHelpTest {
    private lateinit var server: HttpServer
    /**
     * Set by a test before it sends a request; the handler sends it back as a 200 response each
     * time.
     */
    private var answer = ""
    /**
     * Written on the server's thread and read by the test after request returns.
     */
    private var received = ""

    private class Result(var success: Any? = null, var error: Int? = null, var done: Boolean = false)

    @Before
    fun setUp() {
        /**
         * Port 0 lets the system pick a free port; server.address.port reports it back.
         */
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun api(port: Int): ApiService = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(FastJsonConverterFactory.create()).build().create(ApiService::class.java)

    /**
     * Polls for up to 10 seconds, sleeping 10 ms and then idling the main looper each round. It
     * returns whatever arrived; on a timeout done stays false and both fields stay null.
     */
    private fun request(port: Int = server.address.port, params: HashMap<String, Any> = HashMap()): Result {
        val result = Result()
        HttpHelp.httpRequest(api(port).login(HttpHelp.convertMapToBody(params)), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(response: Any?, msg: Any?) {
                result.success = response; result.done = true
            }

            override fun onError(errorCode: Int) {
                result.error = errorCode; result.done = true
            }
        })
        val end = System.currentTimeMillis() + 10_000
        while (!result.done && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun codeZeroReachesOnSuccessWithData() {
        // Code 0 counts as success, and data is passed on; its toString is parsed back to read
        // userId 7.
        answer = """{"code":0,"msg":"ok","data":{"userId":7}}"""
        val result = request()
        assertEquals(7, JSON.parseObject(result.success.toString()).getIntValue("userId"))
        assertNull(result.error)
    }

    @Test
    fun otherCodeReachesOnErrorWithThatCode() {
        // The HTTP status is 200 both times. Only the body's code field selects onError, and the
        // code is passed through unchanged (3, then 401).
        answer = """{"code":3,"msg":"验证码错误","data":null}"""
        assertEquals(3, request().error)
        answer = """{"code":401,"msg":"登录已过期，请重新登录","data":null}"""
        assertEquals(401, request().error)
    }

    @Test
    fun droppedConnectionReachesOnErrorMinusOne() {
        // A plain socket that accepts and closes at once, for up to two connections. A connection
        // dropped with no answer surfaces as onError(-1).
        val socket = ServerSocket(0)
        thread { repeat(2) { runCatching { socket.accept().close() } } }
        assertEquals(-1, request(port = socket.localPort).error)
        socket.close()
    }

    @Test
    fun userIdJoinsBodyOnlyWhileSaved() {
        answer = """{"code":0,"msg":"ok","data":null}"""
        // With no userId saved, the body holds only the given params.
        request(params = hashMapOf("telephone" to "13800000000"))
        assertFalse(JSON.parseObject(received).containsKey("userId"))
        // Once userId 42 is saved through SPUtil, convertMapToBody adds it to the body, and
        // getString reads it back as "42".
        SPUtil.put(App.mContext, "userId", 42)
        request(params = hashMapOf("telephone" to "13800000000"))
        assertEquals("42", JSON.parseObject(received).getString("userId"))
    }
}
