/*
 * Writes sampled diagnostic log lines for realtime audio sending: frame sends, local staging,
 * deferral gates and deferred sends. logAudioFrameSend, logLiveSendDeferredGate and logLocalStage
 * keep no state and sample by sequence number. logDeferredSend keeps running per-reason counters
 * in a map that lasts until clear(). Every line reads connection and sequence details from the
 * caller's RealtimeDeferredSendLogContext and goes through RecordingDiagnosticLogger under one
 * tag. nowMs defaults to SystemClock.elapsedRealtime() and can be replaced to drive the time-based
 * throttle.
 */
package com.bean.client.asr.domain

import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import tellavia.realtime.v1.FrameKind

internal class RealtimeDeferredSendLogger(
  private val logTag: String,
  private val frameBytes: Long,
  private val frameSendLogInterval: Long,
  private val deferredSendLogIntervalFrames: Long,
  private val deferredSendLogIntervalMs: Long,
  private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
  // Keyed by reason string; totals are cumulative since the last clear(), not since the last
  // emitted line.
  private val deferredSendLogState = mutableMapOf<String, DeferredSendLogState>()

  fun clear() {
    deferredSendLogState.clear()
  }

  fun logAudioFrameSend(
    sequence: Long,
    payloadBytes: Int,
    kind: FrameKind,
    context: RealtimeDeferredSendLogContext,
  ) {
    // Log the first few frames, then only every frameSendLogInterval-th one.
    if (sequence > 3 && sequence % frameSendLogInterval != 0L) return
    // Only replay frames get the replay label; every other kind is reported as live.
    val rpc = if (kind == FrameKind.FRAME_KIND_REPLAY) "AudioFrameReplay" else "AudioFrameLive"
    RecordingDiagnosticLogger.i(
      logTag,
      "event=grpc_request rpc=$rpc action=audio_frame_send " +
        "recordId=${context.recordId.takeLast(8)} sessionId=${context.sessionId.takeLast(8)} " +
        "seq=$sequence kind=$kind payloadBytes=$payloadBytes ack=${context.lastKnownServerAck} durable=${context.lastDurableSequence}",
    )
  }

  fun logLiveSendDeferredGate(
    reason: String,
    payloadBytes: Int,
    context: RealtimeDeferredSendLogContext,
  ) {
    // Samples on the sequence about to be assigned, using the deferred-frames interval: with
    // interval 10, next sequences up to 3, then 10, 20, … log.
    if (context.nextSequence > 3 && context.nextSequence % deferredSendLogIntervalFrames != 0L) return
    RecordingDiagnosticLogger.w(
      logTag,
      "event=live_send_deferred_gate reason=$reason payloadBytes=$payloadBytes " +
        "expectedBytes=${frameBytes.toInt()} outboundPresent=${context.outboundPresent} connected=${context.connected} " +
        "reconnecting=${context.reconnecting} awaitingReplayBeforeLive=${context.awaitingReplayBeforeLive} " +
        "nextSeq=${context.nextSequence} ack=${context.lastKnownServerAck} durable=${context.lastDurableSequence} " +
        context.diagnosticContext,
    )
  }

  fun logLocalStage(
    sequence: Long,
    payloadBytes: Int,
    context: RealtimeDeferredSendLogContext,
  ) {
    if (sequence > 3 && sequence % frameSendLogInterval != 0L) return
    RecordingDiagnosticLogger.i(
      logTag,
      "event=local_audio_frame_stage seq=$sequence payloadBytes=$payloadBytes " +
        "ack=${context.lastKnownServerAck} durable=${context.lastDurableSequence}",
    )
  }

  fun logDeferredSend(
    reason: String,
    bytes: Int,
    staged: Boolean,
    context: RealtimeDeferredSendLogContext,
  ) {
    val now = nowMs()
    val state = deferredSendLogState.getOrPut(reason) { DeferredSendLogState() }
    // Counters update before the throttle check, so skipped calls still appear in the next logged
    // totals.
    state.count += 1
    state.bytes += bytes.toLong()
    state.failed += if (staged) 0L else 1L
    // With interval frames 10, counts 1, 10 and 20 log; count 5 logs only if
    // deferredSendLogIntervalMs has passed since this reason last logged.
    val shouldLog =
      state.count == 1L ||
        state.count % deferredSendLogIntervalFrames == 0L ||
        now - state.lastLoggedAtMs >= deferredSendLogIntervalMs
    // Failed stagings are always logged; successful ones are throttled per reason.
    if (!shouldLog) {
      if (staged) return
    }
    // Only emitted lines move the timestamp, so the time window runs from the last logged line.
    state.lastLoggedAtMs = now
    RecordingDiagnosticLogger.w(
      logTag,
      "event=grpc_send_deferred reason=$reason packets=${state.count} bytes=${state.bytes} " +
        "lastPacketBytes=$bytes staged=$staged failed=${state.failed} ${context.diagnosticContext}",
    )
  }

  private data class DeferredSendLogState(
    var count: Long = 0,
    var bytes: Long = 0,
    var failed: Long = 0,
    var lastLoggedAtMs: Long = 0,
  )
}
