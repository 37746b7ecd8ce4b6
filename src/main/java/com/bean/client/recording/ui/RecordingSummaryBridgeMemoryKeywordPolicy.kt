/*
 * Resolves a keyword payload to a candidate id, first by matching the trimmed id, then by matching
 * the trimmed word, and otherwise falls back to the trimmed payload id.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.MemoryKeywordCandidate

internal object RecordingSummaryBridgeMemoryKeywordPolicy {
    fun resolveCandidateId(
        payloadCandidateId: String,
        originalWord: String,
        candidates: List<MemoryKeywordCandidate>,
    ): String {
        val candidateId = payloadCandidateId.trim()
        // The payload id is trimmed, but each candidate's id is compared as stored.
        candidates.firstOrNull { it.candidateId == candidateId }?.let { return it.candidateId }
        // The stable descending sort on a Boolean puts PENDING candidates first and keeps list
        // order among equals.
        val word = originalWord.trim()
        // Among candidates with the same word, pending ones are preferred.
        return candidates
            .asSequence()
            .filter { it.word.trim() == word }
            .sortedByDescending { it.status.equals("PENDING", ignoreCase = true) }
            .firstOrNull()
            ?.candidateId
            ?: candidateId
    }
}
