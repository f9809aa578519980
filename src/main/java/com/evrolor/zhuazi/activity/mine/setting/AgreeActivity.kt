/*
 * Shows a titled web page. initData reads the "title" and "url" intent extras, puts the title on
 * the top bar, loads the URL into the WebView and then applies the WebView settings. onDestroy
 * wipes the WebView's cache, history and form data.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.customView.TopBarView

class AgreeActivity : BaseActivity() {

    override fun initData() {
        super.initData()
        findViewById<TopBarView>(R.id.top_bar).setTitle(intent.getStringExtra("title"))
        findViewById<WebView>(R.id.webview).loadUrl("${intent.getStringExtra("url")}")
        webviewSet()

        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webviewSet() {
        val wsetting: WebSettings = findViewById<WebView>(R.id.webview).settings
        wsetting.javaScriptEnabled = true
        wsetting.useWideViewPort = true
        wsetting.loadWithOverviewMode = true
        wsetting.setSupportZoom(true) // 支持缩放
        wsetting.textSize = WebSettings.TextSize.LARGEST // 设置字体大小
        // With textZoom at 250, text renders at two and a half times its normal size, on top of
        // the LARGEST text size set just above.
        wsetting.textZoom = 250 // 支持100%，120%，150%，200%等缩放比例
        wsetting.builtInZoomControls = true // 设置显示缩放按钮
        wsetting.displayZoomControls = false // 隐藏原生的缩放控件
        wsetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        wsetting.allowFileAccess = true // 设置可以访问文件
        wsetting.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        wsetting.loadsImagesAutomatically = true // 支持自动加载图片
        wsetting.defaultTextEncodingName = "utf-8" // 设置编码格式

        //缓存
        findViewById<WebView>(R.id.webview).settings.cacheMode=WebSettings.LOAD_CACHE_ELSE_NETWORK
        // This later assignment overrides the two before it, so the WebView ends up with
        // LOAD_NO_CACHE and loads from the network instead of using its cache.
        findViewById<WebView>(R.id.webview).settings.cacheMode=WebSettings.LOAD_NO_CACHE

    }

    override fun onDestroy() {
        super.onDestroy()
        //清除所有缓存文件
        findViewById<WebView>(R.id.webview).clearCache(true)
        findViewById<WebView>(R.id.webview).clearHistory()//清除除前进后退栈前的历史记录
        findViewById<WebView>(R.id.webview).clearFormData()//清除填充的表单数据
    }

    override fun setLayoutId() = R.layout.activity_agree
}
