/*
 * Runs a real-time recording end-to-end probe. It checks microphone permission, starts a realtime
 * record, opens the gRPC stream, captures and sends microphone audio, waits for an audio ack and a
 * transcript, then finishes the recording. Each step becomes a CoreAutomationCase through
 * checkCase. The permission, start, stream and capture steps end the run early when they fail,
 * while ack and transcript failures are only recorded. One RealtimeE2eState carries ids, counters
 * and one-shot signals between the steps and the stream callbacks.
 */
package com.bean.client.monkey

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.domain.AsrStreamController
import com.bean.client.asr.domain.VolcPcmUploadBuffer
import com.bean.client.audio.infra.PcmRecorder
import com.bean.client.audio.infra.RecordingCaptureConfig
import com.bean.client.data.session.SessionRepository
import com.bean.client.records.domain.RecordingRepository
import com.bean.client.upload.api.RecordingDebugAudioSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * 真实实时录音 E2E 专项：录音 -> start -> gRPC 音频流 -> partial/final -> finish -> 资产状态。
 */
class RealtimeRecordingE2eProbe @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val recordingRepository: RecordingRepository,
    private val sessionRepository: SessionRepository,
) {
    /**
     * The whole run is on the IO dispatcher, and the result is the list of cases collected up to
     * the point where the run stops.
     */
    suspend fun run(): List<CoreAutomationCase> = withContext(Dispatchers.IO) {
        val state = RealtimeE2eState()
        val cases = mutableListOf<CoreAutomationCase>()

        cases += checkCase("真实实时录音：麦克风权限", "RECORD_AUDIO / AudioRecord") {
            PermissionGateStep(this@RealtimeRecordingE2eProbe)()
        }
        // A permission failure returns before the controller exists, so the result holds that
        // single failed case and there is nothing to close.
        if (!cases.last().passed) return@withContext cases

        // A fresh controller is built per run, and the finally below always closes and clears it,
        // including after each early return@withContext from inside the try.
        val controller = AsrStreamController(sessionRepository, context)
        var recorder: PcmRecorder? = null

        try {
            cases += checkCase("真实实时录音：创建 realtime record", "POST /api/app/realtime-records/start") {
                RecordingStartStep(this@RealtimeRecordingE2eProbe, state, controller)()
            }
            if (!cases.last().passed) return@withContext cases

            // The callbacks write into the same state the later steps read, which is how stream
            // events reach the ack and transcript waits.
            val streamCallbacks = callbacks(state)
            cases += checkCase("真实实时录音：gRPC 建流", "gRPC StreamRecording / StartStream") {
                StreamReadyCheck(controller, streamCallbacks)()
            }
            if (!cases.last().passed) return@withContext cases

            cases += checkCase("真实实时录音：麦克风采集并发送 AudioFrame", "AudioRecord / AudioFrame(LIVE)") {
                val step = CaptureAndSendStep(this@RealtimeRecordingE2eProbe, state, controller)
                try {
                    step()
                } finally {
                    // The recorder keeps capturing through the ack and transcript waits and is
                    // stopped before FinishRecording or in the finally below.
                    recorder = step.recorder
                }
            }
            if (!cases.last().passed) return@withContext cases

            // Neither this case nor the transcript case is gated, so FinishRecording is still
            // attempted when no ack or transcript arrived.
            cases += checkCase("真实实时录音：等待 AudioAck", "AudioAck") {
                ackSummary(state, controller)
            }

            cases += checkCase("真实实时录音：等待 TranscriptPartial/Final", "TranscriptPartial / TranscriptFinal") {
                transcriptWait(state)
            }

            // Setting recorder to null after stopping turns the stop in the finally into a no-op.
            recorder?.stop()
            recorder = null
            cases += checkCase("真实实时录音：FinishRecording", "FinishRecording / AssetStatus") {
                streamFinishWait(state, controller)
            }
        } finally {
            recorder?.stop()
            // runCatching keeps a close failure from skipping clearRealtimeSession.
            runCatching { controller.close() }
            // This runs even when close throws, because close is wrapped in runCatching.
            controller.clearRealtimeSession()
        }
        cases
    }

    /**
     * Each transcript callback records its text and completes the transcript signal. A second
     * complete on a finished deferred changes nothing, so only the first event releases a waiter
     * while the counts keep growing. Errors and abnormal transport end fail audioAck only while it
     * is still pending, so an ack that already arrived stays successful.
     */
    private fun callbacks(state: RealtimeE2eState): AsrStreamCallbacks = AsrStreamCallbacks(
        { text ->
            state.lastTranscript.set(text)
            state.transcript.complete(Unit)
        },
        onPartial = { update ->
            state.partialCount.incrementAndGet()
            state.lastTranscript.set(update.text)
            state.transcript.complete(Unit)
        },
        onFinal = { update ->
            state.finalCount.incrementAndGet()
            state.lastTranscript.set(update.text)
            state.transcript.complete(Unit)
        },
        onAudioAck = { acked ->
            state.lastAck.set(acked)
            state.audioAck.complete(Unit)
        },
        onError = { code ->
            state.lastStreamError.set(code)
            if (!state.audioAck.isCompleted) state.audioAck.completeExceptionally(IllegalStateException(code))
        },
        onAbnormalTransportEnd = {
            if (!state.audioAck.isCompleted) state.audioAck.completeExceptionally(IllegalStateException("abnormal transport end"))
        },
    )

    /**
     * The string returned by the block becomes the detail of a passing case. Any throwable becomes
     * a failed case instead of propagating.
     */
    private suspend fun checkCase(
        name: String,
        protocolArea: String,
        block: suspend () -> String,
    ): CoreAutomationCase =
        try {
            CoreAutomationCase(name, protocolArea, true, block())
        } catch (t: Throwable) {
            // A blank or null message falls back to the class name, so an IllegalStateException
            // with no message is reported as "IllegalStateException".
            CoreAutomationCase(name, protocolArea, false, t.message.orEmpty().ifBlank { t.javaClass.simpleName })
        }

    internal fun hasMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    internal fun recordingCaptureConfig(): RecordingCaptureConfig {
        // One setting switches both the noise suppressor and automatic gain control, and software
        // enhancement is read separately.
        val speechEnhancement = RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(context)
        return RecordingCaptureConfig(
            enableNoiseSuppressor = speechEnhancement,
            enableAutomaticGainControl = speechEnhancement,
            enableSoftwareSpeechEnhancement = RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(context),
        )
    }

    /**
     * The plain vars are filled in by the sequential steps. The values that stream callbacks write
     * are atomic, and the two deferreds complete at most once per run.
     */
    internal class RealtimeE2eState {
        var recordId: String = ""
        var sessionId: String = ""
        var resumeToken: String = ""
        var finishFallbackRequired: Boolean = false
        val pcmBuffer = VolcPcmUploadBuffer()
        val capturedBytes = AtomicLong(0L)
        val sentFrames = AtomicInteger(0)
        val sentBytes = AtomicLong(0L)
        val lastAck = AtomicLong(0L)
        val partialCount = AtomicInteger(0)
        val finalCount = AtomicInteger(0)
        val lastTranscript = AtomicReference<String?>()
        val lastStreamError = AtomicReference<String?>()
        val audioAck = CompletableDeferred<Unit>()
        val transcript = CompletableDeferred<Unit>()
    }

    private companion object {
        /**
         * These are wait limits in milliseconds for the individual steps, and MIN_SENT_FRAMES is a
         * count of frames.
         */
        const val GRPC_READY_TIMEOUT_MS = 15_000L
        const val CAPTURE_TIMEOUT_MS = 15_000L
        const val ACK_TIMEOUT_MS = 8_000L
        const val TRANSCRIPT_TIMEOUT_MS = 25_000L
        const val FINISH_TIMEOUT_MS = 20_000L
        const val MIN_SENT_FRAMES = 20L
    }
}
