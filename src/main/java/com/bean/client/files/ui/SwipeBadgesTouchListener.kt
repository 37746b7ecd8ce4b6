/*
 * Watches touches on the files list without consuming them. It records, in a shared boolean ref,
 * whether the current gesture began inside a row's badge scroller, and clears the flag on up or
 * cancel. The swipe-delete callback takes the same kind of ref and offers no swipe while it is
 * true.
 */
package com.bean.client.files.ui

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.files.R
import kotlin.jvm.internal.Ref

internal class SwipeBadgesTouchListener(
    private val swipeStartedInsideBadges: Ref.BooleanRef,
    private val fragment: FilesListFragment
) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val child = rv.findChildViewUnder(e.x, e.y)
                val badgesScroll: View? = child?.findViewById(R.id.file_badges_scroll)
                // False when no row or no badge scroller lies under the touch.
                swipeStartedInsideBadges.element =
                    badgesScroll != null && with(fragment) { badgesScroll.containsRawPoint(e) }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                swipeStartedInsideBadges.element = false
            }
        }
        return false
    }
}
