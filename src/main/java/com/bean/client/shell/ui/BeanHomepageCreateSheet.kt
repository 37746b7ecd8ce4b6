/*
 * Builds and shows a bottom-sheet dialog where the user types a name, sees a preview URL derived
 * from it, and submits it through a generic `BeanHomepageCreateSheetConfig`. `show` assembles the
 * whole view tree in code and then wires three local render functions (preview, prompt, action
 * state). They share the `submitting` flag and read the input through `normalizedName`. Each text
 * change runs them in the order preview, prompt, state. A click validates the name, marks the
 * sheet as submitting and hands the name to `config.submit`, whose callback clears the flag and
 * routes to `onSuccess` or `onFailure`. The window is drawn edge to edge with keyboard resizing
 * turned off, so an insets listener alone keeps the sheet above the system bars and the keyboard.
 */
package com.bean.client.shell.ui

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.bean.client.shell.R

/**
 * Holds no state of its own; each `show` call builds a fresh dialog, and all mutable state lives
 * in that call's local variables and closures.
 */
internal object BeanHomepageCreateSheet {
    /**
     * `T` is the type of the value carried by a successful submit result and passed to
     * `config.onSuccess`; the returned dialog is already showing.
     */
    fun <T> show(context: Context, config: BeanHomepageCreateSheetConfig<T>): Dialog {
        // Outside-touch cancel set here is switched off again after `setContentView`, so
        // tap-to-dismiss comes from the backdrop's click listener instead.
        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
        }
        // Full-screen backdrop drawn in a translucent colour; any tap that reaches it dismisses
        // the dialog.
        val root = FrameLayout(context).apply {
            setBackgroundColor(0x294D4C62)
            setOnClickListener { dialog.dismiss() }
        }
        val sheet = LinearLayout(context).apply {
            id = config.panelId
            orientation = LinearLayout.VERTICAL
            setPadding(dp(context, 20), dp(context, 6), dp(context, 16), dp(context, 20))
            elevation = dp(context, 16).toFloat()
            isClickable = true
            // Swallow taps so they don't reach the dismissing backdrop.
            setOnClickListener { }
            // The 26dp radius passed here sets the rounding of the sheet's background.
            applyFrostedGlassBottomSheetBackground(dp(context, 26).toFloat())
        }

        // Small decorative bar of 45×4dp at the top of the sheet, hidden from accessibility so
        // screen readers skip it.
        sheet.addView(
            View(context).apply {
                background = roundedRect(0x1A000000, dp(context, 2).toFloat())
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LinearLayout.LayoutParams(dp(context, 45), dp(context, 4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = dp(context, 15)
            },
        )

        // Header row 28dp tall; the title keeps a 48dp right margin so long titles stop before the
        // 48dp close button anchored at the end.
        sheet.addView(
            FrameLayout(context).apply {
                addView(
                    TextView(context).apply {
                        text = config.title
                        includeFontPadding = false
                        setTextColor(Color.BLACK)
                        textSize = 18f
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    },
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        dp(context, 28),
                    ).apply { rightMargin = dp(context, 48) },
                )
                addView(
                    ImageView(context).apply {
                        applyBeanAppDialogCloseIconStyle()
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        // 12dp padding on every side of a 48dp box leaves a 24dp icon inside a
                        // 48dp touch target, and the 8dp translation nudges it toward the edge.
                        setPadding(dp(context, 12), dp(context, 12), dp(context, 12), dp(context, 12))
                        minimumWidth = dp(context, 48)
                        minimumHeight = dp(context, 48)
                        translationX = dp(context, 8).toFloat()
                        contentDescription = config.closeContentDescription
                        setOnClickListener { dialog.dismiss() }
                    },
                    FrameLayout.LayoutParams(dp(context, 48), dp(context, 48)).apply {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        marginEnd = dp(context, 5)
                    },
                )
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 28),
            ),
        )

        // Description has a fixed 40dp height and at most two lines, so longer text is cut off
        // rather than growing the fixed-height sheet.
        sheet.addView(
            TextView(context).apply {
                text = config.description
                includeFontPadding = false
                setTextColor(0x94000000.toInt())
                textSize = 14f
                setLineSpacing(dp(context, 2).toFloat(), 1f)
                gravity = Gravity.TOP
                maxLines = 2
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 40),
            ).apply { topMargin = dp(context, 4) },
        )

        sheet.addView(
            View(context).apply { setBackgroundColor(0x0A000000) },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 1),
            ).apply { topMargin = dp(context, 12) },
        )

        // The input margins are 16dp at the start and 40dp at the end; the 20dp clear icon with
        // its 12dp right margin takes 32dp, leaving an 8dp gap between text and icon.
        val inputBox = FrameLayout(context).apply {
            background = roundedRect(0x0A000000, dp(context, 16).toFloat())
        }
        val input = BeanImeSafeEditText(context).apply {
            id = config.inputId
            hint = config.inputHint
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_TEXT
            // Typed or pasted text beyond `config.maxInputLength` characters is dropped by the
            // filter before the watcher sees it.
            filters = arrayOf(InputFilter.LengthFilter(config.maxInputLength))
            includeFontPadding = false
            setTextColor(Color.BLACK)
            setHintTextColor(0x80000000.toInt())
            textSize = 14f
            setPadding(0, 0, 0, 0)
            setBackgroundColor(Color.TRANSPARENT)
        }
        inputBox.addView(
            input,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                marginStart = dp(context, 16)
                marginEnd = dp(context, 40)
            },
        )
        // The clear icon stays visible even when the field is empty; tapping it then just clears
        // nothing and refocuses.
        val clear = ImageView(context).apply {
            id = config.clearId
            setImageResource(R.drawable.ic_shell_dialog_close)
            imageTintList = ColorStateList.valueOf(0x33000000)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = config.clearContentDescription
            isClickable = true
            isFocusable = true
            visibility = View.VISIBLE
            setPadding(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2))
        }
        inputBox.addView(
            clear,
            FrameLayout.LayoutParams(dp(context, 20), dp(context, 20)).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                rightMargin = dp(context, 12)
            },
        )
        sheet.addView(
            inputBox,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 48),
            ).apply { topMargin = dp(context, 14) },
        )

        // Starts hidden and takes no space; `renderPrompt` alone toggles it, so the rows below
        // shift down by 23dp when a message appears.
        val prompt = TextView(context).apply {
            includeFontPadding = false
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            textSize = 12f
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            visibility = View.GONE
        }
        sheet.addView(
            prompt,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 20),
            ).apply { topMargin = dp(context, 3) },
        )

        sheet.addView(
            TextView(context).apply {
                text = config.previewLabel
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(0x80000000.toInt())
                textSize = 14f
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 20),
            ).apply { topMargin = dp(context, 4) },
        )
        val preview = TextView(context).apply {
            includeFontPadding = false
            setTextColor(0xFFB642D0.toInt())
            textSize = 14f
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            gravity = Gravity.CENTER_VERTICAL
        }
        sheet.addView(
            preview,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 20),
            ),
        )

        // The action has no background until `renderState` first runs at the end of `show`.
        val action = FrameLayout(context).apply {
            id = config.actionId
            isClickable = true
            isFocusable = true
            contentDescription = config.title
        }
        val actionText = TextView(context).apply {
            text = config.title
            gravity = Gravity.CENTER
            includeFontPadding = false
            textSize = 14f
        }
        val actionIcon = ImageView(context).apply {
            setImageResource(R.drawable.ic_shell_homepage_action_arrow)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        val actionContent = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(actionText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
            addView(
                actionIcon,
                LinearLayout.LayoutParams(dp(context, 12), LinearLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = dp(context, 10)
                },
            )
        }
        action.addView(
            actionContent,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            },
        )
        sheet.addView(
            action,
            LinearLayout.LayoutParams(dp(context, 190), dp(context, 40)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = dp(context, 14)
            },
        )

        // Shared by the click handler, the submit callback and `renderState`; set only before
        // `config.submit` and cleared only in its callback, so a second click during a submit does
        // nothing.
        var submitting = false

        // Feeds preview, button state and submit the same normalized value; a null editable text
        // counts as an empty string.
        fun normalizedName(): String = config.normalizeName(input.text?.toString().orEmpty())

        // Shows a message only if it is non-null, non-blank and accepted by
        // `config.shouldRenderPrompt`; otherwise the prompt is hidden and cleared. The id comes
        // from `config.promptId`, so it follows whether a message is shown.
        fun renderPrompt(message: CharSequence?) {
            val visibleMessage = message
                ?.takeIf { it.isNotBlank() }
                ?.takeIf { config.shouldRenderPrompt(it) }
            prompt.id = config.promptId(visibleMessage)
            prompt.text = visibleMessage ?: ""
            prompt.visibility = if (visibleMessage == null) View.GONE else View.VISIBLE
            prompt.setTextColor(if (visibleMessage == null) 0x80000000.toInt() else 0xFFE14420.toInt())
        }

        // While submitting, the action is disabled at 55% opacity and shows a fixed literal label
        // in place of `config.title`. A blank name only switches the colours to black text on a
        // faint fill; clicks still go through and are handled by `config.submitValidationMessage`.
        fun renderState() {
            action.isEnabled = !submitting
            action.alpha = if (submitting) 0.55f else 1f
            actionText.text = if (submitting) "创建中" else config.title
            val canSubmit = normalizedName().isNotBlank()
            val foregroundColor = if (canSubmit) Color.WHITE else Color.BLACK
            action.background = roundedRect(
                if (canSubmit) 0xFF000000.toInt() else 0x0A000000,
                dp(context, 30).toFloat(),
            )
            actionText.setTextColor(foregroundColor)
            actionIcon.imageTintList = ColorStateList.valueOf(foregroundColor)
        }

        // A blank name falls back to `config.placeholderName`, so an empty field still shows
        // `config.previewUrl(placeholderName)`.
        fun renderPreview() {
            val name = normalizedName().ifBlank { config.placeholderName }
            preview.text = config.previewUrl(name)
        }

        // Live validation receives the raw text, while submit validation receives the normalized
        // name, so the two checks can see different strings.
        input.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(editable: android.text.Editable?) {
                renderPreview()
                renderPrompt(config.liveValidationMessage(editable?.toString().orEmpty()))
                renderState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) = Unit
        })

        // A local validation error is reported through `onLocalValidationError` and the prompt and
        // returns before `submitting` is set. Otherwise the flag is set and rendered before
        // `submit`, so the button is already disabled while the request runs.
        action.setOnClickListener {
            if (submitting) return@setOnClickListener
            val name = normalizedName()
            config.submitValidationMessage(name)?.let { message ->
                config.onLocalValidationError(context, message)
                renderPrompt(message)
                return@setOnClickListener
            }
            submitting = true
            renderState()
            // The flag is cleared and the state redrawn before dispatching, so `onSuccess` and
            // `onFailure` run with the action enabled again.
            config.submit(name) { result ->
                submitting = false
                renderState()
                when (result) {
                    is BeanHomepageCreateSheetResult.Success -> {
                        config.onSuccess(dialog, result.value)
                    }
                    is BeanHomepageCreateSheetResult.Failure -> {
                        // `onFailure` receives the prompt view itself; if `shouldRenderPrompt`
                        // rejects the failure message, the prompt is then hidden here.
                        config.onFailure(dialog, prompt, result)
                        if (!config.shouldRenderPrompt(result.message)) {
                            renderPrompt(null)
                        }
                    }
                }
            }
        }
        // Clearing the editable fires the text watcher, so preview, prompt and button state
        // refresh before focus is restored.
        clear.setOnClickListener {
            input.text?.clear()
            input.restoreBeanImeFocus(dialog::isShowing)
        }
        input.applyBeanImeMutationGuard(dialog::isShowing)

        // These 336dp and 10dp values are only the starting layout; the insets listener rewrites
        // the margins and height with the same base values on every insets pass.
        root.addView(
            sheet,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(context, 336),
            ).apply {
                gravity = Gravity.BOTTOM
                leftMargin = dp(context, 10)
                rightMargin = dp(context, 10)
            },
        )
        applySystemBarInsets(root, sheet, context)
        dialog.setContentView(root, ViewGroup.LayoutParams(-1, -1))
        // From here on, outside taps no longer cancel the dialog through the window; the backdrop
        // click listener does it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Window setup runs after `show()`; if the dialog has no window, it is skipped.
        dialog.window?.let(::configureWindow)

        // The watcher fires only on changes, so without these initial calls the preview would be
        // empty and the action would have no background.
        renderPreview()
        renderState()
        input.restoreBeanImeFocus(dialog::isShowing, restartInput = false)
        return dialog
    }

    /**
     * On each insets pass, adds the system bar insets to the 10dp side margins and sets the bottom
     * margin. For example, with a 48px navigation bar and a visible 900px keyboard, the bottom
     * margin is 900px; once the keyboard hides it drops back to 48px. The height is reset to the
     * 336dp base each time.
     */
    private fun applySystemBarInsets(root: View, sheet: View, context: Context) {
        val horizontalMargin = dp(context, 10)
        val baseHeight = dp(context, 336)
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            (sheet.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.leftMargin = horizontalMargin + systemBars.left
                params.rightMargin = horizontalMargin + systemBars.right
                // Lift the sheet above the keyboard when it is showing.
                val navigationPadding = if (imeVisible) {
                    maxOf(imeInsets.bottom, systemBars.bottom)
                } else {
                    systemBars.bottom
                }
                params.bottomMargin = navigationPadding
                params.height = baseHeight
                sheet.layoutParams = params
            }
            // Insets are returned unconsumed, so views inside the root still receive them.
            insets
        }
        // Forces a fresh dispatch so the listener runs even if insets were already delivered
        // before it was attached.
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * Makes the dialog window full screen, edge to edge and transparent.
     * `SOFT_INPUT_ADJUST_NOTHING` stops the window from resizing for the keyboard, so the insets
     * listener is what lifts the sheet. Dimming comes from the root's backdrop colour because
     * `FLAG_DIM_BEHIND` is cleared.
     */
    private fun configureWindow(window: Window) {
        window.apply {
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            WindowCompat.setDecorFitsSystemWindows(this, false)
            BeanEdgeToEdge.apply(this, lightStatusBars = true, lightNavigationBars = true)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setBackgroundColor(Color.TRANSPARENT)
            decorView.setPadding(0, 0, 0, 0)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setGravity(Gravity.BOTTOM)
            setLayout(-1, -1)
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
            )
        }
    }

    /**
     * Creates a new drawable on every call; `renderState` therefore allocates one per text change.
     */
    private fun roundedRect(color: Int, radius: Float): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = radius
        }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 45dp gives
     * 123.75 + 0.5 = 124.25, which becomes 124px.
     */
    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density + 0.5f).toInt()
}
