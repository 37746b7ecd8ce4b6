/*
 * Gates touches over a ViewPager2 by inspecting each event before passing it on to the children,
 * and turns the pager's own input off for the whole gesture. Once movement leaves the touch slop,
 * RecordingTemplatePagerGesturePolicy classifies the gesture. A horizontal gesture is replayed
 * into the pager as a fake drag and, on release, committed as a single page step. An upward
 * gesture that began inside the start region may fire the callback. Per-gesture state is written
 * in beginGesture, advanced on each move and cleared in resetGesture, and the saved input flag is
 * restored at up or cancel.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Sends upward swipes that start in the allowed region to [onVerticalSwipe] and drives horizontal paging of [pager] itself.
 */
class RecordingTemplatePagerGestureGateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    var pager: ViewPager2? = null
    var onVerticalSwipe: (() -> Unit)? = null
    /**
     * Upward travel in pixels that a swipe must exceed to fire onVerticalSwipe; the default is
     * 56dp scaled by density, for example 168px at density 3.
     */
    var verticalSwipeDistancePx: Float = resources.displayMetrics.density * DEFAULT_VERTICAL_SWIPE_DP
    /**
     * Queried once per down event; a null provider or a null region makes the whole gesture
     * ineligible for onVerticalSwipe.
     */
    var verticalSwipeStartRegionProvider: (() -> RecordingTemplateVerticalSwipeStartRegion?)? = null

    private val touchSlopPx = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Horizontal travel needed both to start the fake drag and to commit a page change: the larger
     * of four touch slops and 64dp. With a 24px slop at density 3 this is max(96, 192) = 192px.
     */
    private val minimumHorizontalDistancePx = max(
        touchSlopPx * 4f,
        resources.displayMetrics.density * MIN_HORIZONTAL_SWIPE_DP,
    )
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    /**
     * Page shown at the down event; the committed target is always one step from this page, not
     * from wherever the fake drag left the pager.
     */
    private var startItem = 0
    private var gestureDirection = RecordingTemplateGestureDirection.UNDECIDED
    /**
     * True only after beginFakeDrag succeeded, so fakeDragBy and endFakeDrag run only inside an
     * accepted drag.
     */
    private var fakeDragStarted = false
    /**
     * Fixed at the down event; later movement cannot make a gesture eligible.
     */
    private var verticalSwipeEligible = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Gesture state is set before super dispatches, so the pager is already input-disabled
            // by the time the children see the down.
            MotionEvent.ACTION_DOWN -> beginGesture(event)
            MotionEvent.ACTION_MOVE -> advanceGesture(event)
        }

        val handled = super.dispatchTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            val totalDx = event.x - downX
            val totalDy = event.y - downY
            // Needs a real ACTION_UP, a gesture already classified VERTICAL, upward travel beyond
            // verticalSwipeDistancePx, and |dy| above 1.2 times |dx|. With dy -200 and dx 100 the
            // test is 200 > 120 and passes; with dx 180 it fails.
            val shouldOpenHistory = event.actionMasked == MotionEvent.ACTION_UP &&
                verticalSwipeEligible &&
                gestureDirection == RecordingTemplateGestureDirection.VERTICAL &&
                totalDy < -verticalSwipeDistancePx &&
                abs(totalDy) > abs(totalDx) * VERTICAL_SWIPE_DOMINANCE_RATIO
            finishGesture(
                commit = event.actionMasked == MotionEvent.ACTION_UP,
                totalDeltaX = totalDx,
            )
            // Restores the flag saved in beginGesture; with no pager this does nothing.
            pager?.isUserInputEnabled = pagerInputWasEnabled
            resetGesture()
            // Runs last, after the pager and the gesture state have been restored.
            if (shouldOpenHistory) onVerticalSwipe?.invoke()
        }
        return handled
    }

    private fun beginGesture(event: MotionEvent) {
        downX = event.x
        downY = event.y
        lastX = event.x
        startItem = pager?.currentItem ?: 0
        // Saved before input is disabled so the value can be put back at up or cancel; with a null
        // pager it is saved as false.
        pagerInputWasEnabled = pager?.isUserInputEnabled ?: false
        gestureDirection = RecordingTemplateGestureDirection.UNDECIDED
        fakeDragStarted = false
        verticalSwipeEligible = verticalSwipeStartRegionProvider?.invoke()?.contains(event.x, event.y) == true
        pager?.isUserInputEnabled = false
    }

    private fun advanceGesture(event: MotionEvent) {
        val totalDx = event.x - downX
        val totalDy = event.y - downY
        // Classification happens only while UNDECIDED; once a direction is set it holds until
        // resetGesture.
        if (gestureDirection == RecordingTemplateGestureDirection.UNDECIDED) {
            val detectedDirection = RecordingTemplatePagerGesturePolicy.directionFor(
                deltaX = totalDx,
                deltaY = totalDy,
                touchSlopPx = touchSlopPx,
            )
            // A horizontal reading that has not yet covered minimumHorizontalDistancePx stays
            // UNDECIDED, so the next move is classified again. A vertical reading is final at
            // once.
            gestureDirection = if (
                detectedDirection == RecordingTemplateGestureDirection.HORIZONTAL &&
                !RecordingTemplatePagerGesturePolicy.canStartHorizontalPaging(
                    deltaX = totalDx,
                    deltaY = totalDy,
                    touchSlopPx = touchSlopPx,
                    minimumDistancePx = minimumHorizontalDistancePx,
                )
            ) {
                RecordingTemplateGestureDirection.UNDECIDED
            } else {
                detectedDirection
            }
        }
        if (gestureDirection == RecordingTemplateGestureDirection.HORIZONTAL) {
            if (!fakeDragStarted) {
                // If beginFakeDrag returns false, the next move tries again. lastX is rebased so
                // the first drag step does not replay the distance covered before paging began.
                fakeDragStarted = pager?.beginFakeDrag() == true
                lastX = event.x
            }
            if (fakeDragStarted) {
                // Feeds only the x change since the previous move, so the pager follows the finger
                // step by step.
                pager?.fakeDragBy(event.x - lastX)
                lastX = event.x
            }
        }
    }

    private fun finishGesture(commit: Boolean, totalDeltaX: Float) {
        val currentPager = pager
        // The fake drag is closed before any explicit setCurrentItem.
        if (fakeDragStarted && currentPager != null) currentPager.endFakeDrag()
        val pageCount = currentPager?.adapter?.itemCount ?: 0
        val minimumDistanceReached = abs(totalDeltaX) >= minimumHorizontalDistancePx
        // A cancel, a missing or empty adapter, a non-horizontal gesture or a short drag leaves
        // the page wherever the fake drag left it.
        if (
            commit &&
            currentPager != null &&
            pageCount != 0 &&
            gestureDirection == RecordingTemplateGestureDirection.HORIZONTAL &&
            minimumDistanceReached
        ) {
            // A negative dx moves to the next page and a positive dx to the previous one, clamped
            // at the ends. From page 0 of 3 with dx -250 the target is 1; on the last page the
            // target equals startItem, so no call is made.
            val target = if (totalDeltaX < 0) {
                (startItem + 1).coerceAtMost(pageCount - 1)
            } else {
                (startItem - 1).coerceAtLeast(0)
            }
            if (target != startItem) currentPager.setCurrentItem(target, true)
        }
    }

    /**
     * Only the flags are cleared here; the positions and startItem are overwritten by the next
     * down.
     */
    private fun resetGesture() {
        gestureDirection = RecordingTemplateGestureDirection.UNDECIDED
        fakeDragStarted = false
        verticalSwipeEligible = false
    }

    private var pagerInputWasEnabled = false

    private companion object {
        const val DEFAULT_VERTICAL_SWIPE_DP = 56f
        const val MIN_HORIZONTAL_SWIPE_DP = 64f
        const val VERTICAL_SWIPE_DOMINANCE_RATIO = 1.2f
    }
}
