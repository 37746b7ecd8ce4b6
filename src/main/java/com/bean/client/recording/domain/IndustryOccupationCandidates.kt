/*
 * Groups the occupation candidates for one record, whose id may be null.
 */
package com.bean.client.recording.domain

data class IndustryOccupationCandidates(
    val recordId: String?,
    val items: List<IndustryOccupationCandidate>
)
