/*
 * Describes one suggested memory keyword, with its required id, its word and an optional status.
 */
package com.bean.client.recording.domain

data class MemoryKeywordCandidate(
    val candidateId: String,
    val word: String,
    val status: String?
)
