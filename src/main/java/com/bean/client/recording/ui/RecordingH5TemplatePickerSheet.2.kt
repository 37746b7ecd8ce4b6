/*
 * Builds the parts of an H5 page template picker: it converts sizes between dp and pixels around
 * RecordingH5TemplatePickerLayoutSpec, picks icons and colors for templates, and creates the views
 * of a template detail page (header, use button, drag handle and WebView preview). Detail pages
 * come from the recommended templates followed by the grouped ones. An endless pager maps a very
 * large range of virtual positions back onto that list by modulo. Each builder adds its views to a
 * FrameLayout passed in by the caller at fixed top offsets, so the header, description and preview
 * margins have to stay in step. Every preview WebView that is created is also recorded in a set
 * owned by the caller.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.recording.R
import com.bean.client.recording.domain.H5PageTemplate
import kotlin.math.roundToInt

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
    dp(9)

private fun Context.templateDetailPageGapPx(): Int =
    dp(11)

/**
 * The card fills the screen width minus the start padding and one page gap, clamped to 280–325dp.
 * For example, at density 3 on a 1080px screen: 1080 − 27 − 33 = 1020px, and clamping to 840–975px
 * gives 975px.
 */
private fun Context.templateDetailCardWidthPx(): Int {
    val availableWidth = resources.displayMetrics.widthPixels - templateDetailStartPaddingPx()
    val preferredWidth = availableWidth - templateDetailPageGapPx()
    return preferredWidth
        .coerceAtLeast(dp(280))
        .coerceAtMost(dp(325))
}

/**
 * Multiplies by density and truncates, so 9dp at density 2.75 gives 24px, not 25.
 */
private fun Context.dp(value: Int): Int = (resources.displayMetrics.density * value).toInt()

/**
 * Rounds to the nearest dp rather than truncating, unlike dp().
 */
private fun Context.pxToDp(value: Int): Int = (value / resources.displayMetrics.density).roundToInt()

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
                        imageUrl = iconUrl,
                        scene = "recording_h5_template_icon",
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
            context.dp(22),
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
                context.dp(45),
                context.dp(4),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            ).apply {
                topMargin = context.dp(6)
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
            context.dp(22),
            Gravity.START or Gravity.TOP,
        ).apply {
            topMargin = context.dp(110)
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
            topMargin = topMarginOverride ?: context.dp(148)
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
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                visibility = View.INVISIBLE
                statusView.visibility = View.VISIBLE
                statusView.text = context.getString(R.string.recording_detail_template_preview_loading)
                super.onPageStarted(view, url, favicon)
            }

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
    webView.loadUrl(
        previewUrl,
        OssRequestHeaders.forUrl(
            context = context,
            url = previewUrl,
            scene = "recording_h5_template_preview",
        ),
    )
}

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
