/*
 * Groups recent deliverables with a section title and more-action code.
 */
package com.bean.client.home.domain

data class HomeRecentDeliverables(
    val title: String,
    val moreAction: String,
    val items: List<HomeDeliverable>
)
