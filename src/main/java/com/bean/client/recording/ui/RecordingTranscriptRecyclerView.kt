/*
 * A RecyclerView that can be told a text selection is under way, through a touch flag or an
 * action-mode flag. While either flag is set, it ignores a child's requests to scroll a rectangle
 * or a focused view into sight. Callers set the flags through the public methods, and any new
 * ACTION_DOWN clears both, so a flag left set lasts only until the next touch.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecordingTranscriptRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    private var textSelectionTouchActive: Boolean = false
    private var textSelectionActionModeActive: Boolean = false

    fun beginTextSelectionTouch() {
        textSelectionTouchActive = true
    }

    fun finishTextSelectionTouch() {
        textSelectionTouchActive = false
    }

    fun setTextSelectionActionModeActive(active: Boolean) {
        textSelectionActionModeActive = active
    }

    fun clearTextSelectionInteraction() {
        textSelectionTouchActive = false
        textSelectionActionModeActive = false
    }

    fun isTextSelectionInteractionActive(): Boolean = shouldSuppressChildAutoScroll()

    override fun requestChildRectangleOnScreen(
        child: View,
        rect: Rect,
        immediate: Boolean,
    ): Boolean {
        // Returning false reports that no scroll was done, so the list stays where the user is
        // selecting.
        if (shouldSuppressChildAutoScroll()) return false
        return super.requestChildRectangleOnScreen(child, rect, immediate)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        // The whole call is dropped, not only its scroll.
        if (shouldSuppressChildAutoScroll()) return
        super.requestChildFocus(child, focused)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A new touch ends any text selection in progress and is never intercepted.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            // Any fling is stopped first. super still receives the DOWN so its gesture tracking
            // starts fresh, but its result is discarded.
            stopScroll()
            finishTextSelectionTouch()
            setTextSelectionActionModeActive(false)
            super.onInterceptTouchEvent(e)
            return false
        }
        return super.onInterceptTouchEvent(e)
    }
    private fun shouldSuppressChildAutoScroll(): Boolean =
        textSelectionTouchActive || textSelectionActionModeActive
}
