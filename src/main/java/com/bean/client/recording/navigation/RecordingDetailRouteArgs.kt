/*
 * Bundles what a recording detail screen is opened with; every field except recordId has a
 * default, so callers pass only the values that differ.
 */
package com.bean.client.recording.navigation

/**
 * Because this data class holds an IntArray, the generated equals and hashCode compare
 * localSegmentStartsSec by reference, not by its contents.
 */
data class RecordingDetailRouteArgs(
    val recordId: String,
    val fromRecordingEnd: Boolean = false,
    val isSampleOrGuide: Boolean = false,
    val loadingVisible: Boolean = false,
    val loginPromptVisible: Boolean = false,
    val preselectGenerateTool: String? = null,
    val openGenerateTab: Boolean = false,
    val defaultTab: String? = null,
    val autoExportAudio: Boolean = false,
    val localTitle: String = "",
    val localCompletedAtEpochMs: Long = 0L,
    val localDurationSeconds: Int = 0,
    val localAudioFilePath: String = "",
    val localTranscript: String = "",
    val localSegmentStartsSec: IntArray = intArrayOf(),
    val localSegmentTexts: ArrayList<String> = arrayListOf(),
    val localFallbackFilePath: String? = null,
    val returnToMainTabIndex: Int? = null,
    val returnToCustomerResultId: String? = null
)
