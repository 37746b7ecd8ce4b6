package com.bean.client.shell.ui

import android.view.View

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
