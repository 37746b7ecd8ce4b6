/*
 * Defers the filter sheet's entry animation until the view's next layout pass, then prepares the
 * sheet and animates it in. The animation is skipped if the reveal request has gone stale or the
 * overlay is hidden or animating out.
 */
package com.bean.client.files.ui

import android.view.View

/** Runs once on the next layout pass. / 下一次布局完成后执行一次。 */
internal class FilterSheetLayoutListener(
    private val revealToken: Int,
    private val fragment: FilesListFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Unregistering first keeps this a one-shot listener, even when the checks below return
        // early.
        view.removeOnLayoutChangeListener(this)
        // The request is stale when the fragment's reveal token has changed since this listener
        // was built.
        if (revealToken != fragment.filterSheetRevealToken) return
        val overlay = fragment.binding.filesFilterOverlay
        if (overlay.visibility == View.VISIBLE && !fragment.filterSheetAnimatingOut) {
            fragment.prepareFilterSheetChrome()
            fragment.animateFilterSheetIn()
        }
    }
}
