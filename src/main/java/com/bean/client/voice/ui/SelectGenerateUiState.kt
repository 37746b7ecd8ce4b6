/*
 * Holds the immutable screen state for choosing generation tools. Most per-tool values sit in maps
 * and sets keyed by strings, so a change produces a new instance through copy.
 */
package com.bean.client.voice.ui

/**
 * A fresh instance has loadingDefaults set to true and every collection empty, so it describes a
 * load still in progress. A null errorMessage means no error is set.
 */
internal data class SelectGenerateUiState(
    val tools: Map<String, GenerateToolType> = emptyMap(),
    val prompts: Map<String, String> = emptyMap(),
    val promptPrefixes: Map<String, String> = emptyMap(),
    val promptSuggestions: Map<String, List<String>> = emptyMap(),
    val promptIndexes: Map<String, Int> = emptyMap(),
    val selectedTools: Set<String> = emptySet(),
    val confirmedPromptTools: Set<String> = emptySet(),
    val selectedInformationDensityIds: Map<String, String> = emptyMap(),
    val selectedAspectRatioIds: Map<String, String> = emptyMap(),
    val candidateBatches: Map<String, GenerateToolCandidateBatch> = emptyMap(),
    val selectedCandidateRefIds: Map<String, String> = emptyMap(),
    val loadingCandidates: Set<String> = emptySet(),
    val refreshingCandidates: Set<String> = emptySet(),
    val loadingDefaults: Boolean = true,
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val loginRequired: Boolean = false,
    val finishedSuccess: Boolean = false,
)
