package com.evrolor.zhuazi.activity.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseFragment
import com.evrolor.zhuazi.activity.find.FlyListActivity
import com.hyphenate.chat.EMClient

import kotlinx.android.synthetic.main.fragment_center.*

/*宠物系统 web页*/
class PetFragment : BaseFragment() {

    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            toJSSetUnreadMessage()
        }
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            view!!.findViewById<WebView>(R.id.web_view).loadUrl(
                "javascript:setUnreadMessage(" + (if (EMClient.getInstance()
                        .chatManager().unreadMessageCount == 0
                ) 0 else 1) + ")"
            )
            super.handleMessage(msg)
        }
    }

    override fun initView() {
        super.initView()
        webSet()
        web_view.loadUrl("https://h5.app.example/index.html?token=${App.getToken()}")
        val intentFilter = IntentFilter()
        intentFilter.addAction("onFreshMsg")
        activity!!.registerReceiver(broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun setLayoutId() = R.layout.fragment_center

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.unregisterReceiver(broadcast)
    }

    fun toJSSetUnreadMessage() {
        Log.e("android调用了js的", "setUnreadMessage")
        handler.sendMessage(Message())
    }

    private fun webSet() {
        val isCleanCoach = SPUtil.get(activity, "isCleanCoach", false) as Boolean
        web_view.clearCache(isCleanCoach)
        SPUtil.put(activity, "isCleanCoach", false)
        web_view.addJavascriptInterface(this, "android")  //注册java代码给js
        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.e("webview", request!!.url.toString())

                view!!.loadUrl(request.url.toString())
                return true
            }
        }
        web_view.webViewClient = webViewClient
        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
    }

    @JavascriptInterface
    fun openChat() {
        Log.e(" js调用了android的 ", "openChat")
        (activity as MainActivity).intentToChat()
        toJSSetUnreadMessage()
    }

    @JavascriptInterface
    fun openLetter() {
        Log.e(" js调用了android的 ", "openLetter")
        baseStartActivity(Intent(activity, FlyListActivity::class.java))

    }

    @JavascriptInterface
    fun hasUnreadMessage() {
        Log.e(" js调用了android的 ", "hasUnreadMessage")
        toJSSetUnreadMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        SPUtil.put(activity, "isCleanCoach", true)
    }
}
