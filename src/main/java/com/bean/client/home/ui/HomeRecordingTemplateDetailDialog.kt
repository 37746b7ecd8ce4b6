/*
 * Shows recommended recording templates as horizontally paged, full-screen cards in a translucent
 * dialog. Each card has a title, a subtitle, a web preview and a use button. The constructor wires
 * the pager and the dialog listeners. show() sizes the cards once the root has a real size, then
 * jumps to the clamped start index. TemplateAdapter rebuilds a card's views on every bind. Preview
 * WebViews are cached by a key from HomeTemplatePreviewPolicy, so they survive rebinds, and keyed
 * state maps let late callbacks from a replaced WebView or an older navigation be ignored.
 * Dismissal destroys every WebView and clears that state, and only then calls onUseTemplate with
 * the item the user picked.
 */
package com.bean.client.home.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextSnapshotStore
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem
import com.bean.client.recording.R
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

import kotlin.math.roundToInt

/**
 * Wraps a Dialog rather than extending it. The caller must use show() and dismiss() here, because
 * show() also sizes the pager and picks the start page.
 */
internal class HomeRecordingTemplateDetailDialog(
    context: Context,
    private val items: List<HomeRecommendedRecordingSceneItem>,
    initialIndex: Int,
    private val onUseTemplate: (HomeRecommendedRecordingSceneItem) -> Unit,
) {
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    private val density = context.resources.displayMetrics.density
    /**
     * Clamps the requested page into the list. For example, 3 items with index 7 gives 2. With no
     * items the upper bound is (−1).coerceAtLeast(0) = 0, so the range becomes 0..0 instead of an
     * invalid range.
     */
    private val initialIndex = initialIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
    /**
     * Taps that reach the mask, outside any card, close the dialog. The layout also receives the
     * pager below so it can gate gestures for it.
     */
    private val root = HomeTemplatePagerGestureGateLayout(context).apply {
        setBackgroundColor(MASK_COLOR)
        isClickable = true
        isFocusable = true
        setOnClickListener { dismiss() }
    }
    private val pager: ViewPager2
    private val adapter: TemplateAdapter
    /**
     * Gains each WebView that previewContainer attaches and is emptied on dismissal.
     */
    private val previewWebViews = mutableSetOf<WebView>()
    /**
     * Holds one WebView per preview key. Callbacks compare the WebView against this map by
     * identity, so a WebView that has been replaced or disposed cannot change the state.
     */
    private val previewWebViewsByKey = linkedMapOf<String, WebView>()
    /**
     * Keys whose first load has been started. This stops a rebind of the same page from calling
     * loadUrl again.
     */
    private val previewLoadStartedKeys = linkedSetOf<String>()
    private val previewStatesByKey = mutableMapOf<String, PreviewState>()
    /**
     * Once a key is here it stays ready. setPreviewLoading and setPreviewFailure, and the
     * main-frame error hooks, ignore keys found in this set.
     */
    private val previewReadyKeys = linkedSetOf<String>()
    /**
     * Holds the status label from the most recent bind for each key. A rebuilt card replaces the
     * entry, so WebView callbacks update the label that is on screen.
     */
    private val previewStatusViewsByKey = mutableMapOf<String, TextView>()
    /**
     * Raised on each tracked page start. An asynchronous JavaScript result from an earlier
     * navigation is dropped when the number no longer matches.
     */
    private val previewNavigationGenerations = mutableMapOf<String, Int>()
    /**
     * Keys whose current navigation had a main-frame network or HTTP error. onPageFinished then
     * shows a failure instead of probing the page.
     */
    private val previewMainFrameFailures = mutableSetOf<String>()
    /**
     * Set by the use button and consumed in the dismiss listener, so onUseTemplate runs only after
     * the dialog has closed.
     */
    private var pendingUseItem: HomeRecommendedRecordingSceneItem? = null

    /**
     * Everything built here has to exist before show(), because the dismiss listener and the
     * adapter read these fields.
     */
    init {
        pager = ViewPager2(context).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            overScrollMode = View.OVER_SCROLL_NEVER
            clipChildren = false
            clipToPadding = false
            offscreenPageLimit = 1
            // Pulls each neighbouring page toward the centre by its position times the overlap, so
            // the next card shows beside the current one (see pagerPageOverlap).
            setPageTransformer { page, position -> page.translationX = -pagerPageOverlap() * position }
            // With a single template, swiping is turned off.
            isUserInputEnabled = items.size > 1
        }
        adapter = TemplateAdapter()
        root.pager = pager
        pager.adapter = adapter
        root.addView(pager, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
        dialog.setOnShowListener { configureWindow() }
        // Cleanup comes first, then the pending item is cleared before the callback. A callback
        // that re-enters dismiss() therefore cannot deliver the same item twice.
        dialog.setOnDismissListener {
            disposePreviewWebViews()
            pendingUseItem?.let { item ->
                pendingUseItem = null
                onUseTemplate(item)
            }
        }
    }

    fun show() {
        // With an empty list nothing is shown, so the clamped index 0 is never used against an
        // empty adapter.
        if (items.isEmpty()) return
        if (!dialog.isShowing) dialog.show()
        // Called here as well as from the show listener, so the window is set up even when the
        // dialog was already showing.
        configureWindow()
        // Posting waits until the root has been measured. updatePagerLayout can then use real
        // sizes instead of display metrics, and the pager's internal RecyclerView exists for
        // retainTemplatePageHolders.
        root.post {
            updatePagerLayout()
            retainTemplatePageHolders()
            // false jumps straight to the page without a scroll animation.
            pager.setCurrentItem(initialIndex, false)
        }
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    private fun configureWindow() {
        dialog.window?.apply {
            // Transparent window background, zero dim and transparent system bars let the root's
            // own mask colour cover the whole screen. The layout flags extend content under the
            // status and navigation bars.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        updatePagerLayout()
    }

    /**
     * Falls back to display metrics before the first layout, when the root still reports 0×0.
     */
    private fun updatePagerLayout() {
        val parentWidth = root.width.takeIf { it > 0 } ?: root.resources.displayMetrics.widthPixels
        val parentHeight = root.height.takeIf { it > 0 } ?: root.resources.displayMetrics.heightPixels
        // Worked example at density 3 on a 1080×2340 root. Width: 1080 − 2·27 = 1026, capped at
        // 325 dp (975), then floored at 280 dp (840), giving 975. Height: 2340 − 186 − 60 = 2094,
        // which lies inside 520–730 dp (1560–2190) and is kept.
        adapter.updateDimensions(
            cardWidth = (parentWidth - dp(PAGER_SIDE_MARGIN_DP) * 2).coerceAtMost(dp(325)).coerceAtLeast(dp(280)),
            cardHeight = (parentHeight - dp(PAGER_TOP_MARGIN_DP) - dp(PAGER_BOTTOM_MARGIN_DP))
                .coerceIn(dp(MIN_CARD_HEIGHT_DP), dp(MAX_CARD_HEIGHT_DP)),
            topMargin = dp(PAGER_TOP_MARGIN_DP),
            pageGap = dp(PAGER_PAGE_GAP_DP),
        )

        // Posted so the pager has laid out with the new card sizes before the page transformer
        // runs again with the new overlap.
        pager.post {
            pager.requestTransform()
        }
    }

    /**
     * Example: root 1080, card 975, gap 33 gives an overlap of 72. The page at position 1 begins
     * at 1080 and its card at 1080 + 27. After a shift of −72 that card starts at 1035. The
     * current card ends at 27 + 975 = 1002, so exactly the 33 px gap shows between them. A
     * negative result is clamped to 0, which means no shift.
     */
    private fun pagerPageOverlap(): Int = (root.width - adapter.cardWidth - adapter.pageGap).coerceAtLeast(0)

    private fun retainTemplatePageHolders() {
        // ViewPager2 keeps its pages in a RecyclerView as child 0. If it isn't found, the defaults
        // stay in place.
        val recyclerView = pager.getChildAt(0) as? RecyclerView ?: return
        recyclerView.itemAnimator = null
        // No item animator and two cached holders mean pages scrolled just off screen keep their
        // built cards and need no fresh bind.
        recyclerView.setItemViewCacheSize(2)
    }

    /**
     * Builds the preview area for one card. Without a usable URL it holds only a status label.
     * Otherwise it holds the status label with the key's cached or newly created WebView stacked
     * above it.
     */
    private fun previewContainer(
        context: Context,
        item: HomeRecommendedRecordingSceneItem,
        title: String,
        position: Int,
    ): FrameLayout {
        val container = FrameLayout(context).apply {
            contentDescription = title
            clipChildren = true
        }
        val authToken = AuthTokenHolder.get()?.trim()
        val deviceId = ClientContextSnapshotStore.currentDeviceIdOrNull()?.trim()
        val previewUrl = HomeTemplatePreviewPolicy.authenticatedUrl(item.previewUrl, authToken, deviceId)
        val status = previewStatusView(
            context,
            if (previewUrl == null) {
                context.getString(R.string.recording_detail_template_preview_empty_url)
            } else {
                context.getString(R.string.recording_detail_template_preview_loading)
            },
        )
        // A null URL from the policy means there is nothing to load, so no WebView or state entry
        // is created for this page.
        if (previewUrl == null) {
            container.addView(status, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ))
            return container
        }

        val previewKey = HomeTemplatePreviewPolicy.cacheKey(item, position, previewUrl)
        // Reuses the WebView when the same key comes back on a rebind. Its loaded page and state
        // stay, and only its status label is replaced.
        val webView = previewWebViewsByKey[previewKey] ?: createPreviewWebView(context, previewKey).also {
            previewWebViewsByKey[previewKey] = it
        }
        previewWebViews.add(webView)
        previewStatusViewsByKey[previewKey] = status
        container.addView(status, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // Restores the visibility that fits the key's recorded state, so a rebound card shows the
        // ready page or the failure message straight away.
        applyPreviewState(previewKey, status, webView, context)
        (webView.parent as? ViewGroup)?.removeView(webView)
        container.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // add() returns true only the first time for a key, so cookies are installed and the URL
        // loaded once per key until dismissal clears the set.
        if (previewLoadStartedKeys.add(previewKey)) {
            installPreviewCookies(previewUrl, authToken, deviceId) {
                // The cookie callback is asynchronous. If the dialog was dismissed or the key now
                // maps to another WebView, the load is skipped.
                if (previewWebViewsByKey[previewKey] !== webView) return@installPreviewCookies
                webView.loadUrl(
                    previewUrl,
                    OssRequestHeaders.forUrl(context, previewUrl, "home_template_preview"),
                )
            }
        }
        return container
    }

    /**
     * The WebView starts invisible and is shown only through the state methods, once the page has
     * been checked. Mixed content is never allowed.
     */
    private fun createPreviewWebView(context: Context, cacheKey: String): WebView {
        return WebView(context).apply {
            visibility = View.INVISIBLE
            setBackgroundColor(Color.TRANSPARENT)
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.setSupportZoom(false)
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // A navigation is tracked only while the key is not ready. After that,
                    // navigations inside the loaded page leave the shown state as it is.
                    if (view != null &&
                        previewWebViewsByKey[cacheKey] === view &&
                        !previewReadyKeys.contains(cacheKey)
                    ) {
                        val generation = (previewNavigationGenerations[cacheKey] ?: 0) + 1
                        previewNavigationGenerations[cacheKey] = generation
                        // A new navigation drops the error mark left by the previous one.
                        previewMainFrameFailures.remove(cacheKey)
                        setPreviewLoading(cacheKey, view)
                    }
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (view == null || previewWebViewsByKey[cacheKey] !== view) return
                    // A main-frame error already reported for this navigation wins over the
                    // content check.
                    if (previewMainFrameFailures.contains(cacheKey)) {
                        setPreviewFailure(cacheKey, view)
                        return
                    }
                    // Captured before the asynchronous probe so its result can be matched to this
                    // navigation.
                    val generation = previewNavigationGenerations[cacheKey] ?: 0
                    // Detects a "page not found" body served with a successful status.
                    view.evaluateJavascript(
                        "(function(){var main=document.querySelector('main.runtimeState');var mainText=(main&&main.textContent||'').trim().toLowerCase();var bodyText=(document.body&&document.body.innerText||'').trim().toLowerCase();return mainText==='page not found'||bodyText==='page not found'||bodyText==='404: this page could not be found.';})()",
                    ) { result ->
                        if (previewWebViewsByKey[cacheKey] !== view ||
                            generation != (previewNavigationGenerations[cacheKey] ?: 0) ||
                            previewMainFrameFailures.contains(cacheKey)
                        ) {
                            return@evaluateJavascript
                        }
                        // The script returns true or false, and the policy decides from that raw
                        // result whether to show the failure state.
                        if (HomeTemplatePreviewPolicy.shouldShowErrorState(result)) {
                            setPreviewFailure(cacheKey, view)
                            return@evaluateJavascript
                        }
                        setPreviewReady(cacheKey, view)
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    // Errors from subresources such as images or scripts are ignored. Only a
                    // failed main document on a not-yet-ready key marks the preview as failed.
                    if (request?.isForMainFrame == true && !previewReadyKeys.contains(cacheKey) &&
                        view != null && previewWebViewsByKey[cacheKey] === view
                    ) {
                        previewMainFrameFailures.add(cacheKey)
                        setPreviewFailure(cacheKey, view)
                    }
                    super.onReceivedError(view, request, error)
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?,
                ) {
                    // A missing response counts as status 0 and is ignored. Only main-frame
                    // statuses of 400 or more count.
                    if (request?.isForMainFrame == true && (errorResponse?.statusCode ?: 0) >= 400 &&
                        !previewReadyKeys.contains(cacheKey) && view != null &&
                        previewWebViewsByKey[cacheKey] === view
                    ) {
                        previewMainFrameFailures.add(cacheKey)
                        setPreviewFailure(cacheKey, view)
                    }
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }
        }
    }

    /**
     * Used on every bind. READY comes from the ready set before the state map is consulted, and a
     * key with no recorded state is shown as LOADING.
     */
    private fun applyPreviewState(
        cacheKey: String,
        status: TextView,
        webView: WebView,
        context: Context,
    ) {
        when (if (previewReadyKeys.contains(cacheKey)) PreviewState.READY else previewStatesByKey[cacheKey] ?: PreviewState.LOADING) {
            PreviewState.LOADING -> {
                status.text = context.getString(R.string.recording_detail_template_preview_loading)
                status.contentDescription = status.text
                status.visibility = View.VISIBLE
                webView.visibility = View.GONE
            }

            PreviewState.READY -> {
                status.visibility = View.GONE
                webView.visibility = View.VISIBLE
            }

            PreviewState.FAILED -> {
                status.text = context.getString(R.string.recording_detail_template_load_failed)
                status.contentDescription = status.text
                status.visibility = View.VISIBLE
                webView.visibility = View.GONE
            }
        }
    }

    /**
     * Has no effect for a stale WebView or a key that is already ready. A late page start cannot
     * hide a preview that is showing.
     */
    private fun setPreviewLoading(cacheKey: String, webView: WebView) {
        if (previewWebViewsByKey[cacheKey] !== webView || previewReadyKeys.contains(cacheKey)) return
        previewStatesByKey[cacheKey] = PreviewState.LOADING
        webView.visibility = View.GONE
        previewStatusViewsByKey[cacheKey]?.let { status ->
            status.text = status.context.getString(R.string.recording_detail_template_preview_loading)
            status.contentDescription = status.text
            status.visibility = View.VISIBLE
        }
    }

    /**
     * Follows the same guard as setPreviewLoading, so once a preview is ready an error callback
     * arriving later doesn't replace it.
     */
    private fun setPreviewFailure(cacheKey: String, webView: WebView) {
        if (previewWebViewsByKey[cacheKey] !== webView || previewReadyKeys.contains(cacheKey)) return
        previewStatesByKey[cacheKey] = PreviewState.FAILED
        webView.visibility = View.GONE
        previewStatusViewsByKey[cacheKey]?.let { status ->
            status.text = status.context.getString(R.string.recording_detail_template_load_failed)
            status.contentDescription = status.text
            status.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the other two setters this one doesn't check readiness. A repeat call is harmless
     * because every step can be repeated.
     */
    private fun setPreviewReady(cacheKey: String, webView: WebView) {
        if (previewWebViewsByKey[cacheKey] !== webView) return
        previewReadyKeys.add(cacheKey)
        previewStatesByKey[cacheKey] = PreviewState.READY
        previewStatusViewsByKey[cacheKey]?.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    /**
     * Two lines allow a longer message to wrap, and text is centred in the full preview area.
     */
    private fun previewStatusView(context: Context, message: String): TextView =
        TextView(context).apply {
            text = message
            contentDescription = message
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 2
            setTextColor(Color.parseColor("#8C000000"))
            textSize = 14f
        }

    /**
     * Sets the token and device-id cookies on the URL's origin and calls onReady once every write
     * has finished. Blank values are skipped, and with none left onReady runs at once.
     */
    private fun installPreviewCookies(
        url: String,
        token: String?,
        deviceId: String?,
        onReady: () -> Unit,
    ) {
        val uri = Uri.parse(url)
        // The origin is built from scheme and encoded authority, so any path and query on the
        // preview URL are left out of the cookie target.
        val origin = "${uri.scheme}://${uri.encodedAuthority}"
        val cookies = buildList {
            if (!token.isNullOrEmpty()) add("token=$token; Path=/; Secure; SameSite=Lax")
            if (!deviceId.isNullOrEmpty()) add("device_id=$deviceId; Path=/; Secure; SameSite=Lax")
        }
        if (cookies.isEmpty()) {
            onReady()
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Counts down one per setCookie callback. With two cookies it goes 2 → 1 → 0, and only at
        // 0 are the cookies flushed and the load started.
        var remaining = cookies.size
        cookies.forEach { cookie ->
            cookieManager.setCookie(origin, cookie) {
                remaining -= 1
                if (remaining == 0) {
                    cookieManager.flush()
                    onReady()
                }
            }
        }
    }

    /**
     * A tap only records the item and closes the dialog. onUseTemplate runs later, from the
     * dismiss listener, after the WebViews are gone.
     */
    private fun useTemplateButton(context: Context, item: HomeRecommendedRecordingSceneItem): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            isClickable = true
            isFocusable = true
            contentDescription = context.getString(R.string.recording_detail_template_use)
            background = roundedDrawable(Color.BLACK, dp(BUTTON_CORNER_RADIUS_DP).toFloat())
            val label = TextView(context).apply {
                text = context.getString(R.string.recording_detail_template_use)
                includeFontPadding = false
                gravity = Gravity.CENTER
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = BUTTON_TEXT_SIZE_SP
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                setTextColor(Color.WHITE)
            }
            addView(label, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            ))
            val arrow = ImageView(context).apply {
                setImageResource(R.drawable.ic_recording_guide_login_arrow)
                // The arrow is decorative. The whole button already carries the content
                // description.
                contentDescription = null
            }
            addView(arrow, LinearLayout.LayoutParams(
                dp(BUTTON_ICON_SIZE_DP),
                dp(BUTTON_ICON_SIZE_DP),
            ).apply {
                marginStart = dp(BUTTON_ICON_GAP_DP)
            })
            setOnClickListener {
                pendingUseItem = item
                dismiss()
            }
        }

    /**
     * toList() copies the values so the loop doesn't walk a map that is cleared right after.
     * runCatching lets one failing WebView not stop the others from being destroyed.
     */
    private fun disposePreviewWebViews() {
        previewWebViewsByKey.values.toList().forEach { webView ->
            runCatching {
                webView.stopLoading()
                // A plain client replaces ours so that no further callback reaches this dialog's
                // maps during teardown.
                webView.webViewClient = WebViewClient()
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.removeAllViews()
                webView.destroy()
            }
        }
        // Clears every keyed structure, so a later bind starts new WebViews and loads.
        previewWebViews.clear()
        previewWebViewsByKey.clear()
        previewLoadStartedKeys.clear()
        previewStatesByKey.clear()
        previewReadyKeys.clear()
        previewStatusViewsByKey.clear()
        previewNavigationGenerations.clear()
        previewMainFrameFailures.clear()
    }

    private fun roundedDrawable(color: Int, radius: Float): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = radius
        }

    /**
     * Rounds to the nearest pixel. For example, 9 dp at density 2.625 is 23.625, which rounds to
     * 24.
     */
    private fun dp(value: Int): Int = (value * density).roundToInt()

    private enum class PreviewState { LOADING, READY, FAILED }

    /**
     * Sizes set here are read by TemplateViewHolder.bind, so each card is built with the latest
     * dimensions.
     */
    private inner class TemplateAdapter : RecyclerView.Adapter<TemplateViewHolder>() {
        var cardWidth = 0
        var cardHeight = 0
        var topMargin = 0
        var pageGap = 0

        init {
            // Stable ids let the pager keep page identity across the full-range change
            // notifications.
            setHasStableIds(true)
        }

        fun updateDimensions(cardWidth: Int, cardHeight: Int, topMargin: Int, pageGap: Int) {
            val changed = this.cardWidth != cardWidth ||
                this.cardHeight != cardHeight ||
                this.topMargin != topMargin ||
                this.pageGap != pageGap
            this.cardWidth = cardWidth
            this.cardHeight = cardHeight
            this.topMargin = topMargin
            this.pageGap = pageGap
            // Rebinds every page only when a size actually changed. Repeated layout passes with
            // the same values don't rebuild cards.
            if (changed && itemCount > 0) {
                notifyItemRangeChanged(0, itemCount)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder =
            TemplateViewHolder(FrameLayout(parent.context))

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            holder.bind(items[position], position)
        }

        /**
         * The id is derived from the cache key without the authenticated URL, so it doesn't depend
         * on the token. A hash of −1 would equal RecyclerView.NO_ID, so it is mapped to 1.
         */
        override fun getItemId(position: Int): Long {
            val item = items[position]
            return HomeTemplatePreviewPolicy.cacheKey(item, position, authenticatedUrl = null)
                .hashCode()
                .toLong()
                .let { if (it == RecyclerView.NO_ID) 1L else it }
        }

        override fun getItemCount(): Int = items.size
    }

    private inner class TemplateViewHolder(
        private val page: FrameLayout,
    ) : RecyclerView.ViewHolder(page) {
        /**
         * Rebuilds the page from scratch on every bind. Only the keyed WebView and its state carry
         * over from an earlier bind.
         */
        fun bind(item: HomeRecommendedRecordingSceneItem, position: Int) {
            page.removeAllViews()
            page.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            page.isClickable = true
            page.isFocusable = true
            // A tap on the page's empty area beside the card closes the dialog, matching the root
            // mask. The card is clickable, so taps inside it don't reach this listener.
            page.setOnClickListener { dismiss() }

            val context = page.context
            val title = HomeRecordingTemplateContentPolicy.title(
                rawTitle = item.title,
                fallback = context.getString(R.string.recording_detail_template_sheet_title),
            )
            val subtitle = HomeRecordingTemplateContentPolicy.subtitle(item.description)

            val card = HomeTemplateGestureDisambiguationLayout(context).apply {
                isClickable = true
                isFocusable = true
                elevation = dp(CARD_ELEVATION_DP).toFloat()
                applyFrostedGlassDialogBackground(
                    cornerRadiusPx = dp(CARD_CORNER_RADIUS_DP).toFloat(),
                    reserveBrandHeaderSpace = false,
                    useBrandHeaderNotch = false,
                    showBrandHeader = false,
                    useOutlineShadow = false,
                )
                // Blank parts are dropped before joining, so an empty subtitle leaves no trailing
                // separator.
                contentDescription = listOf(title, subtitle)
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                    .joinToString("，")
            }
            // The card is pinned top-start at the side margin with the adapter's size. Together
            // with the page transformer this produces the peek of the next card.
            page.addView(card, FrameLayout.LayoutParams(
                adapter.cardWidth,
                adapter.cardHeight,
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = adapter.topMargin
                marginStart = dp(PAGER_SIDE_MARGIN_DP)
            })

            // Card-owned interfaces: handle/close, then the compact information area, then preview/action.
            val grabber = View(context).apply {
                background = roundedDrawable(
                    Color.parseColor("#33000000"),
                    dp(2).toFloat(),
                )
            }
            card.addView(grabber, FrameLayout.LayoutParams(
                dp(GRABBER_WIDTH_DP),
                dp(GRABBER_HEIGHT_DP),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            ).apply {
                topMargin = dp(GRABBER_TOP_MARGIN_DP)
            })

            card.addView(ImageView(context).apply {
                applyBeanAppDialogCloseIconStyle()
                contentDescription = context.getString(R.string.recording_detail_template_detail_close_cd)
                setOnClickListener { dismiss() }
            }, FrameLayout.LayoutParams(
                dp(CLOSE_BUTTON_SIZE_DP),
                dp(CLOSE_BUTTON_SIZE_DP),
                Gravity.TOP or Gravity.END,
            ).apply {
                topMargin = dp(CLOSE_BUTTON_TOP_MARGIN_DP)
                marginEnd = dp(CLOSE_BUTTON_END_MARGIN_DP)
            })

            card.addView(View(context).apply {
                setBackgroundColor(Color.parseColor("#14000000"))
            }, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(DIVIDER_HEIGHT_DP),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = dp(DIVIDER_TOP_MARGIN_DP)
            })

            card.addView(TextView(context).apply {
                text = title
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.BLACK)
                textSize = TITLE_TEXT_SIZE_SP
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(TITLE_HEIGHT_DP),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = dp(TITLE_TOP_MARGIN_DP)
                marginStart = dp(CONTENT_HORIZONTAL_MARGIN_DP)
                marginEnd = dp(TITLE_END_MARGIN_DP)
            })

            card.addView(TextView(context).apply {
                text = subtitle
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.parseColor("#80000000"))
                textSize = SUBTITLE_TEXT_SIZE_SP
            }, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(SUBTITLE_HEIGHT_DP),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = dp(SUBTITLE_TOP_MARGIN_DP)
                marginStart = dp(CONTENT_HORIZONTAL_MARGIN_DP)
                marginEnd = dp(CONTENT_HORIZONTAL_MARGIN_DP)
            })

            // Built after the text views and added above them in z-order. The fixed top offset
            // keeps it clear of the title and subtitle.
            val preview = previewContainer(context, item, title, position)
            card.addView(preview, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(PREVIEW_HEIGHT_DP),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = dp(PREVIEW_TOP_DP)
                marginStart = dp(PREVIEW_HORIZONTAL_MARGIN_DP)
                marginEnd = dp(PREVIEW_HORIZONTAL_MARGIN_DP)
            })

            val useButton = useTemplateButton(context, item)
            // The button is anchored to the card's bottom, so its place follows cardHeight while
            // the other views use fixed offsets from the top.
            card.addView(useButton, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(BUTTON_HEIGHT_DP),
                Gravity.BOTTOM or Gravity.START,
            ).apply {
                marginStart = dp(BUTTON_SIDE_MARGIN_DP)
                marginEnd = dp(BUTTON_SIDE_MARGIN_DP)
                bottomMargin = dp(BUTTON_BOTTOM_MARGIN_DP)
            })
        }
    }

    /**
     * Sizes ending in DP go through dp() and those ending in SP are passed as TextView text sizes.
     * Top offsets for card children are measured from the card's top edge.
     */
    private companion object {
        const val MASK_COLOR: Int = 0x294D4C62
        const val MAX_CARD_HEIGHT_DP: Int = 730
        const val MIN_CARD_HEIGHT_DP: Int = 520
        const val PAGER_TOP_MARGIN_DP: Int = 62
        const val PAGER_BOTTOM_MARGIN_DP: Int = 20
        const val PAGER_SIDE_MARGIN_DP: Int = 9
        const val PAGER_PAGE_GAP_DP: Int = 11
        const val CARD_ELEVATION_DP: Int = 18
        const val CARD_CORNER_RADIUS_DP: Int = 26
        const val GRABBER_TOP_MARGIN_DP: Int = 6
        const val GRABBER_WIDTH_DP: Int = 45
        const val GRABBER_HEIGHT_DP: Int = 4
        const val CLOSE_BUTTON_SIZE_DP: Int = 44
        const val CLOSE_BUTTON_TOP_MARGIN_DP: Int = 11
        const val CLOSE_BUTTON_END_MARGIN_DP: Int = 5
        const val DIVIDER_TOP_MARGIN_DP: Int = 60
        const val DIVIDER_HEIGHT_DP: Int = 1
        const val TITLE_TOP_MARGIN_DP: Int = 80
        const val TITLE_HEIGHT_DP: Int = 28
        const val TITLE_TEXT_SIZE_SP: Float = 20f
        const val TITLE_END_MARGIN_DP: Int = 52
        const val CONTENT_HORIZONTAL_MARGIN_DP: Int = 21
        const val SUBTITLE_TOP_MARGIN_DP: Int = 110
        const val SUBTITLE_HEIGHT_DP: Int = 22
        const val SUBTITLE_TEXT_SIZE_SP: Float = 14f
        const val PREVIEW_TOP_DP: Int = 156
        const val PREVIEW_HEIGHT_DP: Int = 499
        const val PREVIEW_HORIZONTAL_MARGIN_DP: Int = 20
        const val BUTTON_SIDE_MARGIN_DP: Int = 10
        const val BUTTON_HEIGHT_DP: Int = 40
        const val BUTTON_BOTTOM_MARGIN_DP: Int = 16
        const val BUTTON_CORNER_RADIUS_DP: Int = 30
        const val BUTTON_TEXT_SIZE_SP: Float = 14f
        const val BUTTON_ICON_SIZE_DP: Int = 16
        const val BUTTON_ICON_GAP_DP: Int = 10
    }
}
