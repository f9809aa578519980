/*
 * Logs each outgoing request and resends it with extra headers. It logs the URL, then either every
 * form field name or, for any other body, its content type and length. It then copies the request,
 * adds a JSON content type and a cache header, and adds a token header only when a user is logged
 * in. The rebuilt request goes on down the chain.
 */
package com.evrolor.mylibrary.net

import android.util.Log

import com.alibaba.fastjson.util.IOUtils
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil

import java.io.IOException

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

class Interceptor : okhttp3.Interceptor {
    companion object {

        private const val TAG = "Interceptor"
    }
    @Throws(IOException::class)
    override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
        val request = chain.request()
        Log.e(TAG, "url = " + request.url().toString())
        val builder = FormBody.Builder()
        // FormBody is tested first because it is itself a RequestBody. Any other body type falls
        // to the else branch, and a null body matches neither.
        if (request.body() is FormBody) {
            val body = request.body() as FormBody?
            body?.let {
                var key = ""
                var value = ""
                for (i in 0 until body!!.size()) {
                    key = body.encodedName(i)
                    value = body.encodedValue(i)
                    Log.e("intercept", "field = " + body.name(i))
                    builder.addEncoded(key,value)
                }
            }
        } else if (request.body() is RequestBody) {
            val requestBody = request.body()
            val type: MediaType? = requestBody!!.contentType()
            Log.e(TAG, "requestBody type = " + type + ", length = " + requestBody.contentLength())
        }
        var token: String?=null
        val requestBuilder: Request.Builder = request.newBuilder()
        // addHeader appends rather than replaces, so a Content-Type already on the request stays
        // next to this one.
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8")
        // max-stale is 60*60*24*28 = 2,419,200 seconds, which is 28 days.
        requestBuilder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + (60 * 60 * 24 * 28).toLong())
        if (App.isLogin()) {
            // The token is read under the key "token", with an empty string as the default.
            token = SPUtil.get(App.mContext, "token", "") as String
            requestBuilder.addHeader("mpet_token", token)
        }
        // The token value itself is never written to the log
        Log.e(TAG, "intercept:  token set = " + (token != null))
        return chain.proceed(requestBuilder.build())
    }
}
