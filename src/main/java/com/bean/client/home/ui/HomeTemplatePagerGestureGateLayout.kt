/*
 * Watches touches on their way to the children and intercepts a drag once the policy calls it
 * horizontal and it has travelled far enough. While the gesture is claimed, the pager's own input
 * is switched off and moves are forwarded to it as a fake drag. On release the pager goes to at
 * most one page away from the page that was current at down, and its input flag is restored. The
 * start item and earlier input flag recorded at ACTION_DOWN feed these later steps, and [pager]
 * has to be set for any paging to happen.
 */
package com.bean.client.home.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Turns deliberate horizontal swipes over its content into single page changes of [pager]
 * using a fake drag; other gestures pass through to the children.
 */
class HomeTemplatePagerGestureGateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val touchSlopPx = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * The larger of four slops and 64dp. With a 24px slop at density 3, that is max(96, 192), so
     * 192px.
     */
    private val minimumHorizontalDistancePx = max(
        touchSlopPx * 4f,
        MIN_HORIZONTAL_SWIPE_DP * context.resources.displayMetrics.density
    )

    var pager: ViewPager2? = null

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var startItem = 0
    private var pagerInputWasEnabled = false
    private var gestureClaimed = false
    private var fakeDragStarted = false
    private var gestureDirection = HomeTemplateGestureDirection.UNDECIDED

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                // The target page is computed from this value, not from where the fake drag has
                // scrolled to.
                startItem = pager?.currentItem ?: 0
                // Remembered so that restoring does not enable a pager that was disabled somewhere
                // else.
                pagerInputWasEnabled = pager?.isUserInputEnabled ?: true
                gestureDirection = HomeTemplateGestureDirection.UNDECIDED
                gestureClaimed = false
                fakeDragStarted = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (gestureDirection == HomeTemplateGestureDirection.UNDECIDED) {
                    gestureDirection = HomeTemplatePagerGesturePolicy.directionFor(
                        deltaX = event.x - downX,
                        deltaY = event.y - downY,
                        touchSlopPx = touchSlopPx
                    )
                }
                // Claims at most once per gesture, and only after the travel threshold is reached,
                // not just the direction.
                if (!gestureClaimed &&
                    gestureDirection == HomeTemplateGestureDirection.HORIZONTAL &&
                    HomeTemplatePagerGesturePolicy.canStartHorizontalPaging(
                        deltaX = event.x - downX,
                        deltaY = event.y - downY,
                        touchSlopPx = touchSlopPx,
                        minimumDistancePx = minimumHorizontalDistancePx
                    )
                ) {
                    gestureClaimed = true
                    // If beginFakeDrag returns false, moves are not forwarded, but the gesture
                    // stays claimed and the page change on release still happens.
                    fakeDragStarted = pager?.beginFakeDrag() == true
                    // Stops the pager's own swipe handling from competing with the forwarded drag.
                    pager?.isUserInputEnabled = false
                    // The first forwarded delta is measured from the claim point, so the travel
                    // before the claim is not replayed.
                    lastX = event.x
                    // Returning true makes the framework cancel the children and send the rest of
                    // the gesture to onTouchEvent.
                    return true
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // An unclaimed gesture ends here; only the input flag and per-gesture state are
                // reset.
                restorePagerInput()
                gestureDirection = HomeTemplateGestureDirection.UNDECIDED
                gestureClaimed = false
                fakeDragStarted = false
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before a claim, events get normal FrameLayout handling.
        if (!gestureClaimed) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Forwards only the change since the previous event, so the pager follows the
                // finger incrementally.
                if (fakeDragStarted) pager?.fakeDragBy(event.x - lastX)
                lastX = event.x
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> finishGesture(
                isUp = event.actionMasked == MotionEvent.ACTION_UP,
                totalDeltaX = event.x - downX
            )
        }
        // Returning true keeps the remaining events of the claimed gesture coming to this view.
        return true
    }

    /**
     * Ignores requests from descendants, so nested layouts cannot stop this one from claiming, and
     * the request is never passed up to its own parent.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

    private fun finishGesture(isUp: Boolean, totalDeltaX: Float) {
        val activePager = pager ?: return
        // The fake drag is ended before the page is chosen, so setCurrentItem acts on a pager that
        // is no longer being dragged.
        if (fakeDragStarted) activePager.endFakeDrag()
        val itemCount = activePager.adapter?.itemCount ?: 0
        // Only an UP with enough total travel changes the page; a cancel or a short drag leaves
        // the page choice to endFakeDrag.
        if (isUp && itemCount > 0 && abs(totalDeltaX) >= minimumHorizontalDistancePx) {
            // Leftward travel moves to the next page, rightward to the previous one, clamped to
            // the adapter. With 5 items, start 4 and a leftward swipe, the target stays 4.
            val targetItem = if (totalDeltaX < 0f) {
                (startItem + 1).coerceAtMost(itemCount - 1)
            } else {
                (startItem - 1).coerceAtLeast(0)
            }
            // Animates only when the page actually changes.
            activePager.setCurrentItem(targetItem, targetItem != startItem)
        }
        restorePagerInput()
        gestureDirection = HomeTemplateGestureDirection.UNDECIDED
        gestureClaimed = false
        fakeDragStarted = false
    }

    private fun restorePagerInput() {
        // Restores whatever the pager had at ACTION_DOWN, not simply true.
        pager?.isUserInputEnabled = pagerInputWasEnabled
    }

    private companion object {
        const val MIN_HORIZONTAL_SWIPE_DP = 64f
    }
}
