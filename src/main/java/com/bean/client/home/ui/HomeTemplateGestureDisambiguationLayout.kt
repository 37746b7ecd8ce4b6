/*
 * Watches every touch on its way to the children without consuming any. It classifies the drag
 * once through HomeTemplatePagerGesturePolicy and sets the parent's disallow-intercept flag to
 * match. The direction is measured from the down point and held until up or cancel resets it.
 */
package com.bean.client.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Keeps the parent from intercepting touches until a gesture is recognised as horizontal,
 * then lets the parent take it. This view itself never intercepts.
 */
class HomeTemplateGestureDisambiguationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Slop in pixels; a drag is not classified until it goes past this distance on an axis.
     */
    private val touchSlopPx = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var gestureDirection = HomeTemplateGestureDirection.UNDECIDED

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                gestureDirection = HomeTemplateGestureDirection.UNDECIDED
                // The parent is locked at down, so it cannot claim the gesture before the
                // direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                // Decided only once per gesture, so a drag that starts vertical stays vertical
                // even if it later turns sideways.
                if (gestureDirection == HomeTemplateGestureDirection.UNDECIDED) {
                    gestureDirection = HomeTemplatePagerGesturePolicy.directionFor(
                        deltaX = event.x - downX,
                        deltaY = event.y - downY,
                        touchSlopPx = touchSlopPx
                    )
                }
                when (gestureDirection) {
                    HomeTemplateGestureDirection.HORIZONTAL -> {
                        parent?.requestDisallowInterceptTouchEvent(false)
                    }
                    // Both undecided and vertical gestures keep the parent locked out, so the
                    // children continue to get them.
                    HomeTemplateGestureDirection.UNDECIDED,
                    HomeTemplateGestureDirection.VERTICAL -> {
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Unlocks the parent and clears the direction so the next gesture starts fresh.
                parent?.requestDisallowInterceptTouchEvent(false)
                gestureDirection = HomeTemplateGestureDirection.UNDECIDED
            }
        }
        // Always false, so children receive every event.
        return false
    }
}
