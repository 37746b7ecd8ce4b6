/*
 * Describes one segment: a numeric value next to its displayValue string, three color strings, a
 * label and a labelPosition, all nullable and defaulting to null.
 */
package com.bean.client.data.remote.dto

data class AppHomeDistributionSegmentDto(
    val label: String? = null,
    val value: Double? = null,
    val displayValue: String? = null,
    val color: String? = null,
    val backgroundColor: String? = null,
    val markerColor: String? = null,
    val labelPosition: String? = null
)
