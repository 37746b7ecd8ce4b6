/*
 * Watches touches on the history list without consuming them, and records in a shared BooleanRef
 * whether each gesture began inside the touched row's chips row. The swipe callback reads that
 * flag to block swipes that start on the chips.
 */
package com.bean.client.history.ui

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bean.client.history.R

import kotlin.jvm.internal.Ref

internal class SwipeStartTouchListener(
        private val swipeStartedInsideChips: Ref.BooleanRef,
        private val fragment: HistoryListFragment,
) : RecyclerView.SimpleOnItemTouchListener() {

    override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val child = rv.findChildViewUnder(event.x, event.y)
                val chipsRow = child?.findViewById<View>(R.id.chips_row)
                // A touch on empty space, or on a row without a chips_row view, stores false.
                swipeStartedInsideChips.element =
                        chipsRow != null && fragment.containsRawPoint(chipsRow, rv, event)
            }
            // Clearing the flag when the gesture ends keeps a stale value from blocking the next
            // swipe.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    swipeStartedInsideChips.element = false
        }
        // Returning false leaves every event to the RecyclerView and its other listeners.
        return false
    }
}
