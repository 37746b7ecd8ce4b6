/*
 * Groups a title, optional switch action, metrics, optional distribution and summary stats into
 * one section.
 */
package com.bean.client.home.domain

data class HomeStableOverview(
    val title: String,
    val switchAction: String?,
    val metrics: List<HomeStableMetric>,
    val distribution: HomeStableDistribution?,
    val summaryStats: List<HomeStableSummaryStat>
) {
    /**
     * Any one non-empty part is enough; a null distribution counts as false.
     */
    val isRenderable: Boolean
        get() = title.isNotBlank() || metrics.isNotEmpty() || distribution?.isRenderable == true || summaryStats.isNotEmpty()
}
