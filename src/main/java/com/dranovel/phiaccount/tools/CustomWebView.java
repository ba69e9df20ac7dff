/*
 * Sets up a WebView at construction, turning on JavaScript and DOM storage and attaching a plain
 * WebViewClient.
 */
package com.dranovel.phiaccount.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 账号网页：开启 JavaScript (网页通过 accountBridgeObj 回调)，链接在本页打开
 */
public class CustomWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Lets page scripts use localStorage and sessionStorage.
        getSettings().setDomStorageEnabled(true);
        // Without any client set, the WebView hands link navigation to another app.
        setWebViewClient(new WebViewClient());
    }
}
