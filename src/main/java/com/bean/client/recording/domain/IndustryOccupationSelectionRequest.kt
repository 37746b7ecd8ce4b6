/*
 * Sends the chosen industry and occupation ids for a record whose id is required.
 */
package com.bean.client.recording.domain

data class IndustryOccupationSelectionRequest(
    val recordId: String,
    val industryId: Int?,
    val occupationId: Int?
)
