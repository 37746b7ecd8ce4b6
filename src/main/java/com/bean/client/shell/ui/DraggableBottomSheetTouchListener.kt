/*
 * Turns vertical drags that start on the handle, or on the sheet's top strip, into resizing and
 * dismissal. Dragging up grows the sheet's layout height toward the container's usable height.
 * Dragging down first shrinks it to the collapsed height, then slides it off with translationY
 * while the scrim fades. ACTION_DOWN records the starting height, translation and finger position,
 * and each MOVE is applied relative to that record rather than step by step. On release, distance
 * and fling velocity decide between onDismiss, expanding to the maximum, or collapsing; a tap or a
 * cancel animates back to the starting state.
 */
package com.bean.client.shell.ui

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

internal class DraggableBottomSheetTouchListener(
    private val sheet: View,
    private val dragHandle: View,
    private val container: View,
    private val scrim: View?,
    private val gripAreaHeightPx: Int,
    private val maxTopMarginPx: Int,
    private val hiddenExtraPx: Int,
    private val onDismiss: () -> Unit,
) : View.OnTouchListener {
    private val touchSlop = ViewConfiguration.get(sheet.context).scaledTouchSlop
    /**
     * Doubling means a fling must be firmer than the platform minimum before it dismisses or
     * expands the sheet.
     */
    private val minimumFlingVelocity =
        ViewConfiguration.get(sheet.context).scaledMinimumFlingVelocity * 2

    private var velocityTracker: VelocityTracker? = null
    private var tracking = false
    private var dragging = false
    private var startRawY = 0f
    private var startHeight = 0
    private var startTranslationY = 0f
    /**
     * Set from the first touch-down and kept afterwards, so a gesture that starts from an expanded
     * sheet does not become the new collapsed height.
     */
    private var collapsedHeight = 0
    private var maxHeight = 0
    private var heightAnimator: ValueAnimator? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false leaves touches outside the grip to the sheet's content.
                if (!sheet.isShown || !isGripTouch(view, event)) {
                    tracking = false
                    return false
                }
                // Stopping running animations lets a grab during a settle continue from the
                // sheet's current height and position.
                sheet.animate().cancel()
                heightAnimator?.cancel()
                scrim?.animate()?.cancel()
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                collapsedHeight = collapsedHeight.takeIf { it > 0 }
                    ?: sheet.measuredHeight.takeIf { it > 0 }
                    ?: sheet.height
                // Without this floor, a short container could make max lower than collapsed, and
                // the later coerceIn calls would throw on an empty range.
                maxHeight = calculateMaxHeight().coerceAtLeast(collapsedHeight)
                startHeight = sheet.height.takeIf { it > 0 } ?: collapsedHeight
                startTranslationY = sheet.translationY
                startRawY = event.rawY
                tracking = true
                dragging = false
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                view.parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (!tracking) return false
                velocityTracker?.addMovement(event)
                val dy = event.rawY - startRawY
                // Moves below the slop are consumed but move nothing, so taps do not nudge the
                // sheet; once the slop is passed, dragging stays on until release.
                if (!dragging && abs(dy) < touchSlop) return true
                dragging = true
                applyDrag(dy)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!tracking) return false
                velocityTracker?.addMovement(event)
                // Units of 1000 give pixels per second; positive means downward.
                velocityTracker?.computeCurrentVelocity(1000)
                val yVelocity = velocityTracker?.yVelocity ?: 0f
                velocityTracker?.recycle()
                velocityTracker = null
                view.parent?.requestDisallowInterceptTouchEvent(false)
                tracking = false

                // A tap or a cancelled gesture restores the starting height, clamped to the valid
                // range, and the starting translation.
                if (!dragging || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    settleToHeight(
                        targetHeight = startHeight.coerceIn(collapsedHeight, maxHeight),
                        targetTranslation = startTranslationY,
                    )
                    dragging = false
                    return true
                }

                settleAfterDrag(yVelocity)
                dragging = false
                return true
            }
        }
        return false
    }

    private fun isGripTouch(view: View, event: MotionEvent): Boolean =
        view == dragHandle || (view == sheet && event.y <= gripAreaHeightPx)

    private fun applyDrag(dy: Float) {
        // This is the part of a downward drag spent shrinking the height before sliding begins.
        // For example, start 900, collapsed 600 and dy 400 give a height clamped to 600 and a
        // translation of 400 - 300 = 100.
        val collapsedTranslation = (startHeight - collapsedHeight).coerceAtLeast(0)
        if (dy < 0f) {
            // An upward drag snaps any leftover translation to zero at once.
            sheet.translationY = 0f
            val fingerHeight = (startHeight - dy).roundToInt().coerceIn(collapsedHeight, maxHeight)
            sheet.updateSheetHeight(fingerHeight)
        } else {
            val fingerHeight = (startHeight - dy).roundToInt().coerceIn(collapsedHeight, maxHeight)
            sheet.updateSheetHeight(fingerHeight)
            sheet.translationY = (startTranslationY + dy - collapsedTranslation).coerceAtLeast(0f)
        }
        updateScrimForSheetOffset()
        sheet.refreshFrostedGlassBackground()
    }

    private fun settleAfterDrag(velocityY: Float) {
        val hiddenPx = hiddenTranslation()
        val hideThreshold = hiddenPx * DISMISS_TRANSLATION_FRACTION
        // For example, a 600px sheet with no margin and 56px extra gives hidden = 656, so
        // threshold 164 versus 210 gives 164, and dragging past it dismisses the sheet.
        val dismissByDrag = sheet.translationY > min(hideThreshold, collapsedHeight * DISMISS_HEIGHT_FRACTION)
        val dismissByFling = velocityY > minimumFlingVelocity
        if (dismissByDrag || dismissByFling) {
            onDismiss()
            return
        }

        val upwardByFling = velocityY < -minimumFlingVelocity
        // Expands once the height passes 35% of the range; with collapsed 600 and max 1600, that
        // point is 950.
        val expandByDrag = sheet.height >= collapsedHeight + (maxHeight - collapsedHeight) * EXPAND_THRESHOLD_FRACTION
        val targetHeight = if (upwardByFling || expandByDrag) maxHeight else collapsedHeight
        // After a drag the sheet always settles back to zero translation.
        settleToHeight(targetHeight, 0f)
    }

    private fun settleToHeight(targetHeight: Int, targetTranslation: Float) {
        sheet.animate().cancel()
        heightAnimator?.cancel()
        val startHeight = sheet.height
        // Animates height only when it differs from the target; clearing the field otherwise keeps
        // a finished animator from being cancelled later.
        if (startHeight != targetHeight) {
            heightAnimator = ValueAnimator.ofInt(startHeight, targetHeight).apply {
                duration = SETTLE_DURATION_MS
                interpolator = DecelerateInterpolator(1.4f)
                addUpdateListener { sheet.updateSheetHeight(it.animatedValue as Int) }
                addUpdateListener { sheet.refreshFrostedGlassBackground() }
                start()
            }
        } else {
            heightAnimator = null
        }
        sheet.animate()
            .translationY(targetTranslation)
            .setDuration(SETTLE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .withEndAction {
                // Restores full scrim opacity when the translation settles.
                scrim?.alpha = 1f
                sheet.refreshFrostedGlassBackground()
            }
            .start()
        scrim?.animate()?.alpha(1f)?.setDuration(SETTLE_DURATION_MS)?.setInterpolator(DecelerateInterpolator())?.start()
    }

    private fun calculateMaxHeight(): Int {
        // Falls back to the root view's height before the container has been laid out.
        val containerHeight = container.height.takeIf { it > 0 } ?: sheet.rootView.height
        val bottomMargin = (sheet.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val horizontalInsets: Insets? =
            ViewCompat.getRootWindowInsets(container)?.getInsets(WindowInsetsCompat.Type.systemBars())
        val topInset = horizontalInsets?.top ?: 0
        // For example, container 2000, top inset 80, max top margin 24 and bottom margin 32 give
        // 1864.
        return containerHeight - topInset - maxTopMarginPx - bottomMargin
    }

    private fun hiddenTranslation(): Float {
        val bottomMargin = (sheet.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // The translation needed to move the whole sheet, its bottom margin and the extra distance
        // below its resting place.
        return (sheet.height + bottomMargin + hiddenExtraPx).toFloat()
    }

    private fun updateScrimForSheetOffset() {
        val hidden = hiddenTranslation()
        // Scrim opacity falls linearly with translation; at half the hidden distance, alpha is
        // 0.5.
        val progress = (sheet.translationY / hidden).coerceIn(0f, 1f)
        scrim?.alpha = 1f - progress
    }

    private companion object {
        const val DISMISS_HEIGHT_FRACTION = 0.35f
        const val DISMISS_TRANSLATION_FRACTION = 0.25f
        const val EXPAND_THRESHOLD_FRACTION = 0.35f
        const val SETTLE_DURATION_MS = 220L
    }
}
