/*
 * Holds nullable home-page lifecycle fields, keeping absent values apart from false or zero, and
 * derives a three-valued recording flag from them.
 */
package com.bean.client.home.domain

data class HomeLifecycleState(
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
) {
    /**
     * 返回“是否有效录音”派生值。
     *
     * `firstValidAudioCompleted` 为 true 时直接返回 true。
     * 否则若给出了 `validAudioCount`，由计数大于 0 推导“已有有效录音”。
     * 两者都缺失时返回 null。
     */
    val hasEffectiveRecording: Boolean?
        get() {
            return when {
                // Checked first, so true wins even if validAudioCount is 0.
                firstValidAudioCompleted == true -> true
                // With the flag false or null, count 0 gives false and 2 gives true.
                validAudioCount != null -> validAudioCount > 0
                else -> null
            }
        }
}
