/*
 * Request body reporting one case experience as completed at a given time string.
 */
package com.bean.client.data.remote.dto

data class HomeCaseExperienceCompletionRequestDto(
    val caseId: String,
    val completedAt: String
)
