/*
 * Holds one recording's detail as recordsDetail returns it: metadata, audio, per-stage status
 * strings and speakers.
 */
package com.bean.client.recording.domain

/**
 * Only speakers is required and non-null; both flags default to false, and summaryUrl and the two
 * error texts default to null.
 */
data class RecordingDetail(
    val recordId: String?,
    val title: String?,
    val recordTime: String?,
    val durationSeconds: Double?,
    val url: String?,
    val finalAudio: RecordingFinalAudio?,
    val displayStatus: String?,
    val recordStatus: String?,
    val transcriptStatus: String?,
    val transcriptExportAvailable: Boolean = false,
    val summaryStatus: String?,
    val h5DslResultId: String?,
    val summaryUrl: String? = null,
    val showIndustryOccupationSelection: Boolean = false,
    val failureDisplayText: String? = null,
    val errorMessage: String? = null,
    val speakers: List<RecordSpeaker>,
)
