/*
 * Wraps four recording endpoints: starting a realtime session, uploading one audio frame,
 * finishing the session, and binding a record made while logged out. Each call maps a domain
 * request to a DTO, sends it through the RecordingApiService from NetworkServiceLocator, and maps
 * the payload back to a domain result. All four follow one shape: note a start time, log the
 * request, check the business-success flag, require a payload where one is returned, log success,
 * and on any throwable log a failure and rethrow. The frame call thins its logging by sequence
 * number, while the other calls log every request.
 */
package com.bean.client.voice.data.remote

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.mapper.toRealtimeFinishRequestDto
import com.bean.client.data.mapper.toRealtimeFramesRequestDto
import com.bean.client.data.mapper.toRealtimeStartRequestDto
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.RecordingApiService
import com.bean.client.data.remote.dto.AnonymousRecordBindRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.remote.dto.toDiagnosticJson
import com.bean.client.records.domain.FinishRecordingResult
import com.bean.client.records.domain.RealtimeAckSnapshot
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFrameUploadRequest
import com.bean.client.records.domain.RealtimeRecordingStartRequest
import com.bean.client.records.domain.RealtimeSession

import javax.inject.Inject

/**
 * Holds no mutable fields; each method builds its own body and start time, so nothing carries over
 * from one call to the next.
 */
class RealtimeRecordingRemoteDataSource @Inject constructor(
    private val networkServiceLocator: NetworkServiceLocator
) {
    /**
     * The getter runs on every read, so each request asks the locator for the service again
     * instead of keeping a reference taken at construction.
     */
    private val api: RecordingApiService
        get() = networkServiceLocator.service(RecordingApiService::class.java)

    /**
     * 创建实时录音会话。
     */
    suspend fun startRealtimeRecording(
        request: RealtimeRecordingStartRequest
    ): RealtimeSession {
        // Taken before the DTO mapping and request log, so the elapsed time passed to success or
        // failure includes that local work as well as the network round trip.
        val startedAt = System.currentTimeMillis()
        // Mapping happens outside the try block, so an exception thrown here propagates without a
        // failure log entry.
        val body = request.toRealtimeStartRequestDto()
        // Identifiers go through shortId and free text through clean before being logged; a null
        // or blank codec is shown as "-".
        RecordingHttpApiLogger.request(
            api = API_START,
            method = METHOD_POST,
            path = PATH_START,
            extra = "sessionTypeId=${body.sessionTypeId} " +
                "traceId=${RecordingHttpApiLogger.clean(body.traceId)} " +
                "deviceId=${RecordingHttpApiLogger.shortId(body.deviceId)} " +
                "appVersion=${RecordingHttpApiLogger.clean(body.appVersion)} " +
                "codec=${body.audioCodec.orEmpty().ifBlank { "-" }} " +
                "sampleRate=${body.sampleRate} channels=${body.channels} " +
                "bits=${body.bitsPerSample} frameMs=${body.frameDurationMs}"
        )
        // The catch takes Throwable, so coroutine cancellation, the IllegalStateException from a
        // missing payload and whatever responseError raises are all logged as failures and then
        // rethrown unchanged.
        try {
            val response = api.realtimeRecordsStart(body)
            // A business rejection is first logged with the diagnostic JSON of the whole response,
            // then handed to responseError with the server message or the fallback text.
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_START,
                    method = METHOD_POST,
                    path = PATH_START,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    extra = "sessionTypeId=${body.sessionTypeId} traceId=${RecordingHttpApiLogger.clean(body.traceId)}"
                )
                RecordingHttpApiLogger.responseError(
                    code = response.code,
                    message = response.bizMessage("创建实时录音会话失败")
                )
            }
            // A success flag alone is not enough: a null payload raises IllegalStateException
            // through error, which the catch below logs and rethrows.
            val dto = response.payload()
                ?: error("realtime start missing entity")
            // Tokens and the stream endpoint are logged only as present or absent, never as
            // values.
            RecordingHttpApiLogger.success(
                api = API_START,
                method = METHOD_POST,
                path = PATH_START,
                startedAtMs = startedAt,
                extra = "recordId=${RecordingHttpApiLogger.shortId(dto.recordId)} " +
                    "sessionId=${RecordingHttpApiLogger.shortId(dto.sessionId)} " +
                    "streamTokenPresent=${RecordingHttpApiLogger.present(dto.streamToken)} " +
                    "resumeTokenPresent=${RecordingHttpApiLogger.present(dto.resumeToken)} " +
                    "endpointPresent=${RecordingHttpApiLogger.present(dto.streamEndpoint)} " +
                    "ack=${dto.contiguousAckSequence} durable=${dto.lastDurableSequence} " +
                    "previewTip=${dto.previewContinuationTipVisible}"
            )
            return dto.toDomain()
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_START,
                method = METHOD_POST,
                path = PATH_START,
                startedAtMs = startedAt,
                throwable = error,
                extra = "sessionTypeId=${body.sessionTypeId} traceId=${RecordingHttpApiLogger.clean(body.traceId)}"
            )
            // Rethrowing keeps the original exception for callers; no failure is turned into a
            // default session.
            throw error
        }
    }

    /**
     * 发送单个 Opus 帧，返回 ack 快照。
     */
    suspend fun uploadRealtimeFrame(request: RealtimeFrameUploadRequest): RealtimeAckSnapshot {
        val startedAt = System.currentTimeMillis()
        val body = request.toRealtimeFramesRequestDto()
        // Computed once per call so the request log and the success log use the same decision; a
        // sampled-out frame writes neither line unless the server reports missing ranges.
        val shouldLogFrame = body.sequence.shouldLogFrame()
        if (shouldLogFrame) {
            // Payload size is an estimate from the Base64 length, and the hash is cut to twelve
            // characters.
            RecordingHttpApiLogger.request(
                api = API_FRAMES,
                method = METHOD_POST,
                path = PATH_FRAMES,
                extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                    "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                    "messageId=${RecordingHttpApiLogger.clean(body.clientMessageId)} seq=${body.sequence} " +
                    "kind=${body.frameKind} elapsedMs=${body.recordElapsedMs} durationMs=${body.durationMs} " +
                    "payloadBytes=${body.opusPayloadBase64.base64PayloadBytes()} sha=${body.payloadSha256.shortHash()} " +
                    "streamTokenPresent=${body.streamToken.isNotBlank()}"
            )
        }
        try {
            val response = api.realtimeRecordsFrames(body)
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_FRAMES,
                    method = METHOD_POST,
                    path = PATH_FRAMES,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                        "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                        "seq=${body.sequence} kind=${body.frameKind}"
                )
                // Rejections and failures are logged for every frame, whatever the sampling
                // decision.
                RecordingHttpApiLogger.responseError(response.bizMessage("发送实时帧失败"))
            }
            val dto = response.payload() ?: error("realtime frames missing entity")
            // Null range lists become empty lists, so the logged counts read 0 instead of failing.
            val receivedRanges = dto.receivedRanges.orEmpty()
            val missingRanges = dto.missingRanges.orEmpty()
            // Example: seq 17 with no missing ranges logs nothing on success, seq 17 with one
            // missing range logs a success line showing missingRanges=1, and seq 50 logs both the
            // request and the success.
            if (shouldLogFrame || missingRanges.isNotEmpty()) {
                RecordingHttpApiLogger.success(
                    api = API_FRAMES,
                    method = METHOD_POST,
                    path = PATH_FRAMES,
                    startedAtMs = startedAt,
                    extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                        "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                        "seq=${body.sequence} kind=${body.frameKind} ack=${dto.contiguousAckSequence} " +
                        "receivedRanges=${receivedRanges.size} missingRanges=${missingRanges.size} " +
                        "partialChars=${dto.transcriptPartial?.length ?: 0}"
                )
            }
            return dto.toDomain()
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_FRAMES,
                method = METHOD_POST,
                path = PATH_FRAMES,
                startedAtMs = startedAt,
                throwable = error,
                extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                    "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                    "seq=${body.sequence} kind=${body.frameKind}"
            )
            throw error
        }
    }

    /**
     * 结束实时录音会话。
     */
    suspend fun finishRealtimeRecording(request: RealtimeFinishRequest): FinishRecordingResult {
        val startedAt = System.currentTimeMillis()
        // As in the start call, mapping sits outside the try block and is not logged as a failure
        // if it throws.
        val body = request.toRealtimeFinishRequestDto()
        // Blank finishSource and autoFinishReason print as "-", and the resume token is logged
        // only as whether it is non-blank.
        RecordingHttpApiLogger.request(
            api = API_FINISH,
            method = METHOD_POST,
            path = PATH_FINISH,
            extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                "lastSeq=${body.lastFrameSequence} lastElapsedMs=${body.lastFrameElapsedMs} " +
                "clientElapsedMs=${body.clientElapsedMs} offlineFinished=${body.offlineFinished} " +
                "replayUnavailable=${body.replayUnavailable} " +
                "finishSource=${body.finishSource.ifBlank { "-" }} " +
                "autoFinishReason=${body.autoFinishReason.ifBlank { "-" }} " +
                "resumeTokenPresent=${body.resumeToken.isNotBlank()}"
        )
        try {
            val response = api.realtimeRecordsFinish(body)
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_FINISH,
                    method = METHOD_POST,
                    path = PATH_FINISH,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                        "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                        "lastSeq=${body.lastFrameSequence} replayUnavailable=${body.replayUnavailable}"
                )
                RecordingHttpApiLogger.responseError(response.bizMessage("结束实时录音会话失败"))
            }
            // A null payload raises IllegalStateException, which the catch below logs and
            // rethrows.
            val dto = response.payload() ?: error("realtime finish missing entity")
            // A null list becomes empty so the logged count reads 0.
            val missingRanges = dto.missingRanges.orEmpty()
            // Records whether the server asks for a full-audio fallback, and whether manifest and
            // final audio URLs are present, without logging the URLs themselves.
            RecordingHttpApiLogger.success(
                api = API_FINISH,
                method = METHOD_POST,
                path = PATH_FINISH,
                startedAtMs = startedAt,
                extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                    "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                    "status=${dto.status.orEmpty().ifBlank { "-" }} " +
                    "fullAudioFallbackRequired=${dto.fullAudioFallbackRequired} " +
                    "fallbackReason=${dto.fallbackReason.orEmpty().ifBlank { "-" }} " +
                    "missingRanges=${missingRanges.size} ack=${dto.contiguousAckSequence} " +
                    "lastFrame=${dto.lastFrameSequence} " +
                    "manifestPresent=${RecordingHttpApiLogger.present(dto.manifestUrl)} " +
                    "finalAudioPresent=${RecordingHttpApiLogger.present(dto.finalAudioUrl)}"
            )
            return dto.toDomain()
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_FINISH,
                method = METHOD_POST,
                path = PATH_FINISH,
                startedAtMs = startedAt,
                throwable = error,
                extra = "recordId=${RecordingHttpApiLogger.shortId(body.recordId)} " +
                    "sessionId=${RecordingHttpApiLogger.shortId(body.sessionId)} " +
                    "lastSeq=${body.lastFrameSequence} replayUnavailable=${body.replayUnavailable}"
            )
            throw error
        }
    }

    /**
     * 绑定未登录时产生的录音。
     */
    suspend fun bindAnonymousRecord(recordId: String) {
        // The trimmed id is what is both sent and logged.
        val normalizedRecordId = recordId.trim()
        // Runs before the start time, the request log and the try block, so a blank id throws
        // IllegalArgumentException with no log entry and no network call.
        require(normalizedRecordId.isNotEmpty()) { "recordId is required" }
        val startedAt = System.currentTimeMillis()
        RecordingHttpApiLogger.request(
            api = API_ANONYMOUS_BIND,
            method = METHOD_POST,
            path = PATH_ANONYMOUS_BIND,
            extra = "recordId=${RecordingHttpApiLogger.shortId(normalizedRecordId)}"
        )
        try {
            val response = api.bindAnonymousRecord(
                AnonymousRecordBindRequestDto(recordId = normalizedRecordId)
            )
            // No payload is read here: the outcome rests only on the business-success flag.
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_ANONYMOUS_BIND,
                    method = METHOD_POST,
                    path = PATH_ANONYMOUS_BIND,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    extra = "recordId=${RecordingHttpApiLogger.shortId(normalizedRecordId)}"
                )
                RecordingHttpApiLogger.responseError(response.bizMessage("绑定未登录录音失败"))
            }
            RecordingHttpApiLogger.success(
                api = API_ANONYMOUS_BIND,
                method = METHOD_POST,
                path = PATH_ANONYMOUS_BIND,
                startedAtMs = startedAt,
                extra = "recordId=${RecordingHttpApiLogger.shortId(normalizedRecordId)}"
            )
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_ANONYMOUS_BIND,
                method = METHOD_POST,
                path = PATH_ANONYMOUS_BIND,
                startedAtMs = startedAt,
                throwable = error,
                extra = "recordId=${RecordingHttpApiLogger.shortId(normalizedRecordId)}"
            )
            throw error
        }
    }

    /**
     * True for every sequence up to 3, including zero and negatives, and for multiples of
     * FRAME_LOG_INTERVAL; with 50, sequences 0, 1, 2, 3, 50 and 100 are logged and 4 through 49
     * are not.
     */
    private fun Long.shouldLogFrame(): Boolean {
        return this <= 3L || this % FRAME_LOG_INTERVAL == 0L
    }

    /**
     * Estimates decoded size as three bytes per four characters with integer division, counting
     * padding characters, so it can exceed the real size by up to two bytes: "AAA=" has length 4
     * and gives 3 though it decodes to 2, and a 10-character string gives 7.
     */
    private fun String.base64PayloadBytes(): Int {
        return (length * 3 / 4).coerceAtLeast(0)
    }

    /**
     * Trims, keeps at most the first twelve characters, and returns "-" for a blank hash so the
     * log field is never empty.
     */
    private fun String.shortHash(): String {
        return trim().take(12).ifBlank { "-" }
    }

    /**
     * The API names label log lines, and in this class the paths are passed only to the logger.
     */
    private companion object {
        const val API_START = "realtime_start"
        const val API_FRAMES = "realtime_frames"
        const val API_FINISH = "realtime_finish"
        const val API_ANONYMOUS_BIND = "anonymous_bind"
        const val METHOD_POST = "POST"
        const val PATH_START = "api/app/realtime-records/start"
        const val PATH_FRAMES = "api/app/realtime-records/frames"
        const val PATH_FINISH = "api/app/realtime-records/finish"
        const val PATH_ANONYMOUS_BIND = "api/app/records/anonymous/bind"
        /**
         * Sampling interval for frame logs; changing it changes which sequence numbers above 3 are
         * logged.
         */
        const val FRAME_LOG_INTERVAL = 50L
    }
}
