/*
 * Listens to touches on the list and decides, once per gesture, whether the finger moves
 * horizontally or vertically, then sets the fragment's swipe and refresh flags to match. The down
 * position and the decided axis live in shared Ref holders, so anything else holding the same refs
 * sees the same values. On down it stops the parent from intercepting and marks refresh as
 * suppressed. The first move past the touch slop fixes the axis. It never intercepts anything
 * itself, because every branch returns false.
 */
package com.bean.client.me.ui

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * 在列表上判定手势方向：横向滑动时抑制下拉刷新，纵向滑动时把事件交还给父级。
 */
private class PersonalLexiconSwipeRefreshGestureGuard(
    private val downX: Ref.FloatRef,
    private val downY: Ref.FloatRef,
    private val axis: Ref.ObjectRef<PersonalLexiconSwipeRefreshGesturePolicy.Axis>,
    private val fragment: PersonalLexiconFragment,
) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.x
                downY.element = event.y
                axis.element = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                fragment.horizontalSwipeInProgress = false
                fragment.suppressRefreshForGesture = true
                // Keeps the parent from taking the gesture until the axis is known; a vertical
                // result, an up or a cancel releases it again.
                recyclerView.parent?.requestDisallowInterceptTouchEvent(true)
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once decided, the axis holds for the rest of the gesture, so only undecided
                // moves reach resolveAxis.
                if (axis.element != PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED) return false
                axis.element = PersonalLexiconSwipeRefreshGesturePolicy.resolveAxis(
                    deltaX = event.x - downX.element,
                    deltaY = event.y - downY.element,
                    touchSlopPx = ViewConfiguration.get(recyclerView.context).scaledTouchSlop,
                )
                when (axis.element) {
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.HORIZONTAL -> {
                        fragment.horizontalSwipeInProgress = true
                        fragment.suppressRefreshForGesture = true
                        // Hides any refresh indicator already showing once the gesture is
                        // classified as horizontal.
                        fragment.requireBinding().personalLexiconRefreshControl.isRefreshing = false
                        return false
                    }
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.VERTICAL -> {
                        fragment.suppressRefreshForGesture = false
                        // The parent may intercept again from here, so a vertical drag can reach
                        // the refresh layout.
                        recyclerView.parent?.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED -> return false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // suppressRefreshForGesture is not reset here, so it keeps its last value until
                // the next down event.
                recyclerView.parent?.requestDisallowInterceptTouchEvent(false)
                axis.element = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                fragment.horizontalSwipeInProgress = false
                return false
            }
        }
        return false
    }

}
