/*
 * Shows a bottom-anchored dialog that asks the user for a phone number and a verification code,
 * and reports the user's choices through three callbacks: send a code, bind, or skip. The host
 * calls showOrUpdate with each new HomePhoneBindingState: the first call builds the dialog and its
 * views, and later calls only refresh the button states. bind turns the state plus the current
 * field text into the enabled state, opacity and label of each button, and a text watcher reruns
 * it on every edit. dismissFromState and the cancel listener set a shared flag so that closing the
 * sheet reports onSkip at most once.
 */
package com.bean.client.home.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.view.WindowCompat

import com.bean.client.home.R
import com.bean.client.shell.ui.BeanBottomSheetInsets
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

/**
 * The host fragment supplies the context and the display density, and the three callbacks receive
 * raw field text without trimming or validation.
 */
internal class HomePhoneBindingSheet(
    private val host: HomeListFragment,
    private val onSendCode: (String) -> Unit,
    private val onBind: (String, String) -> Unit,
    private val onSkip: () -> Unit,
) {
    /**
     * Holds the dialog that is currently open, or null once it has been dismissed. It is cleared
     * only by that same dialog's dismiss listener.
     */
    private var dialog: Dialog? = null
    /**
     * Set together with dialog and cleared on dismiss, so that bind never touches views that
     * belong to a closed sheet.
     */
    private var controls: Controls? = null
    // Suppresses the dismiss listener's skip callback when the sheet is closed because of a state
    // change or a cancel that already reported the skip.
    private var dismissingFromState: Boolean = false

    /**
     * If the sheet is showing, only the buttons are rebound, and the typed text and focus are
     * kept. Otherwise a fresh dialog is built, even when an old dismissed dialog is still
     * referenced.
     */
    fun showOrUpdate(state: HomePhoneBindingState) {
        val current = dialog
        if (current != null && current.isShowing) {
            controls?.let { bind(it, state) }
            return
        }
        show(state)
    }

    /**
     * Does nothing if no dialog exists or it is already hidden, so a stray call leaves the flag
     * unset.
     */
    fun dismissFromState() {
        val current = dialog ?: return
        if (!current.isShowing) return
        // The dismiss listener reads this flag to decide whether to report a skip; the listener
        // clears it once it has run.
        dismissingFromState = true
        current.dismiss()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    private fun show(state: HomePhoneBindingState) {
        val context = host.requireContext()
        // Touching outside the panel does not cancel, but the back action does. Cancelling fires
        // the cancel listener and then the dismiss listener.
        val nextDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(false)
            setOnCancelListener {
                // Setting the flag here stops the dismiss listener that follows from calling
                // onSkip a second time for the same back press.
                dismissingFromState = true
                onSkip()
            }
            setOnDismissListener {
                controls = null
                // The identity check stops a dismiss arriving from an older dialog from clearing
                // the reference to a newer one.
                if (dialog === this@apply) dialog = null
                if (!dismissingFromState) onSkip()
                dismissingFromState = false
            }
        }
        val createdControls = createContent(state)
        controls = createdControls
        nextDialog.setContentView(createdControls.root)
        dialog = nextDialog
        nextDialog.show()
        // The window is configured after show(), so the transparent, full-screen, bottom-gravity
        // settings apply to the window that is already displayed.
        nextDialog.window?.let { configureWindow(it) }
    }

    private fun createContent(state: HomePhoneBindingState): Controls {
        val context = host.requireContext()
        val density = context.resources.displayMetrics.density

        // A full-screen translucent scrim. Because it is clickable, touches on the backdrop are
        // consumed here instead of reaching anything behind.
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.argb(41, 0x4D, 0x4C, 0x62))
            isClickable = true
        }

        val panel = FrameLayout(context).apply {
            id = R.id.home_phone_binding_panel
            elevation = dp(8).toFloat()
            applyFrostedGlassDialogBackground(dp(SHEET_CORNER_RADIUS_DP).toFloat())
        }
        // The panel is a fixed 350dp tall with 10dp side margins. Every child below is placed by
        // an absolute top margin from the panel top rather than by a linear layout.
        root.addView(
            panel,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(SHEET_HEIGHT_DP),
                Gravity.BOTTOM,
            ).apply {
                leftMargin = dp(10)
                rightMargin = dp(10)
                bottomMargin = dp(0)
            }
        )

        panel.addView(
            View(context).apply {
                id = R.id.home_phone_binding_grabber
                background = roundRect(Color.parseColor("#1A000000"), 2f * density)
            },
            FrameLayout.LayoutParams(dp(45), dp(4), Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                topMargin = dp(6)
            }
        )

        panel.addView(
            TextView(context).apply {
                id = R.id.home_phone_binding_title
                text = context.getString(R.string.home_phone_binding_title)
                includeFontPadding = false
                setTextColor(Color.BLACK)
                textSize = 16f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = dp(20)
                topMargin = dp(25)
            }
        )

        panel.addView(
            TextView(context).apply {
                id = R.id.home_phone_binding_description
                text = context.getString(R.string.home_phone_binding_description)
                includeFontPadding = false
                setTextColor(Color.parseColor("#80000000"))
                textSize = 12f
                setLineSpacing(dp(4).toFloat(), 1.0f)
                maxLines = 3
            },
            FrameLayout.LayoutParams(
                dp(291),
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = dp(20)
                topMargin = dp(53)
            }
        )

        // Tapping close only reports onSkip. It does not dismiss the dialog itself.
        val closeButton = ImageButton(context).apply {
            id = R.id.home_phone_binding_close
            applyBeanAppDialogCloseIconStyle()
            contentDescription = context.getString(R.string.home_phone_binding_close)
            setOnClickListener { onSkip() }
        }
        panel.addView(
            closeButton,
            FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(11)
                rightMargin = dp(5)
            }
        )

        panel.addView(
            View(context).apply {
                id = R.id.home_phone_binding_divider
                setBackgroundColor(Color.parseColor("#14000000"))
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1
            ).apply {
                // The divider is exactly 1px high, not 1dp, so it stays a hairline at any density.
                topMargin = dp(100)
            }
        )

        val phoneInput = EditText(context).apply {
            id = R.id.home_phone_binding_phone_field
            hint = context.getString(R.string.home_phone_binding_phone_hint)
            inputType = InputType.TYPE_CLASS_PHONE
            isSingleLine = true
            configureField(this)
        }
        panel.addView(
            phoneInput,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            ).apply {
                leftMargin = dp(10)
                rightMargin = dp(10)
                // The phone field spans 116dp to 164dp. Together with the code row at 174dp, this
                // leaves a 10dp gap between them.
                topMargin = dp(116)
            }
        )

        val codeRow = FrameLayout(context).apply {
            id = R.id.home_phone_binding_code_row
            // The row carries the rounded field background, so the code field and the send button
            // share a single pill shape.
            background = inputBackground()
        }
        val codeInput = EditText(context).apply {
            id = R.id.home_phone_binding_code_field
            hint = context.getString(R.string.home_phone_binding_code_hint)
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
            configureField(this)
            background = null
            // The 120dp right padding keeps the typed code from running under the 116dp send
            // button that sits at the end of the same row.
            setPadding(dp(14), 0, dp(120), 0)
        }
        codeRow.addView(
            codeInput,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        val sendCodeButton = TextView(context).apply {
            id = R.id.home_phone_binding_send_code
            gravity = Gravity.CENTER
            includeFontPadding = false
            setTextColor(Color.BLACK)
            textSize = 14f
            isClickable = true
            isFocusable = true
            // Passes the phone text exactly as typed. The button is enabled only when bind judged
            // that text valid, but the value is not trimmed here.
            setOnClickListener { onSendCode(phoneInput.text?.toString().orEmpty()) }
        }
        codeRow.addView(
            sendCodeButton,
            FrameLayout.LayoutParams(
                dp(116),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            )
        )
        panel.addView(
            codeRow,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            ).apply {
                leftMargin = dp(10)
                rightMargin = dp(10)
                topMargin = dp(174)
            }
        )

        val bindButton = TextView(context).apply {
            id = R.id.home_phone_binding_bind_button
            gravity = Gravity.CENTER
            includeFontPadding = false
            setTextColor(Color.WHITE)
            textSize = 14f
            background = roundRect(Color.BLACK, dp(24).toFloat())
            isClickable = true
            isFocusable = true
            setOnClickListener {
                onBind(
                    phoneInput.text?.toString().orEmpty(),
                    codeInput.text?.toString().orEmpty(),
                )
            }
        }
        panel.addView(
            bindButton,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            ).apply {
                leftMargin = dp(11)
                rightMargin = dp(11)
                // The bind button spans 242dp to 290dp, which is 20dp below the bottom of the code
                // row at 222dp.
                topMargin = dp(242)
            }
        )

        panel.addView(
            TextView(context).apply {
                id = R.id.home_phone_binding_skip
                text = context.getString(R.string.home_phone_binding_skip)
                gravity = Gravity.CENTER
                includeFontPadding = false
                setTextColor(Color.parseColor("#80000000"))
                textSize = 14f
                isClickable = true
                isFocusable = true
                setOnClickListener { onSkip() }
            },
            FrameLayout.LayoutParams(dp(72), dp(40), Gravity.BOTTOM or Gravity.END).apply {
                rightMargin = dp(8)
                bottomMargin = dp(14)
            }
        )

        return Controls(
            root = root,
            panel = panel,
            phoneInput = phoneInput,
            codeInput = codeInput,
            sendCodeButton = sendCodeButton,
            bindButton = bindButton,
        ).also { createdControls ->
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    bind(createdControls, createdControls.state)
                }
            }
            phoneInput.addTextChangedListener(watcher)
            codeInput.addTextChangedListener(watcher)
            // This first bind replaces the default state in Controls with the caller's state
            // before the dialog is shown. bind never writes to the EditTexts, so the watcher
            // cannot recurse.
            bind(createdControls, state)
            BeanBottomSheetInsets.apply(root, panel, 10, 10, true)
        }
    }

    /**
     * Applies the shared field look. Because the code field afterwards sets a null background and
     * its own padding, the order of these calls matters.
     */
    private fun configureField(field: EditText) {
        field.background = inputBackground()
        field.setHintTextColor(Color.parseColor("#66000000"))
        field.setTextColor(Color.BLACK)
        field.textSize = 14f
        field.includeFontPadding = false
        field.setPadding(dp(14), 0, dp(14), 0)
    }

    /**
     * The state is stored first so that later text edits can rebind with it. All enablement is
     * derived from the state together with the text currently in the fields.
     */
    private fun bind(controls: Controls, nextState: HomePhoneBindingState) {
        controls.state = nextState
        val phoneValue = controls.phoneInput.text?.toString().orEmpty()
        val codeValue = controls.codeInput.text?.toString().orEmpty()
        val phoneValid = HomePhoneBindingPromptPolicy.isValidChinesePhone(phoneValue)
        // Sending needs a valid phone, no send or bind in progress, and a countdown of exactly 0.
        // For example, a countdown of 30 blocks sending even when the number is valid.
        val canSend = phoneValid &&
                !nextState.sendingCode &&
                !nextState.binding &&
                nextState.countdownSeconds == 0
        // The code only has to contain a non-blank character: "  " fails, while "1" passes. Its
        // length and format are not checked here.
        val canOperate = phoneValid && codeValue.trim().isNotEmpty() && !nextState.binding

        controls.sendCodeButton.isEnabled = canSend
        // While a code is being sent or a countdown is running, the button is disabled but kept
        // fully opaque so that its label stays readable. For example, with countdown 12 the button
        // is disabled at alpha 1 and shows the countdown text with 12. With an invalid number and
        // an idle state, it drops to 0.45.
        controls.sendCodeButton.alpha = if (canSend || nextState.countdownSeconds > 0 || nextState.sendingCode) 1f else 0.45f
        // Being in the middle of sending takes priority over the countdown when choosing the
        // label, and the plain send label appears only when neither applies.
        controls.sendCodeButton.text = when {
            nextState.sendingCode -> controls.root.context.getString(R.string.home_phone_binding_sending)
            nextState.countdownSeconds > 0 -> controls.root.context.getString(
                R.string.home_phone_binding_countdown,
                nextState.countdownSeconds,
            )
            else -> controls.root.context.getString(R.string.home_phone_binding_send_code)
        }

        controls.bindButton.isEnabled = canOperate
        controls.bindButton.alpha = if (canOperate) 1f else 0.45f
        // During binding the bind button is disabled, because canOperate requires the state not to
        // be binding, and its label switches to the in-progress text.
        controls.bindButton.text = if (nextState.binding) {
            controls.root.context.getString(R.string.home_phone_binding_binding)
        } else {
            controls.root.context.getString(R.string.home_phone_binding_action)
        }
    }

    private fun configureWindow(window: Window) {
        // Lets the dialog content draw behind the system bars, with transparent bars and a
        // transparent decor.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        BeanEdgeToEdge.apply(window, lightStatusBars = true, lightNavigationBars = true)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        window.decorView.setPadding(0, 0, 0, 0)
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The keyboard opens together with the sheet, and the window is resized for it rather than
        // covered by it.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    private fun inputBackground(): GradientDrawable {
        return roundRect(Color.parseColor("#0A000000"), dp(24).toFloat())
    }

    private fun roundRect(color: Int, radiusPx: Float): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radiusPx
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, at density 2.75, dp(45) is
     * 123.75, which becomes 123px.
     */
    private fun dp(value: Int): Int {
        return (value * host.resources.displayMetrics.density).toInt()
    }

    private companion object {
        const val SHEET_CORNER_RADIUS_DP = 26
        const val SHEET_HEIGHT_DP = 350
    }

    /**
     * A snapshot of the views bind needs for one open dialog. The mutable state field is the only
     * value that changes after the dialog is created.
     */
    private data class Controls(
        val root: FrameLayout,
        val panel: View,
        val phoneInput: EditText,
        val codeInput: EditText,
        val sendCodeButton: TextView,
        val bindButton: TextView,
        var state: HomePhoneBindingState = HomePhoneBindingState(),
    )
}
