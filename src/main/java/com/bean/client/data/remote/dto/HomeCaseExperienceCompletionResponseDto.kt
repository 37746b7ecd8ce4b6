/*
 * Completion response envelope whose result may sit in entity or data; every field except code and
 * msg defaults to null.
 */
package com.bean.client.data.remote.dto

data class HomeCaseExperienceCompletionResponseDto(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: HomeCaseExperienceCompletionResultDto? = null,
    val data: HomeCaseExperienceCompletionResultDto? = null
)
