/*
 * A SwipeRefreshLayout that lets pull-to-refresh take a gesture only after the gesture is
 * classified as vertical. It stores the down point of each gesture; on the first move beyond the
 * touch slop, resolveAxis fixes the axis until up or cancel. It never intercepts horizontal
 * gestures, and they clear any refresh indicator that is showing. Vertical moves, and the up or
 * cancel that ends them, go through the superclass's own interception.
 */
package com.bean.client.me.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 只在垂直手势中拦截事件，避免横向滑动被父级下拉刷新抢走。
 */
class PersonalLexiconSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwipeRefreshLayout(context, attrs) {
    private var downX = 0f
    private var downY = 0f
    private var axis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                axis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                // 让父类记录按下位置，但此时不拦截事件。
                super.onInterceptTouchEvent(event)
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once decided, the axis is kept, so a gesture that starts vertical and later
                // drifts sideways stays vertical.
                if (axis == PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED) {
                    axis = PersonalLexiconSwipeRefreshGesturePolicy.resolveAxis(
                        deltaX = event.x - downX,
                        deltaY = event.y - downY,
                        touchSlopPx = ViewConfiguration.get(context).scaledTouchSlop,
                    )
                }
                return when (axis) {
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.HORIZONTAL -> {
                        if (isRefreshing) isRefreshing = false
                        false
                    }
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.VERTICAL -> super.onInterceptTouchEvent(event)
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED -> false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Only a vertical gesture lets the superclass see the closing up or cancel event;
                // otherwise && skips the super call and nothing is intercepted.
                val consumed = axis == PersonalLexiconSwipeRefreshGesturePolicy.Axis.VERTICAL &&
                    super.onInterceptTouchEvent(event)
                // Resets the axis so the next gesture is classified from scratch.
                axis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                return consumed
            }
        }
        return false
    }
}
