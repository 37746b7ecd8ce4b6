/*
 * Shrinks a view, or a separate scaleTarget, while it is touched and scales it back on release, on
 * cancel, or once a move passes the touch slop. The listener keeps its state in captured locals:
 * the running AnimatorSet, the down position and two flags. Each new animation cancels the
 * previous one, so the scale heads from its current value to the latest target. The listener
 * returns true only for views without their own click handling, so clickable views still receive
 * their clicks.
 */
package com.bean.client.shell.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator

internal fun View.applyCardPressScale(
    pressedScale: Float = 0.962f,
    pressDurationMs: Long = 150L,
    releaseDurationMs: Long = 190L,
    cancelDurationMs: Long = 180L,
    scaleTarget: View = this
) {
    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    var animator: AnimatorSet? = null
    var startRawX = 0f
    var startRawY = 0f
    var consumedTouch = false
    var cancelledByMove = false

    setOnTouchListener { view, event ->
        if (!view.isEnabled) {
            return@setOnTouchListener false
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Consume the gesture only when the view has no click handling of its own.
                consumedTouch = !(view.isClickable || view.isLongClickable || view.hasOnClickListeners())
                cancelledByMove = false
                startRawX = event.rawX
                startRawY = event.rawY
                animator = animateCardScale(scaleTarget, animator, pressedScale, pressDurationMs, tension = 1.45f)
            }
            MotionEvent.ACTION_UP -> {
                animator = animateCardScale(scaleTarget, animator, 1f, releaseDurationMs, tension = 1.90f)
            }
            MotionEvent.ACTION_CANCEL -> {
                animator = animateCardScale(scaleTarget, animator, 1f, cancelDurationMs, tension = 1.70f)
            }
            MotionEvent.ACTION_MOVE -> {
                // Only the first move beyond the slop restores the scale. Later moves in the same
                // gesture do nothing, and ACTION_UP animates to 1 again from the current scale.
                if (!cancelledByMove) {
                    val withinTouchSlop = kotlin.math.abs(event.rawX - startRawX) <= touchSlop &&
                        kotlin.math.abs(event.rawY - startRawY) <= touchSlop
                    if (!withinTouchSlop) {
                        cancelledByMove = true
                        animator = animateCardScale(scaleTarget, animator, 1f, cancelDurationMs, tension = 1.70f)
                    }
                }
            }
        }
        consumedTouch
    }
}

private fun animateCardScale(
    target: View,
    currentAnimator: AnimatorSet?,
    scale: Float,
    durationMs: Long,
    tension: Float
): AnimatorSet {
    // Cancelling leaves the scale where it stopped, and the new animator starts from there.
    currentAnimator?.cancel()
    return AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(target, View.SCALE_X, scale),
            ObjectAnimator.ofFloat(target, View.SCALE_Y, scale)
        )
        duration = durationMs
        interpolator = DecelerateInterpolator(tension)
        start()
    }
}
