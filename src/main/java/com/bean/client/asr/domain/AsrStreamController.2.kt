package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Drives one realtime ASR stream over gRPC. A fresh connect sends a start message and waits for
 * ready. A resume-only connect sends a resume message, waits for the server's decision, then
 * replays what the server is missing.
 */
class AsrStreamController(
    private val frameStore: RealtimeFrameStore,
    private val transcriptDispatch: RealtimeTranscriptDispatchTracker,
    private val grpcMessageLogger: RealtimeGrpcMessageLogger,
    private val replayRecovery: RealtimeReplayRecoveryCoordinator,
) : RealtimeAsrStream {

    private var callbacks: AsrStreamCallbacks? = null
    private var finishClientElapsedOverrideMs: Long? = null
    private var lastDurableSequence = 0L
    private var lastKnownServerAck = 0L
    private var lastLiveFrameSentSequence = 0L
    private var reconnectAttempts = 0
    private var reconnecting = false
    private var resumeOnlySession = false
    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var streamReady: CompletableDeferred<Unit>? = null
    private var recordId: String = ""
    private var sessionId: String = ""
    private var streamToken: String = ""
    private var resumeToken: String = ""
    private var streamEndpoint: String = ""

    override fun hasReplayUnavailable(): Boolean {
        // Replay counts as unavailable if the coordinator says so, given whether frames after the
        // last live-sent sequence exist only locally.
        return replayRecovery.hasReplayUnavailable(hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence))
    }

    override fun markReplayUnavailableForFinish(reason: String) {
        // Logs only when marking changes state; repeated marks stay silent.
        if (!replayRecovery.markReplayUnavailable()) return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=replay_unavailable_marked reason=${reason.replace(' ', '_')} ${grpcDiagnosticContext()}",
        )
    }

    override fun overrideClientElapsedForFinish(clientElapsedMs: Long?) {
        // Null clears the override. Negative values are clamped to 0.
        finishClientElapsedOverrideMs = clientElapsedMs?.coerceAtLeast(0L)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=finish_client_elapsed_override valueMs=${finishClientElapsedOverrideMs ?: -1} ${grpcDiagnosticContext()}",
        )
    }

    override fun clientElapsedMsForFinish(defaultMs: Long): Long {
        // A negative default is treated as 0 before comparing.
        val safeDefault = defaultMs.coerceAtLeast(0L)
        val override = finishClientElapsedOverrideMs ?: return safeDefault
        // The override can raise the finish elapsed time but never lower it. For example, override
        // 1200 with default 1500 resolves to 1500 and logs a coercion.
        val effective = maxOf(override, safeDefault)
        if (effective != override) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=finish_client_elapsed_override_coerced overrideMs=$override defaultMs=$safeDefault resolvedMs=$effective ${grpcDiagnosticContext()}",
            )
        }
        return effective
    }

    override fun localPcmFile(): File {
        // The store is flushed before its file is handed out.
        frameStore.flush()
        return frameStore.payloadFile()
    }

    override fun resetReconnectBudget() {
        val previous = reconnectAttempts
        reconnectAttempts = 0
        // Logs only when a non-zero count was actually reset.
        if (previous > 0) {
            RecordingDiagnosticLogger.i(TAG, "event=reconnect_budget_reset previous=$previous")
        }
    }

    override fun reconnectAttemptsExceeded(): Boolean {
        // True once three attempts have been counted, even before a fourth is tried.
        return reconnectAttempts >= MAX_RECONNECT_ATTEMPTS
    }

    override suspend fun connect(callbacks: AsrStreamCallbacks) {
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_connect_start mode=pcm resumeOnly=$resumeOnlySession endpoint=${streamEndpoint.ifBlank { "-" }} streamTokenPresent=${streamToken.isNotBlank()} resumeTokenPresent=${resumeToken.isNotBlank()} ${grpcDiagnosticContext()}",
        )
        // A stream token is required only for a fresh start. A resume token is required in both
        // modes.
        if (
            recordId.isBlank() ||
            sessionId.isBlank() ||
            (!resumeOnlySession && streamToken.isBlank()) ||
            resumeToken.isBlank() ||
            streamEndpoint.isBlank()
        ) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_connect_rejected reason=session_not_prepared recordPresent=${recordId.isNotBlank()} sessionPresent=${sessionId.isNotBlank()} streamTokenPresent=${streamToken.isNotBlank()} resumeTokenPresent=${resumeToken.isNotBlank()} endpointPresent=${streamEndpoint.isNotBlank()} resumeOnly=$resumeOnlySession",
            )
            throw IllegalStateException("realtime session is not prepared")
        }
        // Any earlier transport is dropped without a finish message before a new stream opens.
        closeGrpcTransport(sendFinish = false)

        this.callbacks = callbacks
        // A resume-only connect stays in reconnecting state until the resume handshake finishes.
        reconnecting = resumeOnlySession
        if (resumeOnlySession) {
            transcriptDispatch.resetPartialDispatchState("resume_only_connect")
        }
        openGrpcStream(callbacks)

        if (!resumeOnlySession) {
            val ready = CompletableDeferred<Unit>()
            // The deferred is stored before the start message goes out, so it already exists when
            // a reply can arrive.
            streamReady = ready
            val startMessage = buildStartMessage()
            grpcMessageLogger.logClientControlMessage("start_send", startMessage)
            if (!sendClientMessage(startMessage, "start_send")) {
                closeGrpcTransport(sendFinish = false)
                throw IllegalStateException("realtime gateway start send failed")
            }
            RecordingDiagnosticLogger.i(TAG, "event=grpc_wait_ready start timeoutMs=$STREAM_READY_TIMEOUT_MS")
            try {
                withTimeout(STREAM_READY_TIMEOUT_MS) {
                    ready.await()
                }
            } catch (error: TimeoutCancellationException) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_wait_ready_timeout timeoutMs=$STREAM_READY_TIMEOUT_MS sentSeq=${sentFrameSequence()} ack=$lastKnownServerAck durable=$lastDurableSequence",
                )
                closeGrpcTransport(sendFinish = false)
                throw IllegalStateException("realtime gateway stream ready timeout")
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=grpc_wait_ready_complete ack=$lastKnownServerAck durable=$lastDurableSequence",
            )
            return
        }

        val decisionDeferred = CompletableDeferred<ResumeDecision>()
        resumeReady = decisionDeferred
        // The first resume in a resume-only connect is attempt 1, sent while local recording is
        // still in progress.
        val resumeMessage = buildResumeMessage(attempt = 1, localRecordingComplete = false)
        grpcMessageLogger.logClientControlMessage("resume_send", resumeMessage)
        if (!sendClientMessage(resumeMessage, "resume_send")) {
            closeGrpcTransport(sendFinish = false)
            // Every failure path clears the reconnecting flag, so it is never left set after a
            // throw.
            reconnecting = false
            throw IllegalStateException("realtime gateway resume send failed")
        }
        RecordingDiagnosticLogger.i(TAG, "event=grpc_wait_resume phase=start timeoutMs=$RESUME_TIMEOUT_MS ${grpcDiagnosticContext()}")
        val decision = try {
            withTimeout(RESUME_TIMEOUT_MS) {
                decisionDeferred.await()
            }
        } catch (error: TimeoutCancellationException) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_wait_resume_timeout timeoutMs=$RESUME_TIMEOUT_MS ${grpcDiagnosticContext()}",
            )
            closeGrpcTransport(sendFinish = false)
            reconnecting = false
            throw IllegalStateException("realtime gateway resume timeout")
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume_complete reason=${decision.reason} missingRanges=${decision.missingRanges.formatRanges()} replayFrameCount=${expandMissingSequences(decision.missingRanges).size} replayBefore=${decision.replayBeforeContinue} retryAfterMs=${decision.retryAfterMs} durable=${decision.lastDurableSequence} ${grpcDiagnosticContext()}",
        )
        // A server-requested back-off is honoured before replaying. Zero or a negative value skips
        // it.
        if (decision.retryAfterMs > 0) {
            delay(decision.retryAfterMs)
        }
        // If replay or backlog sending fails, the transport is closed and the reconnecting flag is
        // cleared before throwing.
        if (!processResumeReplayAndBacklogOnIo(decision)) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_resume_replay_unavailable " +
                    "reason=${decision.reason} " +
                    "missingRanges=${decision.missingRanges.formatRanges()} " +
                    "replayFrameCount=${expandMissingSequences(decision.missingRanges).size} " +
                    "replayFailureReason=local_frame_cache_missing_or_send_failed " +
                    grpcDiagnosticContext(),
            )
            closeGrpcTransport(sendFinish = false)
            reconnecting = false
            throw IllegalStateException("realtime gateway resume replay unavailable")
        }
        // The reconnecting flag clears only after replay succeeded.
        reconnecting = false
    }

    override suspend fun reconnect(
        callbacks: AsrStreamCallbacks,
        beforeConnect: (suspend () -> Unit)?,
        afterConnect: (suspend () -> Unit)?,
        immediate: Boolean,
    ): Boolean {
        // The attempt is counted before the budget check, so a rejected call still raises the
        // count. With a budget of 3, attempts 1 to 3 proceed and a fourth returns false.
        val attempt = reconnectAttempts + 1
        reconnectAttempts = attempt
        RecordingDiagnosticLogger.w(
            TAG,
            "event=reconnect_attempt attempt=$attempt max=$MAX_RECONNECT_ATTEMPTS mode=pcm immediate=$immediate ${grpcDiagnosticContext()}",
        )
        if (attempt > MAX_RECONNECT_ATTEMPTS) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_rejected reason=budget_exceeded attempt=$attempt ${grpcDiagnosticContext()}",
            )
            return false
        }
        // The flag is set before the transport is closed, so the close happens while already in
        // reconnect state.
        reconnecting = true
        closeActiveTransportForReconnect()
        // Immediate reconnects skip the per-attempt back-off delay.
        val delayMs = if (immediate) 0L else reconnectDelayMs(attempt)
        if (delayMs > 0) delay(delayMs)
        return resumeGrpcStream(
            callbacks,
            attempt,
            false,
            beforeConnect,
            afterConnect,
            true,
        )
    }

    companion object {
        private const val TAG = "AsrStreamController"
        private const val MAX_RECONNECT_ATTEMPTS = 3
        private const val STREAM_READY_TIMEOUT_MS = 5000L
        private const val RESUME_TIMEOUT_MS = 8000L
    }
}
