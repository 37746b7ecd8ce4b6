package com.bean.client.voice.ui

/**
 * A batch of candidates with status, card type and a refresh flag.
 */
data class GenerateToolCandidateBatch(
    val status: String,
    val cardType: String,
    val canRefresh: Boolean,
    val items: List<GenerateToolCandidateItem>
) {
    /**
     * Computed once, when the object is constructed.
     */
    val hasItems: Boolean = items.isNotEmpty()
}
