/*
 * Moves an overlay view out of its layout parent into a window root so it draws above sibling
 * content, and later puts it back where it was. install saves the first parent, the overlay's
 * index and layout params, and its children's layout params. It then rewrites the children's
 * params as FrameLayout params and reparents the overlay full size with top gravity. uninstall
 * restores the children's params, reinserts the overlay at its saved index and clears all saved
 * state, so a later install captures afresh.
 */
package com.bean.client.history.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class HistoryVoiceSearchOverlayInstaller {
    private var originalParent: ViewGroup? = null
    private var originalIndex: Int = -1
    private var originalLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Keyed by each child view in the overlay's original child order; filled only when the overlay
     * is a ViewGroup.
     */
    private val originalChildLayoutParams = linkedMapOf<View, ViewGroup.LayoutParams>()

    fun install(
        overlay: View,
        windowRoot: ViewGroup,
    ): Boolean {
        // Already in the root: only raise it, with no state captured.
        if (overlay.parent === windowRoot) {
            windowRoot.bringChildToFront(overlay)
            return true
        }

        // An overlay with no parent, or a parent that is not a ViewGroup, is left untouched and
        // reported as false.
        val currentParent = overlay.parent as? ViewGroup ?: return false
        // Capture only on the first install after an uninstall, so repeated installs keep the true
        // original location instead of the window root.
        if (originalParent == null) {
            originalParent = currentParent
            originalIndex = currentParent.indexOfChild(overlay)
            originalLayoutParams = overlay.layoutParams
            captureChildLayoutParams(overlay)
        }
        convertChildLayoutParamsForFrameLayout(overlay)

        currentParent.removeView(overlay)
        windowRoot.addView(
            overlay,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP,
            ),
        )
        windowRoot.bringChildToFront(overlay)
        return true
    }

    fun uninstall(overlay: View) {
        val parent = originalParent ?: return
        val layoutParams = originalLayoutParams ?: return

        (overlay.parent as? ViewGroup)?.removeView(overlay)
        // Reinsert only when the overlay is not already a child of the original parent, which
        // avoids adding it twice; children's params are restored only in this branch.
        if (parent.indexOfChild(overlay) < 0) {
            restoreChildLayoutParams(overlay)
            parent.addView(
                overlay,
                originalIndex.coerceIn(0, parent.childCount),
                layoutParams,
            )
        }
        originalParent = null
        originalIndex = -1
        originalLayoutParams = null
        originalChildLayoutParams.clear()
    }

    private fun captureChildLayoutParams(overlay: View) {
        val group = overlay as? ViewGroup ?: return
        originalChildLayoutParams.clear()
        for (index in 0 until group.childCount) {
            val child = group.getChildAt(index)
            originalChildLayoutParams[child] = child.layoutParams
        }
    }

    private fun convertChildLayoutParamsForFrameLayout(overlay: View) {
        val group = overlay as? ViewGroup ?: return
        for (index in 0 until group.childCount) {
            val child = group.getChildAt(index)
            if (child.layoutParams is FrameLayout.LayoutParams) continue

            val source = child.layoutParams
            // Only width, height and margins carry over; gravity and any other fields of the
            // source params are dropped.
            val converted = FrameLayout.LayoutParams(source.width, source.height)
            if (source is ViewGroup.MarginLayoutParams) {
                converted.setMargins(
                    source.leftMargin,
                    source.topMargin,
                    source.rightMargin,
                    source.bottomMargin,
                )
            }
            child.layoutParams = converted
        }
    }

    private fun restoreChildLayoutParams(overlay: View) {
        originalChildLayoutParams.forEach { (child, layoutParams) ->
            child.layoutParams = layoutParams
        }
    }
}
