/*
 * Forwards each touch on the receiver view to target, shifted by the gap between their on-screen
 * positions so the event keeps the same screen point. The copy is recycled after dispatch, and
 * target's result decides whether the touch is consumed. Nothing is forwarded while either view is
 * hidden or target is disabled.
 */
package com.bean.client.shell.ui

import android.view.MotionEvent
import android.view.View

internal fun View.forwardTouchEventsTo(target: View) {
    val sourceLocation = IntArray(2)
    val targetLocation = IntArray(2)
    setOnTouchListener { sourceView, event ->
        if (!sourceView.isShown || !target.isShown || !target.isEnabled) {
            return@setOnTouchListener false
        }
        sourceView.getLocationOnScreen(sourceLocation)
        target.getLocationOnScreen(targetLocation)
        val translatedEvent = MotionEvent.obtain(event).apply {
            offsetLocation(
                (sourceLocation[0] - targetLocation[0]).toFloat(),
                (sourceLocation[1] - targetLocation[1]).toFloat()
            )
        }
        target.dispatchTouchEvent(translatedEvent).also {
            translatedEvent.recycle()
        }
    }
}
