/*
 * Shows one web page full screen with JavaScript enabled, loading the URL from the link extra.
 * Only when the handles-links extra is true does it install getWebViewClient's client, which
 * subclasses override to intercept navigation.
 */
package com.visiolink.reader.ui

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.visiolink.reader.Application

open class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        if (intent.getBooleanExtra("com.visiolink.reader.web_view_handles_links", false)) {
            // Without a client, the WebView gives clicked links to the system, which usually opens
            // another app.
            webView.webViewClient = getWebViewClient()
        }
        setContentView(webView)
        // With no link extra, the view stays blank.
        intent.getStringExtra("com.visiolink.reader.link")?.let { webView.loadUrl(it) }
    }

    open fun getWebViewClient(): WebViewClient = WebViewClient()

    /**
     * canLoadUrl reads connectivity through the app context, so it needs Application.onCreate
     * first; a null active network gives false.
     */
    companion object {
        /** Whether url can be loaded now: a network is connected. */
        fun canLoadUrl(url: String): Boolean =
            Application.getAppContext().getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
    }
}
