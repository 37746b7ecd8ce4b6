/*
 * Protects a tap on the children from the parent intercepting it, and cancels the tap once it
 * stops looking like one. A down event records the raw start point and asks the parent not to
 * intercept. A second finger, or a move past releaseDistancePx, sends the children a cancel, lifts
 * that request and swallows the rest of the sequence until up or cancel. The flags reset on up, on
 * cancel, on a down no child handled and on detach, so each sequence starts clean.
 */
package com.bean.client.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class HomeNotificationTapGuardFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Fixed at construction from the system touch slop and the screen density; see
     * HomeNotificationTapGuardPolicy.releaseDistancePx.
     */
    private val releaseDistancePx: Int

    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * True once the children have been cancelled; every later event of the sequence is consumed
     * here and never reaches them.
     */
    private var touchSequenceCancelled = false
    /**
     * Records whether requestDisallowInterceptTouchEvent(true) is in effect, so that it is undone
     * exactly once.
     */
    private var parentInterceptGuarded = false

    init {
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        val density = resources.displayMetrics.density
        releaseDistancePx = HomeNotificationTapGuardPolicy.releaseDistancePx(
            systemTouchSlopPx = touchSlop,
            density = density
        )
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                touchSequenceCancelled = false
                parentInterceptGuarded = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            // A second finger ends the guarded tap and cancels the children.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (parentInterceptGuarded) {
                    touchSequenceCancelled = true
                    releaseParentInterceptGuard()
                    dispatchCancelFrom(event)
                    return true
                }
            }

            // Moving too far gives the gesture back to the parent.
            MotionEvent.ACTION_MOVE -> {
                if (
                    parentInterceptGuarded &&
                    HomeNotificationTapGuardPolicy.movedBeyondReleaseDistance(
                        downRawX = downRawX,
                        downRawY = downRawY,
                        currentRawX = event.rawX,
                        currentRawY = event.rawY,
                        releaseDistancePx = releaseDistancePx
                    )
                ) {
                    touchSequenceCancelled = true
                    releaseParentInterceptGuard()
                    dispatchCancelFrom(event)
                    return true
                }
            }
        }

        if (touchSequenceCancelled) {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                resetTouchSequence()
            }
            return true
        }

        val handled = super.dispatchTouchEvent(event)
        when (event.actionMasked) {
            // When no child takes the down, the sequence ends here, so the parent guard is lifted
            // at once rather than left on.
            MotionEvent.ACTION_DOWN -> if (!handled) {
                resetTouchSequence()
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> resetTouchSequence()
        }
        return handled
    }

    override fun onDetachedFromWindow() {
        resetTouchSequence()
        super.onDetachedFromWindow()
    }

    private fun dispatchCancelFrom(event: MotionEvent) {
        // A copy is switched to a cancel so the caller's event keeps its own action, and calling
        // super skips this class's checks.
        val cancelEvent = MotionEvent.obtain(event)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        super.dispatchTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    private fun resetTouchSequence() {
        releaseParentInterceptGuard()
        touchSequenceCancelled = false
    }

    private fun releaseParentInterceptGuard() {
        if (parentInterceptGuarded) {
            parentInterceptGuarded = false
            parent?.requestDisallowInterceptTouchEvent(false)
        }
    }
}
