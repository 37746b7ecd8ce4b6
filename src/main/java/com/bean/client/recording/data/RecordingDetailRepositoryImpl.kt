/*
 * Implements the recording-detail repository by forwarding each call to one of three injected API
 * services and turning the returned DTOs into domain objects through the mapping extensions below.
 * Most methods build a request DTO from their arguments, await one suspend call and copy the
 * response envelope (code, msg, often message, success) along with its mapped entity. No state is
 * kept between calls. Mappers turn missing lists into empty ones and missing flags into false. The
 * JSON helpers at the end trim strings and turn blank, JSON-null or unconvertible values into
 * null. Only transcript export reads the raw HTTP response, building its own result and parsing
 * headers for the file name.
 */
package com.bean.client.recording.data

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.RecordingDetailApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.AnalysisShareUrlResponse
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.data.remote.dto.DeliverablesQueryResponse
import com.bean.client.data.remote.dto.H5DslRegenerateRequestDto
import com.bean.client.data.remote.dto.H5PageTemplateGroupDto
import com.bean.client.data.remote.dto.H5PageTemplateItemDto
import com.bean.client.data.remote.dto.H5PageTemplatesEntityDto
import com.bean.client.data.remote.dto.H5PageTemplatesResponse
import com.bean.client.data.remote.dto.IndustryOccupationCandidateDto
import com.bean.client.data.remote.dto.IndustryOccupationCandidatesEntityDto
import com.bean.client.data.remote.dto.IndustryOccupationCandidatesResponse
import com.bean.client.data.remote.dto.IndustryOccupationSelectionRequestDto
import com.bean.client.data.remote.dto.IndustryOccupationSelectionResponse
import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.RecordSpeakerDto
import com.bean.client.data.remote.dto.RecordTitleUpdateRequestDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyEntityDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyResponse
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto
import com.bean.client.data.remote.dto.RecordingLoadingSectionDto
import com.bean.client.data.remote.dto.RecordingLoadingTypingActionDto
import com.bean.client.data.remote.dto.RecordsDetailDetailDto
import com.bean.client.data.remote.dto.RecordsDetailResponse
import com.bean.client.data.remote.dto.RecordsFinalAudioCryptoDto
import com.bean.client.data.remote.dto.RecordsFinalAudioDto
import com.bean.client.data.remote.dto.RecordsSummaryEntityDto
import com.bean.client.data.remote.dto.RecordsSummaryResponse
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SpeakerCandidateConfirmItemDto
import com.bean.client.data.remote.dto.SpeakerCandidateConfirmRequestDto
import com.bean.client.data.remote.dto.SpeakerCandidateDto
import com.bean.client.data.remote.dto.SpeakerCandidateFeedbackRequestDto
import com.bean.client.data.remote.dto.SpeakerMemoryCandidatesResponse
import com.bean.client.data.remote.dto.SpeakerTimelineDisplayRangeDto
import com.bean.client.data.remote.dto.SpeakerTimelineEntityDto
import com.bean.client.data.remote.dto.SpeakerTimelineResponse
import com.bean.client.data.remote.dto.SpeakerTimelineSpeakerDto
import com.bean.client.data.remote.dto.SpeakerUpdateRequestDto
import com.bean.client.data.remote.dto.TranscriptCorrectionApplyRequestDto
import com.bean.client.data.remote.dto.TranscriptPageEntityDto
import com.bean.client.data.remote.dto.TranscriptSegmentDto
import com.bean.client.data.remote.dto.TranscriptSegmentsPageRequestDto
import com.bean.client.data.remote.dto.TranscriptSegmentsPageResponse
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.recording.domain.AnalysisShareUrl
import com.bean.client.recording.domain.H5DslRegenerationResult
import com.bean.client.recording.domain.H5PageTemplate
import com.bean.client.recording.domain.H5PageTemplateGroup
import com.bean.client.recording.domain.H5PageTemplates
import com.bean.client.recording.domain.IndustryOccupationCandidate
import com.bean.client.recording.domain.IndustryOccupationCandidates
import com.bean.client.recording.domain.IndustryOccupationSelectionRequest
import com.bean.client.recording.domain.MemoryKeywordCandidate
import com.bean.client.recording.domain.RecordSpeaker
import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.RecordingDetail
import com.bean.client.recording.domain.RecordingDetailRepository
import com.bean.client.recording.domain.RecordingFinalAudio
import com.bean.client.recording.domain.RecordingFinalAudioCrypto
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.recording.domain.RecordingLoadingCopyEntity
import com.bean.client.recording.domain.RecordingLoadingSection
import com.bean.client.recording.domain.RecordingLoadingTypingAction
import com.bean.client.recording.domain.RecordsSummary
import com.bean.client.recording.domain.SpeakerCandidateConfirmation
import com.bean.client.recording.domain.SpeakerCandidateSampleSegment
import com.bean.client.recording.domain.SpeakerNameCandidate
import com.bean.client.recording.domain.SpeakerTimeline
import com.bean.client.recording.domain.SpeakerTimelineDisplayRange
import com.bean.client.recording.domain.SpeakerTimelineSpeaker
import com.bean.client.recording.domain.TranscriptCorrectionApplyEntity
import com.bean.client.recording.domain.TranscriptCorrectionRequest
import com.bean.client.recording.domain.TranscriptExportFile
import com.bean.client.recording.domain.TranscriptPage
import com.bean.client.recording.domain.TranscriptSegment
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import javax.inject.Inject
import okhttp3.ResponseBody

/**
 * Holds nothing besides the three services: recordsApi serves only deletion, deliverablesApi only
 * the deliverables query, and recordingDetailApi every other call. Each method makes a single
 * request with no retry or caching.
 */
class RecordingDetailRepositoryImpl @Inject constructor(
    private val recordingDetailApi: RecordingDetailApiService,
    private val deliverablesApi: DeliverablesApiService,
    private val recordsApi: RecordsApiService
) : RecordingDetailRepository {
    override suspend fun recordsDetail(recordId: String): RecordingApiResult<RecordingDetail> {
        return recordingDetailApi.recordsDetail(recordId).toDomain()
    }

    /**
     * The record id is wrapped in a request body here, whereas recordsDetail passes it straight to
     * the service.
     */
    override suspend fun recordsLoading(recordId: String): RecordingApiResult<RecordingLoadingCopyEntity> {
        return recordingDetailApi.recordsLoading(
            RecordingLoadingRequestDto(recordId = recordId)
        ).toDomain()
    }

    /**
     * pageNum and pageSize are forwarded without any validation or defaulting.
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

    /**
     * Each field of the domain request is copied one to one, and the reply goes through
     * toTranscriptCorrectionDomain, which reads the needRegenerateDeliverable flag out of the
     * loosely typed entity.
     */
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

    /**
     * Builds its result by hand instead of using a mapper. A non-2xx status, a missing body, or a
     * body that encodes to zero bytes each gives success=false, with the HTTP status as the code.
     * Only a non-empty body gives success.
     */
    override suspend fun exportTranscript(recordId: String): RecordingApiResult<TranscriptExportFile> {
        val response = recordingDetailApi.exportTranscript(recordId)
        if (!response.isSuccessful) {
            // The message comes from readErrorMessage, e.g. a 500 response with body
            // {"msg":"busy"} gives code "500" and msg "busy".
            return RecordingApiResult(
                code = response.code().toString(),
                msg = response.errorBody().readErrorMessage(),
                success = false
            )
        }
        val content = response.body()
            ?: return RecordingApiResult(
                code = response.code().toString(),
                msg = "Empty transcript export response",
                success = false
            )
        // A missing or whitespace-only Content-Type header becomes null rather than an empty
        // string.
        val mimeType = response.headers().get("Content-Type")?.trim()?.takeIf(String::isNotEmpty)
        // The body arrives as text and is re-encoded as UTF-8, so bytes holds the UTF-8 form of
        // that text; an empty string gives zero bytes and takes the failure branch below.
        val bytes = content.toByteArray(Charsets.UTF_8)
        if (bytes.isEmpty()) {
            return RecordingApiResult(
                code = response.code().toString(),
                msg = "Empty transcript export file",
                success = false
            )
        }
        // The success code is a fixed literal, not read from the response. The file name is null
        // when Content-Disposition is absent or yields no usable name.
        return RecordingApiResult(
            code = "10000",
            msg = null,
            success = true,
            entity = TranscriptExportFile(
                fileName = contentDispositionFileName(response.headers().get("Content-Disposition")),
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

    /**
     * The retry reply carries no payload, so toOperationDomain fills entity with Unit whatever the
     * success flag says.
     */
    override suspend fun retrySummary(recordId: String): RecordingApiResult<Unit> {
        return recordingDetailApi.recordsSummaryRetry(RecordIdRequestDto(recordId = recordId))
            .toOperationDomain()
    }

    /**
     * The URL is pulled from the entity by extractShareUrl, which accepts either a bare string or
     * an object with url or shareUrl.
     */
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
     * Unlike the other operations, deletion goes through recordsApi. Its success comes from the
     * response's isBusinessSuccess, and entity is null on failure.
     */
    override suspend fun deleteRecording(recordId: String): RecordingApiResult<Unit> {
        return recordsApi.deleteAudioRecord(
            DeleteAudioRecordRequestDto(recordId)
        ).toDeleteOperationDomain()
    }

    override suspend fun h5PageTemplates(code: String): RecordingApiResult<H5PageTemplates> {
        return recordingDetailApi.h5PageTemplates(code).toDomain()
    }

    /**
     * The selected page id is sent along with the record id, and the reply is read key by key from
     * an untyped JSON entity by toH5DslRegenerationDomain.
     */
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
     * The resulting Boolean is taken from the entity, then the data field, then the success flag,
     * in that order.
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
     * A null segmentNo is passed through as null.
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
                speakerCode = speakerCode,
                speakerName = speakerName,
                segmentNo = segmentNo,
                rememberVoice = rememberVoice,
                batchRename = batchRename
            )
        ).toOperationDomain()
    }

    /**
     * This and memoryKeywordCandidates call the same speakerMemoryCandidates endpoint; this one
     * keeps only pending SPEAKER_NAME entries from the speakerCandidates list.
     */
    override suspend fun speakerNameCandidates(recordId: String): RecordingApiResult<List<SpeakerNameCandidate>> {
        return recordingDetailApi.speakerMemoryCandidates(recordId)
            .toDomain()
    }

    /**
     * Reads the keywordCandidates list of the same response, keeping MEMORY_KEYWORD entries
     * whatever their status.
     */
    override suspend fun memoryKeywordCandidates(recordId: String): RecordingApiResult<List<MemoryKeywordCandidate>> {
        return recordingDetailApi.speakerMemoryCandidates(recordId).toMemoryKeywordDomain()
    }

    /**
     * Wraps a single confirmation as a one-item batch for confirmSpeakerCandidates, so both paths
     * share one request format.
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
     * Items are sent in the given order, and an empty list still produces a request, just one with
     * no items.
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
     * The confirmedPayload map always holds speakerCode. A null candidateId is sent as null.
     */
    override suspend fun feedbackSpeakerCandidate(
        recordId: String,
        candidateId: String?,
        speakerCode: String,
        displayName: String?,
        feedbackType: String
    ): RecordingApiResult<Unit> {
        // No candidateType is set here, unlike feedbackMemoryKeywordCandidate, which marks its
        // request as MEMORY_KEYWORD.
        return recordingDetailApi.feedbackSpeakerCandidate(
            SpeakerCandidateFeedbackRequestDto(
                candidateId = candidateId,
                recordId = recordId,
                feedbackType = feedbackType,
                confirmedPayload = buildMap {
                    put("speakerCode", speakerCode)
                    // displayName is trimmed and added only when text remains, so a blank or null
                    // name sends a map holding speakerCode alone.
                    displayName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                        put("displayName", it)
                    }
                }
            )
        ).toOperationDomain()
    }

    override suspend fun feedbackMemoryKeywordCandidate(
        recordId: String,
        candidateId: String?,
        word: String?,
        feedbackType: String
    ): RecordingApiResult<Unit> {
        // Blank ids and words become null after trimming, e.g. candidateId "  " is sent as null
        // and word " foo " as "foo".
        val normalizedCandidateId = candidateId?.trim()?.takeIf { it.isNotEmpty() }
        val normalizedWord = word?.trim()?.takeIf { it.isNotEmpty() }
        // confirmedPayload is null, not an empty map, when there is no usable word.
        return recordingDetailApi.feedbackSpeakerCandidate(
            SpeakerCandidateFeedbackRequestDto(
                candidateId = normalizedCandidateId,
                recordId = recordId,
                feedbackType = feedbackType,
                candidateType = "MEMORY_KEYWORD",
                confirmedPayload = normalizedWord?.let { mapOf("word" to it) }
            )
        ).toOperationDomain()
    }
}

/**
 * message is not copied in this mapper, so the result keeps whatever default RecordingApiResult
 * gives it; a null entity stays null.
 */
private fun RecordsDetailResponse.toDomain(): RecordingApiResult<RecordingDetail> = RecordingApiResult(
    code = code,
    msg = msg,
    success = success,
    entity = entity?.toDomain()
)

private fun RecordingLoadingCopyResponse.toDomain(): RecordingApiResult<RecordingLoadingCopyEntity> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = entity?.toDomain()
)

/**
 * A null loadings list becomes an empty one, and the nested mappers below do the same for sections
 * and typing actions, so no list is null at any level.
 */
private fun RecordingLoadingCopyEntityDto.toDomain(): RecordingLoadingCopyEntity = RecordingLoadingCopyEntity(
    loadings = (loadings ?: emptyList()).map { it.toDomain() }
)

private fun RecordingLoadingCopyDto.toDomain(): RecordingLoadingCopy = RecordingLoadingCopy(
    type = type,
    complete = complete,
    startIndex = startIndex,
    indexLength = indexLength,
    leftTime = leftTime,
    sections = (sections ?: emptyList()).map { it.toDomain() }
)

private fun RecordingLoadingSectionDto.toDomain(): RecordingLoadingSection = RecordingLoadingSection(
    title = title,
    richText = richText,
    typingActions = (typingActions ?: emptyList()).map { it.toDomain() }
)

private fun RecordingLoadingTypingActionDto.toDomain(): RecordingLoadingTypingAction = RecordingLoadingTypingAction(
    type = type,
    text = text,
    count = count,
    durationMs = durationMs
)

/**
 * Two nullable flags default to false: transcriptExportAvailable through the elvis operator and
 * showIndustryOccupationSelection by comparing with true. The status fields stay nullable as
 * received.
 */
private fun RecordsDetailDetailDto.toDomain(): RecordingDetail = RecordingDetail(
    recordId = recordId,
    title = title,
    recordTime = recordTime,
    durationSeconds = durationSeconds,
    url = url,
    finalAudio = finalAudio?.toDomain(),
    displayStatus = displayStatus,
    recordStatus = recordStatus,
    transcriptStatus = transcriptStatus,
    transcriptExportAvailable = transcriptExportAvailable ?: false,
    summaryStatus = summaryStatus,
    h5DslResultId = h5DslResultId,
    summaryUrl = summaryUrl,
    showIndustryOccupationSelection = showIndustryOccupationSelection == true,
    failureDisplayText = failureDisplayText,
    errorMessage = errorMessage,
    speakers = (speakers ?: emptyList()).map { it.toDomain() }
)

/**
 * encrypted defaults to false when absent; the crypto block, dek included, is copied field by
 * field and stays null when the server omits it.
 */
private fun RecordsFinalAudioDto.toDomain(): RecordingFinalAudio = RecordingFinalAudio(
    assetId = assetId,
    version = version,
    fileName = fileName,
    mimeType = mimeType,
    durationMs = durationMs,
    encrypted = encrypted ?: false,
    objectUrl = objectUrl,
    crypto = crypto?.toDomain()
)

private fun RecordsFinalAudioCryptoDto.toDomain(): RecordingFinalAudioCrypto = RecordingFinalAudioCrypto(
    algorithm = algorithm,
    encryptionMode = encryptionMode,
    dekDeliveryMode = dekDeliveryMode,
    dek = dek,
    encryptedFileFormat = encryptedFileFormat
)

private fun RecordSpeakerDto.toDomain(): RecordSpeaker = RecordSpeaker(
    speakerCode = speakerCode,
    originalName = originalName,
    displayName = displayName
)

private fun TranscriptSegmentsPageResponse.toDomain(): RecordingApiResult<TranscriptPage> = RecordingApiResult(
    code = code,
    msg = msg,
    success = success,
    entity = entity?.toDomain()
)

/**
 * segments becomes empty when missing; total and the page numbers are copied as given, with no
 * check against the segment count.
 */
private fun TranscriptPageEntityDto.toDomain(): TranscriptPage = TranscriptPage(
    pageNum = pageNum,
    pageSize = pageSize,
    recordId = recordId,
    segments = (segments ?: emptyList()).map { it.toDomain() },
    total = total,
    transcriptStatus = transcriptStatus
)

private fun TranscriptSegmentDto.toDomain(): TranscriptSegment = TranscriptSegment(
    beginMs = beginMs,
    content = content,
    durationMs = durationMs,
    endMs = endMs,
    segmentNo = segmentNo,
    speakerCode = speakerCode,
    speakerName = speakerName
)

private fun RecordsSummaryResponse.toDomain(): RecordingApiResult<RecordsSummary> = RecordingApiResult(
    code = code,
    msg = msg,
    success = success,
    entity = entity?.toDomain()
)

/**
 * Unlike the detail and summary mappers, this one copies message too.
 */
private fun SpeakerTimelineResponse.toDomain(): RecordingApiResult<SpeakerTimeline> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = entity?.toDomain()
)

private fun SpeakerTimelineEntityDto.toDomain(): SpeakerTimeline = SpeakerTimeline(
    recordId = recordId,
    transcriptStatus = transcriptStatus,
    timelineDurationMs = timelineDurationMs,
    totalSpeechDurationMs = totalSpeechDurationMs,
    speakers = (speakers ?: emptyList()).map { it.toDomain() }
)

/**
 * Display ranges become an empty list when missing; speechPercent and the other numbers are passed
 * through unchanged.
 */
private fun SpeakerTimelineSpeakerDto.toDomain(): SpeakerTimelineSpeaker = SpeakerTimelineSpeaker(
    speakerCode = speakerCode,
    speakerName = speakerName,
    label = label,
    speechPercent = speechPercent,
    speechDurationMs = speechDurationMs,
    segmentCount = segmentCount,
    displayRanges = (displayRanges ?: emptyList()).map { it.toDomain() },
    displayNameSource = displayNameSource,
    voiceprintMatched = voiceprintMatched
)

private fun SpeakerTimelineDisplayRangeDto.toDomain(): SpeakerTimelineDisplayRange = SpeakerTimelineDisplayRange(
    displayStart = displayStart,
    displayEnd = displayEnd,
    displayWidth = displayWidth
)

/**
 * A missing entity or candidate list gives an empty list, and entries rejected by
 * toSpeakerNameCandidate are dropped, so entity is never null here even when success is false.
 */
private fun SpeakerMemoryCandidatesResponse.toDomain(): RecordingApiResult<List<SpeakerNameCandidate>> {
    val candidates = entity?.speakerCandidates
        ?.mapNotNull { it.toSpeakerNameCandidate() }
        .orEmpty()
    return RecordingApiResult(
        code = code,
        msg = msg,
        message = message,
        success = success,
        entity = candidates
    )
}

/**
 * Same shape as the speaker-name mapper but over keywordCandidates. It is internal rather than
 * private, so code elsewhere in the module can call it.
 */
internal fun SpeakerMemoryCandidatesResponse.toMemoryKeywordDomain(): RecordingApiResult<List<MemoryKeywordCandidate>> {
    val candidates = entity?.keywordCandidates
        ?.mapNotNull { it.toMemoryKeywordCandidate() }
        .orEmpty()
    return RecordingApiResult(
        code = code,
        msg = msg,
        message = message,
        success = success,
        entity = candidates
    )
}

/**
 * Rejects entries not typed MEMORY_KEYWORD (case-insensitive), or lacking a non-blank id, a
 * JSON-object payload or a word. status is trimmed but not filtered.
 */
private fun SpeakerCandidateDto.toMemoryKeywordCandidate(): MemoryKeywordCandidate? {
    if (!candidateType.equals("MEMORY_KEYWORD", ignoreCase = true)) return null
    val id = candidateId?.trim().orEmpty().takeIf { it.isNotEmpty() } ?: return null
    val payload = parseCandidatePayloadJson(candidatePayloadJson) ?: return null
    // The word comes from the payload's word key and falls back to originalWord, e.g.
    // {"originalWord":"abc"} gives word "abc".
    val word = (payload.jsonString("word") ?: payload.jsonString("originalWord"))
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: return null
    return MemoryKeywordCandidate(
        candidateId = id,
        word = word,
        status = status?.trim()?.takeIf { it.isNotEmpty() }
    )
}

/**
 * Keeps a candidate only if both case-insensitive checks pass: it is a SPEAKER_NAME entry with
 * PENDING status, and either check is false for null. It must also have a non-blank id and a
 * JSON-object payload holding non-blank speakerCode and displayName.
 */
private fun SpeakerCandidateDto.toSpeakerNameCandidate(): SpeakerNameCandidate? {
    if (!candidateType.equals("SPEAKER_NAME", ignoreCase = true)) return null
    if (!status.equals("PENDING", ignoreCase = true)) return null
    val id = candidateId?.trim().orEmpty().takeIf { it.isNotEmpty() } ?: return null
    val payload = parseCandidatePayloadJson(candidatePayloadJson) ?: return null
    val speakerCode = payload.jsonString("speakerCode") ?: return null
    val displayName = payload.jsonString("displayName") ?: return null
    // Candidates whose display name is one of the fixed role-like names are dropped entirely
    // rather than offered.
    if (isRoleLikeSpeakerName(displayName)) return null
    // The DTO's own sourceType and confidence win; the payload copies are read only when the DTO
    // value is null or, for sourceType, blank.
    val sourceType = sourceType?.trim()?.takeIf { it.isNotEmpty() } ?: payload.jsonString("sourceType")
    val confidence = confidence ?: payload.jsonDouble("confidence")
    // Sample segments come from a payload array; a missing or non-array key gives an empty list
    // and non-object elements are skipped.
    val sampleSegments = payload.jsonArrayObjects("speakerSampleSegments")
        .map { it.toSpeakerSampleSegment() }
    return SpeakerNameCandidate(
        candidateId = id,
        sourceType = sourceType,
        confidence = confidence,
        speakerCode = speakerCode,
        displayName = displayName,
        sampleSegments = sampleSegments
    )
}

/**
 * Each key is read on its own, so a missing or unconvertible key nulls only that field and never
 * discards the segment.
 */
private fun JsonObject.toSpeakerSampleSegment(): SpeakerCandidateSampleSegment = SpeakerCandidateSampleSegment(
    segmentNo = jsonInt("segmentNo"),
    beginMs = jsonInt("beginMs"),
    endMs = jsonInt("endMs"),
    durationMs = jsonInt("durationMs"),
    content = jsonString("content"),
    sampleType = jsonString("sampleType"),
    qualityHint = jsonString("qualityHint")
)

private fun RecordsSummaryEntityDto.toDomain(): RecordsSummary = RecordsSummary(
    completedAt = completedAt,
    recordId = recordId,
    sourceType = sourceType,
    summaryId = summaryId,
    summaryStatus = summaryStatus,
    summaryUrl = summaryUrl,
    h5DslResultId = h5DslResultId,
    topic = topic,
    versionNo = versionNo,
    failureStage = failureStage,
    failureReason = failureReason,
    failureDisplayText = failureDisplayText,
    retryable = retryable,
    errorCode = errorCode,
    errorMessage = errorMessage
)

/**
 * entity is always Unit, even when success is false, so callers must check success rather than
 * entity.
 */
internal fun SimpleBizResponse.toOperationDomain(): RecordingApiResult<Unit> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = Unit
)

/**
 * Unlike its neighbours, this mapper has default (public) visibility. The entity field is
 * preferred, with data as the fallback. Even when both are null a result object is built with
 * every field null, so entity is never null here.
 */
fun SimpleBizResponse.toH5DslRegenerationDomain(): RecordingApiResult<H5DslRegenerationResult> {
    val entity = entity ?: data
    return RecordingApiResult(
        code = code,
        msg = msg,
        message = message,
        success = success,
        entity = H5DslRegenerationResult(
            recordId = entity?.jsonString("recordId"),
            h5DslResultId = entity?.jsonString("h5DslResultId"),
            regenerationResultId = entity?.jsonString("regenerationResultId"),
            regenerationStatus = entity?.jsonString("regenerationStatus"),
            taskStatus = entity?.jsonString("taskStatus"),
            latestStage = entity?.jsonString("latestStage"),
            latestStageStatus = entity?.jsonString("latestStageStatus")
        )
    )
}

/**
 * isBusinessSuccess is read once so success and entity always agree: entity is Unit on business
 * success and null otherwise.
 */
internal fun BooleanBizResponse.toDeleteOperationDomain(): RecordingApiResult<Unit> {
    val businessSuccess = isBusinessSuccess
    return RecordingApiResult(
        code = code,
        msg = msg,
        message = message,
        success = businessSuccess,
        entity = if (businessSuccess) Unit else null
    )
}

/**
 * The local message holds the entity's own message text and shadows the response field;
 * this.message fills the envelope, so the two messages stay separate.
 */
internal fun SimpleBizResponse.toTranscriptCorrectionDomain(): RecordingApiResult<TranscriptCorrectionApplyEntity> {
    val entity = entity
    // needRegenerateDeliverable defaults to false when the entity, the key or a readable Boolean
    // value is missing.
    val needRegenerate = entity?.jsonBoolean("needRegenerateDeliverable") ?: false
    val message = entity?.jsonString("message")
    return RecordingApiResult(
        code = code,
        msg = msg,
        message = this.message,
        success = success,
        entity = TranscriptCorrectionApplyEntity(
            needRegenerateDeliverable = needRegenerate,
            message = message
        )
    )
}

/**
 * Reads entity first and data as a fallback, like the H5 template mapper.
 */
private fun IndustryOccupationCandidatesResponse.toDomain(): RecordingApiResult<IndustryOccupationCandidates> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = (entity ?: data)?.toDomain()
)

/**
 * Candidates that carry no identifying data come back as null and are dropped by mapNotNull.
 */
private fun IndustryOccupationCandidatesEntityDto.toDomain(): IndustryOccupationCandidates = IndustryOccupationCandidates(
    recordId = recordId,
    items = items.orEmpty().mapNotNull { it.toDomain() }
)

private fun IndustryOccupationCandidateDto.toDomain(): IndustryOccupationCandidate? {
    val industryName = industryName?.trim()?.takeIf { it.isNotEmpty() }
    val occupationName = occupationName?.trim()?.takeIf { it.isNotEmpty() }
    val displayName = displayName?.trim()?.takeIf { it.isNotEmpty() }
    // The ids are JSON elements converted to Int; a null, JSON-null or non-numeric value becomes
    // null rather than throwing.
    val industryId = industryId.jsonPrimitiveInt()
    val occupationId = occupationId.jsonPrimitiveInt()
    // A candidate is dropped only when all five ids and names are null. One with only evidence and
    // confidence is dropped, while one with only an industryId is kept.
    if (industryId == null && occupationId == null && industryName == null && occupationName == null && displayName == null) {
        return null
    }
    return IndustryOccupationCandidate(
        profileType = profileType?.trim()?.takeIf { it.isNotEmpty() },
        isSelf = isSelf,
        speakerCode = speakerCode?.trim()?.takeIf { it.isNotEmpty() },
        displayName = displayName,
        industryId = industryId,
        industryName = industryName,
        occupationId = occupationId,
        occupationName = occupationName,
        confidence = confidence.jsonPrimitiveDouble(),
        evidence = evidence?.trim()?.takeIf { it.isNotEmpty() }
    )
}

/**
 * The fallback chain works like this: with entity and data both null, success true gives true, and
 * success null gives false because of the == true comparison.
 */
internal fun IndustryOccupationSelectionResponse.toBooleanDomain(): RecordingApiResult<Boolean> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = entity ?: data ?: (success == true)
)

/**
 * The result always holds an AnalysisShareUrl object; only its url is null when the entity has no
 * usable string.
 */
private fun AnalysisShareUrlResponse.toDomain(): RecordingApiResult<AnalysisShareUrl> = RecordingApiResult(
    code = code,
    msg = msg,
    success = success,
    entity = AnalysisShareUrl(url = entity.extractShareUrl())
)

private fun H5PageTemplatesResponse.toDomain(): RecordingApiResult<H5PageTemplates> = RecordingApiResult(
    code = code,
    msg = msg,
    message = message,
    success = success,
    entity = (entity ?: data)?.toDomain()
)

/**
 * recommendedPageIds and the two template lists become empty when missing, and templates without
 * an id are dropped from both recommendedTemplates and every group.
 */
private fun H5PageTemplatesEntityDto.toDomain(): H5PageTemplates = H5PageTemplates(
    code = code,
    selectedPageId = selectedPageId,
    recommendedPageIds = recommendedPageIds ?: emptyList(),
    recommendedTemplates = recommendedTemplates.orEmpty().mapNotNull { it.toDomain() },
    groups = groups.orEmpty().map { it.toDomain() }
)

/**
 * A missing group name becomes an empty string rather than null.
 */
private fun H5PageTemplateGroupDto.toDomain(): H5PageTemplateGroup = H5PageTemplateGroup(
    groupId = groupId,
    groupName = groupName?.trim().orEmpty(),
    templates = templates.orEmpty().mapNotNull { it.toDomain() }
)

/**
 * An item without an id is skipped. Text fields are trimmed: title and description default to
 * empty, and icon and previewUrl become null when blank. The three flags treat null as false.
 */
private fun H5PageTemplateItemDto.toDomain(): H5PageTemplate? {
    val templateId = id ?: return null
    return H5PageTemplate(
        id = templateId,
        title = title?.trim().orEmpty(),
        description = description?.trim().orEmpty(),
        icon = icon?.trim()?.ifEmpty { null },
        selected = selected == true,
        recommended = recommended == true,
        isNew = isNew == true,
        previewUrl = previewUrl?.trim()?.ifEmpty { null }
    )
}

private fun DeliverablesQueryResponse.toDomain(): RecordingApiResult<List<DeliverableItem>> = RecordingApiResult(
    code = code,
    msg = msg,
    success = success,
    entity = entity?.items.orEmpty().map { it.toDomain() }
)

/**
 * Accepts a JSON string directly, or an object's url key, with shareUrl as the fallback when url
 * is absent or JSON null. Any other shape, or a blank string, gives null.
 */
private fun JsonElement?.extractShareUrl(): String? {
    val element = this ?: return null
    if (element.isJsonNull) return null
    if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
        return element.asString.trim().takeIf { it.isNotEmpty() }
    }
    if (element.isJsonObject) {
        val obj = element.asJsonObject
        val candidate = obj.get("url")
            ?.takeIf { !it.isJsonNull }
            ?: obj.get("shareUrl")?.takeIf { !it.isJsonNull }
        return candidate?.asString?.trim()?.takeIf { it.isNotEmpty() }
    }
    return null
}

/**
 * Returns null for a non-object receiver, a missing or JSON-null key, or a value Gson cannot read
 * as a Boolean.
 */
private fun JsonElement.jsonBoolean(name: String): Boolean? {
    if (!isJsonObject) return null
    val value = asJsonObject.get(name)?.takeIf { !it.isJsonNull } ?: return null
    return runCatching { value.asBoolean }.getOrNull()
}

/**
 * This overload checks that the element is an object first. The JsonObject overload further down
 * skips that check, and Kotlin picks it whenever the receiver is statically a JsonObject.
 */
private fun JsonElement.jsonString(name: String): String? {
    if (!isJsonObject) return null
    val value = asJsonObject.get(name)?.takeIf { !it.isJsonNull } ?: return null
    return runCatching { value.asString }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }
}

/** Prefers the "msg" or "message" field of a JSON error body, otherwise the first 240 characters of the body. */
internal fun ResponseBody?.readErrorMessage(): String? {
    // use closes the body after reading it, whichever branch returns; a null or whitespace-only
    // body gives null.
    return this?.use { body ->
        val raw = body.string().trim().takeIf { it.isNotEmpty() } ?: return@use null
        // Any parse error, non-object JSON or field Gson cannot read as a string drops into the
        // fallback, so a plain-text or HTML error page comes back cut to length.
        runCatching {
            val json = JsonParser.parseString(raw)
            val obj = if (json.isJsonObject) json.asJsonObject else null
            obj?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                ?: obj?.get("message")?.takeIf { !it.isJsonNull }?.asString
        }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() } ?: raw.take(240)
    }
}

/**
 * Skips the disposition type and scans the parameters. A filename* that decodes returns at once
 * from the whole function, because forEach is inline and the return is non-local. Plain filename
 * values are remembered, the last one winning. E.g. attachment; filename="a.txt";
 * filename*=UTF-8''b%20c.txt gives "b c.txt", and "a.txt" if filename* fails to decode.
 */
internal fun contentDispositionFileName(header: String?): String? {
    val value = header?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    var asciiFileName: String? = null
    value.split(';')
        .drop(1)
        .forEach { part ->
            val separator = part.indexOf('=')
            // A part with no '=' or with '=' as its first character has no key and is ignored.
            if (separator <= 0) return@forEach
            val key = part.substring(0, separator).trim().lowercase()
            // Keys are matched case-insensitively, and the value is unquoted before either key
            // uses it.
            val rawValue = trimContentDispositionQuotes(part.substring(separator + 1).trim())
            when (key) {
                "filename*" -> decodeRfc5987FileName(rawValue)?.let { return it }
                "filename" -> asciiFileName = rawValue.takeIf { it.isNotBlank() }
            }
        }
    return asciiFileName
}

/**
 * Splits charset'language'value into at most three parts, e.g. UTF-8''a%20b.txt gives charset
 * UTF-8 and name "a b.txt". A blank charset falls back to UTF-8. An unknown charset or bad percent
 * escape makes URLDecoder throw, which yields null. URLDecoder also turns + into a space.
 */
private fun decodeRfc5987FileName(value: String): String? {
    val parts = value.split("'", limit = 3)
    val charsetName = parts.getOrNull(0)?.takeIf { it.isNotBlank() } ?: "UTF-8"
    val encodedName = if (parts.size == 3) parts[2] else value
    return runCatching {
        URLDecoder.decode(encodedName, charsetName)
            .trim()
            .takeIf { it.isNotEmpty() }
    }.getOrNull()
}

private fun trimContentDispositionQuotes(value: String): String {
    var result = value.trim()
    // Only one pair of surrounding double quotes is removed and escaped quotes inside are
    // unescaped, e.g. "a\"b" becomes a"b; an unquoted value or a lone quote is left as is apart
    // from trimming.
    if (result.length >= 2 && result.first() == '"' && result.last() == '"') {
        result = result.substring(1, result.length - 1).replace("\\\"", "\"")
    }
    return result
}

/**
 * Returns null for a null or blank string, malformed JSON, or JSON that is not an object, such as
 * an array.
 */
private fun parseCandidatePayloadJson(value: String?): JsonObject? {
    val raw = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val parsed = runCatching { JsonParser.parseString(raw) }.getOrNull() ?: return null
    return if (parsed.isJsonObject) parsed.asJsonObject else null
}

private fun JsonObject.jsonString(name: String): String? {
    val element = get(name)?.takeIf { !it.isJsonNull } ?: return null
    return runCatching { element.asString }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }
}

private fun JsonObject.jsonDouble(name: String): Double? {
    val element = get(name)?.takeIf { !it.isJsonNull } ?: return null
    // A value Gson cannot read as a number, such as a non-numeric string, gives null rather than
    // throwing.
    return runCatching { element.asDouble }.getOrNull()
}

private fun JsonObject.jsonInt(name: String): Int? {
    val element = get(name)?.takeIf { !it.isJsonNull } ?: return null
    return runCatching { element.asInt }.getOrNull()
}

/**
 * Unlike the JsonObject helpers, these convert an element directly and accept a null receiver.
 */
private fun JsonElement?.jsonPrimitiveInt(): Int? {
    if (this == null || isJsonNull) return null
    return runCatching { asInt }.getOrNull()
}

private fun JsonElement?.jsonPrimitiveDouble(): Double? {
    if (this == null || isJsonNull) return null
    return runCatching { asDouble }.getOrNull()
}

private fun JsonObject.jsonArrayObjects(name: String): List<JsonObject> {
    val array = get(name)?.takeIf { !it.isJsonNull && it.isJsonArray }?.asJsonArray ?: return emptyList()
    return array.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }
}

/**
 * Compares the trimmed name exactly against a fixed set of four names; any other value, including
 * one that merely contains one of them, is kept.
 */
private fun isRoleLikeSpeakerName(value: String): Boolean = value.trim() in setOf("主持人", "工作人员", "老师", "老板")
