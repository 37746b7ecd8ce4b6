/*
 * Private view helpers: a filled rectangle drawable with rounded corners, and a dp-to-pixel
 * conversion that multiplies by display density and truncates the result.
 */
package com.bean.client.recording.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bean.client.recording.R
import com.bean.client.recording.domain.IndustryOccupationCandidate
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

private fun roundedRectDrawable(color: Int, radius: Int): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius.toFloat()
        setColor(color)
    }
}

private fun Context.dp(value: Int): Int = (resources.displayMetrics.density * value).toInt()

internal class RecordingIndustryOccupationConfirmationDialog(
    private val context: Context,
    private val bottomInsetProvider: () -> Int,
    private val onDismissRequest: () -> Unit,
    private val onManualEdit: () -> Unit,
    private val onSelectCandidate: (String) -> Unit,
    private val onConfirm: () -> Unit,
) {
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    private var latestState: IndustryOccupationConfirmationUiState = IndustryOccupationConfirmationUiState()

    private val root = FrameLayout(context).apply {
        setBackgroundColor(0x294D4C62)
        // Stays invisible until show() has sized and positioned the sheet.
        visibility = View.INVISIBLE
        // Consumes touches on the tinted area so they don't reach the views behind the dialog.
        isClickable = true
    }
    private val sheet = FrameLayout(context).apply {
        isClickable = true
        elevation = context.dp(18).toFloat()
        applyFrostedGlassDialogBackground(context.dp(26).toFloat())
    }
    private val title = TextView(context).apply {
        text = context.getString(R.string.recording_detail_industry_sheet_title)
        includeFontPadding = false
        setTextColor(Color.BLACK)
        textSize = 16f
        setTypeface(Typeface.DEFAULT_BOLD)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val heading = TextView(context).apply {
        text = context.getString(R.string.recording_detail_industry_sheet_heading)
        includeFontPadding = false
        setTextColor(Color.BLACK)
        textSize = 19f
        setTypeface(Typeface.DEFAULT_BOLD)
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }
    private val message = TextView(context).apply {
        includeFontPadding = false
        setTextColor(0x80000000.toInt())
        textSize = 15f
        setLineSpacing(context.dp(2).toFloat(), 1f)
    }
    private val chips = CandidateFlowLayout(context).apply {
        clipToPadding = false
    }
    private val progress = ProgressBar(context).apply { isIndeterminate = true }
    private val errorText = TextView(context).apply {
        includeFontPadding = false
        setTextColor(0xFFE14420.toInt())
        textSize = 12f
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    private val manualButton = TextView(context).apply {
        text = context.getString(R.string.recording_detail_industry_sheet_manual_edit)
        includeFontPadding = false
        gravity = Gravity.CENTER
        textSize = 14f
        setTextColor(Color.BLACK)
        background = roundedRectDrawable(0x0A000000, context.dp(100))
        setOnClickListener { if (isEnabled) onManualEdit() }
    }
    private val confirmButton = TextView(context).apply {
        text = context.getString(R.string.recording_detail_industry_sheet_confirm)
        includeFontPadding = false
        gravity = Gravity.CENTER
        textSize = 14f
        setTextColor(Color.WHITE)
        background = roundedRectDrawable(Color.BLACK, context.dp(100))
        setOnClickListener { if (isEnabled) onConfirm() }
    }

    // Set while the dialog is closed by state, so the dismiss listener doesn't report a user dismissal.
    private var dismissingFromState = false

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside touches cannot close the dialog. It closes only through dismiss,
        // which the listener below reports.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        buildContent()
        dialog.setContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
        // The flag is cleared after every dismissal, so only the dismissal started by
        // dismissFromState is kept from onDismissRequest.
        dialog.setOnDismissListener {
            if (!dismissingFromState) onDismissRequest()
            dismissingFromState = false
        }
    }

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The root's own 0x294D4C62 background is the backdrop, so the window dim is turned
            // off.
            dialog.window?.setDimAmount(0f)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        // Runs on every show, so the sheet's bottom margin follows the current inset.
        updateSheetLayout()
        root.visibility = View.VISIBLE
    }

    fun dismissFromState() {
        // Returns before setting the flag when nothing is showing. Otherwise no dismiss callback
        // would clear the flag, and the next user dismissal would go unreported.
        if (!dialog.isShowing) return
        dismissingFromState = true
        dialog.dismiss()
    }

    fun bind(state: IndustryOccupationConfirmationUiState) {
        latestState = state
        message.text = highlightedIndustryMessage(state.industryName)
        renderCandidateChips(state.candidates, state.selectedKey)
        // The spinner appears only while loading with no chips yet. During a reload with existing
        // chips, the chips stay and only the confirm button is disabled.
        progress.visibility = if (state.loading && state.candidates.isEmpty()) View.VISIBLE else View.GONE
        errorText.visibility = if (state.errorMessage.isNullOrBlank()) View.GONE else View.VISIBLE
        errorText.text = state.errorMessage.orEmpty()
        // Manual edit stays enabled while loading and is blocked only during submission.
        manualButton.isEnabled = !state.submitting
        manualButton.alpha = if (state.submitting) 0.5f else 1.0f
        // Confirm needs a selected candidate and no load or submit in progress.
        confirmButton.isEnabled = !state.loading && !state.submitting && state.selectedCandidate != null
        confirmButton.setTextColor(if (confirmButton.isEnabled) Color.WHITE else 0x33000000)
        // The background is rebuilt on each bind because its fill depends on the enabled state.
        confirmButton.background = roundedRectDrawable(
            if (confirmButton.isEnabled) Color.BLACK else 0x0A000000,
            context.dp(100),
        )
        confirmButton.text = context.getString(
            if (state.submitting) R.string.recording_detail_bridge_submitting
            else R.string.recording_detail_industry_sheet_confirm
        )
    }

    private fun buildContent() {
        root.addView(sheet)

        sheet.addView(
            View(context).apply {
                background = roundedRectDrawable(0x1A000000, context.dp(2))
            },
            FrameLayout.LayoutParams(
                context.dp(45),
                context.dp(2),
                Gravity.CENTER_HORIZONTAL or Gravity.TOP,
            ).apply {
                topMargin = context.dp(6)
            },
        )

        sheet.addView(
            title,
            FrameLayout.LayoutParams(
                context.dp(220),
                context.dp(22),
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = context.dp(20)
                topMargin = context.dp(25)
            },
        )

        sheet.addView(
            View(context).apply { setBackgroundColor(0x1A000000) },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(1),
                Gravity.TOP,
            ).apply {
                topMargin = context.dp(60)
            },
        )

        sheet.addView(
            heading,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(48),
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                topMargin = context.dp(78)
            },
        )

        sheet.addView(
            message,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(72),
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                topMargin = context.dp(116)
            },
        )

        sheet.addView(
            chips,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(108),
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                // The chip area spans 200 to 308 dp, which is where errorText begins. At 36 dp per
                // chip plus a 10 dp bottom margin, it holds two rows of 46 dp.
                topMargin = context.dp(200)
            },
        )

        sheet.addView(
            progress,
            FrameLayout.LayoutParams(
                context.dp(28),
                context.dp(28),
                Gravity.CENTER_HORIZONTAL or Gravity.TOP,
            ).apply {
                // The spinner sits in the chip area and is shown only when there are no chips.
                topMargin = context.dp(198)
            },
        )

        sheet.addView(
            errorText,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(18),
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                topMargin = context.dp(308)
            },
        )

        sheet.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                addView(
                    manualButton,
                    LinearLayout.LayoutParams(0, context.dp(40), 1f).apply {
                        marginEnd = context.dp(11)
                    },
                )
                addView(
                    confirmButton,
                    LinearLayout.LayoutParams(0, context.dp(40), 1f),
                )
            },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(40),
                Gravity.BOTTOM,
            ).apply {
                marginStart = context.dp(20)
                marginEnd = context.dp(20)
                // With the 422 dp sheet, the buttons span 362 to 402 dp from the sheet's top.
                bottomMargin = context.dp(20)
            },
        )
    }

    private fun updateSheetLayout() {
        sheet.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.dp(SHEET_HEIGHT_DP),
            Gravity.BOTTOM,
        ).apply {
            marginStart = context.dp(10)
            marginEnd = context.dp(10)
            // A negative inset is treated as 0.
            bottomMargin = bottomInsetProvider().coerceAtLeast(0)
        }
    }

    private fun renderCandidateChips(
        candidates: List<IndustryOccupationCandidate>,
        selectedKey: String?,
    ) {
        // Chips are rebuilt from scratch on every bind. Each click reports the key captured when
        // its chip was built.
        chips.removeAllViews()
        candidates.forEach { candidate ->
            val key = candidate.stableKey()
            val selected = key == selectedKey
            chips.addView(
                TextView(context).apply {
                    text = candidate.occupationLabel()
                    includeFontPadding = false
                    gravity = Gravity.CENTER
                    textSize = 14f
                    setTypeface(Typeface.DEFAULT_BOLD)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextColor(if (selected) Color.WHITE else Color.BLACK)
                    background = roundedRectDrawable(
                        if (selected) INDUSTRY_PURPLE else 0x0A000000,
                        context.dp(100),
                    )
                    isClickable = true
                    isFocusable = true
                    minWidth = context.dp(88)
                    setPadding(context.dp(20), 0, context.dp(20), 0)
                    setOnClickListener { onSelectCandidate(key) }
                },
                CandidateFlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    context.dp(36),
                ).apply {
                    // The trailing right margin counts toward the row width in the wrap check,
                    // even for the last chip in a row.
                    rightMargin = context.dp(10)
                    bottomMargin = context.dp(10)
                },
            )
        }
    }

    private fun highlightedIndustryMessage(industryName: String?): SpannableString {
        // A null, empty or whitespace-only name counts as no industry and selects the no-industry
        // message.
        val industry = industryName?.trim()?.takeIf { it.isNotEmpty() }
        val text = if (industry == null) {
            context.getString(R.string.recording_detail_industry_sheet_message_no_industry)
        } else {
            context.getString(R.string.recording_detail_industry_sheet_message, industry)
        }
        val spannable = SpannableString(text)
        val target = industry?.let { "「$it」" }
        // Only the first occurrence of the bracketed name is highlighted. If the formatted string
        // has no 「name」, the text is shown without highlighting.
        val start = target?.let { text.indexOf(it) } ?: -1
        if (target != null && start >= 0) {
            // Example: for the name "Retail" starting at index 3, the target "「Retail」" has 8
            // chars, so the span covers 3 until 11.
            val end = start + target.length
            spannable.setSpan(
                ForegroundColorSpan(INDUSTRY_PURPLE),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return spannable
    }

    // Lays children out left to right, wrapping to a new row when the available width is exceeded.
    private class CandidateFlowLayout(context: Context) : ViewGroup(context) {
        protected override fun generateDefaultLayoutParams(): LayoutParams =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
            LayoutParams(context, attrs)

        protected override fun generateLayoutParams(p: ViewGroup.LayoutParams?): LayoutParams =
            LayoutParams(p)

        protected override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean =
            p is LayoutParams

        protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            var currentWidth = 0
            var currentHeight = 0
            var measuredWidth = 0
            var measuredHeight = paddingTop + paddingBottom

            forEachChild { child, params ->
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
                val childHeight = child.measuredHeight + params.topMargin + params.bottomMargin
                // The currentWidth > 0 check keeps a chip wider than the row from leaving an empty
                // row above it; it always starts a row of its own. Example: with 300 px available
                // and chips 120 px wide including margins, the rows are 120, 240, then 360 > 300,
                // so the third chip wraps.
                if (currentWidth > 0 && currentWidth + childWidth > availableWidth) {
                    measuredHeight += currentHeight
                    measuredWidth = maxOf(measuredWidth, currentWidth)
                    currentWidth = childWidth
                    currentHeight = childHeight
                } else {
                    currentWidth += childWidth
                    currentHeight = maxOf(currentHeight, childHeight)
                }
            }

            // measuredWidth excludes padding, so padding is added here. measuredHeight already
            // started with padding, so only the last open row is added to it.
            setMeasuredDimension(
                resolveSize(
                    maxOf(measuredWidth, currentWidth) + paddingLeft + paddingRight,
                    widthMeasureSpec,
                ),
                resolveSize(measuredHeight + currentHeight, heightMeasureSpec),
            )
        }

        protected override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val availableWidth = r - l - paddingLeft - paddingRight
            var x = paddingLeft
            var y = paddingTop
            var rowHeight = 0

            forEachChild { child, params ->
                val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
                val childHeight = child.measuredHeight + params.topMargin + params.bottomMargin
                // This mirrors the wrap rule in onMeasure (x > paddingLeft matches currentWidth >
                // 0), so the rows placed here match the height measured there.
                if (x > paddingLeft && x + childWidth > paddingLeft + availableWidth) {
                    x = paddingLeft
                    y += rowHeight
                    rowHeight = 0
                }
                val childLeft = x + params.leftMargin
                val childTop = y + params.topMargin
                child.layout(
                    childLeft,
                    childTop,
                    childLeft + child.measuredWidth,
                    childTop + child.measuredHeight,
                )
                x += childWidth
                rowHeight = maxOf(rowHeight, childHeight)
            }
        }

        private inline fun forEachChild(block: (View, ViewGroup.MarginLayoutParams) -> Unit) {
            repeat(childCount) { index ->
                val child = getChildAt(index)
                // GONE children take no space in either pass.
                if (child.visibility != View.GONE) {
                    // checkLayoutParams and generateLayoutParams give every child this class's
                    // margin params, and this cast relies on that.
                    block(child, child.layoutParams as ViewGroup.MarginLayoutParams)
                }
            }
        }

        class LayoutParams : ViewGroup.MarginLayoutParams {
            constructor(width: Int, height: Int) : super(width, height)
            constructor(source: ViewGroup.LayoutParams?) : super(source)
            constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        }
    }

    private companion object {
        const val SHEET_HEIGHT_DP = 422
        const val SHEET_CONTENT_BOTTOM_MARGIN_DP = 20
        val INDUSTRY_PURPLE = 0xFFB642D0.toInt()
    }
}
