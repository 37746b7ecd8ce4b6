// Stands in for the backend's two gRPC streams, on the app's generated tellavia classes:
// tellavia.realtime.v1.RealtimeRecordingService/StreamRecording (ready, acks with received and
// missing ranges, pause/resume, replay, finish with the asset status) and
// tellavia.speech.v1.StreamingAsrRecognitionService/StreamRecognition (voice input). Speech
// recognition can't be had: transcripts are computed from the audio received (see `segment`).
package backend

import com.bean.client.data.remote.dto.RealtimeAckRangeDto
import io.grpc.Context
import io.grpc.Contexts
import io.grpc.Metadata
import io.grpc.ServerCall
import io.grpc.ServerCallHandler
import io.grpc.ServerInterceptor
import io.grpc.Status
import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.AsrControlAction
import tellavia.realtime.v1.AsrMode
import tellavia.realtime.v1.AssetStatus
import tellavia.realtime.v1.AudioAck
import tellavia.realtime.v1.AudioCodec
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.ErrorMessage
import tellavia.realtime.v1.FrameKind
import tellavia.realtime.v1.PauseAccepted
import tellavia.realtime.v1.Pong
import tellavia.realtime.v1.RealtimeRecordingServiceGrpc
import tellavia.realtime.v1.ReplayRequired
import tellavia.realtime.v1.ResumeAccepted
import tellavia.realtime.v1.ResumeMode
import tellavia.realtime.v1.ResumeRequired
import tellavia.realtime.v1.SequenceRange
import tellavia.realtime.v1.ServerMessage
import tellavia.realtime.v1.StreamReady
import tellavia.realtime.v1.TranscriptFinal
import tellavia.realtime.v1.TranscriptPartial
import tellavia.speech.v1.StreamingAsrRecognitionServiceGrpc
import tellavia.speech.v1.ClientMessage as SpeechIn
import tellavia.speech.v1.ServerMessage as SpeechOut

private val SESSION: Context.Key<Session> = Context.key("session")
private val USER_ID: Metadata.Key<String> = Metadata.Key.of("x-user-id", Metadata.ASCII_STRING_MARSHALLER)
private val AUTHORIZATION: Metadata.Key<String> = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)

/** The bearer token of each call must name a live session, as on HTTP. */
internal class GrpcAuth(private val s: BackendServer) : ServerInterceptor {
    override fun <Q, R> interceptCall(call: ServerCall<Q, R>, headers: Metadata, next: ServerCallHandler<Q, R>): ServerCall.Listener<Q> {
        val (session, code) = s.sessionOf(headers[AUTHORIZATION]?.removePrefix("Bearer")?.trim())
        if (!s.realtimeReachable) {
            call.close(Status.UNAVAILABLE.withDescription("network unreachable"), Metadata())
            return object : ServerCall.Listener<Q>() {}
        }
        if (session == null || headers[USER_ID]?.let { it != session.userId.toString() } == true) {
            call.close(Status.UNAUTHENTICATED.withDescription(code.ifEmpty { "x-user-id" }), Metadata())
            return object : ServerCall.Listener<Q>() {}
        }
        return Contexts.interceptCall(Context.current().withValue(SESSION, session), call, headers, next)
    }
}

private fun range(r: RealtimeAckRangeDto) = SequenceRange.newBuilder().setFromSequence(r.fromSequence).setToSequence(r.toSequence)
    .setFromElapsedMs(r.fromElapsedMs).setToElapsedMs(r.toElapsedMs).build()

internal class RealtimeStream(private val s: BackendServer) : RealtimeRecordingServiceGrpc.RealtimeRecordingServiceImplBase() {
    override fun streamRecording(out: StreamObserver<ServerMessage>): StreamObserver<ClientMessage> = object : StreamObserver<ClientMessage> {
        val session = SESSION.get()
        var rec: Rec? = null
        var asr = true
        var window = -1L
        var generation = 0L
        init { s.liveStreams += out }

        fun send(b: ServerMessage.Builder) = synchronized(out) {
            out.onNext(b.setRecordId(rec?.id.orEmpty()).setSessionId(rec?.sessionId.orEmpty()).setServerMessageId(rnd(8)).setServerTimeMs(now()).build())
        }

        fun ack(r: Rec) = AudioAck.newBuilder().setContiguousAckSequence(r.contiguous)
            .addAllReceivedRanges(r.ranges(false).map(::range)).addAllMissingRanges(r.ranges(true).map(::range)).build()

        /** The transcript of the current 5 s window as a partial; a window left behind is sent as final. */
        fun transcript(r: Rec, f: tellavia.realtime.v1.AudioFrame) {
            val w = f.recordElapsedMs / 5000
            if (w > window && window >= 0) closeWindow(r)
            window = maxOf(window, w)
            val frames = r.frames.values.filter { it.elapsedMs / 5000 == window }
            if (frames.isEmpty()) return
            val g = segment((window + 1).toInt(), frames, r.pcm)
            send(ServerMessage.newBuilder().setTranscriptPartial(TranscriptPartial.newBuilder().setText(g.text).setBeginMs(g.beginMs).setEndMs(g.endMs)))
        }

        fun closeWindow(r: Rec) {
            val frames = r.frames.values.filter { it.elapsedMs / 5000 == window }
            if (frames.isEmpty()) return
            val g = segment((window + 1).toInt(), frames, r.pcm)
            send(ServerMessage.newBuilder().setTranscriptFinal(TranscriptFinal.newBuilder().setText(g.text).setBeginMs(g.beginMs).setEndMs(g.endMs)))
        }

        fun fail(code: String, message: String, retryable: Boolean = false) =
            send(ServerMessage.newBuilder().setError(ErrorMessage.newBuilder().setCode(code).setMessage(message).setRetryable(retryable)))

        override fun onNext(m: ClientMessage) {
            val r = rec ?: s.records.all[m.recordId]?.takeIf { it.owner == session.userId && it.sessionId == m.sessionId && it.deletedAt == null }
                ?: return fail("REALTIME_404", "录音不存在")
            rec = r
            when (m.payloadCase) {
                ClientMessage.PayloadCase.START -> {
                    if (m.start.streamToken != r.streamToken && m.start.resumeToken != r.resumeToken) return fail("REALTIME_4011", "录音会话无效")
                    if (m.start.audio.codec == AudioCodec.AUDIO_CODEC_PCM_S16LE) r.pcm = true
                    send(ServerMessage.newBuilder().setReady(StreamReady.newBuilder().setContiguousAckSequence(r.contiguous)
                        .addAllReceivedRanges(r.ranges(false).map(::range)).addAllMissingRanges(r.ranges(true).map(::range))))
                }
                ClientMessage.PayloadCase.AUDIO_FRAME -> {
                    val f = m.audioFrame
                    if (r.finishedAt != null) return fail("REALTIME_4090", "录音已结束")
                    if (!s.records.accept(r, Frame(f.sequence, f.recordElapsedMs, f.durationMs, f.payload.toByteArray()), f.payloadSha256)) {
                        return send(ServerMessage.newBuilder().setResumeRequired(ResumeRequired.newBuilder().setReason("payload_sha256_mismatch")
                            .addMissingRanges(SequenceRange.newBuilder().setFromSequence(f.sequence).setToSequence(f.sequence)
                                .setFromElapsedMs(f.recordElapsedMs).setToElapsedMs(f.recordElapsedMs + f.durationMs))))
                    }
                    send(ServerMessage.newBuilder().setAudioAck(ack(r)))
                    if (asr && f.frameKind != FrameKind.FRAME_KIND_REPLAY) transcript(r, f)
                }
                ClientMessage.PayloadCase.PAUSE -> send(ServerMessage.newBuilder().setPauseAccepted(PauseAccepted.newBuilder()
                    .setContiguousAckSequence(r.contiguous).addAllReceivedRanges(r.ranges(false).map(::range))
                    .addAllMissingRanges(r.ranges(true, m.pause.lastSentSequence).map(::range)).setSessionStatus("PAUSED").setAcceptedAtMs(now())))
                ClientMessage.PayloadCase.RESUME -> {
                    val q = m.resume
                    if (q.resumeToken != r.resumeToken) return fail("REALTIME_4011", "录音会话无效")
                    if (q.hasAsrControl()) asr = q.asrControl.action != AsrControlAction.ASR_CONTROL_ACTION_STOP && q.asrControl.asrMode != AsrMode.ASR_MODE_OFF
                    val missing = r.ranges(true, maxOf(q.clientLastSequence, r.frames.keys.maxOrNull() ?: 0))
                    val fallback = q.resumeMode == ResumeMode.RESUME_MODE_FULL_AUDIO_FALLBACK
                    if (fallback) r.replayUnavailable = true
                    send(ServerMessage.newBuilder().setResumeAccepted(ResumeAccepted.newBuilder().setServerGeneration(++generation)
                        .setLastDurableSequence(r.contiguous).addAllDurableRanges(r.ranges(false).map(::range)).addAllMissingRanges(missing.map(::range))
                        .setSessionStatus(if (r.finishedAt == null) "RECORDING" else r.status).setReplayBeforeContinue(missing.isNotEmpty() && !fallback)
                        .setResumeMode(if (q.resumeMode == ResumeMode.RESUME_MODE_UNSPECIFIED) ResumeMode.RESUME_MODE_CONTINUE_NEW_EPOCH else q.resumeMode)
                        .setNewEpochRequired(q.resumeMode == ResumeMode.RESUME_MODE_CONTINUE_NEW_EPOCH).setFullAudioFallbackRequired(fallback)))
                }
                ClientMessage.PayloadCase.REPLAY_BEGIN -> Unit
                ClientMessage.PayloadCase.REPLAY_END -> send(ServerMessage.newBuilder().setAudioAck(ack(r)))
                ClientMessage.PayloadCase.REPLAY_UNAVAILABLE -> r.replayUnavailable = true
                ClientMessage.PayloadCase.ASR_CONTROL ->
                    asr = m.asrControl.action != AsrControlAction.ASR_CONTROL_ACTION_STOP && m.asrControl.asrMode != AsrMode.ASR_MODE_OFF
                ClientMessage.PayloadCase.PING -> send(ServerMessage.newBuilder().setPong(Pong.newBuilder().setNonce(m.ping.nonce)))
                ClientMessage.PayloadCase.CANCEL -> { r.status = "CANCELLED"; r.finishedAt = now(); out.onCompleted() }
                ClientMessage.PayloadCase.FINISH -> {
                    val missing = r.ranges(true, maxOf(m.finish.lastFrameSequence, r.frames.keys.maxOrNull() ?: 0))
                    if (m.finish.replayUnavailable) r.replayUnavailable = true
                    if (missing.isNotEmpty() && !r.replayUnavailable) {
                        send(ServerMessage.newBuilder().setReplayRequired(ReplayRequired.newBuilder().setServerGeneration(generation)
                            .setLastDurableSequence(r.contiguous).addAllDurableRanges(r.ranges(false).map(::range)).addAllMissingRanges(missing.map(::range))
                            .setSessionStatus("RECORDING").setReplayBeforeContinue(true).setReason("missing_frames")))
                    }
                    if (missing.isEmpty() || r.replayUnavailable) {
                        if (asr) closeWindow(r)
                        s.records.finish(r)
                    }
                    val res = s.records.finishResult(r)
                    send(ServerMessage.newBuilder().setAssetStatus(AssetStatus.newBuilder().setStatus(if (r.finishedAt != null) r.status else "AWAITING_REPLAY")
                        .setFinalAudioUrl(res.finalAudioUrl.orEmpty()).setFullAudioFallbackRequired(res.fullAudioFallbackRequired)
                        .setFallbackReason(res.fallbackReason.orEmpty()).setContiguousAckSequence(r.contiguous)
                        .setLastFrameSequence(res.lastFrameSequence).addAllMissingRanges(missing.map(::range))))
                    if (r.finishedAt != null) out.onCompleted()
                }
                else -> fail("REALTIME_400", "unknown message")
            }
        }

        override fun onError(t: Throwable) { s.liveStreams -= out }
        override fun onCompleted() { s.liveStreams -= out; runCatching { out.onCompleted() } }
    }
}

internal class SpeechStream(private val s: BackendServer) : StreamingAsrRecognitionServiceGrpc.StreamingAsrRecognitionServiceImplBase() {
    override fun streamRecognition(out: StreamObserver<SpeechOut>): StreamObserver<SpeechIn> = object : StreamObserver<SpeechIn> {
        var id = ""
        var pcm = true
        val chunks = mutableListOf<Frame>()

        fun send(b: SpeechOut.Builder) = synchronized(out) { out.onNext(b.setUtteranceId(id).setServerMessageId(rnd(8)).setServerTimeMs(now()).build()) }
        fun text() = if (chunks.isEmpty()) "" else segment(1, chunks, pcm).text.substringAfter('：')

        override fun onNext(m: SpeechIn) {
            when (m.payloadCase) {
                SpeechIn.PayloadCase.START -> {
                    id = m.utteranceId.ifBlank { "u" + rnd(6) }
                    pcm = m.start.audio.codec != tellavia.speech.v1.AudioCodec.AUDIO_CODEC_OGG_OPUS
                    send(SpeechOut.newBuilder().setReady(tellavia.speech.v1.UtteranceReady.newBuilder().setUtteranceId(id)))
                }
                SpeechIn.PayloadCase.AUDIO_CHUNK -> {
                    val c = m.audioChunk
                    chunks += Frame(c.sequence, c.elapsedMs, c.durationMs, c.payload.toByteArray())
                    send(SpeechOut.newBuilder().setAudioAck(tellavia.speech.v1.AudioAck.newBuilder().setLastReceivedSequence(c.sequence)))
                    send(SpeechOut.newBuilder().setTranscriptPartial(tellavia.speech.v1.TranscriptPartial.newBuilder().setText(text())))
                }
                SpeechIn.PayloadCase.END, SpeechIn.PayloadCase.CANCEL -> {
                    val end = m.payloadCase == SpeechIn.PayloadCase.END
                    if (end && chunks.isNotEmpty()) send(SpeechOut.newBuilder().setTranscriptFinal(tellavia.speech.v1.TranscriptFinal.newBuilder().setText(text())))
                    send(SpeechOut.newBuilder().setCompleted(tellavia.speech.v1.UtteranceCompleted.newBuilder().setFinalText(if (end) text() else "")
                        .setFinishReason(if (end) m.end.reason.ifBlank { "END" } else "CANCELLED")
                        .setDurationMs(chunks.sumOf { it.durationMs.toLong() }).setAudioBytes(chunks.sumOf { it.bytes.size.toLong() })))
                    out.onCompleted()
                }
                else -> send(SpeechOut.newBuilder().setError(tellavia.speech.v1.ErrorMessage.newBuilder().setCode("ASR_400").setMessage("unknown message")))
            }
        }

        override fun onError(t: Throwable) = Unit
        override fun onCompleted() { runCatching { out.onCompleted() } }
    }
}
