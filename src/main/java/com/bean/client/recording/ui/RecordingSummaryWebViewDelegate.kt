/*
 * Hosts the H5 summary page in one WebView and owns its setup, loading and teardown. setup() turns
 * on JavaScript and DOM storage, exposes the native bridge and installs a WebViewClient; call it
 * before loadUrl() so the client and bridge are in place. On each finished page the client logs
 * timing and a redacted URL, records finishedUrl, calls the host's onPageFinished, then injects
 * the bridge polyfill and the word-cloud touch script. A destroyed flag is checked by setup,
 * loadUrl, evaluateJavascript, the client callbacks, posted tasks and the bridge, so work arriving
 * after destroy() is dropped.
 */
package com.bean.client.recording.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.PersistableBundle
import android.os.SystemClock
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.bean.client.diagnostics.RecordingDiagnosticLogger

import java.net.URI
import java.net.URISyntaxException

/**
 * Summary H5 WebView 边界：
 * 负责 setup/load/destroy、native bridge 与 WebViewClient 生命周期；业务状态由 Activity 回调管理。
 */
internal class RecordingSummaryWebViewDelegate(
    private val activity: Activity,
    private val webView: WebView,
    private val recordIdProvider: () -> String,
    private val bridgePolyfillJs: String,
    private val disableWordCloudTouchJs: String,
    private val onBridgeMessage: (String) -> Unit,
    private val onPageFinished: () -> Unit
) {
    /**
     * Trimmed URL of the last finished page, or null if it was blank, after clearFinishedUrl() or
     * after destroy(); the debug long-press copy falls back to it when webView.url is empty.
     */
    var finishedUrl: String? = null
        private set

    /**
     * Set once by destroy() and never reset.
     */
    private var destroyed: Boolean = false

    /**
     * elapsedRealtime at the latest onPageStarted, read by onPageFinished to compute tookMs.
     */
    private var loadStartMs: Long = 0L

    /**
     * Delayed re-run of the word-cloud script, kept so that a later page finish or destroy() can
     * cancel it.
     */
    private var pendingDisableWordCloudTouch: Runnable? = null

    fun setup() {
        if (destroyed) return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Page scripts see this object as BeanBridgeNative; destroy() removes it under the same
        // name.
        webView.addJavascriptInterface(RecordingSummaryBridgeInterface(), "BeanBridgeNative")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (destroyed) return
                loadStartMs = SystemClock.elapsedRealtime()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=summary_h5_url_started recordId=${safeRid(recordIdProvider())} url=${redactUrlForDiagnostics(url.orEmpty())}"
                )
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (destroyed) return
                // Clamped to at least 0; for example, a start at 1000 ms and a finish at 1350 ms
                // log tookMs=350.
                val tookMs = (SystemClock.elapsedRealtime() - loadStartMs).coerceAtLeast(0L)
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=summary_h5_url_finished recordId=${safeRid(recordIdProvider())} tookMs=$tookMs url=${redactUrlForDiagnostics(url.orEmpty())}"
                )
                super.onPageFinished(view, url)
                // Rechecked before any state is changed or the host is notified.
                if (destroyed) return
                // Set before the host callback runs, so the host already sees the new value.
                finishedUrl = url?.trim()?.takeIf { it.isNotEmpty() }
                onPageFinished()
                // Runs after every finished page, reloads included, so the polyfill is present on
                // each new document.
                injectBridgePolyfill(view)
                disableWordCloudTouch(view)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (!destroyed) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=summary_h5_url_navigation recordId=${safeRid(recordIdProvider())} mainFrame=${request?.isForMainFrame == true} method=${request?.method.orEmpty()} url=${redactUrlForDiagnostics(request?.url?.toString().orEmpty())}"
                    )
                }
                // Returns the default result, so navigations are only logged and never intercepted
                // here.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame failures are logged; subresource errors pass straight to the
                // default handling.
                if (!destroyed && request?.isForMainFrame == true) {
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=summary_h5_url_load_failed recordId=${safeRid(recordIdProvider())} code=${error?.errorCode ?: 0} description=${error?.description?.toString().orEmpty()} url=${redactUrlForDiagnostics(request.url?.toString().orEmpty())}"
                    )
                }
                super.onReceivedError(view, request, error)
            }
        }
        webView.webChromeClient = WebChromeClient()
        installDebugLongPressCopyUrl()
    }

    fun loadUrl(url: String, headers: Map<String, String>) {
        if (destroyed) return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=summary_h5_url_load_requested recordId=${safeRid(recordIdProvider())} url=${redactUrlForDiagnostics(url)} headerCount=${headers.size}"
        )
        // The headers are passed through unchanged; only their count goes to the log.
        webView.loadUrl(url, headers)
    }

    fun evaluateJavascript(script: String) {
        if (destroyed) return
        // Posted to the WebView's thread so callers can use any thread; destroyed is checked again
        // when the task runs because destroy() may happen in between.
        webView.post {
            if (destroyed) return@post
            webView.evaluateJavascript(script, null)
        }
    }

    fun clearFinishedUrl() {
        finishedUrl = null
    }

    fun destroy() {
        if (destroyed) return
        destroyed = true
        // The pending script is cancelled before teardown so it cannot run against a destroyed
        // view.
        pendingDisableWordCloudTouch?.let { webView.removeCallbacks(it) }
        pendingDisableWordCloudTouch = null
        finishedUrl = null
        // Any teardown failure is swallowed; the inner runCatching keeps a failing interface
        // removal from skipping the later steps.
        runCatching {
            webView.stopLoading()
            runCatching { webView.removeJavascriptInterface("BeanBridgeNative") }
            webView.webChromeClient = null
            // A plain client replaces the logging one so later events no longer reach this
            // delegate.
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }
    }

    private fun injectBridgePolyfill(view: WebView?) {
        if (destroyed || view == null) return
        view.evaluateJavascript(bridgePolyfillJs, null)
    }

    private fun disableWordCloudTouch(view: WebView?) {
        if (destroyed || view == null) return
        view.evaluateJavascript(disableWordCloudTouchJs, null)
        // Runs the script now and again after 500 ms; the earlier pending run is cancelled first,
        // so repeated finishes leave at most one scheduled.
        pendingDisableWordCloudTouch?.let { view.removeCallbacks(it) }
        pendingDisableWordCloudTouch = Runnable {
            if (!destroyed) {
                view.evaluateJavascript(disableWordCloudTouchJs, null)
            }
        }.also { task ->
            view.postDelayed(task, 500L)
        }
    }

    private fun installDebugLongPressCopyUrl() {
        // Installed only when the app carries FLAG_DEBUGGABLE.
        if (!activity.isDebuggableApp()) return
        webView.setOnLongClickListener {
            // Prefers the live URL and then finishedUrl; if neither exists it returns false, so
            // the long press is not consumed.
            val url = webView.url?.trim()?.takeIf { it.isNotEmpty() } ?: finishedUrl ?: return@setOnLongClickListener false
            val clip = ClipData.newPlainText("H5 URL", url)
            // The clip is marked sensitive so the system can hide its content in clipboard
            // previews.
            clip.description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                ?.setPrimaryClip(clip)
            Toast.makeText(activity, "已复制 H5 链接", Toast.LENGTH_SHORT).show()
            true
        }
    }

    private fun android.content.Context.isDebuggableApp(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private fun safeRid(rid: String): String {
        // Keeps the last 8 characters, so "abcdef0123456789" logs as "23456789"; a blank id logs
        // as "-".
        return rid.takeLast(8).ifBlank { "-" }
    }

    private fun redactUrlForDiagnostics(url: String): String {
        if (url.isBlank()) return "-"
        val raw = url.trim()
        val uri = try {
            URI(raw)
        } catch (_: URISyntaxException) {
            // An unparsable URL loses everything from the first '?' and is only truncated.
            return raw.substringBefore('?').take(MAX_DIAGNOSTIC_URL_CHARS)
        }

        val base = (uri.scheme.orEmpty() + "://" + uri.rawAuthority.orEmpty() + uri.rawPath.orEmpty())
            .ifBlank { raw.substringBefore('?') }
        val queryParts = uri.rawQuery
            ?.split('&')
            ?.asSequence()
            ?.mapNotNull { rawPart ->
                val key = rawPart.substringBefore('=', rawPart)
                val value = rawPart.substringAfter('=', "")
                queryPairForDiagnostics(key, value)
            }
            ?.take(MAX_QUERY_KEYS)
            ?.toList()
            .orEmpty()
        val query = when {
            queryParts.isNotEmpty() -> "?" + queryParts.joinToString("&")
            // A query whose keys are all blank still shows as "?-", which marks that a query
            // existed.
            uri.rawQuery != null -> "?-"
            else -> ""
        }
        return (base + query).take(MAX_DIAGNOSTIC_URL_CHARS)
    }

    private fun queryPairForDiagnostics(rawKey: String, value: String): String? {
        val key = rawKey.take(MAX_QUERY_KEY_CHARS)
        if (key.isBlank()) return null
        // Only exact, case-sensitive matches of id or recordId keep their value, up to 96
        // characters.
        val safeValue = if (key in NON_SECRET_QUERY_KEYS) value.take(MAX_QUERY_VALUE_CHARS) else "<redacted>"
        return "$key=$safeValue"
    }

    private inner class RecordingSummaryBridgeInterface {
        @JavascriptInterface
        fun postMessage(message: String?) {
            // Called from a WebView background thread; the message is moved to the UI thread and
            // destroyed is checked again there, and a null message arrives as an empty string.
            if (destroyed) return
            activity.runOnUiThread {
                if (!destroyed) {
                    onBridgeMessage(message.orEmpty())
                }
            }
        }
    }

    private companion object {
        private const val TAG = "RecordingDetailActivity"
        private const val MAX_DIAGNOSTIC_URL_CHARS = 320
        private const val MAX_QUERY_KEYS = 20
        private const val MAX_QUERY_KEY_CHARS = 48
        private const val MAX_QUERY_VALUE_CHARS = 96
        private val NON_SECRET_QUERY_KEYS = setOf("id", "recordId")
    }
}
