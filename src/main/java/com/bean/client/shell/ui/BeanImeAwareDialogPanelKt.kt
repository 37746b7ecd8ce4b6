/*
 * Lifts a dialog panel above the soft keyboard by changing only its translationY. The host view
 * keeps the latest window insets and recomputes on inset changes, focus gains and layout changes,
 * and once after attach. Each recompute is posted, so measurements come after the pending layout
 * pass. When the keyboard is hidden or the window loses focus, the panel goes back to the
 * translation it had when the helper was installed.
 */
@file:JvmName("BeanImeAwareDialogPanelKt")

package com.bean.client.shell.ui

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

internal fun View.applyBeanImeAwareDialogPanel(
    panel: View,
    bottomMarginDp: Int = 12,
    onInsetsApplied: ((WindowInsetsCompat) -> Unit)? = null
) {
    // This is the panel's resting translation. Every lift is added on top of it, and every reset
    // goes back to it.
    val panelTranslationY = panel.translationY
    // For example, density 2.75 with the default 12 dp gives 33 px, truncated toward zero.
    val bottomMarginPx = (resources.displayMetrics.density * bottomMarginDp).toInt()
    // The last insets seen by the listener. Focus and layout triggers reuse them, so they have no
    // effect until insets arrive at least once.
    var latestInsets: WindowInsetsCompat? = null

    fun update(target: View, targetPanel: View) {
        target.post {
            updateBeanImePanel(
                target = target,
                panel = targetPanel,
                insets = latestInsets,
                onInsetsApplied = onInsetsApplied,
                panelTranslationY = panelTranslationY,
                bottomMarginPx = bottomMarginPx
            )
        }
    }

    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        latestInsets = insets
        update(this, panel)
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
        if (hasFocus) {
            update(this, panel)
        } else {
            panel.translationY = panelTranslationY
        }
    }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        update(this, panel)
    }
    post {
        // Asks for a fresh inset dispatch, because the listener may have been set after the first
        // one was sent.
        ViewCompat.requestApplyInsets(this)
        update(this, panel)
    }
}

private fun updateBeanImePanel(
    target: View,
    panel: View,
    insets: WindowInsetsCompat?,
    onInsetsApplied: ((WindowInsetsCompat) -> Unit)?,
    panelTranslationY: Float,
    bottomMarginPx: Int
) {
    // An unmeasured host or panel would give zero sizes and a wrong lift, so the update waits for
    // a later trigger.
    if (target.width <= 0 || target.height <= 0 || panel.width <= 0 || panel.height <= 0) return
    val currentInsets = insets ?: return
    onInsetsApplied?.invoke(currentInsets)
    if (!currentInsets.isVisible(WindowInsetsCompat.Type.ime()) || !target.hasWindowFocus()) {
        panel.translationY = panelTranslationY
        return
    }
    val targetLocation = IntArray(2)
    val panelLocation = IntArray(2)
    target.getLocationOnScreen(targetLocation)
    panel.getLocationOnScreen(panelLocation)
    val targetBottom = targetLocation[1] + target.height
    val imeBottom = currentInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
    val navigationBottom = currentInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
    val visibleFrame = Rect()
    target.getWindowVisibleDisplayFrame(visibleFrame)
    // The visible frame is used only when it ends above the host's bottom. Otherwise the larger of
    // the keyboard and system-bar insets is taken off the host bottom: with host bottom 2400, IME
    // 900 and nav 60, safeBottom is 1500.
    val safeBottom = if (visibleFrame.bottom in 1 until targetBottom) {
        visibleFrame.bottom
    } else {
        targetBottom - maxOf(imeBottom, navigationBottom)
    }
    val currentTranslation = panel.translationY - panelTranslationY
    // Subtracting the lift already applied gives the panel's resting position, so repeated updates
    // don't add lifts together.
    val baseTop = panelLocation[1] - currentTranslation
    val baseBottom = panelLocation[1] + panel.height - currentTranslation
    // For example, baseBottom 1800 + margin 33 − safeBottom 1500 = 333 px of lift. A negative
    // result means the panel already fits.
    val requiredLift = baseBottom + bottomMarginPx - safeBottom
    // Lift the panel above the keyboard, but never past the top of the host view.
    panel.translationY = panelTranslationY -
        requiredLift
            .coerceAtLeast(0f)
            .coerceAtMost((baseTop - targetLocation[1]).coerceAtLeast(0f))
}
