package com.bean.client.shell.ui

import android.view.View
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Puts the classic spinner in place of the layout's own refresh circle.
 */
internal fun installNativePullRefreshIndicator(
    refreshLayout: NativePullRefreshLayout,
    indicatorView: ClassicPullRefreshSpinnerView,
) {
    refreshLayout.setNativePullRefreshIndicator(indicatorView)
}

/**
 * The views that follow the finger while pulling.
 */
internal fun NativePullRefreshLayout.setNativePullRefreshElasticTargets(vararg targets: View) {
    setElasticPullTargets(*targets)
}

/**
 * Keeps SwipeRefreshLayout's own spinner circle (its ImageView child) out of sight; the native
 * indicator is shown instead.
 */
internal fun hideDefaultRefreshCircleView(layout: SwipeRefreshLayout) {
    for (index in 0 until layout.childCount) {
        val child = layout.getChildAt(index)
        if (child is ImageView) child.visibility = View.GONE
    }
}
