/*
 * Declares the suspend operations behind a single recording: loading its detail, paged transcript,
 * summary, speaker and keyword candidates, deliverables and H5 templates, plus edits such as
 * renaming, transcript correction, summary retry and deletion. Every call returns a
 * RecordingApiResult, with Unit where only success matters.
 */
package com.bean.client.recording.domain

import com.bean.client.deliverables.DeliverableItem

interface RecordingDetailRepository {
    suspend fun recordsDetail(recordId: String): RecordingApiResult<RecordingDetail>

    suspend fun transcriptSegmentsPage(
        recordId: String,
        pageNum: Int,
        pageSize: Int,
    ): RecordingApiResult<TranscriptPage>

    suspend fun exportTranscript(recordId: String): RecordingApiResult<TranscriptExportFile>

    suspend fun recordsSummary(recordId: String): RecordingApiResult<RecordsSummary>

    suspend fun recordsLoading(recordId: String): RecordingApiResult<RecordingLoadingCopyEntity>

    suspend fun retrySummary(recordId: String): RecordingApiResult<Unit>

    suspend fun speakerTimeline(recordId: String): RecordingApiResult<SpeakerTimeline>

    suspend fun speakerNameCandidates(recordId: String): RecordingApiResult<List<SpeakerNameCandidate>>

    /**
     * candidateId is nullable, so feedback can name a speaker code without a candidate;
     * feedbackType is passed as a free string.
     */
    suspend fun feedbackSpeakerCandidate(
        recordId: String,
        candidateId: String?,
        speakerCode: String,
        displayName: String?,
        feedbackType: String,
    ): RecordingApiResult<Unit>

    suspend fun memoryKeywordCandidates(recordId: String): RecordingApiResult<List<MemoryKeywordCandidate>>

    /**
     * Same shape as speaker feedback, but keyed by word, which may also be null.
     */
    suspend fun feedbackMemoryKeywordCandidate(
        recordId: String,
        candidateId: String?,
        word: String?,
        feedbackType: String,
    ): RecordingApiResult<Unit>

    suspend fun industryOccupationCandidates(recordId: String): RecordingApiResult<IndustryOccupationCandidates>

    /**
     * Unlike most edit calls here, this yields a Boolean payload rather than Unit.
     */
    suspend fun selectIndustryOccupationCandidate(request: IndustryOccupationSelectionRequest): RecordingApiResult<Boolean>

    suspend fun deliverablesByRecordId(recordId: String): RecordingApiResult<List<DeliverableItem>>

    /**
     * Keyed by a template code rather than a recordId.
     */
    suspend fun h5PageTemplates(code: String): RecordingApiResult<H5PageTemplates>

    suspend fun regenerateH5PageTemplate(
        recordId: String,
        selectedPageId: Long,
    ): RecordingApiResult<H5DslRegenerationResult>

    suspend fun analysisShareUrl(recordId: String): RecordingApiResult<AnalysisShareUrl>

    suspend fun deleteRecording(recordId: String): RecordingApiResult<Unit>

    /**
     * With the defaults, no segmentNo is sent and rememberVoice and batchRename stay off.
     */
    suspend fun updateSpeakerName(
        recordId: String,
        speakerCode: String,
        speakerName: String,
        segmentNo: Int? = null,
        rememberVoice: Boolean = false,
        batchRename: Boolean = false,
    ): RecordingApiResult<Unit>

    suspend fun updateTitle(
        recordId: String,
        title: String,
    ): RecordingApiResult<Unit>

    suspend fun applyTranscriptCorrection(request: TranscriptCorrectionRequest): RecordingApiResult<TranscriptCorrectionApplyEntity>

    /**
     * Single and batch forms of confirming speaker candidates; both default rememberVoiceprint to
     * false.
     */
    suspend fun confirmSpeakerCandidate(
        recordId: String,
        candidateId: String,
        speakerCode: String,
        displayName: String,
        rememberVoiceprint: Boolean = false,
    ): RecordingApiResult<Unit>

    suspend fun confirmSpeakerCandidates(
        recordId: String,
        items: List<SpeakerCandidateConfirmation>,
        rememberVoiceprint: Boolean = false,
    ): RecordingApiResult<Unit>
}
