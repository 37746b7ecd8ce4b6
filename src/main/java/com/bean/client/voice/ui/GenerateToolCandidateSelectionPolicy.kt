package com.bean.client.voice.ui

/**
 * Single-choice rules keyed by assetRefId: clicking the selected id again clears the choice, and
 * clicking another id switches to it.
 */
object GenerateToolCandidateSelectionPolicy {
    fun toggle(currentRefId: String?, clickedRefId: String): String? {
        return if (currentRefId == clickedRefId) null else clickedRefId
    }

    fun isSelected(selectedRefId: String?, candidateRefId: String): Boolean {
        return selectedRefId == candidateRefId
    }

    /**
     * Returns the trimmed id only if it matches a candidate id after trimming both sides; a blank
     * or unmatched id gives null.
     */
    fun selectedRefIdForSubmit(selectedRefId: String?, candidates: List<GenerateToolCandidateItem>): String? {
        val normalizedSelectedRefId = selectedRefId?.trim().orEmpty()
        if (normalizedSelectedRefId.isBlank()) return null
        return candidates.firstOrNull { it.assetRefId.trim() == normalizedSelectedRefId }?.assetRefId?.trim()
    }
}
