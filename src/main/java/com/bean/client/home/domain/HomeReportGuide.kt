/*
 * Holds the report guide card: an optional image, labels and action, plus metric and item lists.
 */
package com.bean.client.home.domain

data class HomeReportGuide(
    val image: HomeCardImage?,
    val accessibilityLabel: String?,
    val action: String?,
    val title: String?,
    val metrics: List<HomeReportGuideMetric>,
    val items: List<HomeReportGuideItem>
) {
    /**
     * Depends only on the two lists, so image, title or label alone never make it true.
     */
    val hasStructuredContent: Boolean
        get() = metrics.isNotEmpty() || items.isNotEmpty()
}
