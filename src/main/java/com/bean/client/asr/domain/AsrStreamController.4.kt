package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.google.protobuf.UnsafeByteOperations
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import tellavia.realtime.v1.AudioFrame
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.FrameKind

class AsrStreamController(
    private val frameStore: RealtimeFrameStore,
    private val grpcMessageLogger: RealtimeGrpcMessageLogger,
    private val sentFrameCache: RealtimeSentFrameCache,
    private val deferredSendLogger: RealtimeDeferredSendLogger,
) : RealtimeAsrStream {

    private var recordId: String = ""
    private var sessionId: String = ""
    private var outbound: StreamObserver<ClientMessage>? = null
    private var pauseReady: CompletableDeferred<Boolean>? = null
    private var callbacks: AsrStreamCallbacks? = null
    private var connected = false
    private var reconnecting = false
    private var nextSequence: Long = 0L

    private var lastLiveFrameSentSequence: Long = 0L
    private var awaitingReplayBeforeLive = false

    private companion object {
        private const val TAG = "AsrStreamController"
        /**
         * 6400 bytes holds 3200 16-bit samples for one 200 ms frame.
         */
        private const val PAYLOAD_BYTES_PER_FRAME = 6400
        private const val LIVE_PENDING_FRAME_THRESHOLD = 150L
        private const val PAUSE_ACK_TIMEOUT_MS = 5_000L
    }

    override fun sendAudio(pcmData: ByteArray): Boolean {
        // A size mismatch is only logged; the frame is still staged or sent.
        if (pcmData.size != PAYLOAD_BYTES_PER_FRAME) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pcm_payload_size_check result=mismatch bytes=${pcmData.size} expected=$PAYLOAD_BYTES_PER_FRAME connected=$connected reconnecting=$reconnecting awaitingReplayBeforeLive=$awaitingReplayBeforeLive nextSeq=$nextSequence ${grpcDiagnosticContext()}"
            )
        } else if (nextSequence <= 3L || nextSequence % 50L == 0L) {
            RecordingDiagnosticLogger.i(
                tag = TAG,
                message = "event=pcm_payload_size_check result=ok bytes=${pcmData.size} expected=$PAYLOAD_BYTES_PER_FRAME connected=$connected reconnecting=$reconnecting awaitingReplayBeforeLive=$awaitingReplayBeforeLive nextSeq=$nextSequence"
            )
        }
        // Both gates come before the outbound check, so frames arriving during reconnect or before
        // the backlog drains are staged locally and keep their sequence order.
        if (reconnecting) {
            logLiveSendDeferredGate("reconnecting", pcmData.size)
            return stageAudioForDeferredSend("reconnecting", pcmData)
        }
        if (awaitingReplayBeforeLive) {
            logLiveSendDeferredGate("replay_before_live", pcmData.size)
            return stageAudioForDeferredSend("replay_before_live", pcmData)
        }
        // With no stream, the frame is staged. The abnormal-end callback fires only if staging
        // succeeded, and a callback exception is logged rather than propagated.
        val stream = outbound ?: run {
            logLiveSendDeferredGate("no_outbound", pcmData.size)
            val staged = stageAudioForDeferredSend("no_outbound", pcmData)
            if (staged) {
                callbacks?.let { cb ->
                    try {
                        cb.onAbnormalTransportEnd()
                    } catch (t: Throwable) {
                        RecordingDiagnosticLogger.e(
                            tag = TAG,
                            message = "event=grpc_callback_failed name=send_no_outbound_abnormal_end recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${t.message.orEmpty()}",
                            throwable = t
                        )
                    }
                }
            }
            return staged
        }
        // Captured before the gates so a backpressure signal reports the sequence that would have
        // been sent.
        val sequence = nextSequence
        val holdRemainingMs = liveSendHoldRemainingMs()
        if (holdRemainingMs > 0L) {
            logLiveSendDeferredGate("backpressure_hold", pcmData.size)
            return stageAudioForDeferredSend("backpressure_hold", pcmData)
        }
        val pendingFrameCount = livePendingFrameCount()
        // 150 pending frames at 200 ms each is 30 seconds of audio. The check applies only while
        // connected.
        if (connected && pendingFrameCount >= LIVE_PENDING_FRAME_THRESHOLD) {
            logLiveSendDeferredGate("client_backpressure", pcmData.size)
            val staged = stageAudioForDeferredSend("client_backpressure", pcmData)
            if (staged) {
                signalBackpressure(
                    reason = "client_pending_frame_gap",
                    retryAfterMs = 750L,
                    sequence = sequence,
                    pendingFrames = pendingFrameCount,
                )
            }
            return staged
        }
        // Local-only frames staged after the last live send are marked here so they are not left
        // behind once live sending resumes.
        if (connected && hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence)) {
            markLocalOnlyBacklogForFallback(source = "send_audio")
        }
        // Set once the frame is in the store; a later failure then needs a reconnect.
        var stageAttempted = false
        // Returns true whenever the frame reached the store, even if the live send then failed,
        // because the stored frame still carries this sequence.
        return runCatching {
            // Copied so that a caller reusing its buffer cannot change the bytes that are hashed
            // and stored.
            val payloadCopy = pcmData.copyOf()
            val payloadSha256 = sha256Hex(payloadCopy)
            // Frames are a fixed 200 ms apart, so sequence 1 starts at 0 ms and sequence 6 at 1000
            // ms. Sequence 0 is clamped to 0 rather than going negative.
            val recordTimeMs = ((sequence - 1L) * 200L).coerceAtLeast(0L)
            val stored = frameStore.appendFrame(
                sequence = sequence,
                recordElapsedMs = recordTimeMs,
                durationMs = 200,
                payloadSha256 = payloadSha256,
                codec = "PCM_S16LE",
                payloadBytes = payloadCopy,
            )
            // Anything thrown after this point leaves a stored frame behind. That case closes the
            // transport and reports an abnormal end instead of just returning false.
            stageAttempted = true
            sentFrameCache.put(stored.sequence, stored.payload.size) { grpcDiagnosticContext() }
            val frame = AudioFrame.newBuilder()
                .setSequence(stored.sequence)
                .setRecordElapsedMs(stored.recordElapsedMs)
                .setDurationMs(stored.durationMs)
                .setPayload(UnsafeByteOperations.unsafeWrap(stored.payload))
                .setPayloadSha256(stored.payloadSha256)
                .setFrameKind(FrameKind.FRAME_KIND_LIVE)
                .build()
            val message = ClientMessage.newBuilder()
                .setRecordId(recordId)
                .setSessionId(sessionId)
                .setClientMessageId("android_frame_$sequence")
                .setClientTimeMs(System.currentTimeMillis())
                .setAudioFrame(frame)
                .build()
            if (!sendClientMessage(stream, message, action = "audio_frame_live")) {
                error("failed to send live audio frame")
            }
            logAudioFrameSend(
                sequence = stored.sequence,
                payloadBytes = stored.payload.size,
                kind = FrameKind.FRAME_KIND_LIVE
            )
            // maxOf keeps the last live sequence from moving backwards.
            lastLiveFrameSentSequence = maxOf(lastLiveFrameSentSequence, stored.sequence)
            nextSequence = sequence + 1L
            maybeTriggerAckStallReconnect(sequence)
            true
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.e(
                tag = TAG,
                message = "event=grpc_send_failed reason=exception bytes=${pcmData.size} expectedBytes=$PAYLOAD_BYTES_PER_FRAME sequence=$sequence needsReconnect=$stageAttempted message=${throwable.message.orEmpty()} ${grpcDiagnosticContext()}",
                throwable = throwable
            )
            if (stageAttempted) {
                // The stored frame owns this sequence, so the counter must move past it. Otherwise
                // the next frame would reuse the number.
                nextSequence = maxOf(nextSequence, sequence + 1L)
                connected = false
                closeGrpcTransport(sendFinish = false)
                callbacks?.let { cb ->
                    try {
                        cb.onAbnormalTransportEnd()
                    } catch (t: Throwable) {
                        RecordingDiagnosticLogger.e(
                            tag = TAG,
                            message = "event=grpc_callback_failed name=send_failed_abnormal_end recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${t.message.orEmpty()}",
                            throwable = t
                        )
                    }
                }
            }
        }.getOrDefault(stageAttempted)
    }

    private fun stageAudioForDeferredSend(reason: String, pcmData: ByteArray): Boolean {
        val staged = stageAudioLocally(pcmData)
        deferredSendLogger.logDeferredSend(
            reason = reason,
            payloadBytes = pcmData.size,
            staged = staged,
            context = deferredSendLogContext(),
        )
        return staged
    }

    override fun sendLastAudio(pcmData: ByteArray) {
        // An empty final chunk is dropped. Any other size goes through the normal send path.
        if (pcmData.isEmpty()) return
        sendAudio(pcmData)
    }

    override fun sendAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    ): Boolean {
        val stream = outbound
        val decision = RealtimeAsrControlPolicy.decide(
            context = RealtimeAsrControlContext(
                hasOutbound = stream != null,
                recordId = recordId,
                sessionId = sessionId,
                connected = connected,
                reconnecting = reconnecting,
            )
        )
        if (decision is RealtimeAsrControlDecision.Skip) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=asr_control_skip reason=${decision.reason} action=$action mode=$mode controlReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            return false
        }
        // Throws IllegalStateException if the policy returned a non-Skip decision while the stream
        // was null.
        val sender = checkNotNull(stream)
        val message = buildAsrControlMessage(action, mode, reason, clientElapsedMs)
        grpcMessageLogger.logClientControlMessage("asr_control_send", message)
        return sendClientMessage(
            sender = sender,
            message = message,
            action = "asr_control_send",
        )
    }

    override suspend fun pauseStream(reason: String, clientElapsedMs: Long): Boolean {
        val stream = outbound
        if (stream == null || recordId.isBlank() || sessionId.isBlank() || !connected || reconnecting) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pause_stream_skip reason=stream_not_ready pauseReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            return false
        }
        val ready = CompletableDeferred<Boolean>()
        // The deferred is published before the pause message is sent, so it already exists when
        // the acknowledgement arrives.
        pauseReady = ready
        val pauseMessage = buildPauseMessage(reason, clientElapsedMs)
        return try {
            grpcMessageLogger.logClientControlMessage("pause_send", pauseMessage)
            if (!sendClientMessage(stream, pauseMessage, action = "pause_send")) {
                false
            } else {
                withTimeout(PAUSE_ACK_TIMEOUT_MS) {
                    ready.await()
                }
            }
        } catch (_: TimeoutCancellationException) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=pause_stream_timeout timeoutMs=$PAUSE_ACK_TIMEOUT_MS pauseReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            false
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=pause_stream_failed pauseReason=${reason.ifBlank { "-" }} message=${error.message.orEmpty()} ${grpcDiagnosticContext()}",
                error
            )
            false
        } finally {
            // Cleared on every exit path, including send failure and timeout.
            pauseReady = null
        }
    }

    override fun stageAudioLocally(pcmData: ByteArray): Boolean {
        // Empty input counts as success and consumes no sequence.
        if (pcmData.isEmpty()) return true
        // Without both ids nothing is stored and the sequence counter is left unchanged.
        if (recordId.isBlank() || sessionId.isBlank()) return false
        val sequence = nextSequence
        return runCatching {
            val payloadCopy = pcmData.copyOf()
            val checksum = sha256Hex(payloadCopy)
            val recordTimeMs = ((sequence - 1L) * 200L).coerceAtLeast(0L)
            frameStore.appendFrame(
                sequence = sequence,
                recordElapsedMs = recordTimeMs,
                durationMs = 200,
                payloadSha256 = checksum,
                codec = "PCM_S16LE",
                payloadBytes = payloadCopy,
                uploadState = RealtimeFrameUploadState.LOCAL_ONLY,
            )
            logLocalStage(
                sequence = sequence,
                payloadBytes = payloadCopy.size
            )
            // The counter advances only after the frame is stored. A failed append leaves the
            // sequence free for the next attempt.
            nextSequence = sequence + 1L
            true
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=local_stage_failed bytes=${pcmData.size} sequence=$sequence message=${throwable.message.orEmpty()}",
                throwable
            )
        }.getOrDefault(false)
    }

}
