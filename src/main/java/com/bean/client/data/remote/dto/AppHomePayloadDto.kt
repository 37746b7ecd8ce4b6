/*
 * Holds one payload as a flat record in which every property is nullable and defaults to null, so
 * a payload carrying any subset of fields, even none, can be built, and readers must handle
 * absence for each field.
 */
package com.bean.client.data.remote.dto

/**
 * As a data class, equals, hashCode and copy cover all properties; imgURL and imgUrl are separate
 * properties, so a value set under one spelling is not visible through the other.
 */
data class AppHomePayloadDto(
    val intervalSeconds: Int? = null,
    val items: List<AppHomeItemDto>? = null,
    val unreadNotificationCount: Int? = null,
    val variant: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val badgeText: String? = null,
    val buttonTitle: String? = null,
    val description: String? = null,
    val text: String? = null,
    val tags: List<String>? = null,
    val metrics: List<AppHomeMetricDto>? = null,
    val distribution: AppHomeDistributionDto? = null,
    val summaryStats: List<AppHomeMetricDto>? = null,
    val backgroundGradientColors: List<String>? = null,
    val backgroundGradientAngle: Int? = null,
    val action: String? = null,
    val switchAction: String? = null,
    val recordActionTitle: String? = null,
    val recordAction: String? = null,
    val moreAction: String? = null,
    val image: AppHomeImageDto? = null,
    val accessibilityLabel: String? = null,
    val hotspot: AppHomeHotspotDto? = null,
    val highlightTexts: List<String>? = null,
    val highlightColor: String? = null,
    val imgURL: String? = null,
    val imgUrl: String? = null,
    val cardType: String? = null,
    val sourceTitle: String? = null,
    val recordId: String? = null,
    val recommendationId: String? = null,
    val status: String? = null
)
