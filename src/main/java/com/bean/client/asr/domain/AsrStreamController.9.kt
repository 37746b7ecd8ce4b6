package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.ReplayBegin
import tellavia.realtime.v1.ReplayEnd
import tellavia.realtime.v1.ReplayUnavailable
import tellavia.realtime.v1.SequenceRange

class AsrStreamController : RealtimeAsrStream {
    private val frameStore = RealtimeFrameStore()
    private val replayRecovery = RealtimeReplayRecoveryCoordinator()
    private val grpcMessageLogger = RealtimeGrpcMessageLogger(grpcPayloadSummarizer)
    internal var callbacks: AsrStreamCallbacks? = null
    internal var outbound: StreamObserver<ClientMessage>? = null

    private var lastKnownServerAck = 0L
    private var lastDurableSequence = 0L
    private var zeroTimePartialReplayFenceSequence = 0L
    private var awaitingReplayBeforeLive = false
    internal var reconnecting = false
    private var recordId: String = ""
    private var sessionId: String = ""

    private enum class ReplayAttemptOutcome {
        COMPLETE,
        DEFERRED_TO_FINISH,
        UNAVAILABLE,
        TRANSIENT_FAILURE
    }

    private fun replayForResumeDecision(decision: ResumeDecision): Boolean {
        val expandedMissing = expandMissingSequences(decision.missingRanges)
        // Stored frames are gathered only when the decision asks for a durable replay and names at
        // least one range.
        val durableReplaySequences = if (decision.replayFromDurable && decision.missingRanges.isNotEmpty()) {
            storedSequencesWithin(decision.missingRanges)
        } else {
            emptyList()
        }
        val replayPlan = RealtimeResumeReplayPolicy.plan(
            decision = decision,
            missingSequences = expandedMissing,
            durableSequences = durableReplaySequences,
            missingRangeFrameCount = missingRangeFrameCount(decision.missingRanges),
            replayMaxFrameCount = REPLAY_MAX_FRAME_COUNT
        )
        // Deferral still returns true, so the caller goes on to the backlog upload. Clearing
        // awaitingReplayBeforeLive keeps live audio from waiting on a replay that will not run
        // now.
        if (replayPlan.action == RealtimeResumeReplayAction.DEFER_TO_FINISH) {
            awaitingReplayBeforeLive = false
            RecordingDiagnosticLogger.w(
                TAG,
                "event=replay_deferred reason=${decision.reason} " +
                    "replayFailureReason=missing_range_too_large " +
                    "missingRanges=${formatRanges(decision.missingRanges)} " +
                    "max=$REPLAY_MAX_FRAME_COUNT replayBefore=${decision.replayBeforeContinue} " +
                    "replayFromDurable=${decision.replayFromDurable} " +
                    "action=continue_live_finish_missing_ranges_or_recovery ${grpcDiagnosticContext()}"
            )
            if (replayPlan.callbackSequences.isNotEmpty()) {
                // Callback exceptions are caught and logged so a failing listener cannot abort the
                // replay flow or escape to the caller.
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onResumeRequired(decision.reason, replayPlan.callbackSequences)
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_deferred " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            return true
        }
        // This takes the plan's value first. CONTINUE_LIVE below then forces it back to false.
        awaitingReplayBeforeLive = replayPlan.awaitingReplayBeforeLive
        if (replayPlan.action == RealtimeResumeReplayAction.CONTINUE_LIVE) {
            awaitingReplayBeforeLive = false
            RecordingDiagnosticLogger.i(
                TAG,
                "event=replay_skip " +
                    "reason=${replayPlan.skipReason.ifBlank { "no_replay_needed" }} " +
                    "decision=${decision.reason} replayBefore=${decision.replayBeforeContinue} " +
                    "missingRanges=${formatRanges(decision.missingRanges)} replayFrameCount=0 " +
                    "replayFromDurable=${decision.replayFromDurable} durable=${decision.lastDurableSequence} " +
                    grpcDiagnosticContext()
            )
            return true
        }
        val replaySequences = replayPlan.replaySequences
        val replayMax = replaySequences.maxOrNull() ?: 0L
        // The fence is armed before any frame is replayed, so partials that arrive during replay
        // are already covered.
        armZeroTimePartialRecoveryFence(replayMax, "resume_replay")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=replay_plan reason=${decision.reason} " +
                "replayBefore=${decision.replayBeforeContinue} " +
                "replayFromDurable=${decision.replayFromDurable} " +
                "durable=${decision.lastDurableSequence} " +
                "missingRanges=${formatRanges(decision.missingRanges)} " +
                "explicitMissing=${expandedMissing.size} durableReplay=${durableReplaySequences.size} " +
                "replayFrameCount=${replaySequences.size} " +
                "first=${replaySequences.firstOrNull() ?: 0L} last=${replaySequences.lastOrNull() ?: 0L} " +
                grpcDiagnosticContext()
        )
        // Listeners hear the exact replay list before any frame is sent.
        callbacks?.let { activeCallbacks ->
            try {
                activeCallbacks.onResumeRequired(decision.reason, replaySequences)
            } catch (e: Throwable) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=resume_replay_required " +
                        "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                    e
                )
            }
        }
        // COMPLETE and DEFERRED_TO_FINISH both release live audio and report success. Only
        // UNAVAILABLE sends ReplayUnavailable to the server. TRANSIENT_FAILURE just reports an
        // error.
        when (replayMissingSequences(replaySequences)) {
            ReplayAttemptOutcome.COMPLETE -> {
                awaitingReplayBeforeLive = false
                return true
            }
            ReplayAttemptOutcome.DEFERRED_TO_FINISH -> {
                awaitingReplayBeforeLive = false
                return true
            }
            ReplayAttemptOutcome.UNAVAILABLE -> {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_failed reason=${decision.reason} " +
                        "replayFailureReason=local_frame_cache_missing " +
                        "missingRanges=${formatRanges(decision.missingRanges)} " +
                        "replayFrameCount=${replaySequences.size} ${grpcDiagnosticContext()}"
                )
                sendReplayUnavailable(decision.missingRanges, "local frame cache missing")
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onError(
                            "replay unavailable for missing sequences: ${formatSequenceSummary(replaySequences)}"
                        )
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_unavailable " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                return false
            }
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_failed reason=${decision.reason} " +
                        "replayFailureReason=send_failed missingRanges=${formatRanges(decision.missingRanges)} " +
                        "replayFrameCount=${replaySequences.size} ${grpcDiagnosticContext()}"
                )
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onError(
                            "replay send failed for missing sequences: ${formatSequenceSummary(replaySequences)}"
                        )
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_failed " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                return false
            }
        }
    }

    /**
     * All of this runs on the IO dispatcher. The backlog upload runs only after replay succeeds,
     * and a false from either step ends with false.
     */
    private suspend fun processResumeReplayAndBacklogOnIo(decision: ResumeDecision): Boolean =
        withContext(Dispatchers.IO) {
            if (!replayForResumeDecision(decision)) {
                return@withContext false
            }
            if (!uploadResumeBacklogForDecision(decision)) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_resume_backlog_upload_failed reason=${decision.reason} " +
                        "missingRanges=${formatRanges(decision.missingRanges)} " +
                        "sentSeq=${sentFrameSequence()} ack=$lastKnownServerAck " +
                        "durable=$lastDurableSequence ${grpcDiagnosticContext()}"
                )
                return@withContext false
            }
            true
        }

    private fun uploadResumeBacklogForDecision(decision: ResumeDecision): Boolean {
        val expandedReplaySequences = expandMissingSequences(decision.missingRanges)
        // When replay must come before live audio, only frames after the last server ack are
        // uploaded. Otherwise the ranges are marked for later recovery and the method reports
        // success without uploading.
        if (RealtimeResumeReplayPolicy.mustReplayBeforeLive(decision)) {
            return uploadLocalOnlyFramesAfter(lastKnownServerAck)
        }
        // Replay is marked unavailable only when the ranges expand to at least one sequence.
        markRecoveryPending(
            source = decision.reason,
            reason = decision.reason,
            ranges = decision.missingRanges,
            markReplayUnavailable = expandedReplaySequences.isNotEmpty()
        )
        markLocalOnlyBacklogForFallback("resume_live_first")
        return true
    }

    private fun storedSequencesWithin(ranges: List<SequenceRange>): List<Long> {
        val normalizedRanges = ranges.toLongRanges()
        // Empty or unusable ranges return early without scanning the frame store.
        if (normalizedRanges.isEmpty()) return emptyList()
        // This keeps stored sequences that fall in any range, in ascending order, capped at the
        // lowest REPLAY_MAX_FRAME_COUNT. With range 10..20 and stored 5, 12, 18, 25, the result is
        // [12, 18].
        return frameStore.sequences()
            .asSequence()
            .filter { sequence -> normalizedRanges.any { range -> sequence in range } }
            .sorted()
            .take(REPLAY_MAX_FRAME_COUNT)
            .toList()
    }

    private fun shouldTreatZeroTimePartialAsGhost(): Boolean {
        val fenceSequence = zeroTimePartialReplayFenceSequence
        // A zero-time partial counts as a ghost while reconnecting, or while the server ack has
        // not passed the fence. With fence 120, ack 118 or 120 gives true and ack 121 gives false.
        // An unarmed fence of 0 never matches.
        return reconnecting || (fenceSequence > 0L && lastKnownServerAck <= fenceSequence)
    }

    private fun armZeroTimePartialRecoveryFence(sequence: Long, reason: String) {
        // Non-positive sequences never arm the fence, so an empty replay list (max 0) leaves it
        // untouched.
        if (sequence <= 0L) return
        val previous = zeroTimePartialReplayFenceSequence
        // The fence only moves forward. With a previous fence of 150, a replay max of 120 leaves
        // it at 150 and logs nothing.
        zeroTimePartialReplayFenceSequence = maxOf(previous, sequence)
        if (zeroTimePartialReplayFenceSequence != previous) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=grpc_zero_time_partial_fence_arm reason=$reason fence=$zeroTimePartialReplayFenceSequence ack=$lastKnownServerAck"
            )
        }
    }

    private fun clearZeroTimePartialReplayFence(reason: String) {
        // An unarmed fence is left alone, so clearing it twice logs only once.
        if (zeroTimePartialReplayFenceSequence <= 0L) return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_zero_time_partial_fence_clear reason=$reason ack=$lastKnownServerAck fence=$zeroTimePartialReplayFenceSequence"
        )
        zeroTimePartialReplayFenceSequence = 0L
    }

    private fun sendReplayUnavailable(ranges: List<SequenceRange>, reason: String) {
        // Replay is marked unavailable even when no stream is open. Only the server notice is
        // skipped.
        replayRecovery.markReplayUnavailable()
        val activeOutbound = outbound ?: return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=replay_unavailable_send reason=${reason.replace(' ', '_')} " +
                "missingRanges=${formatRanges(ranges)} replayFailureReason=${reason.replace(' ', '_')} " +
                grpcDiagnosticContext()
        )
        val msg = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_replay_unavailable_${System.currentTimeMillis()}")
            .setClientTimeMs(System.currentTimeMillis())
            .setReplayUnavailable(ReplayUnavailable.newBuilder().addAllMissingRanges(ranges).setReason(reason).build())
            .build()
        grpcMessageLogger.logClientControlMessage("replay_unavailable_send", msg)
        sendClientMessage(activeOutbound, msg, "replay_unavailable_send")
    }

    private fun sendReplayBoundary(range: LongRange, begin: Boolean): Boolean {
        // With no open stream, nothing is built and the boundary counts as not sent.
        val activeOutbound = outbound ?: return false
        val builder = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_replay_${if (begin) "begin" else "end"}_${range.first}_${range.last}")
            .setClientTimeMs(System.currentTimeMillis())
        if (begin) {
            builder.setReplayBegin(ReplayBegin.newBuilder().setFromSequence(range.first).setToSequence(range.last).build())
        } else {
            builder.setReplayEnd(ReplayEnd.newBuilder().setFromSequence(range.first).setToSequence(range.last).build())
        }
        val msg = builder.build()
        grpcMessageLogger.logClientControlMessage("replay_boundary_${if (begin) "begin" else "end"}", msg)
        return sendClientMessage(activeOutbound, msg, "replay_boundary_${if (begin) "begin" else "end"}")
    }

    companion object {
        private const val TAG = "AsrStreamController"

        // Upper bound on frames replayed for one resume decision
        private const val REPLAY_MAX_FRAME_COUNT = 2000
    }
}
