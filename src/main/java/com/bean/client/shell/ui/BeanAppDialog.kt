/*
 * Builds the app's dialogs from plain views rather than a dialog theme. A full-screen FrameLayout
 * root paints the scrim and handles taps outside the panel, and a fixed-width, centered vertical
 * panel sits inside it. showBeanAppActionDialog is the core path: it stacks an optional title,
 * message, caller content and button area into the panel, shows the dialog, and then restyles its
 * window to fill the screen with no system dim. showBeanAppListDialog builds rows of choices as
 * content and hands off to it. The other helpers style inputs, buttons and text, and convert dp to
 * pixels with the current display density.
 */
package com.bean.client.shell.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Returns a dialog that is already showing. The order of steps matters: onButtonsCreated runs and
 * the dismiss listener is attached before show(), while window styling and the IME-aware panel
 * setup run after show() on the displayed window.
 */
internal fun Context.showBeanAppActionDialog(
    title: CharSequence? = null,
    message: CharSequence? = null,
    contentView: View? = null,
    buttons: List<BeanAppDialogButton>,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = cancelable,
    imeBottomMarginDp: Int = 12,
    useIosInputAlertMetrics: Boolean = false,
    buttonLayout: BeanAppDialogButtonLayout = BeanAppDialogButtonLayout.HorizontalPairs,
    onButtonsCreated: ((Dialog, List<TextView>) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
): Dialog {
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(cancelable)
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)

    val panelWidthDp = BeanAppDialogStyle.PANEL_WIDTH_DP
    // useIosInputAlertMetrics changes only these six spacing values to fixed numbers. The panel
    // width and corner radius come from BeanAppDialogStyle in both modes.
    val contentPaddingHorizontalDp = if (useIosInputAlertMetrics) 16 else BeanAppDialogStyle.PANEL_HORIZONTAL_PADDING_DP
    val contentPaddingTopDp = if (useIosInputAlertMetrics) 20 else BeanAppDialogStyle.PANEL_TOP_PADDING_DP
    val contentPaddingBottomDp = if (useIosInputAlertMetrics) 14 else BeanAppDialogStyle.PANEL_BOTTOM_PADDING_DP
    val messageTopMarginDp = if (useIosInputAlertMetrics) 10 else BeanAppDialogStyle.MESSAGE_TOP_MARGIN_DP
    val contentTopMarginDp = if (useIosInputAlertMetrics) 16 else BeanAppDialogStyle.CONTENT_TOP_MARGIN_DP
    val buttonTopMarginDp = if (useIosInputAlertMetrics) 16 else BeanAppDialogStyle.BUTTON_TOP_MARGIN_DP
    val panelCornerRadiusPx = dp(BeanAppDialogStyle.PANEL_CORNER_RADIUS_DP).toFloat()

    val root = FrameLayout(this).apply {
        setBackgroundColor(BeanAppDialogStyle.SCRIM_COLOR)
        // The window is made MATCH_PARENT later, so taps that miss the panel land on this root.
        // The root decides whether they cancel, and when canceledOnTouchOutside is false they do
        // nothing.
        isClickable = true
        setOnClickListener {
            if (canceledOnTouchOutside) {
                dialog.cancel()
            }
        }
    }

    val panel = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        // A clickable panel consumes its own taps, so taps on the panel's padding or gaps never
        // reach the root's cancel listener.
        isClickable = true
        clipToOutline = true
        elevation = dp(18).toFloat()
        setPadding(
            dp(contentPaddingHorizontalDp),
            dp(contentPaddingTopDp),
            dp(contentPaddingHorizontalDp),
            dp(contentPaddingBottomDp)
        )
        applyFrostedGlassDialogBackground(
            cornerRadiusPx = panelCornerRadiusPx
        )
    }

    // Null, empty and whitespace-only titles and messages are skipped, so no empty TextView takes
    // up space.
    title?.takeIf { it.isNotBlankText() }?.let { panel.addView(dialogTitleView(it)) }
    message?.takeIf { it.isNotBlankText() }?.let { messageText ->
        panel.addView(
            dialogMessageView(messageText),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Uses the same blank test as the title check above. When no title view was added,
                // the message sits flush at the top of the panel padding.
                topMargin = if (title.isNullOrBlankText()) 0 else dp(messageTopMarginDp)
            }
        )
    }
    contentView?.let { panel.addView(it, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        topMargin = dp(contentTopMarginDp)
    }) }
    // With an empty list, no button area is added and onButtonsCreated is never called.
    if (buttons.isNotEmpty()) {
        val buttonViews = mutableListOf<TextView>()
        panel.addView(
            buttonArea(
                dialog = dialog,
                buttons = buttons,
                buttonLayout = buttonLayout,
                buttonViews = buttonViews
            ),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(buttonTopMarginDp)
            }
        )
        // buttonViews holds the created TextViews in the same order as buttons, row by row, so
        // callers can index them to change enabled state or text.
        onButtonsCreated?.invoke(dialog, buttonViews)
    }

    // The panel has a fixed width, its height follows its content, and it is centered in the
    // full-screen root.
    root.addView(
        panel,
        FrameLayout.LayoutParams(
            dp(panelWidthDp),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    )
    dialog.setContentView(root)
    if (onDismiss != null) {
        dialog.setOnDismissListener {
            onDismiss()
        }
    }
    dialog.show()
    // Window flags and the transparent background are applied to the dialog's window after show(),
    // so they act on the window that is now displayed.
    dialog.window?.applyBeanAppDialogWindow()
    root.applyBeanImeAwareDialogPanel(
        panel = panel,
        bottomMarginDp = imeBottomMarginDp
    )
    return dialog
}

internal fun Context.showBeanAppListDialog(
    title: CharSequence,
    items: List<CharSequence>,
    selectedIndex: Int? = null,
    cancelText: CharSequence? = null,
    onItemClick: (Int) -> Unit
): Dialog {
    // Assigned once the dialog is shown; row clicks read it afterwards.
    lateinit var dialog: Dialog
    // Each item becomes one 48 dp row. A row click dismisses the dialog first and then reports
    // that item's index.
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        items.forEachIndexed { index, item ->
            addView(
                dialogListRow(
                    label = item,
                    checked = selectedIndex == index,
                    onClick = {
                        dialog.dismiss()
                        onItemClick(index)
                    }
                ),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(48)
                )
            )
        }
    }
    // With no cancelText, no buttons are shown. The list can then be closed only by picking a row,
    // tapping the scrim or pressing back, because cancelable keeps its default of true.
    val buttons = if (cancelText != null) {
        listOf(BeanAppDialogButton(cancelText, BeanAppDialogButtonRole.Cancel))
    } else {
        emptyList()
    }
    dialog = showBeanAppActionDialog(
        title = title,
        contentView = content,
        buttons = buttons
    )
    return dialog
}

internal fun Context.beanAppDialogInputContainer(): LinearLayout {
    // Dividers appear only between children (SHOW_DIVIDER_MIDDLE), so the dp(10) divider separates
    // stacked inputs without adding space above the first or below the last.
    return LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = SpaceDivider(dp(10))
    }
}

/**
 * maxLines defaults to 1 for single-line fields and 3 otherwise. Vertical padding is 0 because
 * minHeight sets the field height and CENTER_VERTICAL centers the text within it.
 */
internal fun EditText.applyBeanAppDialogInputStyle(
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else 3,
    cornerRadiusDp: Int = BeanAppDialogStyle.INPUT_CORNER_RADIUS_DP,
    horizontalPaddingDp: Int = 14
) {
    isSingleLine = singleLine
    this.maxLines = maxLines
    // Clears ellipsize only for multi-line fields, so wrapped text is shown in full instead of
    // being cut with an ellipsis.
    if (!singleLine) {
        ellipsize = null
    }
    gravity = Gravity.CENTER_VERTICAL
    includeFontPadding = false
    textSize = BeanAppDialogStyle.INPUT_TEXT_SP
    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    setTextColor(Color.BLACK)
    setHintTextColor(BeanAppDialogStyle.INPUT_HINT_COLOR)
    background = context.beanAppRoundedRectDrawable(0x29787880, cornerRadiusDp)
    setPadding(
        context.dp(horizontalPaddingDp),
        0,
        context.dp(horizontalPaddingDp),
        0
    )
    minHeight = context.dp(BeanAppDialogStyle.INPUT_HEIGHT_DP)
    // Only a field with no input type is switched to plain text so the keyboard can type into it.
    // Any input type set earlier by the caller is kept.
    if (inputType == InputType.TYPE_NULL) {
        inputType = InputType.TYPE_CLASS_TEXT
    }
}

/**
 * Groups buttons into rows by layout mode and appends each created view to buttonViews as it is
 * built. That list is how the caller of showBeanAppActionDialog gets the views.
 */
private fun Context.buttonArea(
    dialog: Dialog,
    buttons: List<BeanAppDialogButton>,
    buttonLayout: BeanAppDialogButtonLayout,
    buttonViews: MutableList<TextView>
): LinearLayout {
    return LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val rows = when (buttonLayout) {
            // For example, three buttons give rows [a, b] and [c] in HorizontalPairs mode, and
            // three one-button rows in Vertical mode.
            BeanAppDialogButtonLayout.HorizontalPairs -> buttons.chunked(2)
            BeanAppDialogButtonLayout.Vertical -> buttons.map { listOf(it) }
        }
        rows.forEachIndexed { index, row ->
            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    dividerDrawable = SpaceDivider(dp(BeanAppDialogStyle.BUTTON_GAP_DP), horizontal = true)
                    // Each button has width 0 and weight 1, so buttons in a row share its width
                    // equally. A lone button in the last row fills the whole row.
                    row.forEach { button ->
                        addView(
                            dialogButton(button, dialog).also(buttonViews::add),
                            LinearLayout.LayoutParams(
                                0,
                                dp(BeanAppDialogStyle.BUTTON_HEIGHT_DP),
                                1f
                            )
                        )
                    }
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(BeanAppDialogStyle.BUTTON_HEIGHT_DP)
                ).apply {
                    // The gap goes only above the second and later rows, so the first row touches
                    // the area's top edge.
                    if (index > 0) {
                        topMargin = dp(BeanAppDialogStyle.BUTTON_GAP_DP)
                    }
                }
            )
        }
    }
}

private fun Context.dialogButton(
    button: BeanAppDialogButton,
    dialog: Dialog
): TextView {
    // Every button uses the same pill background and font. Only the Destructive role changes the
    // text color.
    return BeanAppDialogButtonView(this).apply {
        text = button.text
        gravity = Gravity.CENTER
        includeFontPadding = false
        setTextColor(
            if (button.role == BeanAppDialogButtonRole.Destructive) {
                0xFFD92D20.toInt()
            } else {
                Color.BLACK
            }
        )
        textSize = BeanAppDialogStyle.BUTTON_TEXT_SP
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        background = beanAppRoundedRectDrawable(BeanAppDialogStyle.BUTTON_BACKGROUND_COLOR, 100)
        renderBeanAppDialogEnabledState(button.enabled)
        // The button's onClick runs while the dialog is still showing. Dismissal follows only when
        // dismissOnClick is set, so a handler can keep the dialog open, for example to validate
        // input.
        setOnClickListener {
            button.onClick(dialog)
            if (button.dismissOnClick) dialog.dismiss()
        }
    }
}

private fun Context.dialogTitleView(title: CharSequence): TextView {
    return TextView(this).apply {
        text = title
        gravity = Gravity.CENTER_VERTICAL
        includeFontPadding = false
        setTextColor(Color.BLACK)
        textSize = BeanAppDialogStyle.TITLE_TEXT_SP
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}

private fun Context.dialogMessageView(message: CharSequence): TextView {
    return TextView(this).apply {
        text = message
        includeFontPadding = false
        setTextColor(0x80000000.toInt())
        textSize = BeanAppDialogStyle.MESSAGE_TEXT_SP
        typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        setLineSpacing(dp(2).toFloat(), 1f)
    }
}

/**
 * Both the row and its label fill the 48 dp height set by the caller. Clicks are handled on the
 * whole FrameLayout, not just on the text.
 */
private fun Context.dialogListRow(
    label: CharSequence,
    checked: Boolean,
    onClick: () -> Unit
): View {
    return FrameLayout(this).apply {
        isClickable = true
        isFocusable = true
        setOnClickListener { onClick() }

        addView(
            TextView(context).apply {
                text = label
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.BLACK)
                textSize = 15f
                isSingleLine = true
            },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // Reserves space at the end so a long single-line label cannot run under the 24 dp
                // check mark.
                marginEnd = dp(30)
            }
        )

        // The check mark is added only for the row whose index equals selectedIndex. A null or
        // out-of-range index leaves every row unchecked.
        if (checked) {
            addView(
                TextView(context).apply {
                    text = "✓"
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    setTextColor(Color.BLACK)
                    textSize = 15f
                    typeface = Typeface.DEFAULT_BOLD
                },
                FrameLayout.LayoutParams(
                    dp(24),
                    dp(24),
                    Gravity.CENTER_VERTICAL or Gravity.END
                )
            )
        }
    }
}

/**
 * Makes the dialog window a transparent, full-screen, edge-to-edge surface with no animation.
 * softInputMode is applied only when given, and showBeanAppActionDialog passes none, so the window
 * keeps its existing mode.
 */
internal fun Window.applyBeanAppDialogWindow(softInputMode: Int? = null) {
    val window = this
    BeanEdgeToEdge.apply(window, true, true, BeanAppDialogStyle.SYSTEM_BAR_COLOR, BeanAppDialogStyle.SYSTEM_BAR_COLOR)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    @Suppress("DEPRECATION")
    window.statusBarColor = BeanAppDialogStyle.SYSTEM_BAR_COLOR
    @Suppress("DEPRECATION")
    window.navigationBarColor = BeanAppDialogStyle.SYSTEM_BAR_COLOR
    // The window background is transparent and system dimming is turned off because the root view
    // already draws BeanAppDialogStyle.SCRIM_COLOR. Keeping both would darken the screen twice.
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.setDimAmount(0f)
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

    // The attributes are changed on the window's own object and then assigned back. The assignment
    // is what pushes the new animation and cutout settings to the window.
    val attributes = window.attributes
    attributes.windowAnimations = 0
    attributes.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    window.attributes = attributes

    if (softInputMode != null) {
        window.setSoftInputMode(softInputMode)
    }

    @Suppress("DEPRECATION")
    run {
        // Zeroing the decor padding lets the root and its scrim reach every screen edge. The
        // light-bar flags request dark system bar icons over the scrim.
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }
    // MATCH_PARENT on both axes makes the scrim cover the whole screen, which lets the root, not
    // the system, handle taps outside the panel.
    window.setLayout(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT
    )
}

private fun CharSequence?.isNullOrBlankText(): Boolean {
    return this == null || isBlankText()
}

private fun CharSequence.isNotBlankText(): Boolean {
    return !isBlankText()
}

/**
 * trim() removes whitespace at both ends, so " \n " trims to length 0 and counts as blank, while "
 * a " does not.
 */
private fun CharSequence.isBlankText(): Boolean {
    return trim().length == 0
}

internal fun Context.beanAppRoundedRectDrawable(
    color: Int,
    radiusDp: Int
): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dp(radiusDp).toFloat()
        setColor(color)
    }
}

/**
 * The result is truncated toward zero, not rounded. For example, at density 2.625, dp(18) gives
 * 47.25, which becomes 47 px.
 */
internal fun Context.dp(value: Int): Int {
    return (resources.displayMetrics.density * value).toInt()
}
