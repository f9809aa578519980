/*
 * Exposes two no-argument methods to JavaScript running in a WebView; each only writes an
 * error-level log entry.
 */
package com.evrolor.zhuazi;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JSBridge {

    @JavascriptInterface
    public void openLetter(){

        Log.e(" js调用了android的 ", "openLetter");

    }
    @JavascriptInterface
    public void openChat(){

        Log.e(" js调用了android的 ", "openLetter");

    }



}
