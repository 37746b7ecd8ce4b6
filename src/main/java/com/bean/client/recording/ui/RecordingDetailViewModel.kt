package com.bean.client.recording.ui

import com.bean.client.recording.domain.IndustryOccupationCandidate

internal const val H5_TEMPLATE_RECOMMENDED_GROUP_KEY: String = "__recommended__"

internal const val TRANSCRIPT_PAGE_FETCH_SIZE: Int = 1_000

/**
 * Keeps the first candidate for each trimmed, lower-cased occupation label, in order. Candidates
 * whose labels are blank are dropped.
 */
internal fun List<IndustryOccupationCandidate>.dedupIndustryOccupationCandidatesForConfirmation(): List<IndustryOccupationCandidate> {
    val seen = mutableSetOf<String>()
    return filter { candidate ->
        val key = candidate.occupationLabel.trim().lowercase()
        key.isNotBlank() && seen.add(key)
    }
}

/**
 * Clears generation, loading and error state and returns the picker to the recommended group with
 * no groups or templates loaded.
 */
internal fun resetH5TemplatePickerForRegeneration(
    picker: H5TemplatePickerUiState
): H5TemplatePickerUiState = picker.copy(
    generating = false,
    generatingDraftId = null,
    loadingTemplates = false,
    loadingGroups = false,
    loadError = null,
    loadErrorCode = null,
    selectedGroupCode = H5_TEMPLATE_RECOMMENDED_GROUP_KEY,
    groups = emptyList(),
    templates = emptyList(),
    null,
)
