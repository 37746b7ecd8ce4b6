/*
 * Builds and shows a bottom-anchored agreement sheet in a plain Dialog, whose content is a
 * FrameLayout of absolutely positioned children sized from a width-dependent layout.
 * showLoginAgreementSheet computes metrics once with loginAgreementSheetMetrics, passes them to
 * buildLoginAgreementSheetContent, and sizes the window from the same pixel values, so the view
 * and the window match. The body text is a SpannableString from agreementSheetBody, whose tappable
 * spans open URLs through openAgreementUrl. updateLoginAgreementSheetBody later finds the body by
 * its tag and replaces that text. Callers learn of consent only through onAgreed, which runs after
 * the dialog is dismissed.
 */
package com.bean.client.account.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.bean.client.account.R
import com.bean.client.data.remote.ApiConstants
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

/**
 * Set on the body TextView and used by updateLoginAgreementSheetBody to find it, so no other view
 * under the sheet's root may carry this tag.
 */
const val LOGIN_AGREEMENT_SHEET_BODY_TAG = "bean_login_agreement_sheet_body"

private const val DEFAULT_OPERATOR_AGREEMENT_TEXT = "天翼账号认证服务条款"
/**
 * Colour for the user agreement and privacy spans.
 */
internal val AGREEMENT_LINK_COLOR = Color.parseColor("#B642D0")

fun showLoginAgreementSheet(
    activity: Activity,
    operatorAgreementText: String? = null,
    onAgreed: () -> Unit,
): Dialog? {
    // Returns null without creating a dialog when the activity is finishing or destroyed, so
    // callers must handle a null result.
    if (activity.isFinishing || activity.isDestroyed) return null

    // Computed once and shared by the content view and every window sizing call below, so all of
    // them use identical pixel sizes.
    val metrics = loginAgreementSheetMetrics(activity)
    return Dialog(activity).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The close button only dismisses. The confirm path dismisses first and then runs
        // onAgreed, so the caller's callback runs after dismiss() has been called.
        setContentView(
            buildLoginAgreementSheetContent(
                activity = activity,
                metrics = metrics,
                operatorAgreementText = operatorAgreementText,
                onClose = { dismiss() },
                onAgreed = {
                    dismiss()
                    onAgreed()
                },
            ),
        )
        // A tap on the dimmed area also dismisses without calling onAgreed.
        setCanceledOnTouchOutside(true)
        // The window is configured before show, again from the show listener, and once more after
        // show() returns, so background, dim, gravity, offset and size are set at each stage.
        window?.configureAgreementSheetWindow(
            width = metrics.widthPx,
            height = metrics.heightPx,
            bottomOffset = metrics.bottomInsetPx,
        )
        setOnShowListener {
            window?.configureAgreementSheetWindow(
                width = metrics.widthPx,
                height = metrics.heightPx,
                bottomOffset = metrics.bottomInsetPx,
            )
        }
        show()
        window?.configureAgreementSheetWindow(
            width = metrics.widthPx,
            height = metrics.heightPx,
            bottomOffset = metrics.bottomInsetPx,
        )
    }
}

/**
 * Converts the screen width to dp, lets LoginAgreementSheetLayout pick dp values for that width,
 * and converts the chosen sizes back to pixels.
 */
internal fun loginAgreementSheetMetrics(activity: Activity): LoginAgreementSheetMetrics {
    // Density is floored at 1, so on screens below 1.0 each dp value counts as that many pixels.
    val density = activity.resources.displayMetrics.density.coerceAtLeast(1f)
    // Example: 1080 px wide at density 2.75 gives 392.7, truncated to 392 dp.
    val layout = LoginAgreementSheetLayout.fromScreenWidthDp(
        (activity.resources.displayMetrics.widthPixels / density).toInt(),
    )
    return LoginAgreementSheetMetrics(
        layout = layout,
        widthPx = layout.widthDp.dp(density),
        heightPx = layout.heightDp.dp(density),
        bottomInsetPx = layout.bottomInsetDp.dp(density),
    )
}

/**
 * Returns the root view without attaching it anywhere. onClose is wired only to the close button,
 * and onAgreed only to the confirm button.
 */
internal fun buildLoginAgreementSheetContent(
    activity: Activity,
    metrics: LoginAgreementSheetMetrics = loginAgreementSheetMetrics(activity),
    operatorAgreementText: String? = null,
    onClose: () -> Unit,
    onAgreed: () -> Unit,
): View {
    // Uses the same floor as loginAgreementSheetMetrics, so the local dp() helper agrees with the
    // precomputed metrics.
    val density = activity.resources.displayMetrics.density.coerceAtLeast(1f)
    val layout = metrics.layout
    fun dp(value: Int): Int = value.dp(density)

    return FrameLayout(activity).apply {
        // Root size equals the size that configureAgreementSheetWindow gives the window.
        layoutParams = ViewGroup.LayoutParams(metrics.widthPx, metrics.heightPx)
        applyFrostedGlassDialogBackground(dp(26).toFloat())

        addView(
            View(activity).apply {
                // Decorative handle bar, kept out of accessibility because it carries no content.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                background = GradientDrawable().apply {
                    setColor(Color.parseColor("#1A000000"))
                    cornerRadius = dp(1).toFloat()
                }
            },
            android.widget.FrameLayout.LayoutParams(
                dp(layout.handleWidthDp),
                dp(layout.handleHeightDp),
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topMargin = dp(layout.handleTopDp)
            },
        )

        addView(
            TextView(activity).apply {
                text = activity.getString(R.string.login_agreement_sheet_title)
                setTextColor(Color.BLACK)
                textSize = 16f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                includeFontPadding = false
                gravity = Gravity.CENTER_VERTICAL
            },
            android.widget.FrameLayout.LayoutParams(
                dp(220),
                dp(layout.titleHeightDp),
            ).apply {
                // The title width is a fixed 220 dp; only its height and offsets come from the
                // layout.
                leftMargin = dp(layout.titleLeftDp)
                topMargin = dp(layout.titleTopDp)
            },
        )

        addView(
            ImageButton(activity).apply {
                applyBeanAppDialogCloseIconStyle()
                contentDescription = activity.getString(R.string.login_agreement_sheet_close)
                setOnClickListener { onClose() }
            },
            android.widget.FrameLayout.LayoutParams(dp(44), dp(44)).apply {
                gravity = Gravity.TOP or Gravity.END
                // The 44 dp target sits 11 dp further up and outward than the layout offsets. That
                // centres it where a 22 dp box at closeRightDp and closeTopDp would be centred: m
                // - 11 + 22 = m + 11.
                rightMargin = dp(layout.closeRightDp - 11)
                topMargin = dp(layout.closeTopDp - 11)
            },
        )

        addView(
            View(activity).apply {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                setBackgroundColor(Color.parseColor("#0A000000"))
            },
            android.widget.FrameLayout.LayoutParams(-1, 1).apply {
                // The divider spans the full width and is 1 pixel tall, not 1 dp, so its thickness
                // does not scale with density.
                topMargin = dp(layout.dividerTopDp)
            },
        )

        addView(
            TextView(activity).apply {
                tag = LOGIN_AGREEMENT_SHEET_BODY_TAG
                text = agreementSheetBody(activity, operatorAgreementText)
                setTextColor(Color.parseColor("#80000000"))
                textSize = 16f
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                includeFontPadding = false
                // LinkMovementMethod routes taps to the clickable spans. The transparent highlight
                // keeps a pressed span from being tinted.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = Color.TRANSPARENT
                linksClickable = true
                isClickable = true
                isFocusable = true
                gravity = Gravity.CENTER_VERTICAL
                // The body stays on one line and ends in an ellipsis when it does not fit.
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            },
            android.widget.FrameLayout.LayoutParams(
                -1,
                dp(layout.bodyHeightDp),
            ).apply {
                leftMargin = dp(layout.bodyLeftDp)
                // Reuses titleLeftDp, so the body's end inset matches the title's start inset.
                rightMargin = dp(layout.titleLeftDp)
                topMargin = dp(layout.bodyTopDp)
            },
        )

        addView(
            TextView(activity).apply {
                text = activity.getString(R.string.login_agreement_sheet_confirm)
                setTextColor(Color.WHITE)
                textSize = 14f
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                gravity = Gravity.CENTER
                includeFontPadding = false
                isClickable = true
                isFocusable = true
                background = activity.getDrawable(R.drawable.bg_login_primary_black)
                setOnClickListener { onAgreed() }
            },
            android.widget.FrameLayout.LayoutParams(
                -1,
                dp(layout.buttonHeightDp),
            ).apply {
                leftMargin = dp(layout.buttonHorizontalMarginDp)
                rightMargin = dp(layout.buttonHorizontalMarginDp)
                topMargin = dp(layout.buttonTopDp)
            },
        )
    }
}

fun updateLoginAgreementSheetBody(
    root: View,
    activity: Activity,
    operatorAgreementText: String,
) {
    // Does nothing if no view under root has the body tag. A fresh SpannableString replaces the
    // old text, so spans from earlier operator text are not kept.
    root.findViewWithTag<TextView>(LOGIN_AGREEMENT_SHEET_BODY_TAG)?.text =
        agreementSheetBody(activity, operatorAgreementText)
}

/**
 * Spans the user agreement, privacy and terms substrings of the body resource string. Each target
 * is found by its first occurrence only, and a target absent from the body gets no span.
 */
private fun agreementSheetBody(
    activity: Activity,
    operatorAgreementText: String? = null,
): SpannableString {
    val userAgreementText = activity.getString(R.string.login_agreement_sheet_user_agreement)
    val privacyText = activity.getString(R.string.login_agreement_sheet_privacy)
    val terms = activity.getString(R.string.login_agreement_sheet_terms)
    val quotedOperatorText = activity.getString(R.string.login_agreement_sheet_body)
    val spannable = SpannableString(quotedOperatorText)
    // Null or blank operator text counts as absent, so the terms substring then gets no span.
    val operatorName = operatorAgreementText?.takeIf { it.isNotBlank() }
    if (operatorName != null) {
        // The terms link is added only for titles that operatorAgreementUrl maps. Unknown titles
        // still get the grey NoBreakSpan but are not tappable.
        operatorAgreementUrl(operatorName)?.let { url ->
            spannable.setClickableSpan(
                fullText = quotedOperatorText,
                target = terms,
                onClick = { activity.openAgreementUrl(url) },
            )
        }
        spannable.setNoBreakSpan(
            fullText = quotedOperatorText,
            target = terms,
            textColor = Color.parseColor("#80000000"),
        )
    }
    // The user agreement and privacy spans are applied whatever the operator text is.
    spannable.setClickableSpan(
        fullText = quotedOperatorText,
        target = userAgreementText,
        onClick = { activity.openAgreementUrl(ApiConstants.USER_AGREEMENT_URL) },
    )
    spannable.setNoBreakSpan(
        fullText = quotedOperatorText,
        target = userAgreementText,
        textColor = AGREEMENT_LINK_COLOR,
    )
    spannable.setClickableSpan(
        fullText = quotedOperatorText,
        target = privacyText,
        onClick = { activity.openAgreementUrl(ApiConstants.PRIVACY_POLICY_URL) },
    )
    spannable.setNoBreakSpan(
        fullText = quotedOperatorText,
        target = privacyText,
        textColor = AGREEMENT_LINK_COLOR,
    )
    return spannable
}

// Maps a carrier's agreement title to the page that shows its terms.
private fun operatorAgreementUrl(operatorAgreementText: String): String? {
    return when (operatorAgreementText) {
        "天翼账号认证服务条款" -> "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
        "中国联通认证服务条款" -> "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"
        "中国移动认证服务条款" -> "https://wap.cmpassport.com/resources/html/contract.html"
        else -> null
    }
}

private fun SpannableString.setColorSpan(fullText: String, target: String, color: Int) {
    val start = fullText.indexOf(target)
    if (start < 0) return
    setSpan(
        ForegroundColorSpan(color),
        start,
        start + target.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

/**
 * The exclusive-exclusive flag means text inserted at either edge of the span does not join it.
 */
private fun SpannableString.setClickableSpan(
    fullText: String,
    target: String,
    onClick: () -> Unit,
) {
    val start = fullText.indexOf(target)
    if (start < 0) return
    setSpan(
        AgreementClickableSpan(onClick),
        start,
        start + target.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

private fun SpannableString.setNoBreakSpan(
    fullText: String,
    target: String,
    textColor: Int,
) {
    val start = fullText.indexOf(target)
    if (start < 0) return
    setSpan(
        NoBreakSpan(textColor),
        start,
        start + target.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

/**
 * Any exception from startActivity, such as when no activity handles the intent, is caught and
 * dropped, so the tap then does nothing.
 */
private fun Activity.openAgreementUrl(url: String) {
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Clears the window background so only the content's frosted background shows, dims what lies
 * behind to 0.16, and removes decor padding. It then anchors the window at bottom centre, raised
 * by bottomOffset pixels, with the given size.
 */
private fun Window.configureAgreementSheetWindow(
    width: Int,
    height: Int,
    bottomOffset: Int,
) {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setDimAmount(0.16f)
    addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    decorView.setPadding(0, 0, 0, 0)
    val params = attributes
    params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    params.y = bottomOffset
    attributes = params
    setLayout(width, height)
}

/**
 * Rounds half up for non-negative values: 26 dp at density 2.75 gives 71.5 + 0.5 = 72 px.
 */
private fun Int.dp(density: Float): Int = (this * density + 0.5f).toInt()
