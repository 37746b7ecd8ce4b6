/*
 * Wraps a result code, message text and success flag, with two candidate payload fields, entity
 * and data, of one type.
 */
package com.bean.client.data.remote.dto

data class IndustryOccupationCandidatesResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: IndustryOccupationCandidatesEntityDto? = null,
    val data: IndustryOccupationCandidatesEntityDto? = null
)
