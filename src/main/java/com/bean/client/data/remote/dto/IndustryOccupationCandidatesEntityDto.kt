/*
 * Groups candidate items under their record id; items may be null.
 */
package com.bean.client.data.remote.dto

data class IndustryOccupationCandidatesEntityDto(
    val recordId: String?,
    val items: List<IndustryOccupationCandidateDto>? = null
)
