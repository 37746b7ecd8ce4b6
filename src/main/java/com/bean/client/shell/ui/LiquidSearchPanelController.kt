/*
 * Runs a search panel that opens over a scrim in place of a floating search button, and turns
 * press-and-hold on the mic, input and panel into a voice gesture with drag-up-to-cancel. bind
 * wires the listeners, and setExpanded picks showPanel or hidePanel. Each transition cancels
 * running animations first, and its end actions re-check `expanded` so a reversed transition
 * leaves visibility right. The voice touch state fields are shared by handleVoiceTouch, the
 * delayed startVoiceRunnable and the two reset methods. applyImeInsets lifts the panel above the
 * keyboard, and dispose stops pending work.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Every view and callback comes from the caller, and this class only sets listeners, layout
 * margins, focus and animation properties on them.
 */
internal class LiquidSearchPanelController(
    private val root: View,
    private val searchButton: View,
    private val panel: View,
    private val scrim: View,
    private val input: EditText,
    private val mic: View,
    private val panelAction: View,
    private val onSubmit: () -> Unit,
    private val onClearQuery: () -> Unit,
    private val onVoiceLongPressStart: () -> Unit,
    private val onVoiceCancelChanged: (Boolean) -> Unit,
    private val onVoiceRelease: (cancelled: Boolean) -> Unit,
    private val onCancelActiveVoice: () -> Unit,
    private val canShowSearchButton: () -> Boolean = { true },
    private val keepPanelGeometryDuringTransition: Boolean = false,
    private val stabilizeLayerOrder: () -> Unit,
    private val onExpandedChanged: (Boolean) -> Unit = {},
    private val onScrimClick: (() -> Unit)? = null,
) {
    // Only setExpanded writes this flag. Animation end actions and the posted enter step read it,
    // so a transition reversed mid-animation does not hide or show the wrong views.
    var expanded = false
        private set

    private val interpolator = DecelerateInterpolator(1.35f)

    // This is the panel margin used while the keyboard is hidden. It falls back to 0 when the
    // panel's params are not margin params, and applyImeInsets re-reads it.
    private var basePanelBottomMargin = (panel.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    // showPanel may make the root focusable in touch mode to take focus away from the input, and
    // dispose uses this captured value to undo that.
    private val rootWasFocusableInTouchMode = root.isFocusableInTouchMode
    private var pendingVoiceView: View? = null
    private var voiceDownRawY = 0f
    private var voiceCancelling = false
    private var voiceTouchHeld = false
    private var voiceLongPressStarted = false

    // This is posted on ACTION_DOWN and runs after the hold delay. It does nothing if the finger
    // already lifted. Disallowing intercept keeps a parent from taking the rest of the held
    // gesture.
    private val startVoiceRunnable = Runnable {
        if (!voiceTouchHeld) return@Runnable
        voiceLongPressStarted = true
        pendingVoiceView?.parent?.requestDisallowInterceptTouchEvent(true)
        onVoiceLongPressStart()
    }

    private val density: Float
        get() = root.resources.displayMetrics.density

    // The scrim falls back to collapsing with a cleared query only when onScrimClick is null. The
    // mic consumes its DOWN event, while the input and panel return false so their normal touch
    // handling still runs.
    fun bind(installVoiceLongPressGestures: Boolean = true) {
        searchButton.setOnClickListener {
            setExpanded(expanded = true, focusInput = false, clearQuery = false)
        }
        panelAction.setOnClickListener {
            onSubmit()
        }
        scrim.setOnClickListener {
            onScrimClick?.invoke() ?: setExpanded(expanded = false, focusInput = false, clearQuery = true)
        }
        if (installVoiceLongPressGestures) {
            installVoiceLongPress(mic, consumeDownWhenIdle = true)
            installVoiceLongPress(input, consumeDownWhenIdle = false)
            installVoiceLongPress(panel, consumeDownWhenIdle = false)
        }
    }

    // The panel bottom margin becomes the IME height plus the gap, and the scrim stops at the
    // keyboard top. For example, an IME bottom of 900 px at density 2.75 with an 8 dp gap gives
    // 900 + 22 = 922 px. The insets are returned unconsumed.
    fun applyImeInsets(gapDp: Int = SEARCH_PANEL_IME_GAP_DP) {
        basePanelBottomMargin =
            (panel.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val panelParams = panel.layoutParams as ViewGroup.MarginLayoutParams
            panelParams.bottomMargin =
                if (visible) ime.bottom + dp(gapDp) else basePanelBottomMargin
            panel.layoutParams = panelParams
            val scrimParams = scrim.layoutParams as ViewGroup.MarginLayoutParams
            scrimParams.bottomMargin = if (visible) ime.bottom else 0
            scrim.layoutParams = scrimParams
            insets
        }
        ViewCompat.requestApplyInsets(root)
    }

    // By default, expanding focuses the input and keeps the query, and collapsing clears it. A
    // call with the same state only refocuses the input, and only when expanded, so
    // onExpandedChanged fires on real changes alone.
    fun setExpanded(expanded: Boolean, focusInput: Boolean = expanded, clearQuery: Boolean = !expanded) {
        if (this.expanded == expanded) {
            if (expanded && focusInput) focusInput()
            return
        }
        this.expanded = expanded
        onExpandedChanged(expanded)
        if (expanded) {
            showPanel(focusInput)
        } else {
            hidePanel(clearQuery)
        }
    }

    // Focus is requested and the IME is restarted only when the input did not already have focus.
    // The caret moves to the end of the text and the keyboard is asked to show on every call.
    fun focusInput() {
        val alreadyFocused = input.hasFocus()
        input.isFocusableInTouchMode = true
        if (!alreadyFocused) {
            input.requestFocus()
            input.requestFocusFromTouch()
        }
        input.setSelection(input.text?.length ?: 0)
        if (!alreadyFocused) {
            inputMethodManager()?.restartInput(input)
        }
        inputMethodManager()?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        inputMethodManager()?.hideSoftInputFromWindow(input.windowToken, 0)
    }

    // This resets all voice state, including the cancelling flag, without calling onVoiceRelease,
    // so no release callback is reported for a gesture dropped here.
    fun cancelVoiceGesture() {
        pendingVoiceView?.removeCallbacks(startVoiceRunnable)
        pendingVoiceView?.parent?.requestDisallowInterceptTouchEvent(false)
        pendingVoiceView = null
        voiceTouchHeld = false
        voiceLongPressStarted = false
        voiceCancelling = false
    }

    // The root's focusable-in-touch-mode flag is reset only if it was false at construction.
    fun dispose() {
        cancelVoiceGesture()
        panel.animate().cancel()
        scrim.animate().cancel()
        searchButton.animate().cancel()
        if (!rootWasFocusableInTouchMode) {
            root.isFocusableInTouchMode = false
        }
    }

    // Turning off long-clicking keeps the view's own long-press handling from competing with the
    // voice hold.
    private fun installVoiceLongPress(view: View, consumeDownWhenIdle: Boolean) {
        if (consumeDownWhenIdle) {
            view.isClickable = true
        }
        view.isLongClickable = false
        view.setOnTouchListener { v, event ->
            handleVoiceTouch(v, event, consumeDownWhenIdle)
        }
    }

    // Holding the view starts voice input after a delay; dragging upward far enough marks it as cancelled.
    private fun handleVoiceTouch(view: View, event: MotionEvent, consumeDownWhenIdle: Boolean): Boolean {
        // Each DOWN first clears any earlier gesture, then records the start height and schedules
        // the delayed start. Once voice has started, later events are consumed. Otherwise the
        // view's idle consume setting decides.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelVoiceGesture()
                voiceDownRawY = event.rawY
                voiceCancelling = false
                voiceTouchHeld = true
                pendingVoiceView = view
                view.postDelayed(startVoiceRunnable, VOICE_LONG_PRESS_DURATION_MS)
                return consumeDownWhenIdle
            }

            // Before the hold delay passes, moves only pass through. After it, they update the
            // cancel state.
            MotionEvent.ACTION_MOVE -> {
                if (voiceLongPressStarted) {
                    updateVoiceCancellation(event.rawY)
                    return true
                }
                return consumeDownWhenIdle
            }

            // started is read before finishVoiceTouch resets it. The cancel result comes from
            // voiceCancelling, which finishVoiceTouch leaves as it is, so releasing after dragging
            // up reports cancelled=true.
            MotionEvent.ACTION_UP -> {
                val started = voiceLongPressStarted
                val cancelled = !shouldCommitVoice(
                    released = true,
                    cancelling = voiceCancelling,
                )
                finishVoiceTouch()
                if (started) {
                    onVoiceRelease(cancelled)
                    return true
                }
                return consumeDownWhenIdle
            }

            // A cancelled touch stream always reports the voice as cancelled, whatever the drag
            // distance.
            MotionEvent.ACTION_CANCEL -> {
                val started = voiceLongPressStarted
                finishVoiceTouch()
                if (started) {
                    onVoiceRelease(true)
                    return true
                }
                return consumeDownWhenIdle
            }
        }
        // Any other action, such as a second pointer, is consumed only by the mic and only while
        // voice is running.
        return consumeDownWhenIdle && voiceLongPressStarted
    }

    // The cancel threshold is upward distance only. For example, with a press at rawY 1200,
    // density 2 and a 72 dp threshold of 144 px, moving to 1050 (150 px up) sets cancelling.
    // Moving back below the threshold clears it again. The callback fires only on a change.
    private fun updateVoiceCancellation(currentRawY: Float) {
        val cancelling = voiceDownRawY - currentRawY >= dp(VOICE_CANCEL_DISTANCE_DP)
        if (voiceCancelling == cancelling) return
        voiceCancelling = cancelling
        onVoiceCancelChanged(cancelling)
    }

    // Unlike cancelVoiceGesture, this keeps voiceCancelling, because the ACTION_UP branch has
    // already read it. The next DOWN resets it.
    private fun finishVoiceTouch() {
        pendingVoiceView?.removeCallbacks(startVoiceRunnable)
        pendingVoiceView?.parent?.requestDisallowInterceptTouchEvent(false)
        pendingVoiceView = null
        voiceTouchHeld = false
        voiceLongPressStarted = false
    }

    // Unless geometry is kept, the panel starts transparent, squeezed to 0.22 by 0.92 and 4 dp
    // lower. Moving focus to the root when the input should not be focused keeps the EditText from
    // taking focus.
    private fun showPanel(focusInput: Boolean) {
        panel.animate().cancel()
        scrim.animate().cancel()
        searchButton.animate().cancel()
        scrim.alpha = 0f
        scrim.visibility = View.VISIBLE
        panel.alpha = 0f
        panel.scaleX = if (keepPanelGeometryDuringTransition) 1f else SEARCH_PANEL_COLLAPSED_SCALE
        panel.scaleY = if (keepPanelGeometryDuringTransition) 1f else 0.92f
        panel.translationY = if (keepPanelGeometryDuringTransition) 0f else dp(4).toFloat()
        panel.pivotY = panel.height / 2f
        panel.visibility = View.VISIBLE
        if (!focusInput) {
            input.clearFocus()
            root.isFocusableInTouchMode = true
            root.requestFocus()
        }
        stabilizeLayerOrder()
        searchButton.animate()
            .alpha(0f)
            .withEndAction {
                if (expanded) searchButton.visibility = View.GONE
            }
            .setDuration(SEARCH_PANEL_EXIT_MS)
            .setInterpolator(interpolator)
            .also {
                if (!keepPanelGeometryDuringTransition) it.scaleX(0.82f).scaleY(0.82f)
            }
            .start()
        // The enter animation runs in a posted message and is skipped if the panel collapsed
        // first. pivotX at width minus 28 dp makes the panel grow out from near its right edge.
        panel.post {
            if (!expanded) return@post
            panel.animate()
                .alpha(1f)
                .also {
                    if (!keepPanelGeometryDuringTransition) {
                        panel.pivotX = panel.width.toFloat() - dp(28)
                        it.scaleX(1f).scaleY(1f).translationY(0f)
                    }
                }
                .setDuration(SEARCH_PANEL_ENTER_MS)
                .setInterpolator(interpolator)
                .start()
            scrim.animate()
                .alpha(1f)
                .setDuration(SEARCH_PANEL_ENTER_MS)
                .setInterpolator(interpolator)
                .start()
            if (focusInput) focusInput()
        }
    }

    // Voice is cancelled and the keyboard hidden before the animations start. The query is cleared
    // only on request, and onClearQuery fires after the text is emptied.
    private fun hidePanel(clearQuery: Boolean) {
        onCancelActiveVoice()
        hideKeyboard()
        input.clearFocus()
        if (clearQuery) {
            input.text?.clear()
            onClearQuery()
        }
        panel.animate().cancel()
        scrim.animate().cancel()
        searchButton.animate().cancel()
        // The panel shrinks back to the same collapsed pose that showPanel starts from. It becomes
        // GONE only if still collapsed when the fade ends.
        panel.animate()
            .alpha(0f)
            .withEndAction {
                if (!expanded) {
                    panel.visibility = View.GONE
                }
            }
            .also {
                if (!keepPanelGeometryDuringTransition) {
                    panel.pivotX = panel.width.toFloat() - dp(28)
                    it.scaleX(SEARCH_PANEL_COLLAPSED_SCALE).scaleY(0.92f).translationY(dp(4).toFloat())
                }
            }
            .setDuration(SEARCH_PANEL_EXIT_MS)
            .setInterpolator(interpolator)
            .start()
        scrim.animate()
            .alpha(0f)
            .withEndAction {
                if (!expanded) scrim.visibility = View.GONE
            }
            .setDuration(SEARCH_PANEL_EXIT_MS)
            .setInterpolator(interpolator)
            .start()
        // The search button is reset to its hidden pose before fading back in. canShowSearchButton
        // decides whether it becomes visible at all.
        searchButton.alpha = 0f
        searchButton.scaleX = if (keepPanelGeometryDuringTransition) 1f else 0.82f
        searchButton.scaleY = if (keepPanelGeometryDuringTransition) 1f else 0.82f
        searchButton.visibility = if (canShowSearchButton()) View.VISIBLE else View.GONE
        stabilizeLayerOrder()
        searchButton.animate()
            .alpha(1f)
            .setStartDelay(30)
            .setDuration(SEARCH_PANEL_ENTER_MS)
            .setInterpolator(interpolator)
            .also {
                if (!keepPanelGeometryDuringTransition) it.scaleX(1f).scaleY(1f)
            }
            .start()
    }

    // This returns null when the service is not an InputMethodManager, and the callers then skip
    // the keyboard calls.
    private fun inputMethodManager(): InputMethodManager? {
        return root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    // The result is truncated, not rounded. For example, 28 dp at density 2.75 gives 77 px.
    private fun dp(value: Int): Int {
        return (value * density).toInt()
    }

    companion object {
        const val SEARCH_PANEL_COLLAPSED_SCALE = 0.22f
        const val SEARCH_PANEL_ENTER_MS = 190L
        const val SEARCH_PANEL_EXIT_MS = 150L
        const val SEARCH_PANEL_IME_GAP_DP = 8
        const val VOICE_LONG_PRESS_DURATION_MS = 300L
        const val VOICE_CANCEL_DISTANCE_DP = 72

        /**
         * Voice is committed only on a release without the cancel state.
         */
        fun shouldCommitVoice(released: Boolean, cancelling: Boolean): Boolean {
            return released && !cancelling
        }

        /**
         * This returns true exactly when no stored login session exists.
         */
        fun shouldPromptLogin(hasStoredLoginSession: Boolean): Boolean {
            return !hasStoredLoginSession
        }
    }
}
