/*
 * Translates realtime recording requests and responses between domain models and wire DTOs for the
 * start, frame upload and finish calls. Outbound mappers flatten the optional business scope and
 * template binding into nullable DTO fields and turn format and reason types into wire values.
 * Inbound mappers trim and validate session identifiers and replace null range lists with empty
 * ones. They reuse the single ack range mapper for received and missing ranges in both frame and
 * finish responses.
 */
package com.bean.client.data.mapper

import com.bean.client.data.remote.dto.RealtimeAckRangeDto
import com.bean.client.data.remote.dto.RealtimeFinishRequestDto
import com.bean.client.data.remote.dto.RealtimeFinishResponseDto
import com.bean.client.data.remote.dto.RealtimeFramesRequestDto
import com.bean.client.data.remote.dto.RealtimeFramesResponseDto
import com.bean.client.data.remote.dto.RealtimeStartRequestDto
import com.bean.client.data.remote.dto.RealtimeStartResponseDto
import com.bean.client.records.domain.FinishRecordingResult
import com.bean.client.records.domain.RealtimeAckRange
import com.bean.client.records.domain.RealtimeAckSnapshot
import com.bean.client.records.domain.RealtimeCapturePayloadFormat
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFrameUploadRequest
import com.bean.client.records.domain.RealtimeRecordingStartRequest
import com.bean.client.records.domain.RealtimeSession

/**
 * A null templateBinding or businessScope leaves every DTO field derived from it null rather than
 * failing.
 */
fun RealtimeRecordingStartRequest.toRealtimeStartRequestDto(): RealtimeStartRequestDto {
    val binding = templateBinding?.normalized()
    // The same templateId fills templateId, selectedPageId and styleTemplateId, so those
    // three fields always match.
    return RealtimeStartRequestDto(
        sessionTypeId = sessionTypeId,
        deviceId = deviceId,
        traceId = traceId,
        appVersion = appVersion,
        audioCodec = payloadFormat.wireValue,
        sampleRate = sampleRate,
        channels = channels,
        bitsPerSample = bitsPerSample,
        frameDurationMs = frameDurationMs,
        recordBizType = businessScope?.recordBizType,
        customerId = businessScope?.customerId,
        templateSource = binding?.source,
        selectedPageId = binding?.templateId,
        styleTemplateId = binding?.templateId,
        templateId = binding?.templateId,
        templateCode = binding?.templateCode,
        templateName = binding?.templateName,
        cardType = binding?.cardType,
        sceneId = binding?.sceneId,
        sceneName = binding?.sceneName,
        sourceDeliverableId = binding?.deliverableId,
    )
}

/**
 * The DTO's scope and template fields are not read back, so businessScope and templateBinding come
 * back null. A round trip through toRealtimeStartRequestDto therefore loses them, while the codec
 * string is parsed back through RealtimeCapturePayloadFormat.fromWire.
 */
fun RealtimeStartRequestDto.toDomain(): RealtimeRecordingStartRequest =
    RealtimeRecordingStartRequest(
        sessionTypeId = sessionTypeId,
        deviceId = deviceId,
        traceId = traceId,
        appVersion = appVersion,
        payloadFormat = RealtimeCapturePayloadFormat.fromWire(audioCodec),
        sampleRate = sampleRate,
        channels = channels,
        bitsPerSample = bitsPerSample,
        frameDurationMs = frameDurationMs,
        businessScope = null,
        templateBinding = null,
    )

/**
 * Record id, session id, stream token and resume token are trimmed and must all be non-empty, or
 * check throws IllegalStateException. For instance, a resumeToken of only spaces trims to empty
 * and fails the start. The stream endpoint is optional and becomes empty when absent.
 */
fun RealtimeStartResponseDto.toDomain(): RealtimeSession {
    val resolvedRecordId = recordId?.trim().orEmpty()
    val resolvedSessionId = sessionId?.trim().orEmpty()
    val resolvedStreamToken = streamToken?.trim().orEmpty()
    val resolvedResumeToken = resumeToken?.trim().orEmpty()
    check(
        resolvedRecordId.isNotEmpty() &&
            resolvedSessionId.isNotEmpty() &&
            resolvedStreamToken.isNotEmpty() &&
            resolvedResumeToken.isNotEmpty(),
    ) {
        "realtime start missing required ids"
    }
    return RealtimeSession(
        recordId = resolvedRecordId,
        sessionId = resolvedSessionId,
        streamToken = resolvedStreamToken,
        resumeToken = resolvedResumeToken,
        streamEndpoint = streamEndpoint?.trim().orEmpty(),
        contiguousAckSequence = contiguousAckSequence,
        lastDurableSequence = lastDurableSequence,
        previewContinuationTipVisible = previewContinuationTipVisible,
    )
}

/**
 * Copies sequence and elapsed-time bounds one to one; both frame and finish responses route their
 * ranges through here.
 */
fun RealtimeAckRangeDto.toDomain(): RealtimeAckRange =
    RealtimeAckRange(
        fromSequence = fromSequence,
        toSequence = toSequence,
        fromElapsedMs = fromElapsedMs,
        toElapsedMs = toElapsedMs,
    )

/**
 * Null received or missing range lists become empty lists, so callers can iterate them without
 * null checks.
 */
fun RealtimeFramesResponseDto.toDomain(): RealtimeAckSnapshot =
    RealtimeAckSnapshot(
        contiguousAckSequence = contiguousAckSequence,
        receivedRanges = receivedRanges.orEmpty().map { it.toDomain() },
        missingRanges = missingRanges.orEmpty().map { it.toDomain() },
        transcriptPartial = transcriptPartial,
    )

fun RealtimeFrameUploadRequest.toRealtimeFramesRequestDto(): RealtimeFramesRequestDto =
    RealtimeFramesRequestDto(
        recordId = recordId,
        sessionId = sessionId,
        streamToken = streamToken,
        clientMessageId = clientMessageId,
        sequence = sequence,
        recordElapsedMs = recordElapsedMs,
        durationMs = durationMs,
        opusPayloadBase64 = opusPayloadBase64,
        payloadSha256 = payloadSha256,
        frameKind = frameKind,
    )

/**
 * finishSource and autoFinishReason are sent as their wire values, and a null businessScope leaves
 * both recordBizType and customerId null.
 */
fun RealtimeFinishRequest.toRealtimeFinishRequestDto(): RealtimeFinishRequestDto =
    RealtimeFinishRequestDto(
        recordId = recordId,
        sessionId = sessionId,
        resumeToken = resumeToken,
        lastFrameSequence = lastFrameSequence,
        lastFrameElapsedMs = lastFrameElapsedMs,
        clientElapsedMs = clientElapsedMs,
        offlineFinished = offlineFinished,
        localFinishedAtMs = localFinishedAtMs,
        replayUnavailable = replayUnavailable,
        finishSource = finishSource.wireValue,
        autoFinishReason = autoFinishReason.wireValue,
        recordBizType = businessScope?.recordBizType,
        customerId = businessScope?.customerId,
    )

/**
 * A missing status becomes an empty string and null missing ranges become an empty list; the
 * remaining fields pass through unchanged, nulls included.
 */
fun RealtimeFinishResponseDto.toDomain(): FinishRecordingResult =
    FinishRecordingResult(
        status = status.orEmpty(),
        missingRanges = missingRanges.orEmpty().map { it.toDomain() },
        fullAudioFallbackRequired = fullAudioFallbackRequired,
        fallbackReason = fallbackReason,
        contiguousAckSequence = contiguousAckSequence,
        lastFrameSequence = lastFrameSequence,
        resumeToken = resumeToken,
        manifestUrl = manifestUrl,
        fastTranscriptUrl = fastTranscriptUrl,
        finalTranscriptUrl = finalTranscriptUrl,
        finalAudioUrl = finalAudioUrl,
    )
