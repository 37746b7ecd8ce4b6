/*
 * Moves a voice search overlay out of its layout parent into a window root so it draws on top, and
 * later puts it back. The first install records the original parent, index and layout params, plus
 * each direct child's params. Later install calls keep that first record. While the overlay is
 * hosted in the root, its children carry FrameLayout params. Uninstall restores everything and
 * clears the record, so install must come first.
 */
package com.bean.client.files.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class FilesVoiceSearchOverlayInstaller {
    private var originalParent: ViewGroup? = null
    private var originalIndex: Int = -1
    private var originalLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * The map is keyed by child view in insertion order. It is filled only on the first install
     * and emptied by uninstall.
     */
    private val originalChildLayoutParams = linkedMapOf<View, ViewGroup.LayoutParams>()

    fun install(overlay: View, windowRoot: ViewGroup): Boolean {
        // When the overlay is already in the root, it is only raised, and the saved state is left
        // alone.
        if (overlay.parent === windowRoot) {
            windowRoot.bringChildToFront(overlay)
            return true
        }
        // An overlay without a ViewGroup parent cannot be moved, so install returns false.
        val originalContainer = overlay.parent as? ViewGroup ?: return false
        // Only the first move records the origin. Installing again after the overlay was moved
        // elsewhere keeps that first origin.
        if (originalParent == null) {
            originalParent = originalContainer
            originalIndex = originalContainer.indexOfChild(overlay)
            originalLayoutParams = overlay.layoutParams
            captureChildLayoutParams(overlay)
        }
        // Children get FrameLayout params, keeping width, height and margins, before the overlay
        // moves into the root.
        convertChildLayoutParamsForFrameLayout(overlay)
        originalContainer.removeView(overlay)
        windowRoot.addView(
            overlay,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.TOP,
            ),
        )
        windowRoot.bringChildToFront(overlay)
        return true
    }

    fun uninstall(overlay: View) {
        // Without a recorded install there is nothing to restore, and the overlay stays where it
        // is.
        val parent = originalParent ?: return
        val layoutParams = originalLayoutParams ?: return
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        // The overlay is re-added only if it is not already in its original parent. The saved
        // index is clamped: index 5 in a parent that now holds 3 children becomes 3, which appends
        // it at the end.
        if (parent.indexOfChild(overlay) < 0) {
            restoreChildLayoutParams(overlay)
            parent.addView(
                overlay,
                originalIndex.coerceIn(0, parent.childCount),
                layoutParams,
            )
        }
        // The record is cleared even when no re-add happened, so the next install captures a fresh
        // origin.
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

    /**
     * 把所有直接子 View 的 LayoutParams 转成 FrameLayout.LayoutParams，保留宽高和外边距。
     * 原始 LayoutParams 由 [captureChildLayoutParams] 保存，卸载时由 [restoreChildLayoutParams] 还原。
     */
    private fun convertChildLayoutParamsForFrameLayout(overlay: View) {
        val group = overlay as? ViewGroup ?: return
        for (index in 0 until group.childCount) {
            val child = group.getChildAt(index)
            if (child.layoutParams is FrameLayout.LayoutParams) continue
            val source = child.layoutParams
            child.layoutParams = FrameLayout.LayoutParams(
                source.width,
                source.height,
            ).apply {
                if (source is ViewGroup.MarginLayoutParams) {
                    setMargins(
                        source.leftMargin,
                        source.topMargin,
                        source.rightMargin,
                        source.bottomMargin,
                    )
                }
            }
        }
    }

    private fun restoreChildLayoutParams(overlay: View) {
        // Each child gets back the params captured at the first install, undoing the FrameLayout
        // conversion.
        for ((child, original) in originalChildLayoutParams) {
            child.layoutParams = original
        }
    }
}
