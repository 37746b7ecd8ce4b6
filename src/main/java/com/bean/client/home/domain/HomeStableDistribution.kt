/*
 * Holds the stable distribution section with an optional title, empty-state text and segments.
 */
package com.bean.client.home.domain

data class HomeStableDistribution(
    val title: String?,
    val emptyText: String?,
    val segments: List<HomeStableDistributionSegment>
) {
    /**
     * With no segments it still renders when emptyText has non-whitespace text, and the title is
     * ignored.
     */
    val isRenderable: Boolean
        get() = segments.isNotEmpty() || !emptyText.isNullOrBlank()
}
