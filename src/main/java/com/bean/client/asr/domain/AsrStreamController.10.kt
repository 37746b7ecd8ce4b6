package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.google.protobuf.UnsafeByteOperations
import io.grpc.stub.StreamObserver
import kotlin.math.max
import kotlin.math.min
import tellavia.realtime.v1.AudioFrame
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.FrameKind
import tellavia.realtime.v1.SequenceRange

/**
 * Sends stored audio frames over one gRPC client stream and coordinates replay of ranges reported
 * missing, falling back to full-audio upload on finish when replay cannot happen.
 */
class AsrStreamController(
    private val frameStore: RealtimeFrameStore,
) : RealtimeAsrStream {
    /**
     * StreamObserver is not thread-safe, so every onNext goes through this lock.
     */
    private val outboundSendLock = Any()
    private val grpcMessageLogger = RealtimeGrpcMessageLogger()
    private val sentFrameCache = RealtimeSentFrameCache()
    private val replayRecovery = RealtimeReplayRecoveryCoordinator()
    private var callbacks: AsrStreamCallbacks? = null
    private var outbound: StreamObserver<ClientMessage>? = null
    private var recordId: String = ""
    private var sessionId: String = ""
    /**
     * Highest sequence sent as a live frame. It is never lowered.
     */
    private var lastLiveFrameSentSequence: Long = 0
    private var awaitingReplayBeforeLive: Boolean = false

    private enum class ReplayAttemptOutcome {
        COMPLETE,
        DEFERRED_TO_FINISH,
        UNAVAILABLE,
        TRANSIENT_FAILURE,
    }

    /**
     * Returns null when there is no stream, the frame is not in the store, or the send failed.
     * Callers treat null as failure.
     */
    private fun sendStoredFrame(sequence: Long, kind: FrameKind): RealtimeStoredFrame? {
        val outbound = outbound ?: return null
        val frame = frameStore.readFrame(sequence) ?: return null
        val audioFrame = AudioFrame.newBuilder()
            .setSequence(frame.sequence)
            .setRecordElapsedMs(frame.recordElapsedMs)
            .setDurationMs(frame.durationMs)
            .setPayload(UnsafeByteOperations.unsafeWrap(frame.payload))
            .setPayloadSha256(frame.payloadSha256)
            .setFrameKind(kind)
            .build()
        val outboundMessage = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId(
                when (kind) {
                    // Live and replay sends of the same sequence get different ids, e.g. sequence
                    // 42 gives "android_frame_42" or "android_replay_42".
                    FrameKind.FRAME_KIND_REPLAY -> "android_replay_${frame.sequence}"
                    else -> "android_frame_${frame.sequence}"
                },
            )
            .setClientTimeMs(System.currentTimeMillis())
            .setAudioFrame(audioFrame)
            .build()
        val frameAction = "stored_frame_${kind.name.lowercase()}"
        val sent = sendClientMessage(
            sender = outbound,
            message = outboundMessage,
            action = frameAction,
        )
        if (!sent) {
            val context = grpcDiagnosticContext()
            RecordingDiagnosticLogger.e(
                TAG,
                "event=stored_frame_send_failed seq=$sequence kind=$kind $context",
            )
            return null
        }
        logAudioFrameSend(
            sequence = frame.sequence,
            payloadBytes = frame.payload.size,
            kind = kind,
        )
        // Only live sends move the watermark, and max keeps it from going backwards when older
        // frames are resent.
        if (kind == FrameKind.FRAME_KIND_LIVE) {
            lastLiveFrameSentSequence = max(lastLiveFrameSentSequence, frame.sequence)
        }
        return frame
    }
    private fun sendClientMessage(
        message: ClientMessage,
        action: String,
    ): Boolean {
        val sender = outbound ?: return false
        return sendClientMessage(sender, message, action)
    }
    /**
     * Any exception from onNext is logged and becomes false, so callers only need to check the
     * result.
     */
    private fun sendClientMessage(
        sender: StreamObserver<ClientMessage>,
        message: ClientMessage,
        action: String,
    ): Boolean =
        runCatching {
            synchronized(outboundSendLock) {
                sender.onNext(message)
            }
            true
        }.onFailure { error ->
            val payload = grpcMessageLogger.describeClientPayload(message)
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_send_failed action=$action $payload message=${error.message.orEmpty()} ${grpcDiagnosticContext()}",
                error,
            )
        }.getOrDefault(false)
    private fun uploadLocalOnlyFramesAfter(sequence: Long): Boolean {
        // While missing ranges await replay, newer local-only frames must not go out ahead of
        // them.
        if (awaitingReplayBeforeLive) return false
        val slots = liveSendWindowSlots()
        // A full send window is backpressure, not a failure. The upload is retried after
        // RECOVERY_DELAY_MS, so true is returned.
        if (slots <= 0) {
            signalBackpressure(
                reason = "local_only_upload_window_full",
                retryAfterMs = RECOVERY_DELAY_MS,
                sequence = lastLiveFrameSentSequence,
                pendingFrames = livePendingFrameCount(),
            )
            return true
        }
        val sequences = frameStore.localOnlySequencesAfter(
            afterSequence = sequence,
            limit = min(MAX_REPLAY_FRAMES, slots),
        )
        if (sequences.isEmpty()) return true
        RecordingDiagnosticLogger.i(
            TAG,
            "event=local_only_upload_start replayFrameCount=${sequences.size} first=${sequences.first()} last=${sequences.last()} slots=$slots ${grpcDiagnosticContext()}",
        )
        for (sequence in sequences) {
            // The first failed send stops the batch and reports failure. Later sequences stay
            // local-only for a later call.
            val frame = sendStoredFrame(
                sequence = sequence,
                kind = FrameKind.FRAME_KIND_LIVE,
            ) ?: return false
            // Marked sent only after a successful send. An earlier frame in the batch stays marked
            // even if a later one fails.
            frameStore.markLocalOnlySent(sequence)
            sentFrameCache.put(frame.sequence, frame.payload.size) {
                grpcDiagnosticContext()
            }
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=local_only_upload_complete replayFrameCount=${sequences.size} ${grpcDiagnosticContext()}",
        )
        return true
    }
    private fun markLocalOnlyBacklogForFallback(source: String) {
        val cachedLastSequence = frameStore.lastSequence()
        val event = replayRecovery.markLocalOnlyBacklog(
            source = source,
            liveSentLastSequence = lastLiveFrameSentSequence,
            cachedLastSequence = cachedLastSequence,
        ) ?: return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=local_only_backlog_pending source=${event.source} from=${event.fromSequence} to=${event.toSequence} action=continue_live_full_audio_fallback_on_finish ${grpcDiagnosticContext()}",
        )
    }
    private fun markRecoveryPending(
        source: String,
        reason: String,
        ranges: List<SequenceRange>,
        markReplayUnavailable: Boolean,
    ) {
        // A blank reason falls back to the source name. No event means nothing changed and nothing
        // is logged or signalled.
        val event = replayRecovery.markRecoveryPending(
            source = source,
            reason = reason.ifBlank { source },
            ranges = ranges.toLongRanges(),
            markReplayUnavailable = markReplayUnavailable,
        ) ?: return
        val sequenceRanges = event.ranges.toSequenceRanges()
        if (event.replayUnavailableMarked) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recovery_pending_mark_replay_unavailable source=${event.source} reason=${event.reason} missingRanges=${sequenceRanges.formatRanges()} action=full_audio_fallback_on_finish ${grpcDiagnosticContext()}",
            )
        }
        if (event.shouldLog) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recovery_pending source=${event.source} reason=${event.reason} missingRanges=${sequenceRanges.formatRanges()} missingCount=${event.missingSequences.size} replayUnavailableForFinish=${event.replayUnavailableForFinish} action=continue_live_finish_or_recovery ${grpcDiagnosticContext()}",
            )
        }
        val callbackName = "${event.source}_missing"
        val activeCallbacks = callbacks
        if (activeCallbacks != null) {
            // Callback exceptions are logged and swallowed so that recovery goes on.
            try {
                activeCallbacks.onResumeRequired(event.reason, event.missingSequences)
            } catch (error: Throwable) {
                // Only the last 8 characters of the record id are logged. An empty id is logged as
                // "-".
                val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
    }
    private fun rememberReplayAttemptedRanges(ranges: List<LongRange>) {
        replayRecovery.rememberReplayAttemptedRanges(ranges)
    }
    private fun prunePendingRecoveryRanges(
        contiguousAckSequence: Long,
        receivedRanges: List<SequenceRange>,
    ) {
        val event = replayRecovery.prunePendingRecoveryRanges(
            contiguousAckSequence = contiguousAckSequence,
            receivedRanges = receivedRanges,
        ) ?: return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=recovery_pending_prune before=${event.before.formatLongRanges()} after=${event.after.formatLongRanges()} ${grpcDiagnosticContext()}",
        )
    }
    private fun replayMissingRangesIfNeeded(
        source: String,
        reason: String,
        ranges: List<SequenceRange>,
    ): Boolean {
        // Nothing to replay counts as success.
        if (ranges.isEmpty()) return true
        val missingRanges = replayRecovery.missingRangesToReplay(ranges)
        // Ranges already attempted are filtered out, so an all-attempted report is a no-op.
        if (missingRanges.isEmpty()) return true
        val replayableRanges = missingRanges.toSequenceRanges()
        val replayReason = reason.ifBlank { source }
        if (RealtimeMissingRangeReplayPolicy.shouldReplayImmediately(source)) {
            val replayOutcome = replayMissingRangesNow(source, replayReason, replayableRanges)
            // TRANSIENT_FAILURE records no attempted ranges, so those ranges are neither
            // remembered nor marked pending and a later report can try them again. UNAVAILABLE
            // also marks replay unavailable for finish.
            val attemptedRanges = when (replayOutcome) {
                ReplayAttemptOutcome.COMPLETE,
                ReplayAttemptOutcome.DEFERRED_TO_FINISH,
                -> replayableRanges.toLongRanges()
                ReplayAttemptOutcome.UNAVAILABLE -> replayableRanges.toLongRanges()
                ReplayAttemptOutcome.TRANSIENT_FAILURE -> emptyList()
            }
            if (attemptedRanges.isNotEmpty()) {
                rememberReplayAttemptedRanges(attemptedRanges)
                markRecoveryPending(
                    source = source,
                    reason = replayReason,
                    ranges = attemptedRanges.toSequenceRanges(),
                    markReplayUnavailable = replayOutcome == ReplayAttemptOutcome.UNAVAILABLE,
                )
            }
            // A replay deferred to finish counts as success here.
            return replayOutcome == ReplayAttemptOutcome.COMPLETE ||
                replayOutcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        }
        // Local-only uploads stay blocked until the missing ranges have been replayed.
        awaitingReplayBeforeLive = true
        // Above MAX_REPLAY_FRAMES nothing is replayed here. The block is lifted, the callback
        // still gets the full sequence list, and true is returned so the caller does not treat it
        // as a failure.
        if (missingRangeFrameCount(replayableRanges) > MAX_REPLAY_FRAMES) {
            awaitingReplayBeforeLive = false
            val replayFailureReason = "missing_range_too_large"
            RecordingDiagnosticLogger.w(
                TAG,
                "event=${source}_missing_replay reason=$replayReason missingRanges=${replayableRanges.formatRanges()} replayFrameCount>${MAX_REPLAY_FRAMES} replayOk=false replayDeferred=true replayFailureReason=$replayFailureReason action=finish_missing_ranges_or_recovery ${grpcDiagnosticContext()}",
            )
            val missingSequences = expandMissingSequences(replayableRanges)
            if (missingSequences.isNotEmpty()) {
                val callbackName = "${source}_missing"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onResumeRequired(replayReason, missingSequences)
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
            return true
        }
        val missingSequences = expandMissingSequences(replayableRanges)
        if (missingSequences.isEmpty()) {
            awaitingReplayBeforeLive = false
            return true
        }
        // The fence sits at the highest missing sequence, e.g. missing 5..7 gives 7.
        val zeroTimeFenceSequence = missingSequences.maxOrNull()
            ?: 0L
        armZeroTimePartialRecoveryFence(
            sequence = zeroTimeFenceSequence,
            reason = "${source}_missing",
        )
        val replayOutcome = replayMissingSequences(missingSequences)
        val replayOk = replayOutcome == ReplayAttemptOutcome.COMPLETE ||
            replayOutcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        // On failure the flag stays set, so local-only uploads remain blocked until a later replay
        // succeeds.
        if (replayOk) {
            awaitingReplayBeforeLive = false
        }
        val replayFailureReason = replayOutcome.failureReason()
        RecordingDiagnosticLogger.w(
            TAG,
            "event=${source}_missing_replay reason=$replayReason missingRanges=${replayableRanges.formatRanges()} replayFrameCount=${missingSequences.size} replayOk=$replayOk replayOutcome=$replayOutcome replayFailureReason=$replayFailureReason ${grpcDiagnosticContext()}",
        )
        // The resume callback runs whatever the replay outcome was.
        val missingCallbackName = "${source}_missing"
        val missingCallbacks = callbacks
        if (missingCallbacks != null) {
            try {
                missingCallbacks.onResumeRequired(replayReason, missingSequences)
            } catch (error: Throwable) {
                val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=$missingCallbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
        when (replayOutcome) {
            ReplayAttemptOutcome.COMPLETE,
            ReplayAttemptOutcome.DEFERRED_TO_FINISH,
            -> Unit
            // The server is told these ranges cannot be replayed, and the caller gets an error
            // listing them.
            ReplayAttemptOutcome.UNAVAILABLE -> {
                sendReplayUnavailable(
                    ranges = replayableRanges,
                    reason = "local frame cache missing",
                )
                val callbackName = "${source}_replay_unavailable"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onError("replay unavailable for missing sequences: ${formatSequenceSummary(missingSequences)}")
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> {
                val callbackName = "${source}_replay_failed"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onError("replay send failed for missing sequences: ${formatSequenceSummary(missingSequences)}")
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
        }
        return replayOk
    }
    private companion object {
        private const val TAG = "AsrStreamController"
        /**
         * Retry delay given with backpressure when the live window is full.
         */
        private const val RECOVERY_DELAY_MS = 750L
        /**
         * Upper bound on frames per local-only batch and on a replay done here.
         */
        private const val MAX_REPLAY_FRAMES = 2000
    }
}
