package com.evrolor.zhuazi.activity.main

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R

import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity:BaseActivity() {
    override fun initData() {
        super.initData()
        topBack(top_bar_left_btn)
        webSet()
        web_view.loadUrl("https://www.app.example/agreement.html")
    }

    override fun setLayoutId()=R.layout.activity_protocol

    private fun webSet() {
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
        webSettings.useWideViewPort = true//适配手机屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)    //支持zoom
        webSettings.textSize = WebSettings.TextSize.LARGEST
        webSettings.textZoom = 250
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false//是否显示zoom按钮
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE                //不使用缓存
        webSettings.allowFileAccess = true  // 设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true    //支持打开新窗口
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式
    }
}
