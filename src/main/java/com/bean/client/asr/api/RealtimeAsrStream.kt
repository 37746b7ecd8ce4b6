/*
 * Contract for a realtime ASR stream: connect with AsrStreamCallbacks, feed PCM through sendAudio
 * and sendLastAudio, then end with finishGrpc or close. Session identity, tokens and acknowledged
 * sequence numbers come in through updateRealtimeSession and are dropped by clearRealtimeSession.
 * Control, replay and finish-time queries read the same session.
 */
package com.bean.client.asr.api

import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope

import java.io.File

interface RealtimeAsrStream {
    suspend fun connect(callbacks: AsrStreamCallbacks)

    suspend fun pauseStream(reason: String, clientElapsedMs: Long): Boolean

    suspend fun reconnect(
        callbacks: AsrStreamCallbacks,
        beforeConnect: suspend () -> Unit = {},
        afterConnect: suspend () -> Unit = {},
        immediate: Boolean = false,
    ): Boolean

    suspend fun close()

    /**
     * Defaults leave both sequence values at zero, resumeOnly false and traceId empty, so callers
     * that pass only identifiers and tokens get those values.
     */
    fun updateRealtimeSession(
        recordId: String,
        sessionId: String,
        streamToken: String,
        resumeToken: String,
        streamEndpoint: String,
        contiguousAckSequence: Long = 0,
        lastDurableSequence: Long = 0,
        resumeOnly: Boolean = false,
        deviceId: String,
        traceId: String = "",
    )

    /**
     * Returns a Boolean result, while sendLastAudio returns nothing.
     */
    fun sendAudio(pcmData: ByteArray): Boolean

    fun sendLastAudio(pcmData: ByteArray)

    /**
     * Defaults describe a user stop with a complete local recording, no auto-finish reason and no
     * business scope; the result may be null.
     */
    suspend fun finishGrpc(
        localRecordingComplete: Boolean = true,
        finishSource: RealtimeFinishSource = RealtimeFinishSource.USER_STOP,
        autoFinishReason: RealtimeAutoFinishReason = RealtimeAutoFinishReason.NONE,
        businessScope: RecordingBusinessScope? = null,
    ): RealtimeGrpcFinishResult?

    fun resetReconnectBudget()

    fun clearRealtimeSession()

    /**
     * Takes the same arguments as updateResumeAsrControl but returns a Boolean result.
     */
    fun sendAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    ): Boolean

    fun updateResumeAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    )

    fun markReplayUnavailableForFinish(reason: String)

    fun hasReplayUnavailable(): Boolean

    fun hasReplayableFrames(
        recordId: String,
        sessionId: String,
        atLeastSequence: Long = 0,
    ): Boolean

    fun overrideClientElapsedForFinish(clientElapsedMs: Long?)

    fun clientElapsedMsForFinish(defaultMs: Long): Long

    fun sentFrameSequence(): Long

    fun stageAudioLocally(pcmData: ByteArray): Boolean

    fun localPcmFile(): File?

    fun hasStream(): Boolean

    fun isConnected(): Boolean

    fun reconnectAttemptsExceeded(): Boolean
}
