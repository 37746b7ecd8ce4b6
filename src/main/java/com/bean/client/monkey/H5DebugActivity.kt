/*
 * Shows the URL passed through createIntent in a full-screen WebView with JavaScript and DOM
 * storage turned on.
 */
package com.bean.client.monkey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The H5 debug page the monkey control panel opens: shows the entered URL in a WebView. */
class H5DebugActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_URL = "com.bean.client.monkey.extra.H5_DEBUG_URL"

        /**
         * The extra key is private, so callers build the intent here.
         */
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, H5DebugActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
