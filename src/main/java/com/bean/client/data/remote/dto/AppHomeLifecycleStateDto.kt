/*
 * Carries a lifecycle snapshot as nullable strings, flags, one count and one timestamp kept as
 * text.
 */
package com.bean.client.data.remote.dto

/**
 * No field has a default, so each constructor call must pass all thirteen, using null where
 * unknown.
 */
data class AppHomeLifecycleStateDto(
    val stage: String?,
    val subState: String?,
    val stateSource: String?,
    val hitReason: String?,
    val hasSelectedIndustry: Boolean?,
    val industryConfirmationStatus: String?,
    val caseExperienceCompleted: Boolean?,
    val validAudioCount: Int?,
    val stableHomeStateLocked: Boolean?,
    val stableReachedAt: String?,
    val firstValidAudioCompleted: Boolean?,
    val firstBundleOpportunityUsed: Boolean?,
    val currentRecommendationType: String?
)
