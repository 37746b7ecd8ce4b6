package com.bean.client.recording.navigation

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bean.client.recording.R

/**
 * Mirrors the preview page's load state onto the status overlay: the loading text when a load
 * starts, the overlay hidden when it finishes without a failure, and the failed text on main-frame
 * errors.
 */
internal class SharePreviewWebViewClient(
    private val activity: Activity,
    private val statusText: TextView,
    private val progress: ProgressBar,
    private val statusOverlay: FrameLayout
) : WebViewClient() {
    private var loadFailed = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // WebView may report a main-frame HTTP error before onPageStarted of the same load, so a
        // failed load keeps its failed text.
        if (loadFailed) return
        showPreviewStatus(
            statusText,
            progress,
            statusOverlay,
            activity.getString(R.string.recording_detail_share_preview_loading),
            isLoading = true
        )
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!loadFailed) {
            statusOverlay.visibility = View.GONE
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures show the failed text; a failing image or script leaves the page
        // visible.
        if (request.isForMainFrame) {
            loadFailed = true
            showPreviewStatus(
                statusText,
                progress,
                statusOverlay,
                activity.getString(R.string.recording_detail_share_preview_failed),
                isLoading = false
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Codes below 400, such as 3xx redirects, are not treated as failures.
        if (request.isForMainFrame && errorResponse.statusCode >= HTTP_ERROR_START_CODE) {
            loadFailed = true
            showPreviewStatus(
                statusText,
                progress,
                statusOverlay,
                activity.getString(R.string.recording_detail_share_preview_failed),
                isLoading = false
            )
        }
    }

    private companion object {
        const val HTTP_ERROR_START_CODE = 400
    }
}
