/*
 * Completion result: whether the case experience counts as completed, plus a suggested next action
 * string.
 */
package com.bean.client.data.remote.dto

data class HomeCaseExperienceCompletionResultDto(
    val caseExperienceCompleted: Boolean?,
    val nextSuggestedAction: String?
)
