package com.bean.client.asr.domain

import android.os.Build
import android.os.SystemClock
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.SequenceRange

class AsrStreamController : RealtimeAsrStream {
    private var callbacks: AsrStreamCallbacks? = null
    private var recordId: String = ""
    private var sessionId: String? = null
    private var streamToken: String? = null
    private var resumeToken: String? = null
    private var deviceId: String? = null
    private var outbound: StreamObserver<ClientMessage>? = null
    private var connected = false
    private var reconnecting = false
    private var reconnectAttempts = 0
    private var lastKnownServerAck: Long = 0
    private var lastServerReceivedSequence: Long = 0
    private var lastDurableSequence: Long = 0
    private var lastLiveFrameSentSequence: Long = 0
    private var lastBackpressureSignalAtMs: Long = 0L
    private var lastBackpressureSignalSequence: Long = 0L
    private var lastAckStallReconnectSequence: Long = 0L
    private var liveSendHoldUntilElapsedMs: Long = 0L
    private var zeroTimePartialReplayFenceSequence: Long = 0L
    private var resumeAsrControlState: RealtimeResumeAsrControlState? = null
    private var currentClientConnectionId: String? = null
    private var currentResumeAttempt: Int = 0
    private var transcriptWatchStartedAtMs: Long = 0L
    private var transcriptWatchBaseReceivedSequence: Long = 0L
    private var transcriptReceivedOnCurrentStream: Boolean = false
    private var transcriptStallReconnectSent: Boolean = false
    private var transcriptStallReconnectsForSession: Int = 0
    private val frameStore: RealtimeFrameStore
    private val sentFrameCache: RealtimeSentFrameCache

    private inline fun dispatchCallback(
        name: String,
        block: AsrStreamCallbacks.() -> Unit,
    ) {
        // With no callbacks set, the event is dropped. Any Throwable from a callback is logged and
        // swallowed, so it never reaches stream handling.
        val local = callbacks ?: return
        try {
            local.block()
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_callback_failed name=$name recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    /**
     * connected is set on every call. The reconnect budget is reset and logged only when attempts
     * were positive.
     */
    private fun markStreamHealthy(reason: String) {
        connected = true
        val previous = reconnectAttempts
        if (previous <= 0) {
            return
        }
        reconnectAttempts = 0
        RecordingDiagnosticLogger.i(
            TAG,
            "event=reconnect_budget_recovered reason=$reason previous=$previous",
        )
    }

    private fun resetTranscriptStallWatch(reason: String) {
        transcriptWatchStartedAtMs = SystemClock.elapsedRealtime()
        // Negative watermarks are treated as 0 so the accepted-frame count starts from a
        // non-negative base.
        transcriptWatchBaseReceivedSequence = lastServerReceivedSequence.coerceAtLeast(0L)
        transcriptReceivedOnCurrentStream = false
        transcriptStallReconnectSent = false
        RecordingDiagnosticLogger.i(
            TAG,
            "event=transcript_stall_watch_reset reason=$reason baseReceived=$transcriptWatchBaseReceivedSequence " +
                "attempts=$transcriptStallReconnectsForSession ${grpcDiagnosticContext()}",
        )
    }

    private fun markTranscriptReceived(kind: String, chars: Int) {
        if (!transcriptReceivedOnCurrentStream) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=transcript_stall_watch_satisfied kind=$kind chars=$chars acceptedSinceOpen=${acceptedFramesSinceTranscriptWatchStarted()} ${grpcDiagnosticContext()}",
            )
        }
        transcriptReceivedOnCurrentStream = true
        transcriptStallReconnectSent = false
    }

    private fun maybeTriggerAckStallReconnect(sequence: Long) {
        if (reconnecting || !connected) {
            return
        }
        val pendingFrames = livePendingFrameCount()
        if (pendingFrames < ACK_STALL_RECONNECT_PENDING_FRAMES) {
            return
        }
        // After a request at seq S, the next one waits until S + 450, unless a positive ack resets
        // the marker to 0.
        if (
            lastAckStallReconnectSequence > 0L &&
            sequence - lastAckStallReconnectSequence < ACK_STALL_RECONNECT_COOLDOWN_FRAMES
        ) {
            return
        }
        lastAckStallReconnectSequence = sequence
        val cacheStatus = sentFrameCache.snapshot()
        RecordingDiagnosticLogger.w(
            TAG,
            "event=ack_stall_reconnect_requested seq=$sequence ack=$lastKnownServerAck " +
                "durable=$lastDurableSequence lagFrames=$pendingFrames cacheFrames=${cacheStatus.frames} " +
                "cacheBytes=${cacheStatus.bytes}",
        )
        // Only signals abnormal end. Unlike the transcript stall, the transport is not closed
        // here.
        runCatching { callbacks?.onAbnormalTransportEnd?.invoke() }
            .onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=ack_stall_reconnect recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                    error,
                )
            }
    }

    private fun signalBackpressure(reason: String, retryAfterMs: Long, sequence: Long, pendingFrames: Long) {
        val now = SystemClock.elapsedRealtime()
        val cappedRetry = retryAfterMs.coerceIn(250L, 10_000L)
        // The hold only ever moves later. retryAfterMs is clamped to 250..10,000 ms, so a hint of
        // 50 holds for 250 ms and a hint of 60,000 holds for 10 s.
        liveSendHoldUntilElapsedMs = maxOf(liveSendHoldUntilElapsedMs, now + cappedRetry)
        // The hold above is extended before this check. Throttling only mutes the log and the
        // onError signal, and only while both the 1 s window and the 150-frame window are still
        // open.
        if (
            lastBackpressureSignalAtMs > 0L &&
            now - lastBackpressureSignalAtMs < BACKPRESSURE_SIGNAL_MIN_INTERVAL_MS &&
            sequence - lastBackpressureSignalSequence < BACKPRESSURE_SIGNAL_MIN_SEQUENCE_WINDOW
        ) {
            return
        }
        lastBackpressureSignalAtMs = now
        lastBackpressureSignalSequence = sequence
        RecordingDiagnosticLogger.w(
            TAG,
            "event=live_send_backpressure reason=${reason.replace(' ', '_')} retryAfterMs=$cappedRetry " +
                "pendingFrames=$pendingFrames pendingBytes=${pendingFrames * LIVE_FRAME_APPROX_BYTES} " +
                "seq=$sequence ack=$lastKnownServerAck durable=$lastDurableSequence holdUntil=$liveSendHoldUntilElapsedMs",
        )
        runCatching { callbacks?.onError?.invoke("backpressure:$cappedRetry") }
            .onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=live_send_backpressure recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                    error,
                )
            }
    }

    private fun applyAck(
        sequence: Long,
        receivedRanges: List<SequenceRange> = emptyList(),
        source: String = "ack",
    ) {
        updateServerReceivedWatermark(sequence, receivedRanges, source)
        if (sequence > 0) {
            lastKnownServerAck = maxOf(lastKnownServerAck, sequence)
            // Any positive ack re-arms the ack-stall trigger, lifting the 450-frame cooldown.
            lastAckStallReconnectSequence = 0L
            // The hold is cleared early only once fewer than 150 frames are pending. Otherwise it
            // runs until its own deadline.
            if (livePendingFrameCount() < LIVE_SEND_RESUME_PENDING_FRAMES) {
                liveSendHoldUntilElapsedMs = 0L
            }
            sentFrameCache.markAcked(sequence)
            frameStore.markUpTo(sequence, RealtimeFrameUploadState.ACKED)
            val fenceSequence = zeroTimePartialReplayFenceSequence
            if (fenceSequence > 0L && lastKnownServerAck > fenceSequence) {
                clearZeroTimePartialReplayFence("ack_beyond_replay_fence")
            }
        }
        // Ranges at or below the contiguous ack are already covered by markAcked/markUpTo. The
        // filter reads lastKnownServerAck after the update above.
        val ranges = receivedRanges.filter { it.toSequence > lastKnownServerAck }
        sentFrameCache.markRanges(ranges, RealtimeSentFrameUploadState.RECEIVED)
        frameStore.markRanges(ranges.toLongRanges(), RealtimeFrameUploadState.RECEIVED)
        prunePendingRecoveryRanges(sequence, ranges)
        // Only the "audio_ack" source drives the transcript-stall check. applyDurable passes
        // "${source}_ack", so its default gives "durable_ack", which does not.
        if (source == "audio_ack") {
            maybeTriggerTranscriptStallReconnect()
        }
    }

    private fun applyDurable(
        sequence: Long,
        durableRanges: List<SequenceRange> = emptyList(),
        source: String = "durable",
    ) {
        updateServerReceivedWatermark(sequence, durableRanges, source)
        if (sequence > 0) {
            lastDurableSequence = maxOf(lastDurableSequence, sequence)
            frameStore.markUpTo(sequence, RealtimeFrameUploadState.DURABLE)
        }
        val ranges = durableRanges.filter { it.toSequence > lastDurableSequence }
        // The sent-frame cache records durable ranges as ACKED, while the frame store records them
        // as DURABLE.
        sentFrameCache.markRanges(ranges, RealtimeSentFrameUploadState.ACKED)
        frameStore.markRanges(ranges.toLongRanges(), RealtimeFrameUploadState.DURABLE)
        // Durable implies acked, so the ack watermark advances too. Durable ranges are not
        // re-marked RECEIVED here because no ranges are passed.
        applyAck(sequence, source = "${source}_ack")
        // Trimming runs last, after the ack marking above has seen these frames.
        sentFrameCache.trimDurable(lastDurableSequence)
    }

    /**
     * Returns 0 if the watermark is behind the watch base.
     */
    private fun acceptedFramesSinceTranscriptWatchStarted(): Long =
        (lastServerReceivedSequence - transcriptWatchBaseReceivedSequence).coerceAtLeast(0L)

    /**
     * Fires at most once per watch, and at most 3 times per session. It needs at least 12 s since
     * the watch reset and 60 or more frames accepted by the server in that time.
     */
    private fun maybeTriggerTranscriptStallReconnect() {
        if (
            reconnecting ||
            !connected ||
            outbound == null ||
            transcriptReceivedOnCurrentStream ||
            transcriptStallReconnectSent ||
            transcriptStallReconnectsForSession >= TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION
        ) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        val watchAge = now - transcriptWatchStartedAtMs
        if (watchAge < TRANSCRIPT_STALL_RECONNECT_MS) {
            return
        }
        val acceptedFrames = acceptedFramesSinceTranscriptWatchStarted()
        if (acceptedFrames < TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES) {
            return
        }

        // Flags are set before closing and calling back, so any re-entrant ack sees the request as
        // already sent.
        transcriptStallReconnectSent = true
        transcriptStallReconnectsForSession += 1
        RecordingDiagnosticLogger.w(
            TAG,
            "event=transcript_stall_reconnect_requested acceptedSinceOpen=$acceptedFrames " +
                "watchAgeMs=$watchAge attempts=$transcriptStallReconnectsForSession " +
                "max=$TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION ${grpcDiagnosticContext()}",
        )
        closeActiveTransportForReconnect()
        val local = callbacks
        // Both calls share one runCatching. If onError throws, onAbnormalTransportEnd is skipped.
        runCatching {
            if (local != null) {
                local.onError.invoke("transcript_stalled_no_server_events")
                local.onAbnormalTransportEnd.invoke()
            }
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_callback_failed name=transcript_stall_reconnect recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    private fun buildStartMessage(): ClientMessage {
        val built = RealtimeClientMessageFactory.buildStart(
            session = clientMessageSession(),
            deviceModel = "android-${Build.MODEL}",
        )
        // Each built start or resume message replaces the current connection id and attempt. Pause
        // and control messages never do.
        currentClientConnectionId = built.clientConnectionId
        currentResumeAttempt = built.resumeAttempt
        return built.message
    }

    private fun buildResumeMessage(attempt: Int, localRecordingComplete: Boolean): ClientMessage {
        val clientLastSequence = sentFrameSequence()
        val built = RealtimeClientMessageFactory.buildResume(
            session = clientMessageSession(),
            context = RealtimeResumeMessageContext(
                attempt = attempt,
                localRecordingComplete = localRecordingComplete,
                clientLastSequence = clientLastSequence,
                clientContiguousSequence = frameStore.sequences(),
                durableEpochStartSequence = 1L,
                contiguousAckSequence = lastKnownServerAck,
                missingSeqRanges = pendingRecoveryRanges,
                replayUnavailableForFinish = replayUnavailableForFinish,
                hasLocalOnlyBacklog = hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence),
                hasCompleteLocalAudio = hasCompleteLocalAudioForResume(),
                asrControlState = resumeAsrControlState,
            ),
        )
        val resumeModePlan = built.resumeModePlan
        // Throws IllegalStateException when a resume build yields no plan. The connection id and
        // attempt below stay unchanged in that case.
        checkNotNull(resumeModePlan)
        currentClientConnectionId = built.clientConnectionId
        currentResumeAttempt = built.resumeAttempt
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_mode_plan mode=${resumeModePlan.mode} reason=${resumeModePlan.reason} " +
                "clientLastSequence=$clientLastSequence epochStart=${resumeModePlan.clientEpochStartSequence} " +
                "hasCompleteLocalAudio=${resumeModePlan.hasCompleteLocalAudio} " +
                "localRecordingComplete=$localRecordingComplete " +
                "replayUnavailable=$replayUnavailableForFinish " +
                "pendingRecovery=${formatLongRanges(pendingRecoveryRanges)} " +
                grpcDiagnosticContext(),
        )
        return built.message
    }

    private fun hasCompleteLocalAudioForResume(): Boolean {
        // Flushed first so the file length includes buffered frames. Complete means an existing
        // regular file with more than 0 bytes.
        frameStore.flush()
        val file = frameStore.payloadFile()
        return file != null && file.isFile && file.length() > 0L
    }

    private fun clientMessageSession(): RealtimeClientMessageSession =
        RealtimeClientMessageSession(
            recordId = recordId,
            sessionId = sessionId,
            streamToken = streamToken,
            resumeToken = resumeToken,
            deviceId = deviceId,
        )

    private fun buildPauseMessage(
        reason: String,
        clientElapsedMs: Long,
    ): ClientMessage {
        return RealtimeClientMessageFactory.buildPause(
            session = clientMessageSession(),
            clientLastSequence = sentFrameSequence(),
            reason = reason,
            clientElapsedMs = clientElapsedMs,
        )
    }

    private fun buildAsrControlMessage(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    ): ClientMessage {
        return RealtimeClientMessageFactory.buildAsrControl(
            session = clientMessageSession(),
            action = action,
            mode = mode,
            reason = reason,
            clientElapsedMs = clientElapsedMs,
        )
    }

    companion object {
        private const val TAG = "AsrStreamController"
        /**
         * Used only for log estimates: 150 frames ≈ 960,000 bytes, and 450 frames ≈ 2,880,000
         * bytes.
         */
        private const val LIVE_FRAME_APPROX_BYTES = 6_400L
        private const val LIVE_SEND_RESUME_PENDING_FRAMES = 150L
        private const val BACKPRESSURE_SIGNAL_MIN_INTERVAL_MS = 1_000L
        private const val BACKPRESSURE_SIGNAL_MIN_SEQUENCE_WINDOW = 150L
        private const val ACK_STALL_RECONNECT_PENDING_FRAMES = 450L
        private const val ACK_STALL_RECONNECT_COOLDOWN_FRAMES = 450L
        private const val TRANSCRIPT_STALL_RECONNECT_MS = 12_000L
        private const val TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES = 60L
        private const val TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION = 3
    }
}
