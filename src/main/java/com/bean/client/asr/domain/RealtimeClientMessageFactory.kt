/*
 * Builds the protobuf ClientMessage envelopes the client sends for stream start, resume, pause and
 * ASR control. Each builder stamps the record and session ids from a RealtimeClientMessageSession,
 * a prefixed client message id and a client time, and each takes optional time and id-suffix
 * parameters so results can be made deterministic. Start and resume wrap the message in a
 * RealtimeBuiltClientMessage with its connection id and attempt number, while pause and ASR
 * control return the bare ClientMessage. Resume hands the choice of resume mode to
 * RealtimeResumeModePolicy.plan and copies that plan into the message and the result.
 */
package com.bean.client.asr.domain

import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import java.util.UUID
import tellavia.realtime.v1.AsrControl
import tellavia.realtime.v1.AsrControlAction
import tellavia.realtime.v1.AsrMode
import tellavia.realtime.v1.AudioCodec
import tellavia.realtime.v1.AudioConfig
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.PauseStream
import tellavia.realtime.v1.ResumeStream
import tellavia.realtime.v1.StartStream

/**
 * 构建 Start/Resume/Pause/AsrControl 客户端控制消息。
 */
object RealtimeClientMessageFactory {
  /**
   * The start message id also serves as the connection id, and the attempt counter begins at zero.
   */
  fun buildStart(
    session: RealtimeClientMessageSession,
    fallbackDeviceId: String,
    nowMs: Long = System.currentTimeMillis(),
    idSuffix: String = randomIdSuffix(),
  ): RealtimeBuiltClientMessage {
    val messageId = "android_start_${idSuffix}"
    // Fixed capture format: 16 kHz mono 16-bit little-endian PCM in 200 ms frames, so each frame
    // is 16000 × 0.2 = 3200 samples, or 6400 bytes.
    val audioConfig =
      AudioConfig.newBuilder()
        .setCodec(AudioCodec.AUDIO_CODEC_PCM_S16LE)
        .setSampleRate(16_000)
        .setChannels(1)
        .setBitsPerSample(16)
        .setFrameDurationMs(200)
        .build()
    // A blank device id in the session is replaced by fallbackDeviceId. The session's resume token
    // is sent with the start as well.
    val clientMessage =
      ClientMessage.newBuilder()
        .setRecordId(session.recordId)
        .setSessionId(session.sessionId)
        .setClientMessageId(messageId)
        .setClientTimeMs(nowMs)
        .setStart(
          StartStream.newBuilder()
            .setStreamToken(session.streamToken)
            .setResumeToken(session.resumeToken)
            .setDeviceId(session.deviceId.ifBlank { fallbackDeviceId })
            .setAudio(audioConfig)
            .build(),
        )
        .build()
    // Here the connection id equals the message id. Resume instead draws a separate suffix for its
    // connection id.
    return RealtimeBuiltClientMessage(
      message = clientMessage,
      clientConnectionId = messageId,
      resumeAttempt = 0,
    )
  }

  /**
   * Uses two independent suffixes, so the resume message id and the new connection id never share
   * a value unless a caller passes the same one.
   */
  internal fun buildResume(
    session: RealtimeClientMessageSession,
    context: RealtimeResumeMessageContext,
    nowMs: Long = System.currentTimeMillis(),
    messageIdSuffix: String = randomIdSuffix(),
    connectionIdSuffix: String = randomIdSuffix(),
  ): RealtimeBuiltClientMessage {
    val messageId = "android_resume_${messageIdSuffix}"
    val connectionId = "android_conn_${connectionIdSuffix}"
    // The policy picks the mode, epoch start sequence and complete-audio flag that are sent. The
    // flag comes from the plan rather than straight from the context.
    val resumePlan =
      RealtimeResumeModePolicy.plan(
        RealtimeResumeModeContext(
          localRecordingComplete = context.localRecordingComplete,
          replayUnavailableForFinish = context.replayUnavailableForFinish,
          pendingRecoveryRanges = context.pendingRecoveryRanges,
          hasLocalOnlyBacklog = context.hasLocalOnlyBacklog,
          hasCompleteLocalAudio = context.hasCompleteLocalAudio,
          clientLastSequence = context.clientLastSequence,
        ),
      )
    // Cached sequence numbers are converted into range messages by sequenceNumbersToSequenceRanges
    // before being attached.
    val resumeStreamBuilder =
      ResumeStream.newBuilder()
        .setResumeToken(session.resumeToken)
        .setClientConnectionId(connectionId)
        .setResumeAttempt(context.attempt)
        .setClientLastSequence(context.clientLastSequence)
        .addAllClientCachedRanges(sequenceNumbersToSequenceRanges(context.cachedSequences))
        .setLocalRecordingComplete(context.localRecordingComplete)
        .setFrameIndexVersion(context.frameIndexVersion)
        .setLastKnownServerAck(context.lastKnownServerAck)
        .setResumeMode(resumePlan.mode)
        .setClientEpochStartSequence(resumePlan.clientEpochStartSequence)
        .setHasCompleteLocalAudio(resumePlan.hasCompleteLocalAudio)
    // ASR control is attached only when the context carries state. It is normalised as in
    // buildAsrControl: a blank reason becomes "UNKNOWN" and a negative elapsed time is clamped to
    // 0.
    context.resumeAsrControl?.let { state ->
      resumeStreamBuilder.setAsrControl(
        AsrControl.newBuilder()
          .setAction(state.action.toProto())
          .setAsrMode(state.mode.toProto())
          .setReason(state.reason.ifBlank { "UNKNOWN" })
          .setClientElapsedMs(state.clientElapsedMs.coerceAtLeast(0L))
          .build(),
      )
    }
    val clientMessage =
      ClientMessage.newBuilder()
        .setRecordId(session.recordId)
        .setSessionId(session.sessionId)
        .setClientMessageId(messageId)
        .setClientTimeMs(nowMs)
        .setResume(resumeStreamBuilder.build())
        .build()
    // The plan is returned so the caller can see which resume mode was actually requested.
    return RealtimeBuiltClientMessage(
      message = clientMessage,
      clientConnectionId = connectionId,
      resumeAttempt = context.attempt,
      resumeModePlan = resumePlan,
    )
  }

  /**
   * The paused-at time is the same nowMs used as the client time. A blank reason becomes
   * "USER_PAUSE", and an elapsed time of -5 is sent as 0.
   */
  fun buildPause(
    session: RealtimeClientMessageSession,
    lastSentSequence: Long,
    reason: String,
    clientElapsedMs: Long,
    nowMs: Long = System.currentTimeMillis(),
    idSuffix: String = randomIdSuffix(),
  ): ClientMessage {
    return ClientMessage.newBuilder()
      .setRecordId(session.recordId)
      .setSessionId(session.sessionId)
      .setClientMessageId("android_pause_$idSuffix")
      .setClientTimeMs(nowMs)
      .setPause(
        PauseStream.newBuilder()
          .setReason(reason.ifBlank { "USER_PAUSE" })
          .setClientPausedAtMs(nowMs)
          .setLastSentSequence(lastSentSequence)
          .setClientElapsedMs(clientElapsedMs.coerceAtLeast(0L))
          .build(),
      )
      .build()
  }

  /**
   * Sends a standalone ASR control message, apart from any resume.
   */
  fun buildAsrControl(
    session: RealtimeClientMessageSession,
    action: RealtimeAsrControlAction,
    mode: RealtimeAsrControlMode,
    reason: String,
    clientElapsedMs: Long,
    nowMs: Long = System.currentTimeMillis(),
    idSuffix: String = randomIdSuffix(),
  ): ClientMessage {
    return ClientMessage.newBuilder()
      .setRecordId(session.recordId)
      .setSessionId(session.sessionId)
      .setClientMessageId("android_asr_control_$idSuffix")
      .setClientTimeMs(nowMs)
      .setAsrControl(
        AsrControl.newBuilder()
          .setAction(action.toProto())
          .setAsrMode(mode.toProto())
          .setReason(reason.ifBlank { "UNKNOWN" })
          .setClientElapsedMs(clientElapsedMs.coerceAtLeast(0L))
          .build(),
      )
      .build()
  }

  /**
   * The when is exhaustive, so a new enum value will not compile until it is mapped here.
   */
  private fun RealtimeAsrControlAction.toProto(): AsrControlAction =
    when (this) {
      RealtimeAsrControlAction.START -> AsrControlAction.ASR_CONTROL_ACTION_START
      RealtimeAsrControlAction.STOP -> AsrControlAction.ASR_CONTROL_ACTION_STOP
    }

  /**
   * This exhaustive mapping also needs an entry for every new mode value.
   */
  private fun RealtimeAsrControlMode.toProto(): AsrMode =
    when (this) {
      RealtimeAsrControlMode.WARMUP -> AsrMode.ASR_MODE_WARMUP
      RealtimeAsrControlMode.PREVIEW -> AsrMode.ASR_MODE_PREVIEW
      RealtimeAsrControlMode.OFF -> AsrMode.ASR_MODE_OFF
    }

  /**
   * A 36-character UUID string loses its four hyphens, leaving a 32-character suffix.
   */
  private fun randomIdSuffix(): String = UUID.randomUUID().toString().replace("-", "")
}
