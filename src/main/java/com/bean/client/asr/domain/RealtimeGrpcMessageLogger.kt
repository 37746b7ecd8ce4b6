/*
 * Formats realtime gRPC protocol messages into single-line key=value diagnostic entries and writes
 * them at info level through RecordingDiagnosticLogger. Outgoing control messages go through
 * logClientControlMessage, which picks an rpc label and a payload summary from whichever message
 * field is present. describeClientPayload returns a shorter label, and it also covers audio
 * frames. Incoming messages go through logServerMessage, which bumps a per-instance counter and
 * then asks shouldLogServerMessage whether to emit. The counter is the only mutable state. Range
 * formatting, the trailing context, the replay flag and the partial-transcript filter all come
 * from the constructor functions.
 */
package com.bean.client.asr.domain

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.SequenceRange
import tellavia.realtime.v1.ServerMessage

/**
 * gRPC 上行/下行消息的诊断日志格式化器，负责把协议消息压缩成可排障的一行日志。
 */
internal class RealtimeGrpcMessageLogger(
    private val logTag: String,
    private val diagnosticContext: () -> String,
    private val formatRanges: (List<SequenceRange>, Int) -> String,
    private val replayUnavailableForFinish: () -> Boolean,
    private val shouldLogPartialServerMessage: (String) -> Boolean
) {
    /**
     * Counts every server message handed to logServerMessage, whether it is logged or not.
     */
    private var serverMessageCount = 0L

    /**
     * 重置服务端消息计数。
     */
    fun resetServerMessageCount() {
        // After this, the next three server messages are logged unconditionally again.
        serverMessageCount = 0L
    }

    /**
     * 输出客户端控制消息日志，便于核对 start/resume/finish 等生命周期动作。
     */
    fun logClientControlMessage(event: String, message: ClientMessage) {
        // The first matching check wins, so if several fields were present the earlier one names
        // the rpc. Messages carrying only an audio frame fall through to "ClientMessage" here.
        val rpcName = when {
            message.hasStart() -> "StartStream"
            message.hasResume() -> "ResumeStream"
            message.hasPause() -> "PauseStream"
            message.hasAsrControl() -> "AsrControl"
            message.hasFinish() -> "FinishRecording"
            message.hasReplayUnavailable() -> "ReplayUnavailable"
            message.hasReplayBegin() -> "ReplayBegin"
            message.hasReplayEnd() -> "ReplayEnd"
            else -> "ClientMessage"
        }
        // Checks run in the same order as rpcName so the label and the payload always agree.
        // Tokens are logged only as present or absent, and blank strings become "-".
        val payloadSummary = when {
            // takeLast keeps at most the tail. A 20-character id logs its last 12 characters, and
            // shorter ids are logged whole.
            message.hasStart() -> message.start.let { start ->
                "payload=start clientConnectionId=${message.clientMessageId.takeLast(12)} " +
                    "streamTokenPresent=${start.streamToken.isNotBlank()} " +
                    "resumeTokenPresent=${start.resumeToken.isNotBlank()} " +
                    "deviceId=${start.deviceId.ifBlank { "-" }} " +
                    "codec=${start.audio.codec} sampleRate=${start.audio.sampleRate} " +
                    "channels=${start.audio.channels} bits=${start.audio.bitsPerSample} " +
                    "frameMs=${start.audio.frameDurationMs}"
            }
            // The Int passed to formatRanges is 8 everywhere in this class.
            // replayUnavailableForFinish is read from the caller at log time, not from the
            // message.
            message.hasResume() -> message.resume.let { resume ->
                "payload=resume clientConnectionId=${resume.clientConnectionId.takeLast(12)} " +
                    "attempt=${resume.resumeAttempt} resumeTokenPresent=${resume.resumeToken.isNotBlank()} " +
                    "clientLastSequence=${resume.clientLastSequence} " +
                    "clientCachedRanges=${formatRanges(resume.clientCachedRangesList, 8)} " +
                    "localRecordingComplete=${resume.localRecordingComplete} " +
                    "frameIndexVersion=${resume.frameIndexVersion} " +
                    "lastKnownServerAck=${resume.lastKnownServerAck} " +
                    "replayUnavailableForFinish=${replayUnavailableForFinish()}"
            }
            message.hasPause() -> message.pause.let { pause ->
                "payload=pause reason=${pause.reason.ifBlank { "-" }} " +
                    "clientPausedAtMs=${pause.clientPausedAtMs} " +
                    "lastSentSequence=${pause.lastSentSequence} " +
                    "clientElapsedMs=${pause.clientElapsedMs}"
            }
            message.hasAsrControl() -> message.asrControl.let { control ->
                "payload=asr_control action=${control.action} mode=${control.asrMode} " +
                    "reason=${control.reason.ifBlank { "-" }} " +
                    "clientElapsedMs=${control.clientElapsedMs}"
            }
            // customerId values of zero or below all log as 0, so -5 appears as customerId=0.
            message.hasFinish() -> message.finish.let { finish ->
                "payload=finish lastSeq=${finish.lastFrameSequence} " +
                    "lastElapsedMs=${finish.lastFrameElapsedMs} " +
                    "clientElapsedMs=${finish.clientElapsedMs} " +
                    "offlineFinished=${finish.offlineFinished} " +
                    "replayUnavailable=${finish.replayUnavailable} " +
                    "localFinishedAtMs=${finish.localFinishedAtMs} " +
                    "finishSource=${finish.finishSource.ifBlank { "-" }} " +
                    "autoFinishReason=${finish.autoFinishReason.ifBlank { "-" }} " +
                    "recordBizType=${finish.recordBizType.ifBlank { "-" }} " +
                    "customerId=${finish.customerId.takeIf { it > 0L } ?: 0L}"
            }
            // Only the number of missing ranges is logged here, not the ranges themselves.
            message.hasReplayUnavailable() -> message.replayUnavailable.let { replay ->
                "payload=replay_unavailable missingRanges=${replay.missingRangesCount} reason=${replay.reason}"
            }
            message.hasReplayBegin() -> message.replayBegin.let { replay ->
                "payload=replay_begin from=${replay.fromSequence} to=${replay.toSequence}"
            }
            message.hasReplayEnd() -> message.replayEnd.let { replay ->
                "payload=replay_end from=${replay.fromSequence} to=${replay.toSequence}"
            }
            else -> "payload=other"
        }
        // The caller's event string becomes action=. diagnosticContext() is evaluated on every
        // call and appended last. recordId and sessionId keep only their last 8 characters.
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_request rpc=$rpcName action=$event recordId=${message.recordId.takeLast(8)} " +
                "sessionId=${message.sessionId.takeLast(8)} " +
                "messageId=${message.clientMessageId.takeLast(12)} $payloadSummary ${diagnosticContext()}"
        )
    }

    /**
     * 生成客户端消息的简短摘要。
     */
    fun describeClientPayload(message: ClientMessage): String = when {
        message.hasStart() -> "rpc=StartStream"
        message.hasResume() -> "rpc=ResumeStream"
        message.hasPause() -> "rpc=PauseStream"
        message.hasAsrControl() -> "rpc=AsrControl"
        message.hasFinish() -> "rpc=FinishRecording"
        message.hasReplayUnavailable() -> "rpc=ReplayUnavailable"
        message.hasReplayBegin() -> "rpc=ReplayBegin"
        message.hasReplayEnd() -> "rpc=ReplayEnd"
        // This is the only branch with details. payload.size() is the frame's byte count, so the
        // audio bytes themselves never reach the log.
        message.hasAudioFrame() -> message.audioFrame.let { frame ->
            "rpc=AudioFrame seq=${frame.sequence} kind=${frame.frameKind} payloadBytes=${frame.payload.size()}"
        }
        else -> "rpc=ClientMessage"
    }

    /**
     * 记录服务端推送的关键状态，便于还原实时链路里的 ACK、partial/final 和补齐流程。
     */
    fun logServerMessage(value: ServerMessage) {
        // The counter is incremented before filtering, so logged count values include skipped
        // messages. If messages 4 to 9 were filtered-out partials, the next logged line shows
        // count=10.
        serverMessageCount += 1L
        // Filtering depends on the already-incremented count, so the first message after
        // construction or reset is checked with count 1.
        val shouldLog = shouldLogServerMessage(value)
        if (!shouldLog) return
        val payloadSummary = when {
            // Ready, ACK and pause-accepted messages share the same ack, received and missing
            // fields, so their lines can be compared directly.
            value.hasReady() ->
                "payload=ready contiguousAckSequence=${value.ready.contiguousAckSequence} " +
                    "receivedRanges=${formatRanges(value.ready.receivedRangesList, 8)} " +
                    "missingRanges=${formatRanges(value.ready.missingRangesList, 8)}"
            value.hasAudioAck() ->
                "payload=audio_ack contiguousAckSequence=${value.audioAck.contiguousAckSequence} " +
                    "receivedRanges=${formatRanges(value.audioAck.receivedRangesList, 8)} " +
                    "missingRanges=${formatRanges(value.audioAck.missingRangesList, 8)}"
            // Transcript text is logged only as its character length, never its content.
            value.hasTranscriptPartial() ->
                "payload=partial chars=${value.transcriptPartial.text.length} " +
                    "beginMs=${value.transcriptPartial.beginMs} endMs=${value.transcriptPartial.endMs}"
            value.hasTranscriptFinal() ->
                "payload=final chars=${value.transcriptFinal.text.length} " +
                    "beginMs=${value.transcriptFinal.beginMs} endMs=${value.transcriptFinal.endMs}"
            // A resume_required line lists the missing ranges and the server's reason but no
            // durable sequence.
            value.hasResumeRequired() ->
                "payload=resume_required missingRanges=${formatRanges(value.resumeRequired.missingRangesList, 8)} " +
                    "reason=${value.resumeRequired.reason}"
            // This branch carries the most fields because resume_accepted decides whether replay,
            // a new epoch or full-audio fallback follows.
            value.hasResumeAccepted() ->
                "payload=resume_accepted lastDurableSequence=${value.resumeAccepted.lastDurableSequence} " +
                    "durableRanges=${formatRanges(value.resumeAccepted.durableRangesList, 8)} " +
                    "missingRanges=${formatRanges(value.resumeAccepted.missingRangesList, 8)} " +
                    "replayBefore=${value.resumeAccepted.replayBeforeContinue} " +
                    "status=${value.resumeAccepted.sessionStatus} " +
                    "resumeMode=${value.resumeAccepted.resumeMode} " +
                    "newEpoch=${value.resumeAccepted.newEpochRequired} " +
                    "fullAudioFallbackRequired=${value.resumeAccepted.fullAudioFallbackRequired}"
            value.hasReplayRequired() ->
                "payload=replay_required lastDurableSequence=${value.replayRequired.lastDurableSequence} " +
                    "durableRanges=${formatRanges(value.replayRequired.durableRangesList, 8)} " +
                    "missingRanges=${formatRanges(value.replayRequired.missingRangesList, 8)} " +
                    "replayBefore=${value.replayRequired.replayBeforeContinue} " +
                    "reason=${value.replayRequired.reason}"
            value.hasPauseAccepted() ->
                "payload=pause_accepted contiguousAckSequence=${value.pauseAccepted.contiguousAckSequence} " +
                    "receivedRanges=${formatRanges(value.pauseAccepted.receivedRangesList, 8)} " +
                    "missingRanges=${formatRanges(value.pauseAccepted.missingRangesList, 8)} " +
                    "status=${value.pauseAccepted.sessionStatus} acceptedAtMs=${value.pauseAccepted.acceptedAtMs}"
            // durable= here holds lastDurableSequence. Backpressure lines are always logged, even
            // after the first three messages.
            value.hasBackpressure() ->
                "payload=backpressure retryAfterMs=${value.backpressure.retryAfterMs} " +
                    "durable=${value.backpressure.lastDurableSequence} " +
                    "missingRanges=${formatRanges(value.backpressure.missingRangesList, 8)} " +
                    "replayBefore=${value.backpressure.replayBeforeContinue} " +
                    "reason=${value.backpressure.reason}"
            value.hasThrottle() ->
                "payload=throttle retryAfterMs=${value.throttle.retryAfterMs} reason=${value.throttle.reason}"
            value.hasAssetStatus() ->
                "payload=asset_status status=${value.assetStatus.status} " +
                    "contiguousAckSequence=${value.assetStatus.contiguousAckSequence} " +
                    "missingRanges=${formatRanges(value.assetStatus.missingRangesList, 8)} " +
                    "fullAudioFallbackRequired=${value.assetStatus.fullAudioFallbackRequired} " +
                    "fallbackReason=${value.assetStatus.fallbackReason.ifBlank { "-" }}"
            // The server's error message is logged in full, without truncation.
            value.hasError() ->
                "payload=error code=${value.error.code} retryable=${value.error.retryable} message=${value.error.message}"
            // Pong and unrecognized messages still get a summary, but after the first three
            // messages the filter drops them.
            value.hasPong() -> "payload=pong nonce=${value.pong.nonce}"
            else -> "payload=unknown"
        }
        // ifBlank runs after takeLast, so an empty id shows as "-" instead of nothing.
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_server_message count=$serverMessageCount " +
                "recordId=${value.recordId.takeLast(8).ifBlank { "-" }} " +
                "sessionId=${value.sessionId.takeLast(8).ifBlank { "-" }} " +
                "serverMessageId=${value.serverMessageId.takeLast(12).ifBlank { "-" }} " +
                "$payloadSummary ${diagnosticContext()}"
        )
    }

    /**
     * 前 3 条消息总是记录；之后只记录状态类消息、带缺失区间的 ACK 以及调用方认可的 partial。
     */
    private fun shouldLogServerMessage(value: ServerMessage): Boolean = when {
        // Because the counter is already incremented, this covers exactly the first three messages
        // since construction or the last reset.
        serverMessageCount <= 3L -> true
        // Errors, backpressure and throttling always affect sending, so they are logged whatever
        // the count.
        value.hasError() || value.hasBackpressure() -> true
        value.hasThrottle() -> true
        value.hasResumeRequired() || value.hasReplayRequired() || value.hasPauseAccepted() -> true
        value.hasReady() || value.hasResumeAccepted() || value.hasTranscriptFinal() || value.hasAssetStatus() -> true
        // Routine ACKs with no missing range are skipped after the first three. An ACK that
        // reports even one gap is logged.
        value.hasAudioAck() -> value.audioAck.missingRangesCount > 0
        // The caller's predicate receives the partial text and alone decides whether it is logged.
        // Any other message type returns false.
        value.hasTranscriptPartial() -> shouldLogPartialServerMessage(value.transcriptPartial.text)
        else -> false
    }

}
