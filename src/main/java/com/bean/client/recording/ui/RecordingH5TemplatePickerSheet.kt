/*
 * Runs a full-screen dialog for browsing H5 page templates by category, picking one and asking to
 * use it, with a swipeable preview pager and a full-page preview. The owner calls show(), then
 * bind() with each new H5TemplatePickerUiState, which rebuilds tabs, card grid, footer and status
 * panel and hands the same templates to the pager adapter. User actions leave through the
 * constructor callbacks; a tapped card's id is held locally, in pendingSelectedPageId, until the
 * state reports it as the candidate. Two flags switch root between sheet, pager layer and
 * full-page layer, and preview WebViews are destroyed when those views are torn down or the dialog
 * closes.
 */
package com.bean.client.recording.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.recording.R
import com.bean.client.recording.domain.H5PageTemplate
import com.bean.client.recording.domain.H5PageTemplateGroup
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import kotlin.math.roundToInt

/**
 * The constructor builds the whole view tree but shows nothing; show() sizes and reveals it and
 * bind() fills it. The callbacks only report intent: onSelectGroup gets a category key (a group id
 * as text, "name:" plus a group name, or "__recommended__"), onSelectTemplate and onUseTemplate
 * get template ids, and onDismissRequest fires both for taps outside the sheet and for dismissals
 * that dismissFromState did not start.
 */
internal class RecordingH5TemplatePickerSheet(
    private val context: Context,
    private val topInsetProvider: () -> Int,
    private val bottomInsetProvider: () -> Int,
    private val onDismissRequest: () -> Unit,
    private val onRetry: () -> Unit,
    private val onSelectGroup: (String) -> Unit,
    private val onSelectTemplate: (Long) -> Unit,
    private val onReturnToAnalysisSummary: () -> Unit,
    private val onUseTemplate: (Long) -> Unit,
) {
    /**
     * The window of this dialog gets its transparent background, zero dim, system bar flags and
     * full-screen size in show(), not here.
     */
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    /**
     * Full-window scrim behind the sheet. It starts INVISIBLE so nothing is drawn until show() has
     * sized the sheet and pager, and because it is clickable every tap that reaches it, which
     * means a tap outside the sheet and outside the detail layers, turns into onDismissRequest.
     */
    private val root = FrameLayout(context).apply {
        setBackgroundColor(0x294D4C62)
        visibility = View.INVISIBLE
        isClickable = true
        isFocusable = true
        setOnClickListener { onDismissRequest() }
    }
    /**
     * Clickable so taps on the sheet's empty areas stop here instead of passing to root, which
     * would request a dismiss.
     */
    private val sheet = FrameLayout(context).apply {
        isClickable = true
        elevation = dp(context, 18).toFloat()
        applyFrostedGlassDialogBackground(dp(context, 26).toFloat(), false, false, false, false)
    }
    /**
     * Holds tabsRow, which renderTabs empties and refills on every bind; the scroll bar and
     * overscroll glow are turned off and padding is not clipped so the first and last tabs can
     * scroll fully into view past the row padding.
     */
    private val tabsScroll = HorizontalScrollView(context).apply {
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
        clipToPadding = false
    }
    private val tabsRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(context, 10), 0, dp(context, 10), 0)
    }
    /**
     * Scrolls contentColumn, the list of section titles and card rows.
     * scrollContentToActiveCategory scrolls to a title's top, which matches the scroll offset
     * because each title is a direct child of contentColumn and contentColumn has no top padding.
     */
    private val contentScroll = ScrollView(context).apply {
        clipToPadding = false
        isFillViewport = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }
    private val contentColumn = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(context, 10), 0, dp(context, 10), dp(context, 16))
    }
    /**
     * Status panel for loading, error and empty states; buildContent gives it the same margins as
     * contentScroll, and bind shows exactly one of the two.
     */
    private val stateContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(dp(context, 24), 0, dp(context, 24), 0)
    }
    private val progress = ProgressBar(context)
    private val stateMessage = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0x99121212.toInt())
        textSize = 15f
        setIncludeFontPadding(false)
    }
    /**
     * Visible only when bind finds an error after loading has finished; a tap just reports
     * onRetry, and the panel stays as it is until the next bind.
     */
    private val retryButton = TextView(context).apply {
        gravity = Gravity.CENTER
        text = this.context.getString(R.string.recording_detail_template_retry)
        setTextColor(TEMPLATE_PURPLE)
        textSize = 15f
        typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        background = roundedRectDrawable(0x14B642D0, dp(this.context, 16))
        setOnClickListener { onRetry() }
    }
    /**
     * The footer action reads latestState at click time and applies only if renderFooter left the
     * button enabled. Both checks are needed: isEnabled reflects the last render, and
     * effectiveSelectedPageId can be null when nothing is picked yet.
     */
    private val footerButton = TextView(context).apply {
        gravity = Gravity.CENTER
        setIncludeFontPadding(false)
        isClickable = true
        isFocusable = true
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        textSize = 14f
        setOnClickListener {
            val id = effectiveSelectedPageId(latestState)
            if (isEnabled && id != null) onUseTemplate(id)
        }
    }
    /**
     * Full-window host for the detail pager; buildDetailPreviewContent hands it the pager, a 56dp
     * swipe distance, the card's top-strip start region and a vertical-swipe callback that opens
     * the full-page preview.
     */
    private val detailLayer = RecordingTemplatePagerGestureGateLayout(context).apply {
        visibility = View.GONE
        isClickable = true
        clipChildren = false
        clipToPadding = false
    }
    /**
     * Close on a page leaves pager mode entirely. The use action is checked against latestState at
     * click time, because a page's button shows the regenerating flag from the last submit and a
     * newer state may already be regenerating.
     */
    private val detailPagerAdapter = TemplateDetailPagerAdapter(
        context = context,
        onClose = { hideTemplateDetailDialog() },
        onUse = { templateId ->
            if (!latestState.regenerating) {
                onUseTemplate(templateId)
            }
        },
    )
    /**
     * With two or more templates the adapter reports a huge virtual item count, so onPageSelected
     * maps the raw position back through templateAtPagerPosition and stores that template's id in
     * detailPageId; the vertical swipe uses that id to choose which template the full page shows.
     * offscreenPageLimit 1 keeps one neighbour page bound on each side.
     */
    private val detailPager = ViewPager2(context).apply {
        visibility = View.GONE
        orientation = ViewPager2.ORIENTATION_HORIZONTAL
        offscreenPageLimit = 1
        overScrollMode = View.OVER_SCROLL_NEVER
        clipChildren = false
        clipToPadding = false
        adapter = detailPagerAdapter
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                detailTemplates.templateAtPagerPosition(position)?.let { detailPageId = it.id }
            }
        })
    }
    /**
     * Opaque and clickable so the full-page preview covers the sheet and taps on its empty areas
     * never reach root and trigger a dismiss.
     */
    private val fullPageLayer = FrameLayout(context).apply {
        visibility = View.GONE
        isClickable = true
        setBackgroundColor(0xFFFFFFFF.toInt())
    }
    /**
     * WebViews created for the full-page preview. They are destroyed and the set emptied before
     * each re-render of the full page, when the detail mode closes and when the dialog is
     * dismissed.
     */
    private val fullPagePreviewWebViews = mutableSetOf<WebView>()
    /**
     * Last list from allDetailTemplates; the adapter holds the same list, so a pager position maps
     * to the same template here and there.
     */
    private var detailTemplates: List<H5PageTemplate> = emptyList()
    /**
     * detailDialogVisible stays true in both the pager mode and the full-page mode;
     * detailFullPageVisible selects the full page within it. updateLayerVisibility turns these two
     * flags into layer visibility.
     */
    private var detailDialogVisible = false
    private var detailFullPageVisible = false
    /**
     * Id of the template a detail mode is showing. Set when pager or full page opens, updated by
     * onPageSelected as the user swipes, and cleared when the detail mode closes.
     */
    private var detailPageId: Long? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block and
     * buildContent must not read latestState, the dismiss flags or sectionAnchorViews, which are
     * declared and initialized below it. The dismiss listener only touches those fields when it
     * runs after construction.
     */
    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        buildContent()
        dialog.setContentView(root, ViewGroup.LayoutParams(-1, -1))
        // Runs on every dismissal, including back-key cancellation and dismissFromState. It
        // destroys the WebViews in both preview sets, then calls onDismissRequest only when
        // dismissFromState did not start the dismissal, so the owner is not told again about a
        // close it asked for; the flag is then reset for the next show.
        dialog.setOnDismissListener {
            dismissPosted = false
            disposeFullPagePreviewWebViews()
            detailPagerAdapter.releasePreviewWebViews()
            if (!dismissingFromState) onDismissRequest()
            dismissingFromState = false
        }
    }

    /**
     * dismissingFromState marks a dismissal started by dismissFromState; dismissPosted blocks a
     * second post while one is still pending.
     */
    private var dismissingFromState = false
    private var dismissPosted = false
    /**
     * The last state passed to bind. Click handlers, the footer, the detail views and
     * renderSelectionFromLatestState read it later, so bind stores it before rendering anything.
     */
    private var latestState = H5TemplatePickerUiState()
    /**
     * Category whose section the grid last scrolled to; bind only scrolls when the active key
     * differs from it, and clears it when there is no content so the next content scrolls again.
     */
    private var lastAnchoredGroupKey: String? = null
    /**
     * Card id tapped by the user and not yet confirmed. bind clears it once state.candidatePageId
     * equals it; until then it outranks the state's ids in effectiveSelectedPageId.
     */
    private var pendingSelectedPageId: Long? = null

    /**
     * May be called again while already showing: dialog.show() is skipped, but the window setup
     * and both layout updates run again, so changed inset values are applied. The sheet and pager
     * are sized from the inset providers before root becomes visible, so the first visible frame
     * already has them in place.
     */
    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
            // The translucent status and navigation flags are cleared and system bar backgrounds
            // are drawn by the window itself, before BeanEdgeToEdge.apply and the transparent
            // decor background.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            BeanEdgeToEdge.apply(window, true, true, 0, 0)
            window.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        updateSheetLayout()
        updateDetailLayout()
        root.visibility = View.VISIBLE
        updateLayerVisibility()
    }

    /**
     * Closes the dialog on the next animation frame. Two calls in the same frame post once,
     * because dismissPosted stays true until the post runs or the dismiss listener clears it. If
     * the dialog is no longer showing when the post runs, nothing is dismissed and
     * dismissingFromState is just reset.
     */
    fun dismissFromState() {
        if (!dialog.isShowing || dismissPosted) return
        dismissingFromState = true
        dismissPosted = true
        root.postOnAnimation {
            dismissPosted = false
            if (dialog.isShowing) {
                dialog.dismiss()
            } else {
                dismissingFromState = false
            }
        }
    }

    /**
     * Re-renders everything from the state: tabs, the card grid and the footer are rebuilt from
     * scratch on every call, then visibility is set and the detail views are synced. Only the
     * scroll anchor, the pending card and the detail-mode fields carry over between calls.
     */
    fun bind(state: H5TemplatePickerUiState) {
        latestState = state
        // Example: a tap on card 7 sets the pending id to 7. A state still reporting candidate 3
        // leaves it in place and the grid keeps showing 7 as checked; the first state with
        // candidate 7 clears it.
        if (pendingSelectedPageId != null && state.candidatePageId == pendingSelectedPageId) {
            pendingSelectedPageId = null
        }
        val categories = categoryTabs(state)
        val visibleSections = visibleSections(state, categories)
        // Loading wins over an error: while loading is true the error message is ignored and only
        // the progress bar shows. hasContent needs some category with templates, which with
        // categoryTabs means at least one category exists.
        val hasError = !state.loading && !state.errorMessage.isNullOrBlank()
        val hasContent = !state.loading && !hasError && visibleSections.any { it.templates.isNotEmpty() }
        val activeGroupKey = resolvedActiveKey(state, categories)
        renderTabs(categories, activeGroupKey)
        renderSections(visibleSections, state)
        renderFooter(state, hasContent)

        // The sheet shows either the tabs, grid and footer or the status panel, never both. Inside
        // the panel the progress bar follows loading, the retry button follows the error, and the
        // message shows whenever not loading.
        tabsScroll.visibility = if (hasContent) View.VISIBLE else View.GONE
        contentScroll.visibility = if (hasContent) View.VISIBLE else View.GONE
        footerButton.visibility = if (hasContent) View.VISIBLE else View.GONE
        stateContainer.visibility = if (!hasContent) View.VISIBLE else View.GONE
        progress.visibility = if (state.loading) View.VISIBLE else View.GONE
        retryButton.visibility = if (hasError) View.VISIBLE else View.GONE
        stateMessage.visibility = if (state.loading) View.GONE else View.VISIBLE
        // With no error and no content the empty string resource is shown; while loading the text
        // falls to the empty else branch, but the message is hidden then anyway.
        stateMessage.text = when {
            hasError -> state.errorMessage.orEmpty()
            !hasContent -> context.getString(R.string.recording_detail_template_empty)
            else -> ""
        }
        // Runs after the grid so the detail views follow the same state; it can close the detail
        // mode when its template has gone, so layer visibility is recomputed right after it.
        syncDetailPreviewState(state)
        updateLayerVisibility()
        // Scrolling only on content avoids anchoring to a key that has no section; clearing the
        // key lets the next state with content scroll to its active category again.
        if (hasContent) {
            scrollContentToActiveCategory(activeGroupKey)
        } else {
            lastAnchoredGroupKey = null
        }
    }

    /**
     * Lays the sheet out with fixed offsets from its top: handle at 6dp, title at 25dp, close
     * button at 11dp, divider at 60dp, 30dp tabs from 70dp to 100dp, and the content area from
     * 112dp. The footer is 40dp tall and 20dp above the bottom, ending 60dp up, so the 64dp bottom
     * margin of the content leaves a 4dp gap above it.
     */
    private fun buildContent() {
        // The sheet goes into root before buildDetailPreviewContent adds the two full-window
        // detail layers; updateLayerVisibility keeps only one of the three visible at a time.
        root.addView(sheet)
        buildDetailPreviewContent()

        val handle = View(context).apply {
            background = roundedRectDrawable(0x1A000000, dp(context, 2))
        }
        sheet.addView(
            handle,
            FrameLayout.LayoutParams(
                dp(context, 45),
                dp(context, 4),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            ).apply { topMargin = dp(context, 6) },
        )

        sheet.addView(
            TextView(context).apply {
                text = context.getString(R.string.recording_detail_template_sheet_title)
                setIncludeFontPadding(false)
                setTextColor(0xFF000000.toInt())
                textSize = 16f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                dp(context, 24),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = dp(context, 25)
                marginStart = dp(context, 20)
            },
        )

        // The close icon only requests a dismiss through onDismissRequest; the dialog itself is
        // closed by whoever answers that request.
        sheet.addView(
            ImageView(context).apply {
                applyBeanAppDialogCloseIconStyle()
                contentDescription = context.getString(R.string.recording_detail_close_cd)
                setOnClickListener { onDismissRequest() }
            },
            FrameLayout.LayoutParams(
                dp(context, 44),
                dp(context, 44),
                Gravity.TOP or Gravity.END,
            ).apply {
                topMargin = dp(context, 11)
                marginEnd = dp(context, 5)
            },
        )

        sheet.addView(
            View(context).apply { setBackgroundColor(0x0D000000) },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(context, 1),
                Gravity.TOP,
            ).apply { topMargin = dp(context, 60) },
        )

        // tabsRow wraps its width so it can grow wider than the screen and scroll inside
        // tabsScroll, and fills the strip's 30dp height.
        tabsScroll.addView(
            tabsRow,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        sheet.addView(
            tabsScroll,
            FrameLayout.LayoutParams(-1, dp(context, 30), Gravity.TOP).apply {
                topMargin = dp(context, 70)
            },
        )

        contentScroll.addView(contentColumn, ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The content scroll area sits between the tab strip and the footer; stateContainer below
        // uses the same margins so the two swap in place.
        sheet.addView(
            contentScroll,
            FrameLayout.LayoutParams(-1, -1, Gravity.TOP).apply {
                topMargin = dp(context, 112)
                bottomMargin = dp(context, 64)
            },
        )

        stateContainer.addView(progress, LinearLayout.LayoutParams(-2, -2))
        stateContainer.addView(
            stateMessage,
            LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(context, 14) },
        )
        stateContainer.addView(
            retryButton,
            LinearLayout.LayoutParams(dp(context, 86), dp(context, 34)).apply {
                topMargin = dp(context, 14)
            },
        )
        sheet.addView(
            stateContainer,
            FrameLayout.LayoutParams(-1, -1, Gravity.TOP).apply {
                topMargin = dp(context, 112)
                bottomMargin = dp(context, 64)
            },
        )

        // Footer button across the sheet's width with 10dp side margins; renderFooter sets its
        // text, colours and enabled state on every bind.
        sheet.addView(
            footerButton,
            FrameLayout.LayoutParams(-1, dp(context, 40), Gravity.BOTTOM).apply {
                marginStart = dp(context, 10)
                marginEnd = dp(context, 10)
                bottomMargin = dp(context, 20)
            },
        )
    }

    private fun buildDetailPreviewContent() {
        // The gate layout gets the pager it wraps and a 56dp vertical swipe distance converted to
        // pixels.
        detailLayer.pager = detailPager
        detailLayer.verticalSwipeDistancePx = dp(context, 56).toFloat()
        // Vertical swipes may only start in the top strip of the current card.
        detailLayer.verticalSwipeStartRegionProvider = {
            val left = detailPager.left.toFloat() + detailPager.paddingLeft
            val top = detailPager.top.toFloat()
            val right = (left + context.templateDetailCardWidthPx()).coerceAtMost(detailPager.right.toFloat())
            val bottom = top + dp(context, 44)
            if (right <= left || detailPager.height <= 0) {
                null
            } else {
                RecordingTemplateVerticalSwipeStartRegion(left, top, right, bottom)
            }
        }
        // Opens the full page for the page currently shown, as tracked by onPageSelected; with no
        // detail page set, the swipe does nothing.
        detailLayer.onVerticalSwipe = {
            detailPageId?.let { showFullTemplateDetail(it) }
        }
        detailLayer.addView(detailPager)
        // Both detail layers fill root and start GONE; fullPageLayer is added last, so it sits
        // above detailLayer.
        root.addView(detailLayer, FrameLayout.LayoutParams(-1, -1))
        root.addView(fullPageLayer, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * Keeps the pager and the full page in step with a new state. submit passes the list, selected
     * id and regenerating flag to the adapter, whose full rebind gives every page's use button the
     * new state. If the open template is no longer in the list the whole detail mode closes;
     * otherwise an open full page is rebuilt, which destroys and recreates its WebView.
     */
    private fun syncDetailPreviewState(state: H5TemplatePickerUiState) {
        detailTemplates = state.allDetailTemplates()
        detailPagerAdapter.submit(
            templates = detailTemplates,
            selectedPageId = state.selectedPageId,
            regenerating = state.regenerating,
        )
        if (detailPageId != null && detailTemplates.none { it.id == detailPageId }) {
            hideTemplateDetailDialog()
            return
        }
        if (detailFullPageVisible) {
            detailTemplates.firstOrNull { it.id == detailPageId }?.let { renderFullTemplateDetail(it) }
        }
    }

    /**
     * Opens pager mode on pageId, or on the first template if pageId is not in the list; with no
     * templates it does nothing. setCurrentItem is posted so it runs after this method has synced
     * the adapter and made the pager visible, and it jumps without animation. Example: with 4
     * templates and pageId at index 2, the pager starts at 1073741822.
     */
    private fun showTemplateDetailDialog(pageId: Long) {
        detailTemplates = latestState.allDetailTemplates()
        if (detailTemplates.isEmpty()) return
        val template = detailTemplates.firstOrNull { it.id == pageId } ?: detailTemplates.first()
        detailPageId = template.id
        detailDialogVisible = true
        detailFullPageVisible = false
        syncDetailPreviewState(latestState)
        updateDetailLayout()
        updateLayerVisibility()
        detailPager.post {
            detailPager.setCurrentItem(detailTemplates.pagerStartPosition(template.id), false)
        }
    }

    /**
     * Opens the full-page preview without going through the pager. The id is looked up in the
     * synced list first and then in latestState, so a swipe made before the next sync still finds
     * its template; an unknown id changes nothing.
     */
    private fun showFullTemplateDetail(pageId: Long) {
        val template = detailTemplates.firstOrNull { it.id == pageId }
            ?: latestState.allDetailTemplates().firstOrNull { it.id == pageId }
            ?: return
        detailPageId = template.id
        detailDialogVisible = true
        detailFullPageVisible = true
        renderFullTemplateDetail(template)
        updateLayerVisibility()
    }

    /**
     * Leaves both detail modes and destroys every preview WebView, the full-page ones and all of
     * the pager's, so nothing keeps loading behind the sheet.
     */
    private fun hideTemplateDetailDialog() {
        detailDialogVisible = false
        detailFullPageVisible = false
        detailPageId = null
        disposeFullPagePreviewWebViews()
        detailPagerAdapter.releasePreviewWebViews()
        updateLayerVisibility()
    }

    /**
     * Leaves only the full page: detailDialogVisible stays as it was, so if it is true the pager
     * layer becomes visible again, while detailPageId is kept.
     */
    private fun hideFullTemplateDetail() {
        detailFullPageVisible = false
        disposeFullPagePreviewWebViews()
        updateLayerVisibility()
    }

    /**
     * Truth table: neither flag shows only the sheet; detailDialogVisible alone shows the pager
     * layer; detailFullPageVisible shows only the full page, whatever the other flag is.
     */
    private fun updateLayerVisibility() {
        sheet.visibility = if (detailDialogVisible || detailFullPageVisible) View.GONE else View.VISIBLE
        detailLayer.visibility = if (detailDialogVisible && !detailFullPageVisible) View.VISIBLE else View.GONE
        detailPager.visibility = if (detailDialogVisible && !detailFullPageVisible) View.VISIBLE else View.GONE
        fullPageLayer.visibility = if (detailFullPageVisible) View.VISIBLE else View.GONE
    }

    /**
     * Sizes the pager from the screen and the insets. The top offset is the larger of the preview
     * card's top margin and the top inset plus 38dp; the bottom is at least 20dp, so at density 3
     * a 30px bottom inset becomes 60px. The height is the space left, clamped between 520dp and
     * the preview card height.
     */
    private fun updateDetailLayout() {
        val metrics = context.resources.displayMetrics
        val topInset = maxOf(dp(context, RecordingH5TemplateDetailLayout.PREVIEW_CARD_TOP_MARGIN_DP), topInsetProvider() + dp(context, 38))
        val bottomInset = maxOf(dp(context, 20), bottomInsetProvider())
        val height = (metrics.heightPixels - topInset - bottomInset)
            .coerceIn(dp(context, 520), dp(context, RecordingH5TemplateDetailLayout.PREVIEW_CARD_HEIGHT_DP))
        // When the pager's current params are not FrameLayout params, fresh ones are built with
        // the new height; they are assigned only if the height or the top margin differs, which
        // avoids a layout pass when nothing changed.
        val currentLp = detailPager.layoutParams as? FrameLayout.LayoutParams
        val lp = currentLp ?: FrameLayout.LayoutParams(-1, height, Gravity.TOP)
        if (lp.height != height || lp.topMargin != topInset) {
            detailPager.layoutParams = lp.apply {
                width = -1
                this.height = height
                gravity = Gravity.TOP
                topMargin = topInset
            }
        }

        // The end padding makes each page exactly one card plus one gap wide, and since the card
        // sits at the page start, cards are one gap apart. Example: on a 1080px screen with 30px
        // start padding, a 960px card and a 45px gap, the end padding is 45px. If the sum exceeds
        // the screen, the padding stops at 0.
        val startPadding = context.templateDetailStartPaddingPx()
        val endPadding = (
            metrics.widthPixels -
                startPadding -
                context.templateDetailCardWidthPx() -
                context.templateDetailPageGapPx()
            ).coerceAtLeast(0)
        detailPager.setPadding(startPadding, 0, endPadding, 0)
    }

    /**
     * Rebuilds the full page from scratch, disposing the previous WebView first. From the top
     * inset: back button at 44dp, title row at 104dp, 28dp tall, description 4dp lower at 136dp
     * and 22dp tall, ending at 158dp, and the preview from 174dp. The use button is 40dp tall at
     * the bottom inset, and the preview stops 66dp above that inset, leaving 26dp above the
     * button.
     */
    private fun renderFullTemplateDetail(template: H5PageTemplate) {
        disposeFullPagePreviewWebViews()
        fullPageLayer.removeAllViews()
        fullPageLayer.setBackgroundColor(0xFFFFFFFF.toInt())
        val topInset = topInsetProvider()
        val bottomInset = bottomInsetProvider().coerceAtLeast(0)

        fullPageLayer.addView(
            ImageView(context).apply {
                setImageResource(com.bean.client.shell.R.drawable.ic_shell_back)
                contentDescription = context.getString(R.string.recording_detail_template_detail_back_cd)
                background = null
                scaleType = ImageView.ScaleType.CENTER
                // Back does not call hideFullTemplateDetail; it hands the decision to the owner
                // through onReturnToAnalysisSummary.
                setOnClickListener { onReturnToAnalysisSummary() }
            },
            FrameLayout.LayoutParams(
                dp(context, 40),
                dp(context, 40),
                Gravity.TOP or Gravity.START,
            ).apply {
                topMargin = topInset + dp(context, 44)
                marginStart = dp(context, 4)
            },
        )

        addTemplateHeader(
            parent = fullPageLayer,
            template = template,
            topMargin = topInset + dp(context, 104),
            startMargin = dp(context, 20),
            titleSize = 20f,
            titleHeight = dp(context, 28),
            descriptionTopGap = dp(context, 4),
        )

        addDetailTemplatePreview(
            context = context,
            parent = fullPageLayer,
            template = template,
            previewWebViews = fullPagePreviewWebViews,
            topMarginOverride = topInset + dp(context, 174),
            bottomMarginOverride = bottomInset + dp(context, 66),
        )

        fullPageLayer.addView(
            createTemplateUseButton(template),
            FrameLayout.LayoutParams(-1, dp(context, 40), Gravity.BOTTOM).apply {
                marginStart = dp(context, 20)
                marginEnd = dp(context, 20)
                bottomMargin = bottomInset
            },
        )
    }

    /**
     * Same header as addDetailTemplateHeader, but the description height is a fixed 22dp here. The
     * title may use the screen width minus the start margin and 86dp, at least 120dp. Example at
     * density 3 on a 1080px screen with a 20dp start margin: 1080 − 60 − 258 = 762px.
     */
    private fun addTemplateHeader(
        parent: FrameLayout,
        template: H5PageTemplate,
        topMargin: Int,
        startMargin: Int,
        titleSize: Float,
        titleHeight: Int,
        descriptionTopGap: Int,
    ) {
        val maxTitleWidth = (context.resources.displayMetrics.widthPixels - startMargin - dp(context, 86))
            .coerceAtLeast(dp(context, 120))
        val titleRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(
                TextView(context).apply {
                    text = template.title.ifBlank {
                        context.getString(R.string.recording_detail_template_sheet_title)
                    }
                    setIncludeFontPadding(false)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    this.maxWidth = maxTitleWidth
                    setTextColor(0xFF000000.toInt())
                    textSize = titleSize
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight)
                    .apply { marginEnd = dp(context, 6) },
            )
            addView(
                ImageView(context).apply {
                    bindTemplateIcon(template)
                },
                LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)),
            )
        }
        parent.addView(
            titleRow,
            FrameLayout.LayoutParams(-1, titleHeight, Gravity.TOP or Gravity.START).apply {
                this.topMargin = topMargin
                marginStart = startMargin
                marginEnd = dp(context, 20)
            },
        )

        parent.addView(
            TextView(context).apply {
                text = template.description.ifBlank {
                    context.getString(R.string.recording_detail_template_default_description)
                }
                setIncludeFontPadding(false)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(0x8A000000.toInt())
                textSize = 14f
            },
            FrameLayout.LayoutParams(-1, dp(context, 22), Gravity.TOP).apply {
                this.topMargin = topMargin + titleHeight + descriptionTopGap
                marginStart = startMargin
                marginEnd = dp(context, 30)
            },
        )
    }

    /**
     * Label and enabled state come from latestState once, when the button is built.
     * syncDetailPreviewState rebuilds the full page on every bind while it is open, so a new state
     * reaches this button through a fresh instance.
     */
    private fun createTemplateUseButton(template: H5PageTemplate): TextView {
        val selectedPageId = latestState.selectedPageId
        val canUse = !latestState.regenerating && (selectedPageId == null || template.id != selectedPageId)
        return TextView(context).apply {
            gravity = Gravity.CENTER
            setIncludeFontPadding(false)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            textSize = 14f
            text = when {
                latestState.regenerating -> this@RecordingH5TemplatePickerSheet.context.getString(
                    R.string.recording_detail_template_regenerating,
                )
                selectedPageId == null || template.id != selectedPageId ->
                    this@RecordingH5TemplatePickerSheet.context.getString(R.string.recording_detail_template_use)
                else -> this@RecordingH5TemplatePickerSheet.context.getString(R.string.recording_detail_template_current)
            }
            isEnabled = canUse
            setTextColor(if (canUse) 0xFFFFFFFF.toInt() else 0x80000000.toInt())
            typeface = Typeface.DEFAULT
            background = if (canUse) {
                roundedRectDrawable(0xFF000000.toInt(), dp(this@RecordingH5TemplatePickerSheet.context, 20))
            } else {
                roundedRectDrawable(0x1A000000, dp(this@RecordingH5TemplatePickerSheet.context, 20))
            }
            setOnClickListener {
                if (it.isEnabled) {
                    onUseTemplate(template.id)
                }
            }
        }
    }

    /**
     * Rebuilds every tab on each bind. Only the active tab gets the filled pill and white text,
     * and the sparkles icon appears only when the active tab is the recommended one. Each tab's
     * width comes from templateTabWidth with an 18dp gap after it.
     */
    private fun renderTabs(categories: List<TemplateCategory>, activeKey: String) {
        tabsRow.removeAllViews()
        categories.forEach { category ->
            val active = category.key == activeKey
            // The same literal key categoryTabs gives the recommended category and
            // resolvedActiveKey falls back to.
            val isRecommended = category.key == "__recommended__"
            val showSparkles = active && isRecommended
            val tab = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                contentDescription = category.title
                setPadding(dp(context, 10), 0, dp(context, 10), 0)
                background = if (active) {
                    roundedRectDrawable(TEMPLATE_TAB_PURPLE, dp(context, 15))
                } else {
                    ColorDrawable(Color.TRANSPARENT)
                }
                // A tap only reports the key; the highlight and the scroll move when a later state
                // carries it as activeGroupKey.
                setOnClickListener { onSelectGroup(category.key) }
                addView(
                    TextView(context).apply {
                        text = category.title
                        gravity = Gravity.CENTER
                        setIncludeFontPadding(false)
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 14f
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        setTextColor(if (active) TEMPLATE_TAB_TEXT else 0xFF000000.toInt())
                    },
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    ),
                )
                if (showSparkles) {
                    addView(
                        ImageView(context).apply {
                            setImageResource(R.drawable.ic_template_tab_sparkles)
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        },
                        LinearLayout.LayoutParams(dp(context, 15), dp(context, 15)).apply {
                            marginStart = dp(context, 5)
                        },
                    )
                }
            }
            tabsRow.addView(
                tab,
                LinearLayout.LayoutParams(
                    context.templateTabWidth(category.title),
                    dp(context, 30),
                ).apply {
                    marginEnd = dp(context, 18)
                },
            )
        }
    }

    /**
     * Rebuilds the grid: for each section a title row, then rows of two cards. The title views are
     * recorded as scroll anchors by section key, and the checkmark goes to the card matching
     * effectiveSelectedPageId.
     */
    private fun renderSections(sections: List<TemplateCategory>, state: H5TemplatePickerUiState) {
        contentColumn.removeAllViews()
        sectionAnchorViews.clear()
        val effectiveSelectedPageId = effectiveSelectedPageId(state)
        val cardWidth = context.templateCardWidthPx()
        sections.forEachIndexed { sectionIndex, section ->
            val title = TextView(context).apply {
                text = section.title
                setIncludeFontPadding(false)
                setTextColor(0xFF000000.toInt())
                textSize = 14f
            }
            // If two sections share a key, the later title replaces the earlier one as that key's
            // anchor.
            sectionAnchorViews[section.key] = title
            contentColumn.addView(
                title,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 24)).apply {
                    // The first title sits flush with the top of the column; each later section is
                    // set off by 20dp.
                    topMargin = if (sectionIndex == 0) 0 else dp(context, 20)
                    marginStart = dp(context, 10)
                },
            )
            // chunked(2) gives rows of two, so 5 templates become rows of 2, 2 and 1. Each row is
            // 108dp tall with 9dp above it.
            section.templates.chunked(2).forEach { rowTemplates ->
                val row = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                contentColumn.addView(
                    row,
                    LinearLayout.LayoutParams(-1, dp(context, 108)).apply {
                        topMargin = dp(context, 9)
                    },
                )
                rowTemplates.forEachIndexed { index, item ->
                    val card = createTemplateCard(
                        item = item,
                        selected = effectiveSelectedPageId != null && item.id == effectiveSelectedPageId,
                        regenerating = state.regenerating,
                    )
                    row.addView(
                        card,
                        LinearLayout.LayoutParams(cardWidth, -1).apply {
                            // Only the first card of a row gets the 12dp gap, so the two cards
                            // plus the gap form the row.
                            if (index == 0) marginEnd = dp(context, 12)
                        },
                    )
                }
                // A lone card in the last row gets an empty spacer of the same width and gap
                // beside it, keeping its position and width the same as in a full row.
                if (rowTemplates.size == 1) {
                    row.addView(
                        View(context),
                        LinearLayout.LayoutParams(cardWidth, -1).apply {
                            marginStart = dp(context, 12)
                        },
                    )
                }
            }
        }
    }

    /**
     * Records the tap as pending before anything else so the re-render already checks the tapped
     * card, and closes any open detail view. The re-render and onSelectTemplate are posted, so
     * they run after the current click handler returns; for the expand icon that is after
     * showTemplateDetailDialog has opened the pager.
     */
    private fun selectTemplateFromCard(pageId: Long) {
        pendingSelectedPageId = pageId
        if (detailDialogVisible || detailFullPageVisible) {
            hideTemplateDetailDialog()
        }
        root.post {
            renderSelectionFromLatestState()
            onSelectTemplate(pageId)
        }
    }

    /**
     * Precedence: pending tap, then the state's candidate, then the state's selected id. Example:
     * pending null, candidate 4, selected 2 gives 4; with a pending tap on 9 it gives 9.
     */
    private fun effectiveSelectedPageId(state: H5TemplatePickerUiState): Long? {
        return pendingSelectedPageId ?: state.candidatePageId ?: state.selectedPageId
    }

    /**
     * A partial bind from latestState that rebuilds only the grid and the footer, so a tap shows
     * at once; tabs, visibility and the detail views stay as they are. It does nothing when the
     * latest state has no content.
     */
    private fun renderSelectionFromLatestState() {
        val categories = categoryTabs(latestState)
        val visibleSections = visibleSections(latestState, categories)
        val hasError = !latestState.loading && !latestState.errorMessage.isNullOrBlank()
        val hasContent = !latestState.loading && !hasError && visibleSections.any { it.templates.isNotEmpty() }
        if (!hasContent) return
        renderSections(visibleSections, latestState)
        renderFooter(latestState, hasContent)
    }

    /**
     * The scroll is posted so the newly rebuilt section titles have been laid out and have real
     * top values; an unknown key scrolls to the top.
     */
    private fun scrollContentToActiveCategory(activeKey: String) {
        if (lastAnchoredGroupKey == activeKey) return
        lastAnchoredGroupKey = activeKey
        contentScroll.post {
            val target = sectionAnchorViews[activeKey]?.top ?: 0
            contentScroll.smoothScrollTo(0, target.coerceAtLeast(0))
        }
    }

    /**
     * Builds one 108dp card: icon at the top start, expand button at the top end, an optional
     * badge, title at 44dp and description at 70dp, both one line, and a check corner when
     * selected. While regenerating the card is dimmed to 72% and both click paths are blocked.
     */
    private fun createTemplateCard(
        item: H5PageTemplate,
        selected: Boolean,
        regenerating: Boolean,
    ): View {
        val isRecommended = item.recommended
        return FrameLayout(context).apply {
            isClickable = true
            // Disabling the card alone is not relied on; the click handler also checks the
            // regenerating flag captured at build time.
            isEnabled = !regenerating
            alpha = if (regenerating) 0.72f else 1f
            background = templateCardBackground(
                selected = selected,
                highlighted = isRecommended,
                radius = dp(context, 20).toFloat(),
                strokeWidth = if (selected) dp(context, 2).toFloat() else resources.displayMetrics.density,
            )
            setOnClickListener {
                if (!regenerating) {
                    selectTemplateFromCard(item.id)
                }
            }
            // An icon string that is blank after trimming counts as no icon and uses the keyword
            // fallback drawable directly; otherwise the remote load shows that drawable as
            // placeholder and error image.
            val iconUrl = item.icon?.trim()?.toString().orEmpty()
            val iconSpec = templateIconSpec(item)
            addView(
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    if (iconUrl.isNotEmpty()) {
                        clearColorFilter()
                        val loader = Coil.imageLoader(context)
                        val request = ImageRequest.Builder(context)
                            .data(iconUrl)
                            .target(this)
                            .headers(OssRequestHeaders.coilHeadersForUrl(context, iconUrl, source = "recording_h5_template_icon"))
                            .placeholder(iconSpec.drawableRes)
                            .error(iconSpec.drawableRes)
                            .build()
                        loader.enqueue(request)
                    } else {
                        bindTemplateIcon(item, iconSpec)
                    }
                },
                FrameLayout.LayoutParams(
                    dp(context, iconSpec.sizeDp),
                    dp(context, iconSpec.sizeDp),
                    Gravity.TOP or Gravity.START,
                ).apply {
                    // Margins follow the fallback size: an 18dp icon sits 16dp down and 15dp in, a
                    // 22dp icon 14dp down and 16dp in, a 24dp icon 14dp down and 15dp in.
                    topMargin = dp(context, if (iconSpec.sizeDp <= 18) 16 else 14)
                    marginStart = dp(context, if (iconSpec.sizeDp == 22) 16 else 15)
                },
            )
            addView(
                ImageView(context).apply {
                    setImageResource(R.drawable.ic_template_expand)
                    contentDescription = context.getString(R.string.recording_detail_template_expand_cd)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    alpha = if (regenerating) 0.28f else 0.5f
                    isClickable = true
                    isEnabled = !regenerating
                    // Selects the card and then opens the pager on it, so the tapped card is both
                    // the pending selection and the first page shown.
                    setOnClickListener {
                        if (regenerating) return@setOnClickListener
                        selectTemplateFromCard(item.id)
                        showTemplateDetailDialog(item.id)
                    }
                },
                FrameLayout.LayoutParams(
                    dp(context, 18),
                    dp(context, 18),
                    Gravity.TOP or Gravity.END,
                ).apply {
                    topMargin = dp(context, 15)
                    marginEnd = dp(context, 14)
                },
            )
            // The badge starts at 49dp, to the right of the icon whose box ends at most 39dp in.
            if (item.showNewBadge) {
                addView(
                    TextView(context).apply {
                        text = context.getString(R.string.recording_detail_template_new_badge)
                        gravity = Gravity.CENTER
                        setIncludeFontPadding(false)
                        setTextColor(TEMPLATE_PURPLE)
                        textSize = 11f
                        typeface = Typeface.DEFAULT_BOLD
                        background = roundedStrokeDrawable(
                            color = Color.TRANSPARENT,
                            strokeColor = TEMPLATE_PURPLE,
                            strokeWidth = 0.5f * resources.displayMetrics.density,
                            radius = dp(context, 9).toFloat(),
                        )
                    },
                    FrameLayout.LayoutParams(dp(context, 34), dp(context, 18), Gravity.TOP or Gravity.START).apply {
                        topMargin = dp(context, 16)
                        marginStart = dp(context, 49)
                    },
                )
            }
            addView(
                TextView(context).apply {
                    text = item.title.ifBlank { context.getString(R.string.recording_detail_template_sheet_title) }
                    setIncludeFontPadding(false)
                    setTextColor(0xFF333333.toInt())
                    textSize = 14f
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                },
                FrameLayout.LayoutParams(-1, dp(context, 22), Gravity.TOP).apply {
                    topMargin = dp(context, 44)
                    marginStart = dp(context, 15)
                    marginEnd = dp(context, 15)
                },
            )
            addView(
                TextView(context).apply {
                    text = item.description.ifBlank {
                        context.getString(R.string.recording_detail_template_default_description)
                    }
                    setIncludeFontPadding(false)
                    setTextColor(0x80000000.toInt())
                    textSize = 12f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                },
                FrameLayout.LayoutParams(-1, dp(context, 22), Gravity.TOP).apply {
                    topMargin = dp(context, 70)
                    marginStart = dp(context, 15)
                    marginEnd = dp(context, 15)
                },
            )
            // The check corner is 32×24dp at the card's bottom-end; its bottom-right radius equals
            // the card's 20dp radius so it follows the card's corner.
            if (selected) {
                addView(
                    FrameLayout(context).apply {
                        background = selectedCornerDrawable(dp(context, 20).toFloat())
                        addView(
                            ImageView(context).apply {
                                setImageResource(R.drawable.ic_detail_check_green)
                                setColorFilter(Color.WHITE)
                            },
                            FrameLayout.LayoutParams(dp(context, 13), dp(context, 13), Gravity.CENTER),
                        )
                    },
                    FrameLayout.LayoutParams(dp(context, 32), dp(context, 24), Gravity.BOTTOM or Gravity.END),
                )
            }
        }
    }

    /**
     * The footer is enabled only with content, no regeneration, and an effective pick that differs
     * from the applied one. Example: selected 5 with a pending tap on 8 gives an enabled use
     * button; with no tap and no candidate the pick is 5 again and the button shows the current
     * label, disabled.
     */
    private fun renderFooter(state: H5TemplatePickerUiState, hasContent: Boolean) {
        val effectiveSelectedPageId = effectiveSelectedPageId(state)
        val enabled = hasContent &&
            !state.regenerating &&
            effectiveSelectedPageId != null &&
            effectiveSelectedPageId != state.selectedPageId
        footerButton.isEnabled = enabled
        footerButton.text = when {
            state.regenerating -> context.getString(R.string.recording_detail_template_regenerating)
            effectiveSelectedPageId == state.selectedPageId -> context.getString(R.string.recording_detail_template_current)
            else -> context.getString(R.string.recording_detail_template_use)
        }
        footerButton.setTextColor(if (enabled) 0xFFFFFFFF.toInt() else 0x80000000.toInt())
        footerButton.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        footerButton.background = if (enabled) {
            roundedRectDrawable(0xFF000000.toInt(), dp(context, 20))
        } else {
            roundedRectDrawable(TEMPLATE_DISABLED_BUTTON_BG, dp(context, 20))
        }
    }

    /**
     * One tab and its grid section: the key used for activeGroupKey and scroll anchors, the shown
     * title, and the templates in order.
     */
    private data class TemplateCategory(
        val key: String,
        val title: String,
        val templates: List<H5PageTemplate>,
    )

    /**
     * Section key to title view, filled by renderSections and read by
     * scrollContentToActiveCategory; declared after init, which never reads it.
     */
    private val sectionAnchorViews = mutableMapOf<String, View>()

    /**
     * WebView release only removes a view from its parent and destroys it, so the set is cleared
     * separately once all are released.
     */
    private fun disposeFullPagePreviewWebViews() {
        // This iterates over a snapshot of the set.
        fullPagePreviewWebViews.toList().forEach(::releasePreviewWebView)
        fullPagePreviewWebViews.clear()
    }

    /**
     * Sizes the sheet from the layout spec and the current bottom inset, horizontally centred and
     * pushed down by the spec's top margin.
     */
    private fun updateSheetLayout() {
        val width = context.sheetWidthPx()
        val height = context.sheetHeightPx(bottomInset = bottomInsetProvider())
        val topMargin = context.sheetTopMarginPx(
            sheetHeight = height,
            bottomInset = bottomInsetProvider(),
        )
        val current = sheet.layoutParams as? FrameLayout.LayoutParams
        val lp = current ?: FrameLayout.LayoutParams(width, height, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        // Assigning layout params requests a new layout, so unchanged sizes return early; when the
        // sheet has no FrameLayout params yet, the comparison fails and the new params are
        // assigned.
        if (lp.width == width && lp.height == height && lp.topMargin == topMargin) return
        sheet.layoutParams = lp.apply {
            this.width = width
            this.height = height
            this.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.topMargin = topMargin
        }
    }

    /**
     * The recommended category comes first when it has templates, followed by each non-empty group
     * in state order; empty groups get no tab and no section. A group with a blank name is titled
     * with the recommended string.
     */
    private fun categoryTabs(state: H5TemplatePickerUiState): List<TemplateCategory> = buildList {
        if (state.recommendedTemplates.isNotEmpty()) {
            add(
                TemplateCategory(
                    key = "__recommended__",
                    title = context.getString(R.string.recording_detail_template_recommended),
                    templates = state.recommendedTemplates,
                ),
            )
        }
        state.groups.filter { it.templates.isNotEmpty() }.forEach { group ->
            add(
                TemplateCategory(
                    key = templateGroupKey(group),
                    title = group.groupName.ifBlank {
                        context.getString(R.string.recording_detail_template_recommended)
                    },
                    templates = group.templates,
                ),
            )
        }
    }

    /**
     * Uses the state's key only if one of the categories has it. Example: key "12" with categories
     * "__recommended__" and "12" gives "12"; a stale key "7" gives "__recommended__", the first
     * category; with no categories the literal recommended key is returned.
     */
    private fun resolvedActiveKey(state: H5TemplatePickerUiState, categories: List<TemplateCategory>): String {
        val activeKey = state.activeGroupKey
        return activeKey.takeIf { key -> categories.any { it.key == key } } ?: categories.firstOrNull()?.key ?: "__recommended__"
    }

    /**
     * Example: groupId 12 gives "12"; a null id with name "A" gives "name:A". Two groups without
     * ids and with the same name get the same key.
     */
    private fun templateGroupKey(group: H5PageTemplateGroup): String {
        return group.groupId?.toString() ?: "name:${group.groupName}"
    }

    /**
     * Returns the categories unchanged, so every tab has a section in the grid and every section
     * has a tab.
     */
    private fun visibleSections(state: H5TemplatePickerUiState, categories: List<TemplateCategory>): List<TemplateCategory> {
        return categories
    }

}

private const val FULL_PAGE_PREVIEW_TOP_DP = 174
private const val TEMPLATE_SELECTED_BORDER_WIDTH_DP = 2
private val TEMPLATE_PURPLE = Color.rgb(182, 66, 208)
private val TEMPLATE_TAB_PURPLE = Color.parseColor("#AA4AC9")
private val TEMPLATE_TAB_TEXT = Color.WHITE
private val TEMPLATE_DISABLED_BUTTON_BG = 0x29787880
private val TEMPLATE_CARD_BORDER = Color.parseColor("#EEEEEE")

/**
 * The branches are checked in order, so a title that matches the first keyword gets the report
 * icon even if it also contains a later keyword. Titles are trimmed before matching, and any title
 * with no matching keyword falls back to the tool icon.
 */
private fun templateIconSpec(item: H5PageTemplate): TemplateIconSpec =
    when {
        // The size chosen here also sets the icon's box and margins in createTemplateCard.
        item.title.trim().contains("汇报") -> TemplateIconSpec(R.drawable.ic_template_avatar_report, 18)
        item.title.trim().contains("进度") ||
            item.title.trim().contains("同步") ||
            item.title.trim().contains("部门") -> TemplateIconSpec(R.drawable.ic_template_avatar_list, 22)
        else -> TemplateIconSpec(R.drawable.ic_template_avatar_tool, 24)
    }

/**
 * The screen width goes to the layout spec in dp and the result comes back in pixels. Because dp()
 * truncates and pxToDp() rounds, a round trip can shift the value by a pixel.
 */
private fun Context.sheetWidthPx(): Int = dp(RecordingH5TemplatePickerLayoutSpec.sheetWidthDp(screenWidthDp()))

/**
 * Screen height and bottom inset go to the spec in dp, and the result comes back through dp(),
 * which truncates.
 */
private fun Context.sheetHeightPx(bottomInset: Int): Int {
    return dp(RecordingH5TemplatePickerLayoutSpec.sheetHeightDp(screenHeightDp(), pxToDp(bottomInset)))
}

/**
 * The sheet height in pixels is converted back to dp so that all three spec inputs use the same
 * unit.
 */
private fun Context.sheetTopMarginPx(sheetHeight: Int, bottomInset: Int): Int {
    return dp(
        RecordingH5TemplatePickerLayoutSpec.sheetTopMarginDp(
            screenHeightDp = screenHeightDp(),
            sheetHeightDp = pxToDp(sheetHeight),
            bottomInsetDp = pxToDp(bottomInset),
        ),
    )
}

/**
 * The sheet width is turned into pixels and then back into dp before the spec uses it, so the card
 * width follows the same rounded sheet width that the sheet itself uses.
 */
private fun Context.templateCardWidthPx(): Int =
    dp(RecordingH5TemplatePickerLayoutSpec.templateCardWidthDp(pxToDp(sheetWidthPx())))

private fun Context.templateDetailStartPaddingPx(): Int =
    dp(RecordingH5TemplateDetailLayout.PREVIEW_CARD_START_PADDING_DP)

private fun Context.templateDetailPageGapPx(): Int =
    dp(RecordingH5TemplateDetailLayout.PREVIEW_CARD_PAGE_GAP_DP)

/**
 * The card fills the screen width minus the start padding and one page gap, clamped to 280–325dp.
 * For example, at density 3 on a 1080px screen: 1080 − 27 − 33 = 1020px, and clamping to 840–975px
 * gives 975px.
 */
private fun Context.templateDetailCardWidthPx(): Int {
    val availableWidth = resources.displayMetrics.widthPixels - templateDetailStartPaddingPx()
    val preferredWidth = availableWidth - templateDetailPageGapPx()
    return preferredWidth
        .coerceAtLeast(dp(RecordingH5TemplateDetailLayout.PREVIEW_CARD_MIN_WIDTH_DP))
        .coerceAtMost(dp(RecordingH5TemplateDetailLayout.PREVIEW_CARD_WIDTH_DP))
}

/**
 * Multiplies by density and truncates, so 9dp at density 2.75 gives 24px, not 25.
 */
private fun Context.dp(value: Int): Int = (resources.displayMetrics.density * value).toInt()

/**
 * The extension Context.dp(Int) and this top-level dp(Context, Int) compile to the same JVM
 * signature, so this one gets a different JVM name; Kotlin callers still call it as dp.
 */
@JvmName("dpFor")
private fun dp(context: Context, value: Int): Int = context.dp(value)

/**
 * Rounds to the nearest dp rather than truncating, unlike dp().
 */
private fun Context.pxToDp(value: Int): Int = (value / resources.displayMetrics.density).roundToInt()

/**
 * Screen sizes in dp are rounded by pxToDp, so they can differ by one from a truncating
 * conversion.
 */
private fun Context.screenWidthDp(): Int = pxToDp(resources.displayMetrics.widthPixels)

private fun Context.screenHeightDp(): Int = pxToDp(resources.displayMetrics.heightPixels)

private fun Context.templateTabWidth(title: String): Int {
    // Titles of at most two characters after trimming get the narrower 67dp tab; longer titles get
    // 77dp.
    return dp(if (title.trim().length <= 2) 67 else 77)
}

/**
 * Recommended templates come first and the groups follow in order. distinctBy keeps the first
 * copy, so a template that appears in both stays at its recommended position.
 */
private fun H5TemplatePickerUiState.allDetailTemplates(): List<H5PageTemplate> {
    return buildList {
        addAll(recommendedTemplates)
        groups.forEach { group -> addAll(group.templates) }
    }.distinctBy { item -> item.id }
}

/**
 * The double modulo also maps negative positions into range. For example, position −1 with size 3
 * gives (−1 + 3) % 3 = 2, the last template.
 */
private fun List<H5PageTemplate>.templateAtPagerPosition(position: Int): H5PageTemplate? {
    if (isEmpty()) return null
    return getOrNull((position % size + size) % size)
}

/**
 * If the id is not found, indexOfFirst returns −1, which is clamped to 0 so the pager opens on the
 * first template.
 */
private fun List<H5PageTemplate>.pagerStartPosition(pageId: Long): Int {
    if (isEmpty()) return 0
    val index = indexOfFirst { item -> item.id == pageId }.coerceAtLeast(0)
    // A single template gets position 0, which matches the adapter's item count of 1 in that case.
    if (size == 1) return 0
    // Start near the middle of a large virtual range so the pager can scroll both ways.
    return (Int.MAX_VALUE / 2) - ((Int.MAX_VALUE / 2) % size) + index
}

/**
 * Loads the template's remote icon when one is set and uses the keyword-based fallback drawable
 * otherwise. The fallback is also the placeholder and the error image for the remote load.
 */
private fun ImageView.bindTemplateIcon(
    item: H5PageTemplate,
    fallbackIcon: TemplateIconSpec = templateIconSpec(item),
) {
    // An icon string that is blank after trimming counts as absent and uses the fallback drawable.
    val iconUrl = item.icon?.trim().orEmpty()
    scaleType = ImageView.ScaleType.FIT_CENTER
    if (iconUrl.isNotEmpty()) {
        // The color filter is cleared in both branches so that a tint left over from an earlier
        // bind does not carry over.
        clearColorFilter()
        val imageLoader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(iconUrl)
            .target(this)
            .apply {
                headers(
                    OssRequestHeaders.coilHeadersForUrl(
                        context = context,
                        url = iconUrl,
                        source = "recording_h5_template_icon",
                    ),
                )
            }
            .placeholder(fallbackIcon.drawableRes)
            .error(fallbackIcon.drawableRes)
            .build()
        // The load is asynchronous: the fallback shows first, and Coil replaces it in this view
        // when the request finishes.
        imageLoader.enqueue(request)
    } else {
        clearColorFilter()
        setImageResource(fallbackIcon.drawableRes)
    }
}

/**
 * Places a title row (title plus a 24dp icon) and a one-line description in the parent. The
 * description sits below the title by titleHeight + descriptionTopGap from the same topMargin.
 */
private fun addDetailTemplateHeader(
    context: Context,
    parent: FrameLayout,
    template: H5PageTemplate,
    topMargin: Int,
    startMargin: Int,
    titleSize: Float,
    titleHeight: Int,
    descriptionTopGap: Int,
) {
    // Builds the same header as the sheet's addTemplateHeader, for use inside pager cards, with
    // the description height taken from the detail layout constant.
    val titleRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    // Reserves 86dp on the right for the 6dp gap, the 24dp icon and the end margin, with a floor
    // of 120dp. For example, at density 3 on a 1080px screen with a 63px start margin: 1080 − 63 −
    // 258 = 759px.
    val titleMaxWidth = (
        context.resources.displayMetrics.widthPixels -
            startMargin -
            context.dp(86)
        ).coerceAtLeast(context.dp(120))
    titleRow.addView(
        TextView(context).apply {
            // A blank title falls back to the generic sheet title string, so the row is never
            // empty.
            text = template.title.ifBlank { context.getString(R.string.recording_detail_template_sheet_title) }
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            maxWidth = titleMaxWidth
            setTextColor(Color.BLACK)
            textSize = titleSize
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        },
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            titleHeight,
        ).apply {
            marginEnd = context.dp(6)
        },
    )
    titleRow.addView(
        ImageView(context).apply {
            bindTemplateIcon(template)
        },
        LinearLayout.LayoutParams(context.dp(24), context.dp(24)),
    )
    parent.addView(
        titleRow,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            titleHeight,
            Gravity.START or Gravity.TOP,
        ).apply {
            this.topMargin = topMargin
            marginStart = startMargin
            marginEnd = context.dp(20)
        },
    )

    parent.addView(
        TextView(context).apply {
            text = template.description.ifBlank {
                context.getString(R.string.recording_detail_template_default_description)
            }
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(0x8A000000.toInt())
            textSize = 14f
        },
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.dp(RecordingH5TemplateDetailLayout.PREVIEW_DESCRIPTION_HEIGHT_DP),
            Gravity.TOP,
        ).apply {
            this.topMargin = topMargin + titleHeight + descriptionTopGap
            marginStart = startMargin
            marginEnd = context.dp(30)
        },
    )
}

/**
 * The button is disabled while a regeneration is running and when this template is already the
 * selected one. A null selectedPageId means no template counts as current.
 */
private fun createDetailTemplateUseButton(
    context: Context,
    template: H5PageTemplate,
    selectedPageId: Long?,
    regenerating: Boolean,
    onUseTemplate: (Long) -> Unit,
): TextView {
    val isCurrentTemplate = selectedPageId != null && template.id == selectedPageId
    val enabled = !regenerating && !isCurrentTemplate
    return TextView(context).apply {
        gravity = Gravity.CENTER
        includeFontPadding = false
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        textSize = 14f
        // Regenerating takes priority, so the label says it is regenerating even on the current
        // template.
        text = when {
            regenerating -> context.getString(R.string.recording_detail_template_regenerating)
            selectedPageId == null || template.id != selectedPageId ->
                context.getString(R.string.recording_detail_template_use)
            else -> context.getString(R.string.recording_detail_template_current)
        }
        isEnabled = enabled
        setTextColor(if (enabled) Color.WHITE else 0x80000000.toInt())
        typeface = Typeface.DEFAULT
        // The filled black pill marks the clickable state, and the faint translucent pill marks
        // the disabled state.
        background = if (enabled) {
            roundedRectDrawable(Color.BLACK, context.dp(20).toFloat())
        } else {
            roundedRectDrawable(0x1A000000, context.dp(20).toFloat())
        }
        setOnClickListener {
            // Checks isEnabled again so that a click can never start the use action in the
            // disabled state.
            if (isEnabled) {
                onUseTemplate(template.id)
            }
        }
    }
}

/**
 * A purely decorative 45×4dp bar placed 6dp from the top. It takes no clicks or focus and is
 * hidden from accessibility services.
 */
private fun createTemplateDetailHandle(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        isClickable = false
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        addView(
            View(context).apply {
                background = roundedRectDrawable(0x1A000000, context.dp(2).toFloat())
            },
            FrameLayout.LayoutParams(
                context.dp(RecordingH5TemplateDetailLayout.HANDLE_WIDTH_DP),
                context.dp(RecordingH5TemplateDetailLayout.HANDLE_HEIGHT_DP),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            ).apply {
                topMargin = context.dp(RecordingH5TemplateDetailLayout.HANDLE_TOP_MARGIN_DP)
            },
        )
    }
}

/**
 * Places the description at a fixed 110dp from the top, separate from the offsets computed in
 * addDetailTemplateHeader.
 */
private fun addDetailTemplateDescription(
    context: Context,
    parent: FrameLayout,
    template: H5PageTemplate,
) {
    parent.addView(
        TextView(context).apply {
            text = template.description.ifBlank {
                context.getString(R.string.recording_detail_template_default_description)
            }
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(0x8A000000.toInt())
            textSize = 14f
        },
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.dp(RecordingH5TemplateDetailLayout.PREVIEW_DESCRIPTION_HEIGHT_DP),
            Gravity.START or Gravity.TOP,
        ).apply {
            topMargin = context.dp(RecordingH5TemplateDetailLayout.PREVIEW_DESCRIPTION_TOP_DP)
            marginStart = context.dp(21)
            marginEnd = context.dp(24)
        },
    )
}

/**
 * Builds a rounded white card that shows a status text until the template's preview page loads.
 * The default margins are 148dp from the top and 66dp from the bottom unless overrides are passed.
 */
private fun addDetailTemplatePreview(
    context: Context,
    parent: FrameLayout,
    template: H5PageTemplate,
    previewWebViews: MutableSet<WebView>,
    topMarginOverride: Int? = null,
    bottomMarginOverride: Int? = null,
) {
    val container = FrameLayout(context).apply {
        background = roundedRectDrawable(Color.WHITE, context.dp(8).toFloat())
        // Clipping keeps the WebView inside the container's rectangular bounds; the rounded
        // corners come from the background shape.
        clipChildren = true
        clipToPadding = true
    }
    val statusView = TextView(context).apply {
        gravity = Gravity.CENTER
        includeFontPadding = false
        maxLines = 2
        setTextColor(0x8C000000.toInt())
        textSize = 14f
        text = context.getString(R.string.recording_detail_template_preview_loading)
    }
    container.addView(
        statusView,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ),
    )
    parent.addView(
        container,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.START or Gravity.TOP,
        ).apply {
            topMargin = topMarginOverride ?: context.dp(RecordingH5TemplateDetailLayout.PREVIEW_TOP_DP)
            bottomMargin = bottomMarginOverride ?: context.dp(66)
            marginStart = context.dp(20)
            marginEnd = context.dp(20)
        },
    )

    val previewUrl = template.previewUrl?.trim().orEmpty()
    // With no preview URL, no WebView is created and nothing is added to previewWebViews; the card
    // only shows the empty-URL message.
    if (previewUrl.isEmpty()) {
        statusView.text = context.getString(R.string.recording_detail_template_preview_empty_url)
        return
    }

    val webView = WebView(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        // The WebView stays hidden until the page has finished loading, so a blank or half-drawn
        // page is never shown over the status text.
        visibility = View.INVISIBLE
        overScrollMode = View.OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // JavaScript and DOM storage are on so template pages that need them can render; the
        // default cache mode lets repeated previews use cached resources.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        webViewClient = object : WebViewClient() {
            // Runs for every page start, including later navigations inside the preview, so each
            // one hides the WebView and shows the loading text again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                visibility = View.INVISIBLE
                statusView.visibility = View.VISIBLE
                statusView.text = context.getString(R.string.recording_detail_template_preview_loading)
                super.onPageStarted(view, url, favicon)
            }

            // Swaps the status text for the page once it has loaded.
            override fun onPageFinished(view: WebView?, url: String?) {
                visibility = View.VISIBLE
                statusView.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                // Only failures of the main page, or errors with no request, replace the preview
                // with the failure message. Errors from sub-resources such as images leave the
                // page visible.
                if (request?.isForMainFrame == true || request == null) {
                    visibility = View.GONE
                    statusView.visibility = View.VISIBLE
                    statusView.text = context.getString(R.string.recording_detail_template_load_failed)
                }
                super.onReceivedError(view, request, error)
            }
        }
    }
    // The WebView is registered before loading starts, so the caller can reach every WebView this
    // function created.
    previewWebViews += webView
    container.addView(
        webView,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ),
    )
    // The preview is requested with the headers that OssRequestHeaders returns for this URL,
    // tagged with the preview source name.
    webView.loadUrl(
        previewUrl,
        OssRequestHeaders.forUrl(
            context = context,
            url = previewUrl,
            source = "recording_h5_template_preview",
        ),
    )
}

/**
 * Each WebView stops loading and gets a new client before it is detached and destroyed;
 * runCatching keeps one failing WebView from stopping the release of the rest.
 */
private fun releasePreviewWebView(webView: WebView) {
    // Errors from a WebView that is already destroyed or detached are swallowed, so callers can
    // release the same sets in several places.
    runCatching {
        webView.stopLoading()
        // Replacing the client drops the callbacks that would otherwise change the visibility and
        // text of views belonging to a card being thrown away.
        webView.webViewClient = WebViewClient()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }
}

/**
 * Int overload for pixel radii from dp(); it converts and forwards to the Float version.
 */
private fun roundedRectDrawable(color: Int, radius: Int): GradientDrawable = roundedRectDrawable(color, radius.toFloat())

private fun roundedRectDrawable(color: Int, radius: Float): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}

private fun roundedStrokeDrawable(
    color: Int,
    strokeColor: Int,
    strokeWidth: Float,
    radius: Float,
): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
        // The stroke width is truncated to whole pixels but is always at least 1px, so a
        // fractional width below 1 still draws a border.
        setStroke(strokeWidth.toInt().coerceAtLeast(1), strokeColor)
    }
}

private fun gradientDrawable(colors: IntArray, radius: Float): GradientDrawable {
    return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
        cornerRadius = radius
    }
}

/**
 * A selected card gets a purple border, and any other card gets the light grey border. A
 * highlighted card also swaps the white fill for a diagonal two-color gradient.
 */
private fun templateCardBackground(
    selected: Boolean,
    highlighted: Boolean,
    radius: Float,
    strokeWidth: Float,
): GradientDrawable {
    val borderColor = if (selected) TEMPLATE_PURPLE else TEMPLATE_CARD_BORDER
    if (highlighted) {
        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(0xFFEAF8FF.toInt(), 0xFFF8E9FF.toInt()),
        ).apply {
            cornerRadius = radius
            setStroke(strokeWidth.toInt().coerceAtLeast(1), borderColor)
        }
    }
    return GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = radius
        setStroke(strokeWidth.toInt().coerceAtLeast(1), borderColor)
    }
}

/**
 * Used for the check corner at a selected card's bottom-end; passing the card's 20dp radius makes
 * its bottom-right curve line up with the card's own corner.
 */
private fun selectedCornerDrawable(radius: Float): GradientDrawable {
    return GradientDrawable().apply {
        setColor(TEMPLATE_PURPLE)
        // The array holds x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners in that order. Only the top-left and bottom-right corners are
        // rounded.
        cornerRadii = floatArrayOf(
            radius,
            radius,
            0f,
            0f,
            radius,
            radius,
            0f,
            0f,
        )
    }
}

/**
 * The badge shows when the template is marked new or recommended.
 */
private val H5PageTemplate.showNewBadge: Boolean
    get() = isNew || recommended

private fun templateIconColor(id: Long): Int {
    // Colors cycle by id modulo 3, so ids 3, 4 and 5 get the first, second and third color. Any
    // other remainder, including the negative ones from negative ids, uses the last branch.
    return when ((id % 3L).toInt()) {
        0 -> Color.rgb(107, 92, 255)
        1 -> Color.rgb(255, 112, 66)
        else -> Color.rgb(4, 166, 255)
    }
}

/** A template's fallback avatar drawable and its size in dp. */
private data class TemplateIconSpec(val drawableRes: Int, val sizeDp: Int)

/**
 * The pages of the template detail pager: one card per template, repeated so the pager can scroll
 * both ways from [pagerStartPosition] when there is more than one template.
 */
private class TemplateDetailPagerAdapter(
    private val context: Context,
    private val onClose: () -> Unit,
    private val onUse: (Long) -> Unit,
) : RecyclerView.Adapter<TemplateDetailPagerAdapter.PageHolder>() {
    /**
     * Each page is a bare FrameLayout that onBindViewHolder empties and refills, so holders carry
     * no other state.
     */
    class PageHolder(val page: FrameLayout) : RecyclerView.ViewHolder(page)

    /**
     * List, selected id and regenerating flag from the last submit; every bound page reads them,
     * so a change takes effect only through submit.
     */
    private var templates: List<H5PageTemplate> = emptyList()
    private var selectedPageId: Long? = null
    private var regenerating = false
    /**
     * WebViews created for pages of this adapter. A page releases its own entries when it is
     * rebound, and the sheet releases all of them when the detail mode closes or the dialog is
     * dismissed.
     */
    private val previewWebViews = mutableSetOf<WebView>()

    /**
     * Replaces all data and triggers a full rebind, so every bound page rebuilds its card and
     * reloads its preview.
     */
    fun submit(templates: List<H5PageTemplate>, selectedPageId: Long?, regenerating: Boolean) {
        this.templates = templates
        this.selectedPageId = selectedPageId
        this.regenerating = regenerating
        notifyDataSetChanged()
    }

    /**
     * Example: no templates gives 0 pages and one template gives 1, with no wrap-around; two or
     * more give Int.MAX_VALUE virtual pages that templateAtPagerPosition maps back onto the list.
     */
    override fun getItemCount(): Int = if (templates.size <= 1) templates.size else Int.MAX_VALUE

    /**
     * Releases the preview WebViews [which] picks (all by default) as the sheet releases its
     * full-page ones, and takes them out of the set.
     */
    fun releasePreviewWebViews(which: (WebView) -> Boolean = { true }) {
        // filter builds a separate list first, so removing entries from the set inside the loop
        // does not disturb the iteration.
        previewWebViews.filter(which).forEach { webView ->
            releasePreviewWebView(webView)
            previewWebViews -= webView
        }
    }

    /**
     * ViewPager2 requires every page to fill the pager, hence the match-parent RecyclerView
     * params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(
            FrameLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(-1, -1)
                clipChildren = false
                clipToPadding = false
            },
        )

    /**
     * Rebuilds the page for the template at this virtual position: a rounded card of the detail
     * card width at the page start, a 16dp handle strip, a close button, the header at 56dp, the
     * preview with its default margins, and the use button 14dp from the bottom.
     */
    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val template = templates.templateAtPagerPosition(position) ?: return
        val page = holder.page
        // The previews of the template this page showed before are released before the page is
        // cleared.
        releasePreviewWebViews { webView -> generateSequence(webView.parent) { it.parent }.any { it === page } }
        page.removeAllViews()
        val card = FrameLayout(context).apply {
            background = roundedRectDrawable(0xFFF7F7FA.toInt(), context.dp(26).toFloat())
        }
        // The card is narrower than the page whenever the pager's end padding was clamped; sitting
        // at the page start, it leaves the remaining width as the gap to the next card.
        page.addView(card, FrameLayout.LayoutParams(context.templateDetailCardWidthPx(), -1, Gravity.START))
        card.addView(createTemplateDetailHandle(context), FrameLayout.LayoutParams(-1, context.dp(16), Gravity.TOP))
        card.addView(
            ImageView(context).apply {
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setOnClickListener { onClose() }
            },
            FrameLayout.LayoutParams(context.dp(40), context.dp(40), Gravity.TOP or Gravity.END).apply {
                topMargin = context.dp(16)
                marginEnd = context.dp(8)
            },
        )
        addDetailTemplateHeader(
            context = context,
            parent = card,
            template = template,
            topMargin = context.dp(56),
            startMargin = context.dp(21),
            titleSize = 20f,
            titleHeight = context.dp(28),
            descriptionTopGap = context.dp(4),
        )
        // The preview registers its WebView in this adapter's set, which is how the next rebind of
        // this page and releasePreviewWebViews find it.
        addDetailTemplatePreview(context, card, template, previewWebViews)
        card.addView(
            createDetailTemplateUseButton(context, template, selectedPageId, regenerating, onUse),
            FrameLayout.LayoutParams(-1, context.dp(40), Gravity.BOTTOM).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                bottomMargin = context.dp(14)
            },
        )
    }
}
