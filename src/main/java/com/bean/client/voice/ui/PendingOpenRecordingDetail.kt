/*
 * Immutable data class that carries a record id and an optional prefill label; every other field
 * defaults to an empty string, zero, false, an empty list or null.
 */
package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi

data class PendingOpenRecordingDetail(
    val recordId: String,
    val prefillLabel: String?,
    val localTitle: String = "",
    val localCompletedAtEpochMs: Long = 0L,
    val localDurationSeconds: Int = 0,
    val localAudioFilePath: String = "",
    val localTranscript: String = "",
    val localSegments: List<TranscriptSegmentUi> = emptyList(),
    val anonymousBindRequired: Boolean = false,
    val autoLimitPromptMessage: String? = null,
)
