/*
 * Shows a one-time consent dialog for AI processing, or skips it when the store already records
 * acceptance of the current version. In that case onAgree runs at once and null is returned.
 * Otherwise a non-cancelable panel is built at the bottom of the screen. Each button writes the
 * choice to AIProcessingAuthorizationStore, saves the matching callback and dismisses. The dismiss
 * listener then runs onDismiss and then the saved callback. The message can get a tappable link
 * over privacyText that opens privacyUrl.
 */
package com.bean.client.shell.ai

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bean.client.shell.ui.applyBeanAppDialogWindow
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

fun Context.presentAIProcessingAuthorizationIfNeeded(
    source: AIProcessingAuthorizationSource,
    title: CharSequence,
    message: CharSequence,
    declineText: CharSequence,
    agreeText: CharSequence,
    privacyText: String = "《隐私政策》",
    privacyUrl: String? = null,
    onDecline: () -> Unit = {},
    onAgree: () -> Unit,
    onDismiss: () -> Unit = {}
): Dialog? {
    val store = AIProcessingAuthorizationStore(this)
    // Both the status and the version must match. A stored decline, or an acceptance saved under
    // an older version, shows the dialog again.
    if (store.hasAcceptedCurrentAuthorization) {
        onAgree()
        return null
    }

    // Set only by a button. If the returned Dialog is dismissed any other way, this stays null and
    // only onDismiss runs.
    var action: (() -> Unit)? = null
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Back presses and outside taps can't close the dialog, so the user has to pick a button.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)

    val root = FrameLayout(this).apply {
        setBackgroundColor(0x294D4C62)
        // Makes the backdrop take taps so they do nothing.
        isClickable = true
    }
    val panel = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        elevation = dp(18).toFloat()
        setPadding(dp(28), dp(24), dp(28), dp(22))
        applyFrostedGlassDialogBackground(dp(34).toFloat())
    }

    val titleView = TextView(this).apply {
        text = title
        gravity = Gravity.CENTER
        includeFontPadding = false
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
        setTextColor(Color.BLACK)
        textSize = 18f
        contentDescription = title
    }
    val messageView = TextView(this).apply {
        // The link is added only when privacyUrl is not blank and privacyText appears in the
        // message. Otherwise the text stays plain.
        text = message.withPrivacyLink(privacyText, privacyUrl) {
            privacyUrl?.let { url ->
                runCatching {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }
        setTextColor(Color.rgb(0x8E, 0x90, 0x97))
        textSize = 15f
        setLineSpacing(dp(5).toFloat(), 1f)
        // ClickableSpan only gets taps with LinkMovementMethod. The transparent highlight hides
        // the press tint.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
        isFocusable = true
    }
    val buttonRow = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
    }
    val declineButton = actionButton(
        text = declineText,
        backgroundColor = Color.rgb(0xF1, 0xEE, 0xF4),
        textColor = Color.rgb(0x8E, 0x90, 0x97),
        bold = false
    ) {
        // The choice is written before dismiss, so it is already in the store when the listener
        // runs onDecline.
        store.decline(source)
        action = onDecline
        dialog.dismiss()
    }
    val agreeButton = actionButton(
        text = agreeText,
        backgroundColor = Color.BLACK,
        textColor = Color.WHITE,
        bold = true
    ) {
        store.accept(source)
        action = onAgree
        dialog.dismiss()
    }
    // Both buttons have width 0 and weight 1, so they split the row equally, with a 14dp gap
    // before the agree button.
    buttonRow.addView(declineButton, LinearLayout.LayoutParams(0, dp(44), 1f))
    buttonRow.addView(
        agreeButton,
        LinearLayout.LayoutParams(0, dp(44), 1f).apply {
            marginStart = dp(14)
        }
    )

    panel.addView(titleView)
    // Height 0 with weight 1 lets the message fill whatever the fixed-height panel leaves between
    // the title and the buttons.
    panel.addView(
        messageView,
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f
        ).apply { topMargin = dp(20) }
    )
    panel.addView(
        buttonRow,
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(24) }
    )
    root.addView(
        panel,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            dp(400),
            Gravity.BOTTOM
        )
    )
    dialog.setContentView(root)
    // onDismiss always runs before the chosen callback. Clearing action keeps a second dismiss
    // event from running it again.
    dialog.setOnDismissListener {
        onDismiss()
        action?.invoke()
        action = null
    }
    dialog.show()
    dialog.window?.applyBeanAppDialogWindow()
    return dialog
}

/**
 * Builds a pill-shaped tappable label. The corner radius of 22dp is half the 44dp row height, so
 * the ends are fully round.
 */
private fun Context.actionButton(
    text: CharSequence,
    backgroundColor: Int,
    textColor: Int,
    bold: Boolean,
    onClick: () -> Unit
): TextView = TextView(this).apply {
    this.text = text
    gravity = Gravity.CENTER
    includeFontPadding = false
    textSize = 15f
    setTextColor(textColor)
    typeface = Typeface.create(
        "sans-serif",
        if (bold) Typeface.BOLD else Typeface.NORMAL
    )
    background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dp(22).toFloat()
        setColor(backgroundColor)
    }
    isClickable = true
    isFocusable = true
    contentDescription = text
    setOnClickListener { onClick() }
}

/**
 * Only the first occurrence of privacyText is linked. If it starts at index 5 and is 6 chars long,
 * the span covers 5 to 11. toString drops any spans the message already had.
 */
private fun CharSequence.withPrivacyLink(
    privacyText: String,
    privacyUrl: String?,
    onOpenPrivacy: () -> Unit
): CharSequence {
    if (privacyUrl.isNullOrBlank()) return this

    val source = toString()
    val start = source.indexOf(privacyText)
    if (start < 0) return this
    return SpannableString(source).apply {
        setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) = onOpenPrivacy()

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.rgb(0xB6, 0x42, 0xD0)
                    ds.isUnderlineText = false
                    ds.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                }
            },
            start,
            start + privacyText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * Truncates rather than rounds. At density 2.75, dp(18) gives 49.5 and becomes 49.
 */
private fun Context.dp(value: Int): Int =
    (value * resources.displayMetrics.density).toInt()
