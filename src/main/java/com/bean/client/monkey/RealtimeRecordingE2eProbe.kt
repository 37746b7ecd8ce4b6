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
    suspend fun run(): List<CoreAutomationCase> = withContext(Dispatchers.IO) {
        val state = RealtimeE2eState()
        val cases = mutableListOf<CoreAutomationCase>()

        cases += checkCase("真实实时录音：麦克风权限", "RECORD_AUDIO / AudioRecord") {
            check(hasMicPermission()) { "RECORD_AUDIO 未授权" }
            "麦克风权限已授权"
        }
        // Every later case depends on state set here or earlier, so the run stops at the first
        // failed gating case.
        if (!cases.last().passed) return@withContext cases

        val controller = AsrStreamController(sessionRepository, context)
        var recorder: PcmRecorder? = null

        try {
            cases += checkCase("真实实时录音：创建 realtime record", "POST /api/app/realtime-records/start") {
                val start = recordingRepository.startRealtimeRecording().getOrThrow()
                state.recordId = start.recordId
                state.sessionId = start.sessionId
                state.resumeToken = start.resumeToken
                check(state.recordId.isNotBlank()) { "recordId 为空" }
                check(state.sessionId.isNotBlank()) { "sessionId 为空" }
                check(state.resumeToken.isNotBlank()) { "resumeToken 为空" }
                controller.bindRealtimeSessionAccess(
                    sessionId = state.sessionId,
                    resumeToken = state.resumeToken,
                    bizId = state.recordId,
                )
                "record=${state.recordId.trim().takeLast(8)} session=${state.sessionId.trim().takeLast(8)} token=set"
            }
            if (!cases.last().passed) return@withContext cases

            val streamCallbacks = callbacks(state)
            cases += checkCase("真实实时录音：gRPC 建流", "gRPC StreamRecording / StartStream") {
                controller.connect(streamCallbacks)
                    .getOrThrow()
                "连接就绪：STREAM_STARTED(v2-streamRecording) 已返回"
            }
            if (!cases.last().passed) return@withContext cases

            cases += checkCase("真实实时录音：麦克风采集并发送 AudioFrame", "AudioRecord / AudioFrame(LIVE)") {
                val localRecorder = PcmRecorder(context) { pcm ->
                    state.capturedBytes.addAndGet(pcm.size)
                    val frame = state.pcmBuffer.pushAndDrain(pcm).getOrElse {
                        throw IllegalStateException(it.message ?: "PCM buffer failed")
                    }
                    frame?.let { bytes ->
                        controller.sendAudio(bytes)
                        // Counters stop once an AudioAck or transcript arrives, so sentFrames and
                        // sentBytes report only audio sent before the first server response; later
                        // frames are still sent.
                        if (!state.audioAck.isCompleted && !state.transcript.isCompleted) {
                            state.sentFrames.incrementAndGet()
                            state.sentBytes.addAndGet(bytes.size)
                        }
                    }
                }.also { recorder = it }

                // start runs outside the inner try, so if it throws, the finally below is skipped
                // and the recorder kept in `recorder` is stopped after this case instead.
                val started = localRecorder.start(recordingCaptureConfig()).getOrThrow()
                try {
                    delay(CAPTURE_TIMEOUT_MS)
                } finally {
                    // This runs even when the capture delay is cancelled, so the session is always
                    // finished before the recorder stops and the controller closes.
                    val finish = controller.finishSession().also {
                        state.finishFallbackRequired = it.requiresFallbackFinalize
                    }
                    if (finish.requiresFallbackFinalize) {
                        val session = state.sessionId
                        val record = state.recordId
                        // Fallback finalize needs both ids; with either blank it is skipped
                        // without error.
                        if (session.isNotBlank() && record.isNotBlank()) {
                            recordingRepository.fallbackFinalizeRealtimeSession(session, record).getOrThrow()
                        }
                    }
                    localRecorder.stop()
                    recorder = null
                    controller.close()
                    controller.clearRealtimeSession()
                }
                val bytes = state.sentBytes.get()
                val frames = state.sentFrames.get()
                val captured = state.capturedBytes.get()
                check(started.sessionId == state.sessionId) { "AudioRecord sessionId=${started.sessionId}, expected=${state.sessionId}" }
                // At least one of the two processing paths must be active for the case to pass.
                check(started.cleanupEnabled || started.loudnessMatchEnabled) {
                    "soft AGC / incremental processing not running: cleanup=${started.cleanupEnabled}, loudnessMatch=${started.loudnessMatchEnabled}"
                }
                check(bytes > 0) { "未发送音频 PCM bytes" }
                "llm-asr-generation=${started.generation}, captured=${captured}B, sent=${frames}frames/${bytes}B, softClean=${started.cleanupEnabled}, loudnessMatch=${started.loudnessMatchEnabled}"
            }
            // Stops a recorder left running when start failed; after a normal run `recorder` is
            // already null.
            recorder?.stop()
            recorder = null
            if (!cases.last().passed) return@withContext cases

            // The AudioAck and transcript cases do not gate; a failure here still lets
            // FinishRecording run.
            cases += checkCase("真实实时录音：等待 AudioAck", "AudioAck") {
                withTimeout(ACK_TIMEOUT_MS) { state.audioAck.await() }
                val acked = state.lastAck.get()
                // lastAck starts at 0, so 0 means no ack carried a usable sequence.
                check(acked > 0L) { "AudioAck 未携带有效 seq：$acked" }
                "AudioAck ok, acked_seq=$acked"
            }

            cases += checkCase("真实实时录音：等待 TranscriptPartial/Final", "TranscriptPartial / TranscriptFinal") {
                withTimeout(TRANSCRIPT_TIMEOUT_MS) { state.transcript.await() }
                val partial = state.partialCount.get()
                val finalCount = state.finalCount.get()
                check(partial > 0 || finalCount > 0) { "未收到 partial/final transcript" }
                "partial=$partial, final=$finalCount, text=${state.lastTranscript.get().orEmpty().take(48)}"
            }

            cases += checkCase("真实实时录音：FinishRecording", "FinishRecording / AssetStatus") {
                val asset = withTimeout(FINISH_TIMEOUT_MS) {
                    recordingRepository.finishRealtimeRecording(
                        recordId = state.recordId,
                        requestedBy = "e2e-probe",
                    )
                }.getOrThrow()
                check(asset.id == state.recordId) { "FinishRecording 返回 asset id 不匹配：${asset.id}" }
                check(asset.status.isNotBlank()) { "资产状态为空" }
                "asset=${asset.id.trim().takeLast(8)} status=${asset.status}"
            }
        } finally {
            recorder?.stop()
            // close may already have run in the capture case; runCatching keeps a second failure
            // from skipping clearRealtimeSession.
            runCatching { controller.close() }
            controller.clearRealtimeSession()
        }
        cases
    }

    /**
     * The first, positional callback also counts as a transcript. complete on an already completed
     * deferred does nothing, so repeated callbacks are harmless.
     */
    private fun callbacks(state: RealtimeE2eState): AsrStreamCallbacks = AsrStreamCallbacks(
        { text ->
            state.lastTranscript.set(text)
            state.transcript.complete(Unit)
        },
        onTranscriptPartial = { update ->
            state.partialCount.incrementAndGet()
            state.lastTranscript.set(update.text)
            state.transcript.complete(Unit)
        },
        onTranscriptFinal = { update ->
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
        onTransportFailure = {
            if (!state.audioAck.isCompleted) state.audioAck.completeExceptionally(IllegalStateException("abnormal transport end"))
        },
    )

    private suspend fun checkCase(
        name: String,
        protocolArea: String,
        block: suspend () -> String,
    ): CoreAutomationCase =
        try {
            CoreAutomationCase(name, protocolArea, true, block())
        } catch (t: Throwable) {
            // Any Throwable, including a withTimeout timeout, becomes a failed case. A blank
            // message falls back to the exception class name.
            CoreAutomationCase(name, protocolArea, false, t.message.orEmpty().ifBlank { t.javaClass.simpleName })
        }

    internal fun hasMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    internal fun recordingCaptureConfig(): RecordingCaptureConfig {
        val speechEnhancement = RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(context)
        return RecordingCaptureConfig(
            noiseSuppressionEnabled = speechEnhancement,
            automaticGainControlEnabled = speechEnhancement,
            softwareSpeechEnhancementEnabled = RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(context),
        )
    }

    /**
     * Counters and results are written from the recorder and stream callbacks, hence atomics. The
     * plain vars are written only in the start case.
     */
    internal class RealtimeE2eState {
        var recordId: String = ""
        var sessionId: String = ""
        var resumeToken: String = ""
        var finishFallbackRequired: Boolean = false
        val pcmBuffer = VolcPcmUploadBuffer()
        val capturedBytes = AtomicInteger(0)
        val sentFrames = AtomicInteger(0)
        val sentBytes = AtomicInteger(0)
        val lastAck = AtomicLong(0L)
        val partialCount = AtomicInteger(0)
        val finalCount = AtomicInteger(0)
        val lastTranscript = AtomicReference<String?>()
        val lastStreamError = AtomicReference<String?>()
        val audioAck = CompletableDeferred<Unit>()
        val transcript = CompletableDeferred<Unit>()
    }

    private companion object {
        const val GRPC_READY_TIMEOUT_MS = 15_000L
        /**
         * After setup, the capture, ack, transcript and finish waits add up to at most 15 + 8 + 25
         * + 20 = 68 seconds.
         */
        const val CAPTURE_TIMEOUT_MS = 15_000L
        const val ACK_TIMEOUT_MS = 8_000L
        const val TRANSCRIPT_TIMEOUT_MS = 25_000L
        const val FINISH_TIMEOUT_MS = 20_000L
        const val MIN_SENT_FRAMES = 20L
    }
}
