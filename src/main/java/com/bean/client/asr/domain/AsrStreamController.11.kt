package com.bean.client.asr.domain

import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import io.grpc.Metadata
import io.grpc.Status
import io.grpc.stub.StreamObserver
import kotlin.ranges.LongRange
import tellavia.realtime.v1.AssetStatus
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.FrameKind
import tellavia.realtime.v1.SequenceRange

// This file holds one part of the AsrStreamController class: the replay of missing
// sequences, the diagnostic context and logging helpers, and the gRPC status and
// finish-result conversions. The members used here but declared elsewhere in the class:
//   private val pendingRecoveryRanges: List<LongRange>
//   private val replayAttemptedRanges: List<LongRange>
//   fun sentFrameSequence(): Long
//   private fun replayMissingSequences(missingSequences: List<Long>): ReplayAttemptOutcome
//   private fun armZeroTimePartialRecoveryFence(sequence: Long, reason: String)
//   private fun sendReplayUnavailable(ranges: List<SequenceRange>, reason: String)
internal class AsrStreamController(
    private val frameStore: RealtimeFrameStore,
    private val sentFrameCache: RealtimeSentFrameCache,
    private val deferredSendLogger: RealtimeDeferredSendLogger
) : RealtimeAsrStream {
    /**
     * These header keys are lateinit and must be assigned before any metadata is built from them.
     */
    private companion object {
        // gRPC metadata header keys.
        lateinit var AUTH_HEADER: Metadata.Key<String>
            private set
        lateinit var USER_ID_HEADER: Metadata.Key<String>
            private set
        lateinit var ROLE_HEADER: Metadata.Key<String>
            private set
        lateinit var TERMINAL_HEADER: Metadata.Key<String>
            private set
        lateinit var CLIENT_TYPE_HEADER: Metadata.Key<String>
            private set
    }

    internal var outbound: StreamObserver<ClientMessage>? = null
    private lateinit var recordId: String
    private lateinit var sessionId: String
    private var nextSequence: Long = 0
    internal var connected = false
    internal var reconnecting = false
    private var lastKnownServerAck = 0L
    private var lastDurableSequence = 0L
    private var lastServerReceivedSequence = 0L
    private var awaitingReplayBeforeLive = false
    private lateinit var traceId: String
    private lateinit var currentClientConnectionId: String
    private var currentResumeAttempt = 0

    /**
     * Replays the given missing ranges from local frames and logs the result; an empty list counts
     * as COMPLETE without logging.
     */
    private fun replayMissingRangesNow(
        source: String,
        reason: String,
        ranges: List<SequenceRange>
    ): ReplayAttemptOutcome {
        if (ranges.isEmpty()) return ReplayAttemptOutcome.COMPLETE
        // Ranges spanning more than 2000 frames are not replayed here; they are left to the finish
        // path, with no recovery fence armed and no replay-unavailable message sent.
        if (missingRangeFrameCount(ranges) > 2000) {
            RecordingDiagnosticLogger.w(
                "AsrStreamController",
                "event=${source}_missing_replay " +
                    "reason=$reason " +
                    "missingRanges=${formatRanges(ranges)} " +
                    "replayFrameCount>2000 " +
                    "replayOk=false " +
                    "replayDeferred=true " +
                    "replayFailureReason=missing_range_too_large " +
                    "action=finish_missing_ranges_or_recovery " +
                    grpcDiagnosticContext()
            )
            return ReplayAttemptOutcome.DEFERRED_TO_FINISH
        }
        val missingSequences = expandMissingSequences(ranges)
        // Expansion can still yield no sequences even when ranges were given, which is treated as
        // already complete.
        if (missingSequences.isEmpty()) return ReplayAttemptOutcome.COMPLETE
        // The fence is armed at the highest missing sequence before replay starts; the 0L fallback
        // is never reached because the list is non-empty here.
        armZeroTimePartialRecoveryFence(missingSequences.maxOrNull() ?: 0L, "${source}_missing")
        val outcome = replayMissingSequences(missingSequences)
        // DEFERRED_TO_FINISH is logged as success, matching failureReason, which reports "-" for
        // it.
        val replayOk = outcome == ReplayAttemptOutcome.COMPLETE ||
            outcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        RecordingDiagnosticLogger.w(
            "AsrStreamController",
            "event=${source}_missing_replay " +
                "reason=$reason " +
                "missingRanges=${formatRanges(ranges)} " +
                "replayFrameCount=${missingSequences.size} " +
                "replayOk=$replayOk " +
                "replayOutcome=$outcome " +
                "replayFailureReason=${failureReason(outcome)} " +
                grpcDiagnosticContext()
        )
        // Only UNAVAILABLE tells the server the frames cannot be replayed; TRANSIENT_FAILURE is
        // only logged and returned.
        if (outcome == ReplayAttemptOutcome.UNAVAILABLE) {
            sendReplayUnavailable(ranges, "local frame cache missing")
        }
        return outcome
    }

    private fun missingRangeFrameCount(ranges: List<SequenceRange>): Int {
        return RealtimeRecoveryRangePolicy.replayFrameCount(ranges, 2000)
    }

    private fun expandMissingSequences(ranges: List<SequenceRange>): List<Long> {
        return RealtimeRecoveryRangePolicy.expandMissingSequences(ranges, 2000)
    }

    private fun AssetStatus.toGrpcFinishResult(): RealtimeGrpcFinishResult {
        return RealtimeGrpcFinishResult(
            status = status,
            missingRanges = missingRangesList.map { it.toRealtimeAckRange() },
            fullAudioFallbackRequired = fullAudioFallbackRequired,
            fallbackReason = fallbackReason.ifBlank { null },
            contiguousAckSequence = contiguousAckSequence,
            lastFrameSequence = lastFrameSequence
        )
    }

    private fun sequencesToRanges(sequences: List<Long>): List<LongRange> {
        return RealtimeRecoveryRangePolicy.sequencesToRanges(sequences)
    }

    private fun grpcStatusDetail(error: Throwable): String {
        val status = Status.fromThrowable(error)
        // A null or blank description is logged as "-" so the key=value format stays parseable.
        return "grpcStatus=${status.code} grpcDescription=${status.description.orEmpty().ifBlank { "-" }}"
    }

    /**
     * Reads the lateinit ids, so calling this before recordId, traceId, sessionId and
     * currentClientConnectionId are set throws UninitializedPropertyAccessException.
     */
    internal fun grpcDiagnosticContext(): String {
        val cacheSnapshot = sentFrameCache.snapshot()
        return buildString {
            append("recordId=")
            // Ids are shortened to their last characters for logs; a blank id prints as "-".
            append(recordId.takeLast(8).ifBlank { "-" })
            append(" traceId=")
            append(traceId.ifBlank { "-" })
            append(" sessionId=")
            append(sessionId.takeLast(8).ifBlank { "-" })
            append(" clientConnectionId=")
            append(currentClientConnectionId.takeLast(12).ifBlank { "-" })
            append(" resumeAttempt=")
            append(currentResumeAttempt)
            append(" clientLastSequence=")
            append(sentFrameSequence())
            append(" lastKnownServerAck=")
            append(lastKnownServerAck)
            append(" contiguousAckSequence=")
            append(lastKnownServerAck)
            append(" lastDurableSequence=")
            append(lastDurableSequence)
            append(" lastServerReceivedSequence=")
            append(lastServerReceivedSequence)
            append(" firstCachedSequence=")
            append(cacheSnapshot.firstSequence)
            append(" cacheFrames=")
            append(cacheSnapshot.frames)
            append(" cacheBytes=")
            append(cacheSnapshot.bytes)
            append(" frameStoreLastSeq=")
            append(frameStore.lastSequence())
            append(" localFileSize=")
            append(frameStore.payloadBytes())
            append(" frameIndexVersion=1")
            append(" connected=")
            append(connected)
            append(" reconnecting=")
            append(reconnecting)
            append(" awaitingReplayBeforeLive=")
            append(awaitingReplayBeforeLive)
            append(" pendingRecoveryRanges=")
            // At most 4 ranges per list are formatted to bound the log line length.
            append(formatLongRanges(pendingRecoveryRanges, maxItems = 4))
            append(" replayAttemptedRanges=")
            append(formatLongRanges(replayAttemptedRanges, maxItems = 4))
        }
    }

    /**
     * Doubles from 800 ms with the exponent capped at 3: attempt 1 gives 800, 2 gives 1600, 3
     * gives 3200, 4 and above give 6400. Attempts below 1 do not follow this curve.
     */
    internal fun reconnectDelayMs(attempt: Int): Long =
        (800L * (1L shl (attempt - 1).coerceAtMost(3))).coerceAtMost(6400L)

    private fun logAudioFrameSend(
        sequence: Long,
        payloadBytes: Int,
        kind: FrameKind
    ) {
        deferredSendLogger.logAudioFrameSend(
            sequence = sequence,
            payloadBytes = payloadBytes,
            kind = kind,
            context = deferredSendLogContext()
        )
    }

    private fun logLiveSendDeferredGate(reason: String, payloadBytes: Int) {
        deferredSendLogger.logLiveSendDeferredGate(
            reason = reason,
            payloadBytes = payloadBytes,
            context = deferredSendLogContext()
        )
    }

    private fun logLocalStage(sequence: Long, payloadBytes: Int) {
        deferredSendLogger.logLocalStage(
            sequence = sequence,
            payloadBytes = payloadBytes,
            context = deferredSendLogContext()
        )
    }

    /**
     * Embeds the full gRPC diagnostic context, so each deferred-send log entry takes a cache
     * snapshot and reads the frame store.
     */
    private fun deferredSendLogContext(): RealtimeDeferredSendLogContext =
        RealtimeDeferredSendLogContext(
            recordId = recordId,
            sessionId = sessionId,
            nextSequence = nextSequence,
            lastKnownServerAck = lastKnownServerAck,
            lastDurableSequence = lastDurableSequence,
            hasOutbound = outbound != null,
            connected = connected,
            reconnecting = reconnecting,
            awaitingReplayBeforeLive = awaitingReplayBeforeLive,
            disconnectContext = grpcDiagnosticContext()
        )

    private fun failureReason(outcome: ReplayAttemptOutcome): String {
        return when (outcome) {
            ReplayAttemptOutcome.COMPLETE,
            ReplayAttemptOutcome.DEFERRED_TO_FINISH -> "-"
            ReplayAttemptOutcome.UNAVAILABLE -> "local_frame_cache_missing"
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> "send_failed"
        }
    }

    /**
     * Result of one replay attempt; COMPLETE and DEFERRED_TO_FINISH are reported as replayOk=true.
     */
    private enum class ReplayAttemptOutcome {
        COMPLETE,
        DEFERRED_TO_FINISH,
        UNAVAILABLE,
        TRANSIENT_FAILURE
    }

}
