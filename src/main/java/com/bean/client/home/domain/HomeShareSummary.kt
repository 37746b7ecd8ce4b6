/*
 * Holds the share summary: a title, an optional record action with its title, and metrics.
 */
package com.bean.client.home.domain

data class HomeShareSummary(
    val title: String,
    val recordActionTitle: String?,
    val recordAction: String?,
    val metrics: List<HomeShareSummaryMetric>
) {
    /**
     * False only when the title is blank and metrics is empty.
     */
    val isRenderable: Boolean
        get() = title.isNotBlank() || metrics.isNotEmpty()
}
