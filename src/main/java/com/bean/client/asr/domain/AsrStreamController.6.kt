package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.AsrTranscriptUpdate
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import kotlinx.coroutines.CompletableDeferred
import tellavia.realtime.v1.ServerMessage

class AsrStreamController(
    private val transcriptDispatch: RealtimeTranscriptDispatchTracker,
    private val grpcMessageLogger: RealtimeGrpcMessageLogger,
    private val replayRecovery: RealtimeReplayRecoveryCoordinator
) : RealtimeAsrStream {

    private var callbacks: AsrStreamCallbacks? = null

    private var reconnecting = false

    private var lastDurableSequence = 0L
    private var lastKnownServerAck = 0L
    private var lastLiveFrameSentSequence = 0L

    private var streamReady: CompletableDeferred<Unit>? = null
    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var assetStatusReady: CompletableDeferred<RealtimeGrpcFinishResult>? = null
    private var pauseReady: CompletableDeferred<Boolean>? = null
    private var zeroTimePartialReplayFenceSequence = 0L
    /**
     * Logs show only the last 8 characters. Some lines print "-" while the id is blank.
     */
    private var recordId: String = ""

    // Routes each server message to its handler and reports it to the callbacks and the diagnostic log.
    private fun onServerMessage(message: ServerMessage) {
        grpcMessageLogger.logServerMessage(message)
        // Exactly one branch runs, chosen by the first matching has-check in this order. A message
        // matching none of them is only logged by the line above.
        when {
            message.hasReady() -> {
                markStreamHealthy("grpc_ready")
                applyAck(
                    sequence = message.ready.contiguousAckSequence,
                    receivedRanges = message.ready.receivedRangesList,
                    source = "ready"
                )
                // The ack is applied first so that lastKnownServerAck is current here. Local-only
                // frames after it are uploaded only when the missing-range replay reports success.
                if (replayMissingRangesIfNeeded("ready", "ready_missing", message.ready.missingRangesList)) {
                    uploadLocalOnlyFramesAfter(lastKnownServerAck)
                }
                // CompletableDeferred.complete is a no-op once completed, so a repeated READY does
                // not re-signal waiters.
                streamReady?.complete(Unit)
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "Server READY ack=${message.ready.contiguousAckSequence}"
                )
            }
            message.hasAudioAck() -> {
                markStreamHealthy("grpc_audio_ack")
                applyAck(
                    sequence = message.audioAck.contiguousAckSequence,
                    receivedRanges = message.audioAck.receivedRangesList,
                    source = "audio_ack"
                )
                // The field is read once into a local so a concurrent reassignment cannot swap
                // callbacks mid-dispatch. A throwing callback is logged and swallowed so message
                // handling continues.
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        callbacks.onAudioAck?.invoke(message.audioAck.contiguousAckSequence)
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=grpc_audio_ack " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                // Same order as READY: ack first, then replay, then upload of local-only frames
                // past the new ack only if the replay succeeded.
                if (replayMissingRangesIfNeeded("audio_ack", "audio_ack_missing", message.audioAck.missingRangesList)) {
                    uploadLocalOnlyFramesAfter(lastKnownServerAck)
                }
            }
            message.hasTranscriptPartial() -> {
                markStreamHealthy("grpc_partial")
                val text = message.transcriptPartial.text
                // An empty partial still counts as stream health but is neither recorded as a
                // received transcript nor dispatched.
                if (text.isEmpty()) {
                    return
                }
                markTranscriptReceived("partial", text.length)
                // A partial is zero-time only when both beginMs and endMs are 0. A partial
                // spanning 0..0 but with any nonzero bound is routed normally.
                val isZeroTimePartial =
                    message.transcriptPartial.beginMs == 0L &&
                        message.transcriptPartial.endMs == 0L
                val isGhostPartial =
                    isZeroTimePartial &&
                        shouldTreatZeroTimePartialAsGhost()
                if (isZeroTimePartial) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_partial_zero_time route=${if (isGhostPartial) "ghost" else "partial"} " +
                            "chars=${text.length} reconnecting=$reconnecting " +
                            "fence=$zeroTimePartialReplayFenceSequence ack=$lastKnownServerAck " +
                            "recordId=${recordId.takeLast(8)}"
                    )
                }
                // Zero-time partials treated as ghosts go to the ghost callback instead of the transcript.
                if (isGhostPartial) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_ghost_partial chars=${text.length} recordId=${recordId.takeLast(8)}"
                    )
                    val callbacks = callbacks
                    if (callbacks != null) {
                        try {
                            callbacks.onGhostPartial?.invoke(text)
                        } catch (e: Throwable) {
                            RecordingDiagnosticLogger.e(
                                "AsrStreamController",
                                "event=grpc_callback_failed name=ghost_partial " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                                e
                            )
                        }
                    }
                    // A ghost partial stops here, so it never reaches transcriptDispatch,
                    // onPartial or onResult.
                    return
                }
                // Logging runs before the suppression check, so suppressed partials still appear
                // in the transcript log.
                transcriptDispatch.logTranscriptIfChanged("grpc_partial", text)
                if (!transcriptDispatch.shouldDispatchPartial(text)) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_partial_dispatch_suppressed chars=${text.length} " +
                            "beginMs=${message.transcriptPartial.beginMs} endMs=${message.transcriptPartial.endMs} " +
                            "recordId=${recordId.takeLast(8)}"
                    )
                    return
                }
                val update = AsrTranscriptUpdate(
                    text = text,
                    beginMs = message.transcriptPartial.beginMs,
                    endMs = message.transcriptPartial.endMs
                )
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        val onPartial = callbacks.onPartial
                        // onPartial receives the timing. The onResult fallback gets only the text,
                        // so beginMs and endMs are dropped.
                        if (onPartial != null) {
                            onPartial.invoke(update)
                        } else {
                            callbacks.onResult.invoke(text)
                        }
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=partial " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            message.hasTranscriptFinal() -> {
                markStreamHealthy("grpc_final")
                // Any final clears the zero-time replay fence, so later zero-time partials are
                // judged against a cleared fence.
                clearZeroTimePartialReplayFence("grpc_final")
                val text = message.transcriptFinal.text
                // A blank final is not counted as a received transcript but is still logged and
                // dispatched to onFinal or onResult.
                if (text.isNotBlank()) {
                    markTranscriptReceived("final", text.length)
                }
                transcriptDispatch.logTranscriptIfChanged("grpc_final", text)
                val update = AsrTranscriptUpdate(
                    text = text,
                    beginMs = message.transcriptFinal.beginMs,
                    endMs = message.transcriptFinal.endMs
                )
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        val onFinal = callbacks.onFinal
                        if (onFinal != null) {
                            onFinal.invoke(update)
                        } else {
                            callbacks.onResult.invoke(text)
                        }
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=final " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            message.hasResumeRequired() -> {
                // The expanded list is used only for its size in the log below. The replay itself
                // works from the raw ranges.
                val replayFrames = expandMissingSequences(message.resumeRequired.missingRangesList)
                // Unlike READY and audio ack, a successful replay here is not followed by an
                // upload of local-only frames.
                val replayOk = replayMissingRangesIfNeeded(
                    source = "resume_required",
                    reason = message.resumeRequired.reason,
                    ranges = message.resumeRequired.missingRangesList
                )
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=resume_required reason=${message.resumeRequired.reason} missingRanges=${formatRanges(message.resumeRequired.missingRangesList)} replayFrameCount=${replayFrames.size} replayOk=$replayOk replayFailureReason=${if (replayOk) "-" else "local_frame_cache_missing_or_send_failed"} ${grpcDiagnosticContext()}"
                )
            }
            message.hasResumeAccepted() -> {
                // Durable state is applied before resumeReady completes, so a waiter resuming on
                // the decision sees the updated durable sequence.
                applyDurable(
                    sequence = message.resumeAccepted.lastDurableSequence,
                    durableRanges = message.resumeAccepted.durableRangesList,
                    source = "resume_accepted"
                )
                // Replay is marked unavailable before the decision is delivered, so the waiter
                // cannot start a replay the server has declined.
                if (message.resumeAccepted.fullAudioFallbackRequired) {
                    replayRecovery.markReplayUnavailable()
                }
                val decision = ResumeDecision(
                    missingRanges = message.resumeAccepted.missingRangesList,
                    replayBeforeContinue = message.resumeAccepted.replayBeforeContinue,
                    replayRequired = false,
                    reason = "resume_accepted",
                    lastDurableSequence = message.resumeAccepted.lastDurableSequence,
                    retryAfterMs = 0,
                    resumeMode = message.resumeAccepted.resumeMode,
                    newEpochRequired = message.resumeAccepted.newEpochRequired,
                    fullAudioFallbackRequired = message.resumeAccepted.fullAudioFallbackRequired
                )
                resumeReady?.complete(decision)
                markStreamHealthy("grpc_resume_accepted")
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=resume_accepted durable=${message.resumeAccepted.lastDurableSequence} durableRanges=${formatRanges(message.resumeAccepted.durableRangesList)} missingRanges=${formatRanges(message.resumeAccepted.missingRangesList)} replayFrameCount=${expandMissingSequences(message.resumeAccepted.missingRangesList).size} replayBefore=${message.resumeAccepted.replayBeforeContinue} resumeMode=${message.resumeAccepted.resumeMode} newEpoch=${message.resumeAccepted.newEpochRequired} fullAudioFallbackRequired=${message.resumeAccepted.fullAudioFallbackRequired} ${grpcDiagnosticContext()}"
                )
            }
            message.hasReplayRequired() -> {
                applyDurable(
                    sequence = message.replayRequired.lastDurableSequence,
                    durableRanges = message.replayRequired.durableRangesList,
                    source = "replay_required"
                )
                // The replay path always sets replayRequired = true. A blank server reason becomes
                // "replay_required".
                val decision = ResumeDecision(
                    missingRanges = message.replayRequired.missingRangesList,
                    replayBeforeContinue = message.replayRequired.replayBeforeContinue,
                    replayRequired = true,
                    reason = message.replayRequired.reason.ifBlank { "replay_required" },
                    lastDurableSequence = message.replayRequired.lastDurableSequence,
                    retryAfterMs = 0
                )
                resumeReady?.complete(decision)
                markStreamHealthy("grpc_replay_required")
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=replay_required reason=${decision.reason} durable=${message.replayRequired.lastDurableSequence} durableRanges=${formatRanges(message.replayRequired.durableRangesList)} missingRanges=${formatRanges(message.replayRequired.missingRangesList)} replayFrameCount=${expandMissingSequences(message.replayRequired.missingRangesList).size} replayBefore=${message.replayRequired.replayBeforeContinue} ${grpcDiagnosticContext()}"
                )
            }
            message.hasPauseAccepted() -> {
                applyAck(
                    sequence = message.pauseAccepted.contiguousAckSequence,
                    receivedRanges = message.pauseAccepted.receivedRangesList,
                    source = "pause_accepted"
                )
                pauseReady?.complete(true)
                markStreamHealthy("grpc_pause_accepted")
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=pause_accepted ack=${message.pauseAccepted.contiguousAckSequence} receivedRanges=${formatRanges(message.pauseAccepted.receivedRangesList)} missingRanges=${formatRanges(message.pauseAccepted.missingRangesList)} status=${message.pauseAccepted.sessionStatus.ifBlank { "-" }} acceptedAtMs=${message.pauseAccepted.acceptedAtMs} ${grpcDiagnosticContext()}"
                )
            }
            message.hasBackpressure() -> {
                applyDurable(
                    sequence = message.backpressure.lastDurableSequence,
                    durableRanges = message.backpressure.durableRangesList,
                    source = "backpressure"
                )
                // A non-positive server value falls back to a 1000 ms delay. For example, 0
                // becomes 1000 and 250 stays 250.
                val retryAfterMs = if (message.backpressure.retryAfterMs > 0) {
                    message.backpressure.retryAfterMs.toLong()
                } else {
                    1_000L
                }
                // Only a resume still waiting is answered. When resumeReady is null, isCompleted
                // is null, which is not false, so nothing happens.
                if (resumeReady?.isCompleted == false) {
                    resumeReady?.complete(
                        ResumeDecision(
                            missingRanges = message.backpressure.missingRangesList,
                            replayBeforeContinue = message.backpressure.replayBeforeContinue,
                            replayRequired = false,
                            reason = message.backpressure.reason.ifBlank { "backpressure" },
                            lastDurableSequence = message.backpressure.lastDurableSequence,
                            retryAfterMs = retryAfterMs.toInt()
                        )
                    )
                }
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=backpressure reason=${message.backpressure.reason} retryAfterMs=$retryAfterMs durable=${message.backpressure.lastDurableSequence} missingRanges=${formatRanges(message.backpressure.missingRangesList)} replayFrameCount=${expandMissingSequences(message.backpressure.missingRangesList).size} replayBefore=${message.backpressure.replayBeforeContinue} ${grpcDiagnosticContext()}"
                )
                // This default differs from the decision's "backpressure" default above, so the
                // two can carry different reasons for the same message.
                val reason = message.backpressure.reason.ifBlank { "server_backpressure" }
                // The sequence reported is the last live frame sent, not the server ack, together
                // with the count of live frames still pending.
                signalBackpressure(
                    reason = reason,
                    retryAfterMs = retryAfterMs,
                    sequence = lastLiveFrameSentSequence,
                    pendingFrames = livePendingFrameCount()
                )
            }
            // Throttle is only logged. It neither marks the stream healthy nor touches acks or
            // waiters.
            message.hasThrottle() -> {
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=throttle reason=${message.throttle.reason} retryAfterMs=${message.throttle.retryAfterMs}"
                )
            }
            message.hasError() -> {
                // A backpressure-type error does not fail any waiter. It is signalled like server
                // backpressure, with a fixed 1000 ms retry.
                if (isBackpressureError(message.error)) {
                    RecordingDiagnosticLogger.w(
                        "AsrStreamController",
                        "event=server_backpressure_error payload=${formatServerError(message.error)}"
                    )
                    // The reason falls back from the error message to the error code, then to
                    // "server_error_backpressure".
                    val reason = message.error.message.ifBlank {
                        message.error.code.ifBlank { "server_error_backpressure" }
                    }
                    signalBackpressure(
                        reason = reason,
                        retryAfterMs = 1_000L,
                        sequence = lastLiveFrameSentSequence,
                        pendingFrames = livePendingFrameCount()
                    )
                } else {
                    RecordingDiagnosticLogger.e(
                        "AsrStreamController",
                        "event=server_error payload=${formatServerError(message.error)}"
                    )
                    // Any other error fails the stream, resume and asset-status waiters. A waiter
                    // already completed keeps its earlier result.
                    streamReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    resumeReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    assetStatusReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    val callbacks = callbacks
                    if (callbacks != null) {
                        try {
                            callbacks.onError.invoke(formatServerError(message.error))
                        } catch (e: Throwable) {
                            RecordingDiagnosticLogger.e(
                                "AsrStreamController",
                                "event=grpc_callback_failed name=server_error " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                                e
                            )
                        }
                    }
                }
            }
            message.hasAssetStatus() -> {
                markStreamHealthy("grpc_asset_status")
                // The ack is applied before the finish result is delivered, so the finish waiter
                // observes the acknowledged sequence.
                applyAck(message.assetStatus.contiguousAckSequence, source = "asset_status")
                assetStatusReady?.complete(toGrpcFinishResult(message.assetStatus))
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=grpc_asset_status status=${message.assetStatus.status} missingRanges=${formatRanges(message.assetStatus.missingRangesList)} fullAudioFallbackRequired=${message.assetStatus.fullAudioFallbackRequired} fallbackReason=${message.assetStatus.fallbackReason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
                )
            }
        }
    }

}
