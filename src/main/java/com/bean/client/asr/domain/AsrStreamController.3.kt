package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import tellavia.realtime.v1.ClientMessage

/**
 * Controls a realtime ASR stream and resumes it after the transport drops, keeping server ack and
 * durable sequence state across reconnects.
 */
class AsrStreamController(
    private val transcriptDispatch: RealtimeTranscriptDispatchTracker,
    private val grpcMessageLogger: RealtimeGrpcMessageLogger
) : RealtimeAsrStream {

    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var callbacks: AsrStreamCallbacks? = null
    private var connected = false
    private var reconnecting = false
    private var awaitingReplayBeforeLive = false
    private var lastKnownServerAck = 0L
    private var lastDurableSequence = 0L

    // Reopens the gRPC stream, sends a resume request, waits for the server's decision,
    // replays missing frames and then hands back to live streaming.
    private suspend fun resumeGrpcStream(
        callbacks: AsrStreamCallbacks,
        attempt: Int,
        localRecordingComplete: Boolean,
        beforeConnect: suspend () -> Unit,
        afterConnect: suspend () -> Unit,
        transportAlreadyClosed: Boolean = false
    ): Boolean {
        // Skipping the close when the caller already closed the transport avoids closing it twice.
        if (!transportAlreadyClosed) {
            closeActiveTransportForReconnect()
        }
        beforeConnect()
        this.callbacks = callbacks
        reconnecting = true
        // Partial transcript dispatch state is reset before the new stream opens, so it does not
        // carry over from the old stream.
        transcriptDispatch.resetPartialDispatchState(reason = "resume_start")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_stream_prepare attempt=$attempt localRecordingComplete=$localRecordingComplete ${grpcDiagnosticContext()}"
        )
        openGrpcStream(callbacks)

        // The deferred is stored in resumeReady before the resume request goes out, so a reply
        // arriving during the send has something to complete.
        val decision = CompletableDeferred<ResumeDecision>()
        resumeReady = decision
        val resumeMessage = buildResumeMessage(attempt, localRecordingComplete)
        grpcMessageLogger.logClientControlMessage("resume_send", resumeMessage)
        val resumeSent = sendClientMessage(resumeMessage, "resume_send")
        if (!resumeSent) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=resume_send_failed attempt=$attempt ${grpcDiagnosticContext()}"
            )
            closeActiveTransportForReconnect()
            reconnecting = false
            return false
        }

        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume phase=start timeoutMs=$RESUME_TIMEOUT_MS attempt=$attempt ${grpcDiagnosticContext()}"
        )
        val resume = try {
            // Only a timeout becomes null. Any other cancellation of the caller still propagates
            // out of this method.
            withTimeout(RESUME_TIMEOUT_MS) { decision.await() }
        } catch (_: TimeoutCancellationException) {
            null
        }
        // Every failure return clears reconnecting, so a failed attempt never leaves the
        // controller stuck in reconnect mode.
        if (resume == null) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=resume_timeout attempt=$attempt ${grpcDiagnosticContext()}"
            )
            closeActiveTransportForReconnect()
            reconnecting = false
            return false
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume_complete attempt=$attempt reason=${resume.reason} " +
                "missingRanges=${formatRanges(resume.missingRanges)} " +
                "replayFrameCount=${expandMissingSequences(resume.missingRanges).size} " +
                "replayBefore=${resume.replayBeforeContinue} " +
                "retryAfterMs=${resume.retryAfterMs} " +
                "durable=${resume.lastDurableSequence} ${grpcDiagnosticContext()}"
        )
        // A zero or negative retryAfterMs means no pause. A positive value holds off replay for
        // that many milliseconds.
        if (resume.retryAfterMs > 0L) {
            delay(resume.retryAfterMs)
        }
        val canContinueLive = processResumeReplayAndBacklogOnIo(resume)
        if (!canContinueLive) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=replay_unavailable attempt=$attempt decision=${resume.reason} " +
                    "missingRanges=${formatRanges(resume.missingRanges)} " +
                    "replayFrameCount=${expandMissingSequences(resume.missingRanges).size} " +
                    "replayFailureReason=local_frame_cache_missing_or_send_failed " +
                    grpcDiagnosticContext()
            )
            reconnecting = false
            return false
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_stream_ready_to_live attempt=$attempt connected=$connected replayBefore=${resume.replayBeforeContinue} " +
                "awaitingReplayBeforeLive=$awaitingReplayBeforeLive " +
                "ack=$lastKnownServerAck durable=$lastDurableSequence ${grpcDiagnosticContext()}"
        )
        // Reconnecting is cleared before afterConnect runs and the stream is marked healthy.
        reconnecting = false
        afterConnect()
        markStreamHealthy(reason = "grpc_resume_ready")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=reconnect_success attempt=$attempt mode=pcm ${grpcDiagnosticContext()}"
        )
        return true
    }

    private companion object {
        const val TAG = "AsrStreamController"

        /**
         * Waits 8 seconds for the server's resume decision.
         */
        const val RESUME_TIMEOUT_MS = 8_000L
    }
}
