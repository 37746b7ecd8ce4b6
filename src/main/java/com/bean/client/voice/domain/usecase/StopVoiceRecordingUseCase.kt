/*
 * Stops a voice recording and finalizes it by one of three routes: an online stream that is only
 * closed, a realtime session finished over gRPC with an HTTP finish as backup, or an offline
 * recognizer whose PCM is uploaded in segments. invoke holds RecordingCompletionGate open for the
 * whole stop, and stopInternal picks the route from the offline flag, the session and whether a
 * stream exists. finishStreamingTransport flushes queued packets and the buffered remainder, waits
 * a grace period, then closes or finishes the stream. A finish that asks for full-audio fallback
 * uploads a WAV built from the PCM file store. The completion notifier runs on every route except
 * a failed realtime finish or a failed offline upload.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.FinishRecordingResult
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeRecordingPort
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.voice.domain.RecordingCompletionNotifier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import javax.inject.Inject

/**
 * 停止录音流程 UseCase。
 */
class StopVoiceRecordingUseCase @Inject constructor(
    private val realtimeRecordingPort: RealtimeRecordingPort,
    private val asrStreamController: RealtimeAsrStream,
    private val offlineAsrController: OfflineAsrEngine,
    private val recordingUploadRepository: RecordingUploadRepository,
    private val recordingPcmFileStore: RecordingPcmFileStore,
    private val volcPcmUploadBuffer: PcmPacketBuffer,
    private val completionNotifier: RecordingCompletionNotifier,
) {

    /**
     * SAMPLE_RATE is passed to both the segmented PCM upload and the fallback WAV build.
     * FRAME_DURATION_MS turns a frame sequence into a time: sequence 50 maps to 50 * 200 = 10000
     * ms.
     */
    private companion object {
        const val TAG = "StopVoiceRecording"
        const val SAMPLE_RATE = 16000
        const val FRAME_DURATION_MS = 200L
        /** 发送尾包后、结束流之前的等待时长。 */
        const val GRPC_FINISH_GRACE_MS = 280L
    }

    /**
     * Entry point. It returns the stop outcome rather than throwing for transport or upload
     * failures. onOfflineFinalText is called only on the offline route, through
     * OfflineAsrEngine.finish.
     */
    suspend operator fun invoke(
        recordId: String,
        usingOfflineRecognizer: Boolean,
        realtimeSession: RealtimeSession?,
        finishSource: RealtimeFinishSource = RealtimeFinishSource.USER_STOP,
        autoFinishReason: RealtimeAutoFinishReason = RealtimeAutoFinishReason.NONE,
        businessScope: RecordingBusinessScope? = null,
        onOfflineFinalText: (String) -> Unit,
    ): StopVoiceRecordingResult {
        // begin is called before the try, so end is paired with it only once begin has returned
        // normally.
        RecordingCompletionGate.begin()
        return try {
            stopInternal(
                recordId = recordId,
                usingOfflineRecognizer = usingOfflineRecognizer,
                realtimeSession = realtimeSession,
                finishSource = finishSource,
                autoFinishReason = autoFinishReason,
                businessScope = businessScope,
                onOfflineFinalText = onOfflineFinalText,
            )
        } finally {
            // end runs whether stopInternal returns a result, throws or is cancelled, so the gate
            // is never left open by this call.
            RecordingCompletionGate.end()
        }
    }

    private suspend fun stopInternal(
        recordId: String,
        usingOfflineRecognizer: Boolean,
        realtimeSession: RealtimeSession?,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
        onOfflineFinalText: (String) -> Unit,
    ): StopVoiceRecordingResult {
        // A realtime finish needs both online mode and a session. With no session, the stream can
        // only be closed.
        val finishingGrpcRealtime = !usingOfflineRecognizer && realtimeSession != null
        // The streaming route is also taken when a stream exists but there is no session. For
        // example, offline=false, session=null and hasStream=true give usingVolcStream=true and
        // finishingGrpcRealtime=false, which leads to a plain close.
        val usingVolcStream = !usingOfflineRecognizer &&
            (asrStreamController.hasStream() || finishingGrpcRealtime)

        RecordingDiagnosticLogger.i(
            TAG,
            "event=stop_start recordId=${recordId.takeLast(8)} usingOffline=$usingOfflineRecognizer usingVolc=$usingVolcStream finishingGrpc=$finishingGrpcRealtime finishSource=${finishSource.wireValue} autoFinishReason=${autoFinishReason.wireValue} streamPresent=${asrStreamController.hasStream()} replayUnavailable=${asrStreamController.hasReplayUnavailable()} sentSeq=${asrStreamController.sentFrameSequence()}",
        )
        if (usingVolcStream) {
            val finishResult = finishStreamingTransport(
                finishingGrpcRealtime = finishingGrpcRealtime,
                realtimeSession = realtimeSession,
                finishSource = finishSource,
                autoFinishReason = autoFinishReason,
                businessScope = businessScope,
            )
            // finishStreamingTransport returns null after a plain non-gRPC close, so null is
            // handled together with LegacyCompleted.
            when (finishResult) {
                is StopVoiceRecordingResult.Failed -> {
                    RecordingDiagnosticLogger.e(
                        TAG,
                        "event=stop_streaming_failed recordId=${recordId.takeLast(8)} message=${finishResult.throwable?.message.orEmpty()}",
                    )
                    // With a realtime session, a failed finish is returned at once and the
                    // notifier is not called. Without one, the failure is only logged and the stop
                    // still completes as legacy below.
                    if (finishingGrpcRealtime) return finishResult
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=stop_streaming_failed_continue_legacy recordId=${recordId.takeLast(8)}",
                    )
                }
                is StopVoiceRecordingResult.GrpcFinished -> {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=stop_streaming_grpc_finished recordId=${recordId.takeLast(8)} missingFrames=${finishResult.missingFrameCount}",
                    )
                }
                StopVoiceRecordingResult.LegacyCompleted, null -> {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=stop_streaming_legacy_finished recordId=${recordId.takeLast(8)}",
                    )
                }
            }
            // Only a gRPC finish reports missing frames; failed or legacy results count as 0.
            val missingFrames = (finishResult as? StopVoiceRecordingResult.GrpcFinished)?.missingFrameCount ?: 0
            if (finishingGrpcRealtime) {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=stop_return_grpc recordId=${recordId.takeLast(8)} missingFrames=$missingFrames",
                )
                // Reached only after a successful realtime finish, including one that needed and
                // completed the full-audio fallback upload.
                completionNotifier.notifyRecordingCompleted(recordId)
                return StopVoiceRecordingResult.GrpcFinished(missingFrames)
            }
            // This route uploads nothing here and reports LegacyCompleted even when the stream
            // finish failed above.
            RecordingDiagnosticLogger.i(
                TAG,
                "event=stop_streaming_no_upload recordId=${recordId.takeLast(8)} usingVolc=true",
            )
            completionNotifier.notifyRecordingCompleted(recordId)
            return StopVoiceRecordingResult.LegacyCompleted
        }

        // Offline route: finish gives back the recorded PCM bytes and hands the final text to the
        // callback.
        val pcmBytes = offlineAsrController.finish(onOfflineFinalText)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=stop_offline_finish recordId=${recordId.takeLast(8)} pcmBytes=${pcmBytes.size}",
        )
        // The whole PCM buffer is uploaded in segments and the record is completed in one
        // repository call, which returns a Result instead of throwing.
        val completeResult = recordingUploadRepository.uploadPcmBytesInSegmentsAndComplete(
            recordId = recordId,
            pcm = pcmBytes,
            sampleRate = SAMPLE_RATE,
        )

        return if (completeResult.isSuccess) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=stop_offline_segmented_upload_complete_success recordId=${recordId.takeLast(8)}",
            )
            completionNotifier.notifyRecordingCompleted(recordId)
            StopVoiceRecordingResult.LegacyCompleted
        } else {
            // The throwable may be null, so Failed may carry no cause.
            val throwable = completeResult.exceptionOrNull()
            RecordingDiagnosticLogger.e(
                TAG,
                "event=stop_offline_segmented_upload_complete_failed recordId=${recordId.takeLast(8)} message=${throwable?.message.orEmpty()}",
                throwable,
            )
            StopVoiceRecordingResult.Failed(throwable)
        }
    }

    /**
     * Returns null when the stream was only closed, GrpcFinished on a realtime success, or Failed.
     * Errors thrown inside the try are turned into Failed, except cancellation.
     */
    private suspend fun finishStreamingTransport(
        finishingGrpcRealtime: Boolean,
        realtimeSession: RealtimeSession?,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
    ): StopVoiceRecordingResult? {
        // Queued packets are flushed before the remainder is drained, so the stream gets older
        // audio before the tail.
        val flushedQueuedPackets = flushQueuedPacketsForFinish()
        val trailing = volcPcmUploadBuffer.drainRemainder()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=stream_finish_begin finishingGrpc=$finishingGrpcRealtime finishSource=${finishSource.wireValue} autoFinishReason=${autoFinishReason.wireValue} flushedPackets=$flushedQueuedPackets tailBytes=${trailing.size} replayUnavailable=${asrStreamController.hasReplayUnavailable()} sentSeq=${asrStreamController.sentFrameSequence()}",
        )
        return try {
            // The tail goes out as the last audio even when it is empty. The grace delay gives the
            // stream time to take it before close or finishGrpc.
            asrStreamController.sendLastAudio(trailing)
            delay(GRPC_FINISH_GRACE_MS)

            if (!finishingGrpcRealtime) {
                asrStreamController.close()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=finish_stream_closed_non_grpc tailBytes=${trailing.size}",
                )
                return null
            }

            // finishingGrpcRealtime is true only with a non-null session, so this check holds. If
            // it ever failed, the IllegalStateException would be caught below and become Failed.
            val activeSession = checkNotNull(realtimeSession)
            // The sequence is read after the tail is sent, so it covers every frame handed to the
            // stream.
            val lastSequence = asrStreamController.sentFrameSequence()
            val finishStartedAtMs = System.currentTimeMillis()
            // Any failure of finishGrpc is logged and leaves a null payload, which sends the
            // finish over HTTP instead.
            val grpcResult = runCatching {
                asrStreamController.finishGrpc(
                    localRecordingComplete = true,
                    finishSource = finishSource,
                    autoFinishReason = autoFinishReason,
                    businessScope = businessScope,
                )
            }.onFailure { throwable ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_finish_failed_will_http_finish recordId=${activeSession.recordId.takeLast(8)} sessionId=${activeSession.sessionId.takeLast(8)} message=${throwable.message.orEmpty()}",
                    throwable,
                )
            }
            val grpcPayload = grpcResult.getOrNull()
            val finishVia = if (grpcPayload != null) "grpc" else "http"
            val replayUnavailable = asrStreamController.hasReplayUnavailable()
            // The request's lastFrameElapsedMs is the start of the last frame. Sequence 50 gives
            // lastFrameTimeMs 10000 and lastFrameElapsedMs 9800. Sequence 0 gives -200, which is
            // coerced to 0.
            val lastFrameTimeMs = lastSequence * FRAME_DURATION_MS
            val clientElapsedMsForFinish =
                asrStreamController.clientElapsedMsForFinish(lastFrameTimeMs)
            // A gRPC payload is wrapped as a successful FinishRecordingResult, with the resume
            // token taken from the local session. Otherwise the HTTP port call supplies the
            // Result.
            val finishResult = grpcPayload?.let { payload ->
                Result.success(
                    FinishRecordingResult(
                        status = payload.status,
                        missingRanges = payload.missingRanges,
                        fullAudioFallbackRequired = payload.fullAudioFallbackRequired,
                        fallbackReason = payload.fallbackReason,
                        contiguousAckSequence = payload.contiguousAckSequence,
                        lastFrameSequence = payload.lastFrameSequence,
                        resumeToken = activeSession.resumeToken,
                    ),
                )
            } ?: realtimeRecordingPort.finishRealtimeRecording(
                RealtimeFinishRequest(
                    recordId = activeSession.recordId,
                    sessionId = activeSession.sessionId,
                    resumeToken = activeSession.resumeToken,
                    lastFrameSequence = lastSequence,
                    lastFrameElapsedMs = (lastFrameTimeMs - FRAME_DURATION_MS).coerceAtLeast(0L),
                    clientElapsedMs = clientElapsedMsForFinish,
                    offlineFinished = true,
                    localFinishedAtMs = System.currentTimeMillis(),
                    replayUnavailable = replayUnavailable,
                    finishSource = finishSource,
                    autoFinishReason = autoFinishReason,
                    businessScope = businessScope,
                ),
            )
            // A failed finish is traced with its transport and latency. The error code is the
            // exception's simple class name, or FINISH_FAILED when there is no exception. The
            // duration uses integer division, so 10999 ms becomes 10 s.
            if (finishResult.isFailure) {
                val error = finishResult.exceptionOrNull()
                MeetingTrace.track(
                    MeetingTraceEvent(
                        eventName = "realtime_finish_request_failed",
                        traceId = MeetingTrace.traceIdForRecord(activeSession.recordId),
                        recordId = activeSession.recordId,
                        sessionId = activeSession.sessionId,
                        sourceType = "REALTIME_TRANSCRIPT",
                        stage = "REALTIME",
                        triggerSource = "CLIENT",
                        status = "FAILED",
                        audioDurationSeconds = (clientElapsedMsForFinish / 1000L).coerceAtLeast(0L),
                        errorCode = error?.javaClass?.simpleName ?: "FINISH_FAILED",
                        errorMessage = error?.message.orEmpty(),
                        attrs = mapOf(
                            "request_latency_ms" to (System.currentTimeMillis() - finishStartedAtMs).coerceAtLeast(0L),
                            "transport" to finishVia,
                        ),
                    ),
                )
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=finish_realtime_failed recordId=${activeSession.recordId.takeLast(8)} sessionId=${activeSession.sessionId.takeLast(8)} message=${finishResult.exceptionOrNull()?.message.orEmpty()}",
                    finishResult.exceptionOrNull(),
                )
                // Returns from inside the try, so the catch block and the close at the end of the
                // try are both skipped.
                return StopVoiceRecordingResult.Failed(finishResult.exceptionOrNull())
            }

            val successResult = finishResult.getOrThrow()
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "realtime_finish_request_succeeded",
                    traceId = MeetingTrace.traceIdForRecord(activeSession.recordId),
                    recordId = activeSession.recordId,
                    sessionId = activeSession.sessionId,
                    sourceType = "REALTIME_TRANSCRIPT",
                    stage = "REALTIME",
                    triggerSource = "CLIENT",
                    status = "SUCCEEDED",
                    audioDurationSeconds = (clientElapsedMsForFinish / 1000L).coerceAtLeast(0L),
                    attrs = mapOf(
                        "request_latency_ms" to (System.currentTimeMillis() - finishStartedAtMs).coerceAtLeast(0L),
                        "fallback_required" to successResult.fullAudioFallbackRequired,
                        "fallback_reason" to successResult.fallbackReason.orEmpty(),
                        "transport" to finishVia,
                    ),
                ),
            )

            // Ranges are inclusive: 3..5 and 10..10 give 3 + 1 = 4 frames. An inverted range adds
            // 0, and the sum is capped at Int.MAX_VALUE before toInt.
            val missingFrameCount = successResult.missingRanges
                .sumOf { range ->
                    (range.toSequence - range.fromSequence + 1L).coerceAtLeast(0L)
                }
                .coerceAtMost(Int.MAX_VALUE.toLong())
                .toInt()

            // The server asked for the whole recording, so a final WAV is built from the stored
            // PCM and uploaded. This happens on top of the realtime finish, not instead of it.
            if (successResult.fullAudioFallbackRequired) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=finish_full_audio_fallback_required via=$finishVia recordId=${activeSession.recordId.takeLast(8)} sessionId=${activeSession.sessionId.takeLast(8)} reason=${successResult.fallbackReason.orEmpty().ifBlank { "-" }} missingCount=$missingFrameCount contiguousAck=${successResult.contiguousAckSequence} lastFrame=${successResult.lastFrameSequence}",
                )
                val fallbackWav = recordingUploadRepository.materializeFinalWav(
                    recordId = activeSession.recordId,
                    usingVolc = true,
                    sampleRate = SAMPLE_RATE,
                    pcmFileStore = recordingPcmFileStore,
                )
                // When no WAV file could be produced, Failed carries the repository's message
                // resource instead of a throwable.
                val fallbackFile = fallbackWav.file
                    ?: return StopVoiceRecordingResult.Failed(
                        messageRes = fallbackWav.errorRes,
                    )
                val fallbackResult = recordingUploadRepository.uploadAndComplete(
                    recordId = activeSession.recordId,
                    wavFile = fallbackFile,
                )
                // A failed fallback upload fails the whole stop, even though the realtime finish
                // itself succeeded.
                if (fallbackResult.isFailure) {
                    return StopVoiceRecordingResult.Failed(fallbackResult.exceptionOrNull())
                }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=finish_full_audio_fallback_complete recordId=${activeSession.recordId.takeLast(8)} sessionId=${activeSession.sessionId.takeLast(8)} reason=${successResult.fallbackReason.orEmpty().ifBlank { "-" }}",
                )
            }

            RecordingDiagnosticLogger.i(
                TAG,
                "event=finish_realtime_success via=$finishVia recordId=${activeSession.recordId.takeLast(8)} sessionId=${activeSession.sessionId.takeLast(8)} lastSeq=$lastSequence missingCount=$missingFrameCount replayUnavailable=$replayUnavailable",
            )

            // On the realtime route the stream is closed only here, after the finish and any
            // fallback upload have succeeded.
            asrStreamController.close()
            StopVoiceRecordingResult.GrpcFinished(missingFrameCount)
        } catch (error: Throwable) {
            // The close on the non-gRPC route may not have run, so the stream is closed here
            // before the error is rethrown or reported.
            if (!finishingGrpcRealtime) asrStreamController.close()
            // Cancellation is rethrown so the coroutine still stops, after the non-gRPC close
            // above.
            if (error is CancellationException) throw error
            RecordingDiagnosticLogger.w(TAG, "volc shutdown", error)
            StopVoiceRecordingResult.Failed(error)
        }
    }

    /**
     * Moves packets from the buffer to the stream until the buffer is empty or a packet can be
     * neither sent nor staged, and returns how many went through.
     */
    private fun flushQueuedPacketsForFinish(): Int {
        var flushed = 0
        while (true) {
            val packet = volcPcmUploadBuffer.nextPacketOrNull() ?: break
            // Local staging is tried only when sendAudio returns false. Either one counts the
            // packet as flushed.
            if (asrStreamController.sendAudio(packet) || asrStreamController.stageAudioLocally(packet)) {
                flushed += 1
            } else {
                // The failed packet is put back at the head of the buffer. If that fails, the
                // stream is marked replay-unavailable, a flag later read for the log and the HTTP
                // finish request.
                if (!volcPcmUploadBuffer.prepend(packet)) {
                    asrStreamController.markReplayUnavailableForFinish("finish_queue_requeue_failed")
                }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=finish_queue_flush_failed packetBytes=${packet.size} packets=$flushed sentSeq=${asrStreamController.sentFrameSequence()}",
                )
                // The loop stops at the first failure, so any packets behind it stay in the buffer
                // in their order.
                break
            }
        }
        return flushed
    }
}
