/*
 * The down position is stored in the shared Ref holders, and each later move is measured against
 * it.
 */
package com.bean.client.files.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/** Collapses the search panel when the list is dragged vertically past the touch slop. */
class SearchPanelScrollCollapseGesture(
    private val downX: Ref.FloatRef,
    private val downY: Ref.FloatRef,
    private val touchSlop: Int,
    private val fragment: FilesExploreFragment,
) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = e.x
                downY.element = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX.element
                val dy = e.y - downY.element
                // Example with slop 8: dx 3 and dy -12 collapse the panel, while dx 20 and dy 12
                // count as horizontal and do not. The collapse call repeats on every qualifying
                // move.
                if (
                    abs(dy) > touchSlop &&
                    abs(dy) > abs(dx)
                ) {
                    fragment.collapseSearchPanelForScroll()
                }
            }
        }
        // Returning false never takes over the gesture, so the RecyclerView still scrolls
        // normally.
        return false
    }
}
