/*
 * Holds the voice recording screen's state as one immutable value: session types, recording
 * progress, audio level and quality, the live transcript, connection hints, and a set of pending
 * prompts and actions. It is a data class whose properties are all val, so a changed state is a
 * new instance, for example one made with copy, and equality compares every field.
 */
package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.records.domain.SessionTypeItem
import com.bean.client.records.list.RecordListItem

/**
 * Every property has a default, so VoiceUiState() is a full starting state: phase RECORDING, with
 * recording, preparing and paused false, elapsedMs and amplitude zero, no transcript segments, an
 * empty live line, every nullable field null, and every other Boolean false.
 */
data class VoiceUiState(
    val phase: VoiceScreenPhase = VoiceScreenPhase.RECORDING,
    val sessionTypes: List<SessionTypeItem> = emptyList(),
    val selectedTypeId: Int? = null,
    val firstRecordingExperienceActive: Boolean = false,
    val firstRecordingGuideActive: Boolean = false,
    val sampleRecording: RecordListItem? = null,
    val sampleRecordingLoading: Boolean = false,
    val sampleRecordingOpening: Boolean = false,
    val recording: Boolean = false,
    val preparing: Boolean = false,
    val paused: Boolean = false,
    val elapsedMs: Long = 0L,
    val amplitude: Float = 0f,
    val voiceDetectionEnabled: Boolean = false,
    val audioQuality: RecordingAudioQuality = RecordingAudioQuality.initial(),
    val transcriptSegments: List<TranscriptSegmentUi> = emptyList(),
    val liveTranscriptLine: String = "",
    val liveSegmentStartSec: Int = 0,
    val recordedWordCount: Int = 0,
    val voskHint: String? = null,
    val statusMessage: String? = null,
    val activeRecordId: String? = null,
    val volcConnectionHint: String? = null,
    val usingOfflineRecognizer: Boolean = false,
    val homePrefillToolLabel: String? = null,
    val recordingTemplateBinding: RecordingTemplateBinding? = null,
    val recordingBusinessScope: RecordingBusinessScope? = null,
    val pendingOpenRecordingDetail: PendingOpenRecordingDetail? = null,
    val pendingActiveRecordingId: String? = null,
    val pendingLoginPrompt: Boolean = false,
    val pendingGuestRecordingLimitPrompt: Boolean = false,
    val pendingRecordingLimitWarningPrompt: RecordingLimitWarningPrompt? = null,
    val pendingAutoStopEndConfirmation: PendingAutoStopEndConfirmation? = null,
    val pendingAutoStartRecording: Boolean = false,
    val anonymousBindInProgress: Boolean = false,
    val fullAudioCompletionPending: Boolean = false,
    val asrPreviewWindowExpired: Boolean = false,
    val asrPreviewContinuationTipVisible: Boolean = false,
    val transcriptStructureRevision: Int = 0,
)
