/*
 * Keeps vertical drags in this scroll view from being taken by its ancestors, and scrolls it by
 * mouse wheel. Dispatch, intercept and touch handling all pass each event to
 * updateParentInterception. A down stores its point and tells every ancestor not to intercept, a
 * move past the touch slop that is more vertical than horizontal repeats that request, and up or
 * cancel lifts it.
 */
package com.bean.client.me.ui

import android.content.Context
import android.view.InputDevice
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs
import kotlin.math.roundToInt

internal class MyHomepageScrollView(context: Context) : NestedScrollView(context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        updateParentInterception(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        updateParentInterception(event)
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        updateParentInterception(event)
        return super.onTouchEvent(event)
    }

    // Mouse wheel scrolling: scroll by a fixed density-scaled step per wheel notch.
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            val vertical = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
            if (vertical != 0f) {
                // For example, an axis value of 1.0 at density 2.0 gives a delta of -192, so one
                // notch forward moves the content 192 px toward the top.
                val delta = (-vertical * resources.displayMetrics.density * 96f).roundToInt()
                // At the edge in that direction, the event goes to the default handling instead.
                if (delta != 0 && canScrollVertically(if (delta > 0) 1 else -1)) {
                    scrollBy(0, delta)
                    return true
                }
            }
        }
        return super.onGenericMotionEvent(event)
    }

    private fun updateParentInterception(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                disallowParentInterception(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)
                // A mostly horizontal move leaves the hold taken on down in place.
                if (dy > touchSlop && dy > dx) {
                    disallowParentInterception(true)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> disallowParentInterception(false)
        }
    }

    /**
     * Sends the request to each ancestor in turn, up to the root.
     */
    private fun disallowParentInterception(disallow: Boolean) {
        var current = parent
        while (current != null) {
            current.requestDisallowInterceptTouchEvent(disallow)
            current = current.parent
        }
    }
}
