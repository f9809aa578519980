/*
 * Builds one shared OkHttp client and Retrofit instance when this object is first used, and hands
 * out ApiService proxies from them. Each call passes first through the URL-encoding logger at the
 * application level and then through Interceptor at the network level.
 */
package com.evrolor.mylibrary.net

import android.util.Log

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitFactory {

    // Logs each line URL-encoded so non-ASCII text stays readable in logcat
    private val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
        try {
            Log.e("RetrofitFactory", URLEncoder.encode(message, "utf-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    })

    private val okHttpClient: OkHttpClient//网络请求
    private val retrofit: Retrofit

    init {
        okHttpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS).addNetworkInterceptor(Interceptor())
                .retryOnConnectionFailure(true)
                .build()
        retrofit = Retrofit.Builder()
                // The setting "zhuazi.base.url" points a run at another server (e.g. one on this machine)
                .baseUrl(System.getProperty("zhuazi.base.url", ApiService.BASE_URL))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
    }
    val apiService: ApiService
        /**
         * Each read calls retrofit.create, so every access builds a fresh proxy over the same
         * client. The JVM name keeps this getter from clashing with getApiService.
         */
        @JvmName("apiService") get() = retrofit.create(ApiService::class.java)

    fun getApiService(): ApiService = apiService
}
