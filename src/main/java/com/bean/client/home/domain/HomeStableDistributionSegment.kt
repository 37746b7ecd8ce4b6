/*
 * One labeled numeric value with optional display text, three color strings and a label position.
 */
package com.bean.client.home.domain

data class HomeStableDistributionSegment(
    val label: String,
    val value: Double,
    val displayValue: String?,
    val color: String?,
    val backgroundColor: String?,
    val markerColor: String?,
    val labelPosition: String?
)
