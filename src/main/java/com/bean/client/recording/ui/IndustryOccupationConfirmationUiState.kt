/*
 * Immutable UI state for confirming an industry occupation, which resolves the selected candidate
 * from its key.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.IndustryOccupationCandidate

data class IndustryOccupationConfirmationUiState(
    val visible: Boolean = false,
    val loading: Boolean = false,
    val submitting: Boolean = false,
    val industryName: String? = null,
    val candidates: List<IndustryOccupationCandidate> = emptyList(),
    val selectedKey: String? = null,
    val errorMessage: String? = null,
) {
    /**
     * Null when no key is set or no candidate's stableKey matches; with duplicate keys the first
     * match wins.
     */
    val selectedCandidate: IndustryOccupationCandidate?
        get() = selectedKey?.let { key ->
            candidates.firstOrNull { it.stableKey() == key }
        }
}
