/*
 * Sends the chosen industry and occupation for a record; only recordId is required.
 */
package com.bean.client.data.remote.dto

data class IndustryOccupationSelectionRequestDto(
    val recordId: String,
    val industryId: Int? = null,
    val occupationId: Int? = null
)
