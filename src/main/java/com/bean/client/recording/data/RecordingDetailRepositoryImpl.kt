package com.bean.client.recording.data

import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.RecordingDetailApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.data.remote.dto.H5DslRegenerateRequestDto
import com.bean.client.data.remote.dto.IndustryOccupationSelectionRequestDto
import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.RecordTitleUpdateRequestDto
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto
import com.bean.client.data.remote.dto.SpeakerCandidateConfirmItemDto
import com.bean.client.data.remote.dto.SpeakerCandidateConfirmRequestDto
import com.bean.client.data.remote.dto.SpeakerCandidateFeedbackRequestDto
import com.bean.client.data.remote.dto.SpeakerUpdateRequestDto
import com.bean.client.data.remote.dto.TranscriptCorrectionApplyRequestDto
import com.bean.client.data.remote.dto.TranscriptSegmentsPageRequestDto
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.recording.domain.AnalysisShareUrl
import com.bean.client.recording.domain.H5DslRegenerationResult
import com.bean.client.recording.domain.H5PageTemplates
import com.bean.client.recording.domain.IndustryOccupationCandidates
import com.bean.client.recording.domain.IndustryOccupationSelectionRequest
import com.bean.client.recording.domain.MemoryKeywordCandidate
import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.RecordingDetail
import com.bean.client.recording.domain.RecordingDetailRepository
import com.bean.client.recording.domain.RecordingLoadingCopyEntity
import com.bean.client.recording.domain.RecordsSummary
import com.bean.client.recording.domain.SpeakerCandidateConfirmation
import com.bean.client.recording.domain.SpeakerNameCandidate
import com.bean.client.recording.domain.SpeakerTimeline
import com.bean.client.recording.domain.TranscriptCorrectionApplyEntity
import com.bean.client.recording.domain.TranscriptCorrectionRequest
import com.bean.client.recording.domain.TranscriptExportFile
import com.bean.client.recording.domain.TranscriptPage
import javax.inject.Inject

/**
 * Adapts the detail, deliverables and records APIs to RecordingDetailRepository. Each method
 * builds the request DTO and maps the response into RecordingApiResult.
 */
class RecordingDetailRepositoryImpl @Inject constructor(
    private val recordingDetailApi: RecordingDetailApiService,
    private val deliverablesApi: DeliverablesApiService,
    private val recordsApi: RecordsApiService
) : RecordingDetailRepository {
    override suspend fun recordsDetail(recordId: String): RecordingApiResult<RecordingDetail> {
        return recordingDetailApi.recordsDetail(recordId).toDomain()
    }

    override suspend fun recordsLoading(recordId: String): RecordingApiResult<RecordingLoadingCopyEntity> {
        return recordingDetailApi.recordsLoading(
            RecordingLoadingRequestDto(recordId = recordId)
        ).toDomain()
    }

    /**
     * pageNum and pageSize are passed through unchecked, so any range rules are left to the
     * server.
     */
    override suspend fun transcriptSegmentsPage(
        recordId: String,
        pageNum: Int,
        pageSize: Int
    ): RecordingApiResult<TranscriptPage> {
        return recordingDetailApi.transcriptSegmentsPage(
            TranscriptSegmentsPageRequestDto(
                recordId = recordId,
                pageNum = pageNum,
                pageSize = pageSize
            )
        ).toDomain()
    }

    override suspend fun applyTranscriptCorrection(
        request: TranscriptCorrectionRequest
    ): RecordingApiResult<TranscriptCorrectionApplyEntity> {
        return recordingDetailApi.applyTranscriptCorrection(
            TranscriptCorrectionApplyRequestDto(
                traceId = request.traceId,
                recordId = request.recordId,
                segmentNo = request.segmentNo,
                sourceText = request.sourceText,
                targetText = request.targetText,
                occurrenceIndex = request.occurrenceIndex
            )
        ).toTranscriptCorrectionDomain()
    }

    override suspend fun exportTranscript(recordId: String): RecordingApiResult<TranscriptExportFile> {
        val response = recordingDetailApi.exportTranscript(recordId)
        // A non-2xx status becomes a failed result. Its code is the HTTP status as text, e.g.
        // "404", and its message comes from the error body.
        if (!response.isSuccessful) {
            return RecordingApiResult(
                code = response.code().toString(),
                msg = response.errorBody().readErrorMessage(),
                success = false
            )
        }
        // A 2xx response with no body also fails, and keeps the HTTP status as its code.
        val content = response.body()
            ?: return RecordingApiResult(
                code = response.code().toString(),
                msg = "Empty transcript export response",
                success = false
            )
        // A blank Content-Type header is turned into null, so callers never get an empty MIME
        // type.
        val mimeType = response.headers().get("Content-Type")?.trim()?.takeIf(String::isNotEmpty)
        // The body arrives as a String and is encoded back to bytes as UTF-8. A body of "" gives
        // zero bytes and is rejected just below.
        val bytes = content.toByteArray(Charsets.UTF_8)
        if (bytes.isEmpty()) {
            return RecordingApiResult(
                code = response.code().toString(),
                msg = "Empty transcript export file",
                success = false
            )
        }
        // On success the code is the fixed "10000", not the HTTP status. The file name is parsed
        // from Content-Disposition and may be absent.
        return RecordingApiResult(
            code = "10000",
            msg = null,
            success = true,
            data = TranscriptExportFile(
                fileName = response.headers().get("Content-Disposition")
                    .contentDispositionFileName(),
                mimeType = mimeType,
                bytes = bytes
            )
        )
    }

    override suspend fun recordsSummary(recordId: String): RecordingApiResult<RecordsSummary> {
        return recordingDetailApi.recordsSummary(recordId).toDomain()
    }

    override suspend fun speakerTimeline(recordId: String): RecordingApiResult<SpeakerTimeline> {
        return recordingDetailApi.speakerTimeline(recordId).toDomain()
    }

    override suspend fun retrySummary(recordId: String): RecordingApiResult<Unit> {
        return recordingDetailApi.recordsSummaryRetry(RecordIdRequestDto(recordId = recordId))
            .toOperationDomain()
    }

    override suspend fun analysisShareUrl(recordId: String): RecordingApiResult<AnalysisShareUrl> {
        return recordingDetailApi.analysisShareUrl(RecordIdRequestDto(recordId = recordId))
            .toDomain()
    }

    override suspend fun updateTitle(recordId: String, title: String): RecordingApiResult<Unit> {
        return recordingDetailApi.updateTitle(
            RecordTitleUpdateRequestDto(
                recordId = recordId,
                title = title
            )
        ).toOperationDomain()
    }

    /**
     * Deletion goes through the records API and its own delete mapper, not the detail API used by
     * the other calls here.
     */
    override suspend fun deleteRecording(recordId: String): RecordingApiResult<Unit> {
        return recordsApi.deleteAudioRecord(
            DeleteAudioRecordRequestDto(recordId)
        ).toDeleteOperationDomain()
    }

    override suspend fun h5PageTemplates(code: String): RecordingApiResult<H5PageTemplates> {
        return recordingDetailApi.h5PageTemplates(code).toDomain()
    }

    override suspend fun regenerateH5PageTemplate(
        recordId: String,
        selectedPageId: Long
    ): RecordingApiResult<H5DslRegenerationResult> {
        return recordingDetailApi.regenerateH5Dsl(
            H5DslRegenerateRequestDto(
                recordId = recordId,
                selectedPageId = selectedPageId
            )
        ).toH5DslRegenerationDomain()
    }

    override suspend fun industryOccupationCandidates(
        recordId: String
    ): RecordingApiResult<IndustryOccupationCandidates> {
        return recordingDetailApi.industryOccupationCandidates(recordId).toDomain()
    }

    /**
     * The server's answer is mapped to a Boolean result, not Unit.
     */
    override suspend fun selectIndustryOccupationCandidate(
        request: IndustryOccupationSelectionRequest
    ): RecordingApiResult<Boolean> {
        return recordingDetailApi.selectIndustryOccupationCandidate(
            IndustryOccupationSelectionRequestDto(
                recordId = request.recordId,
                industryId = request.industryId,
                occupationId = request.occupationId
            )
        ).toBooleanDomain()
    }

    override suspend fun deliverablesByRecordId(recordId: String): RecordingApiResult<List<DeliverableItem>> {
        return deliverablesApi.deliverablesQueryByRecordId(recordId).toDomain()
    }

    /**
     * The speaker code is sent in the DTO's speakerId field. A null segmentNo is passed through as
     * null.
     */
    override suspend fun updateSpeakerName(
        recordId: String,
        speakerCode: String,
        speakerName: String,
        segmentNo: Int?,
        rememberVoice: Boolean,
        batchRename: Boolean
    ): RecordingApiResult<Unit> {
        return recordingDetailApi.updateRecordSpeakers(
            SpeakerUpdateRequestDto(
                recordId = recordId,
                speakerId = speakerCode,
                speakerName = speakerName,
                segmentNo = segmentNo,
                rememberVoice = rememberVoice,
                batchRename = batchRename
            )
        ).toOperationDomain()
    }

    /**
     * This call and memoryKeywordCandidates hit the same endpoint. They differ only in how the
     * response is mapped.
     */
    override suspend fun speakerNameCandidates(recordId: String): RecordingApiResult<List<SpeakerNameCandidate>> {
        return recordingDetailApi.speakerMemoryCandidates(recordId)
            .toDomain()
    }

    /**
     * Same endpoint as speakerNameCandidates, read through the memory keyword mapper instead.
     */
    override suspend fun memoryKeywordCandidates(recordId: String): RecordingApiResult<List<MemoryKeywordCandidate>> {
        return recordingDetailApi.speakerMemoryCandidates(recordId).toMemoryKeywordDomain()
    }

    /**
     * Wraps a single confirmation in a one-item batch call.
     */
    override suspend fun confirmSpeakerCandidate(
        recordId: String,
        candidateId: String,
        speakerCode: String,
        displayName: String,
        rememberVoiceprint: Boolean
    ): RecordingApiResult<Unit> {
        // The voiceprint flag travels on the item; the request-level flag stays off.
        return confirmSpeakerCandidates(
            recordId = recordId,
            items = listOf(
                SpeakerCandidateConfirmation(
                    candidateId = candidateId,
                    speakerCode = speakerCode,
                    displayName = displayName,
                    rememberVoiceprint = rememberVoiceprint
                )
            ),
            rememberVoiceprint = false
        )
    }

    /**
     * The request-level rememberVoiceprint is sent as given. An empty items list is still sent,
     * with an empty items array.
     */
    override suspend fun confirmSpeakerCandidates(
        recordId: String,
        items: List<SpeakerCandidateConfirmation>,
        rememberVoiceprint: Boolean
    ): RecordingApiResult<Unit> {
        return recordingDetailApi.confirmSpeakerCandidate(
            SpeakerCandidateConfirmRequestDto(
                recordId = recordId,
                rememberVoiceprint = rememberVoiceprint,
                items = items.map { candidate ->
                    SpeakerCandidateConfirmItemDto(
                        candidateId = candidate.candidateId,
                        speakerCode = candidate.speakerCode,
                        displayName = candidate.displayName,
                        // Only a true flag is sent; false is left out as null.
                        rememberVoiceprint = candidate.rememberVoiceprint.takeIf { it }
                    )
                }
            )
        )
            .toOperationDomain()
    }

    /**
     * The context map always holds speakerCode. A null candidateId is sent as null.
     */
    override suspend fun feedbackSpeakerCandidate(
        recordId: String,
        candidateId: String?,
        speakerCode: String,
        displayName: String?,
        feedbackType: String
    ): RecordingApiResult<Unit> {
        return recordingDetailApi.feedbackSpeakerCandidate(
            SpeakerCandidateFeedbackRequestDto(
                candidateId = candidateId,
                recordId = recordId,
                feedbackType = feedbackType,
                context = buildMap {
                    put("speakerCode", speakerCode)
                    // displayName is trimmed, and a null or blank value leaves the key out. For
                    // example, "  Ann " is sent as "Ann".
                    displayName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                        put("displayName", it)
                    }
                }
            )
        ).toOperationDomain()
    }

    /**
     * Keyword feedback reuses the speaker feedback endpoint. The MEMORY_KEYWORD candidateType
     * marks it as keyword feedback.
     */
    override suspend fun feedbackMemoryKeywordCandidate(
        recordId: String,
        candidateId: String?,
        word: String?,
        feedbackType: String
    ): RecordingApiResult<Unit> {
        // Blank or whitespace-only ids and words become null, so "  " is never sent.
        val normalizedCandidateId = candidateId?.trim()?.takeIf { it.isNotEmpty() }
        val normalizedWord = word?.trim()?.takeIf { it.isNotEmpty() }
        // context is null, not an empty map, when there is no usable word.
        return recordingDetailApi.feedbackSpeakerCandidate(
            SpeakerCandidateFeedbackRequestDto(
                candidateId = normalizedCandidateId,
                recordId = recordId,
                feedbackType = feedbackType,
                candidateType = "MEMORY_KEYWORD",
                context = normalizedWord?.let { mapOf("word" to it) }
            )
        ).toOperationDomain()
    }
}
