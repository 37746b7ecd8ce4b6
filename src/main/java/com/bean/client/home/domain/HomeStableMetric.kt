/*
 * Holds one titled metric value with an optional icon URL and unit.
 */
package com.bean.client.home.domain

data class HomeStableMetric(
    val iconUrl: String?,
    val title: String,
    val value: String,
    val unit: String?
)
