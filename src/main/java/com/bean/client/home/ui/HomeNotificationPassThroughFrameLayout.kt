/*
 * Leaves a touch unhandled when its down event lands inside the view returned by
 * passThroughTargetProvider, so that view can receive it. Only the down event is tested, because
 * the later events of a gesture go to whoever consumed the down. The test compares the raw screen
 * coordinates with the target's on-screen bounds through HomeNotificationTapGuardPolicy.
 */
package com.bean.client.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class HomeNotificationPassThroughFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AspectRatioFrameLayout(context, attrs) {

    internal var passThroughTargetProvider: (() -> View?)? = null
    private val targetLocationOnScreen = IntArray(2)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Not consuming the down event lets the touch reach the notification target.
        if (
            event.actionMasked == MotionEvent.ACTION_DOWN &&
            shouldPassThroughToNotification(event)
        ) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    private fun shouldPassThroughToNotification(event: MotionEvent): Boolean {
        val target = passThroughTargetProvider?.invoke() ?: return false
        // A hidden, detached or zero-sized target gets nothing, and the layout then dispatches the
        // touch as usual.
        if (!target.isShown || !target.isAttachedToWindow || target.width <= 0 || target.height <= 0) {
            return false
        }
        target.getLocationOnScreen(targetLocationOnScreen)
        return HomeNotificationTapGuardPolicy.isPointInsideTarget(
            rawX = event.rawX,
            rawY = event.rawY,
            targetLeft = targetLocationOnScreen[0],
            targetTop = targetLocationOnScreen[1],
            targetWidth = target.width,
            targetHeight = target.height
        )
    }
}
