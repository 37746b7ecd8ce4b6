/*
 * Captures mono 16-bit PCM from the microphone and streams it to callbacks. start() checks the
 * record-audio permission, sizes the buffer, builds an AudioRecord from the first audio source
 * that succeeds, attaches the requested platform effects and launches a capture loop on
 * Dispatchers.IO. The loop passes each read chunk, optionally run through the software enhancer,
 * to onPcmChunk and throttles level updates to onRms. stop() cancels and joins that loop before
 * releasing effects and the recorder. start() calls stop() first, so a restart tears down the
 * previous session before building a new one, while isPaused is toggled from outside as the loop
 * runs.
 */
package com.bean.client.audio.infra

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import androidx.core.content.ContextCompat
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * preferredInputProvider is called once per start(), so a device change only takes effect on the
 * next start; onPcmChunk and onRms run on the capture coroutine's IO thread, not on the caller's.
 */
class PcmRecorder(
    private val context: Context,
    private val scope: CoroutineScope,
    private val sampleRate: Int = 16_000,
    private val captureConfig: RecordingCaptureConfig = RecordingCaptureConfig(),
    private val preferredInputProvider: () -> AudioDeviceInfo? = { null },
    private val onPcmChunk: (ByteArray) -> Unit,
    private val onRms: (Float) -> Unit,
    private val onAudioEffectReport: (RecordingAudioEffectReport) -> Unit = {},
) {
    // Session state set by start() and cleared by stop() or by start()'s failure paths; the
    // capture loop reads softwareSpeechEnhancer through its field on every chunk, which is why
    // stop() joins the loop before clearing it.
    private var job: Job? = null
    private var audioRecord: AudioRecord? = null
    private var noiseSuppressor: NoiseSuppressor? = null
    private var automaticGainControl: AutomaticGainControl? = null
    private var acousticEchoCanceler: AcousticEchoCanceler? = null
    private var softwareSpeechEnhancer: RecordingSoftwareSpeechEnhancer? = null

    // Volatile because the caller writes it while the IO capture loop reads it once per chunk;
    // pausing keeps the recorder reading and discards the data instead of stopping it, so resuming
    // needs no restart.
    @Volatile
    var isPaused: Boolean = false

    fun start(): Boolean {
        // Tears down any previous session first, so calling start() twice replaces the old
        // recorder instead of running two capture loops.
        stop()
        if (!hasRuntimeRecordAudioPermission()) {
            RecordingDiagnosticLogger.e(TAG, "event=start_failed reason=record_audio_permission_denied")
            return false
        }

        val channelConfig = AudioFormat.CHANNEL_IN_MONO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        // May be a negative error code or zero for an unsupported rate or format; both are
        // rejected just below.
        val minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=start_requested sampleRate=$sampleRate minBuffer=$minBuffer " +
                "bufferMultiplier=${captureConfig.minBufferMultiplier} readChunkMs=${captureConfig.readChunkMs} " +
                "rmsIntervalMs=${captureConfig.rmsSampleIntervalMs} " +
                "sources=${captureConfig.audioSourcePreference.joinToString("|")} " +
                "noiseSuppressor=${captureConfig.enableNoiseSuppressor} agc=${captureConfig.enableAutomaticGainControl} " +
                "aec=${captureConfig.enableAcousticEchoCanceler} " +
                "softwareSpeechEnhancement=${captureConfig.enableSoftwareSpeechEnhancement} " +
                "miuiFamily=${RecordingCaptureConfig.isMiuiFamilyDevice()} paused=$isPaused",
        )
        if (minBuffer <= 0) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=start_failed reason=invalid_buffer minBuffer=$minBuffer sampleRate=$sampleRate",
            )
            return false
        }
        val bytesPerSample = audioFormat.bytesPerSample()
        val readChunk = requestedReadChunkBytes(sampleRate, bytesPerSample)
        // With minBuffer 1280, a multiplier of 2 and a 640-byte read chunk the result is 2560; a
        // multiplier of 0 or less falls back to minBuffer, and the buffer is never smaller than
        // one read chunk.
        val bufferSize = (minBuffer * captureConfig.minBufferMultiplier)
            .coerceAtLeast(minBuffer)
            .coerceAtLeast(readChunk)
        val preferredDevice = preferredInputProvider()

        val record = buildAudioRecordSafely(bufferSize, channelConfig, audioFormat) ?: return false
        // A successful build does not guarantee a usable recorder, so the state is checked and a
        // half-built recorder is released here.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=start_failed reason=not_initialized state=${record.state} sampleRate=$sampleRate",
            )
            record.release()
            return false
        }
        // Routing is best effort: a false result is only logged and recording continues on
        // whichever input the system chooses.
        preferredDevice?.let {
            val routed = record.setPreferredDevice(it)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=preferred_input_set routed=$routed device=${it.id}:${it.type}",
            )
        } ?: RecordingDiagnosticLogger.i(TAG, "event=preferred_input_absent")
        // Stored before effects and startRecording so stop() can release it; the failure paths
        // below clear it again before releasing, so a later stop() does not release the same
        // recorder twice.
        audioRecord = record

        // Effects attach to this session id and are set up before startRecording.
        configureAudioEffects(record.audioSessionId)
        try {
            record.startRecording()
        } catch (t: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=start_failed reason=start_recording_exception message=${t.message.orEmpty()} sampleRate=$sampleRate",
                t,
            )
            audioRecord = null
            releaseAudioEffects()
            record.release()
            return false
        }
        // startRecording can return without throwing yet leave the recorder idle; that is treated
        // as a failed start.
        if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=start_failed reason=not_recording recordingState=${record.recordingState} sampleRate=$sampleRate",
            )
            audioRecord = null
            releaseAudioEffects()
            record.release()
            return false
        }
        val routedDevice = record.routedDevice
        RecordingDiagnosticLogger.i(
            TAG,
            "event=start_success bufferBytes=$bufferSize readChunkBytes=$readChunk " +
                "recorderState=${record.state} sessionId=${record.audioSessionId} " +
                "routedDevice=${routedDevice?.let { "${it.id}:${it.type}" } ?: "-"}",
        )
        // Created after configureAudioEffects, because releaseAudioEffects (called there) resets
        // and nulls this field; creating it earlier would lose it.
        softwareSpeechEnhancer = if (captureConfig.enableSoftwareSpeechEnhancement) {
            RecordingSoftwareSpeechEnhancer(sampleRate).also {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=software_speech_enhancement_configured sampleRate=$sampleRate",
                )
            }
        } else {
            RecordingDiagnosticLogger.i(TAG, "event=software_speech_enhancement_skip reason=disabled")
            null
        }

        // The loop uses the local record, not the field, and runs until stop() cancels it or read
        // returns an error; it never releases the recorder itself.
        job = scope.launch(Dispatchers.IO) {
            val buffer = ByteArray(readChunk)
            // Starting at 0 makes the first forwarded chunk emit an RMS value at once, since now
            // minus 0 exceeds any interval.
            var lastEmitAtMs = 0L
            // Ensures a single onRms(0f) per pause instead of one per dropped chunk; it is cleared
            // again on the next real RMS emission.
            var silenceSent = false
            var totalReadBytes = 0L
            var forwardedBytes = 0L
            var readChunks = 0L
            var forwardedChunks = 0L
            var pausedChunks = 0L
            var zeroReads = 0L
            loop@ while (isActive) {
                // Blocking read returning a byte count, 0, or a negative AudioRecord error code;
                // cancellation is only noticed between reads, which bounds stop()'s wait to about
                // one read.
                val count = record.read(buffer, 0, buffer.size)
                val now = System.currentTimeMillis()
                when {
                    count > 0 -> {
                        totalReadBytes += count.toLong()
                        readChunks += 1L
                        // Paused chunks are still read from the recorder, counted and dropped, so
                        // neither the enhancer nor onPcmChunk sees them.
                        if (isPaused) {
                            pausedChunks += 1L
                            if (!silenceSent) {
                                onRms(0f)
                                silenceSent = true
                            }
                            continue@loop
                        }
                        // copyOf trims to the bytes actually read and gives the callback its own
                        // array, since buffer is reused on the next read; the enhancer may return
                        // a different array, and the forwarded count uses its size.
                        val pcmChunk = buffer.copyOf(count).let { rawChunk ->
                            softwareSpeechEnhancer?.process(rawChunk) ?: rawChunk
                        }
                        onPcmChunk(pcmChunk)
                        forwardedBytes += pcmChunk.size.toLong()
                        forwardedChunks += 1L
                        // Throttles level updates: with an interval of 100 ms and 20 ms chunks,
                        // roughly one chunk in five leads to an onRms call, measured on the
                        // processed chunk.
                        val emitInterval = now - lastEmitAtMs >= captureConfig.rmsSampleIntervalMs
                        if (emitInterval) {
                            onRms(computeWaveformAmplitude(pcmChunk, pcmChunk.size))
                            lastEmitAtMs = now
                            silenceSent = false
                        }
                    }
                    count == 0 -> {
                        zeroReads += 1L
                    }
                    // Any negative code ends the loop; the recorder stays assigned until stop()
                    // releases it.
                    count < 0 -> {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=read_failed code=$count totalReadBytes=$totalReadBytes " +
                                "forwardedBytes=$forwardedBytes readChunks=$readChunks " +
                                "forwardedChunks=$forwardedChunks pausedChunks=$pausedChunks " +
                                "zeroReads=$zeroReads paused=$isPaused",
                        )
                        break@loop
                    }
                }
                // A zero read waits a short backoff so the loop does not spin, and delay also acts
                // as a cancellation point.
                if (count == 0) {
                    delay(ZERO_READ_BACKOFF_MS)
                }
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=capture_loop_end totalReadBytes=$totalReadBytes forwardedBytes=$forwardedBytes " +
                    "readChunks=$readChunks forwardedChunks=$forwardedChunks " +
                    "pausedChunks=$pausedChunks zeroReads=$zeroReads paused=$isPaused",
            )
        }

        return true
    }

    // Tries each configured audio source in preference order and returns the first recorder that
    // builds; a source that throws is logged and skipped, and an empty list or all sources failing
    // yields null.
    private fun buildAudioRecordSafely(
        bufferSize: Int,
        channelConfig: Int,
        audioFormat: Int,
    ): AudioRecord? {
        captureConfig.audioSourcePreference.forEach { source ->
            try {
                val audioRecord =
                    AudioRecord.Builder()
                        .setAudioSource(source)
                        .setAudioFormat(
                            AudioFormat.Builder()
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelConfig)
                                .setEncoding(audioFormat)
                                .build(),
                        )
                        .setBufferSizeInBytes(bufferSize)
                        .build()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=builder_success source=$source sampleRate=$sampleRate bufferBytes=$bufferSize",
                )
                return audioRecord
            } catch (t: Throwable) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=builder_failed source=$source type=${t.javaClass.simpleName} " +
                        "message=${t.message.orEmpty()} sampleRate=$sampleRate",
                )
            }
        }
        RecordingDiagnosticLogger.e(
            TAG,
            "event=start_failed reason=builder_all_failed sampleRate=$sampleRate",
        )
        return null
    }

    // Bytes for readChunkMs of audio, rounded up to whole samples: at 16000 Hz, 2 bytes and 20 ms
    // it is 16000*2*20/1000 = 640, while an odd result such as 641 gets one byte added to become
    // 642.
    private fun requestedReadChunkBytes(sampleRate: Int, bytesPerSample: Int): Int {
        val raw = (sampleRate * bytesPerSample * captureConfig.readChunkMs / 1_000)
            .coerceAtLeast(bytesPerSample)
        return (raw + (raw % bytesPerSample))
            .coerceAtLeast(bytesPerSample)
    }

    // Releases effects from any earlier session, then sets up the three platform effects in turn
    // on this session id and sends one combined report to onAudioEffectReport, whether or not any
    // were enabled.
    private fun configureAudioEffects(audioSessionId: Int) {
        releaseAudioEffects()
        val noiseReport = configureEffect(
            name = "noise_suppressor",
            requested = captureConfig.enableNoiseSuppressor,
            availability = { RecordingAudioEffectSupport.queryEffectAvailability("noise_suppressor") { NoiseSuppressor.isAvailable() } },
        ) {
            NoiseSuppressor.create(audioSessionId)
        }
        noiseSuppressor = noiseReport.effect
        val agcReport = configureEffect(
            name = "automatic_gain_control",
            requested = captureConfig.enableAutomaticGainControl,
            availability = { RecordingAudioEffectSupport.queryEffectAvailability("automatic_gain_control") { AutomaticGainControl.isAvailable() } },
        ) {
            AutomaticGainControl.create(audioSessionId)
        }
        automaticGainControl = agcReport.effect
        val aecReport = configureEffect(
            name = "acoustic_echo_canceler",
            requested = captureConfig.enableAcousticEchoCanceler,
            availability = { RecordingAudioEffectSupport.queryEffectAvailability("acoustic_echo_canceler") { AcousticEchoCanceler.isAvailable() } },
        ) {
            AcousticEchoCanceler.create(audioSessionId)
        }
        acousticEchoCanceler = aecReport.effect
        val report = RecordingAudioEffectReport(
            noiseSuppressor = noiseReport.state,
            automaticGainControl = agcReport.state,
            acousticEchoCanceler = aecReport.state,
        )
        RecordingDiagnosticLogger.i(TAG, "event=audio_effect_report ${report.logSummary()}")
        onAudioEffectReport(report)
    }

    // Returns the effect with a state whose reason is disabled when not requested, the
    // availability reason when unavailable, and otherwise enabled or create_failed; create
    // returning null, throwing, or giving an effect that reads back as disabled all yield
    // create_failed, though in the last case the effect is kept and released later.
    private fun <T : AudioEffect> configureEffect(
        name: String,
        requested: Boolean,
        availability: () -> RecordingAudioEffectAvailability,
        create: () -> T?,
    ): ConfiguredAudioEffect<T> {
        if (!requested) {
            RecordingDiagnosticLogger.i(TAG, "event=audio_effect_skip name=$name reason=disabled")
            return ConfiguredAudioEffect(
                effect = null,
                state = RecordingAudioEffectState(
                    effectName = name,
                    requested = false,
                    available = false,
                    enabled = false,
                    reason = "disabled",
                ),
            )
        }
        val availableState = availability()
        if (!availableState.available) {
            // The availability_failed reason carries a failureMessage and is logged as a warning;
            // any other reason is a plain skip.
            if (availableState.reason == "availability_failed") {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=audio_effect_availability_failed name=$name message=${availableState.failureMessage.orEmpty()}",
                )
            } else {
                RecordingDiagnosticLogger.i(TAG, "event=audio_effect_skip name=$name reason=unavailable")
            }
            return ConfiguredAudioEffect(
                effect = null,
                state = RecordingAudioEffectState(
                    effectName = name,
                    requested = true,
                    available = false,
                    enabled = false,
                    reason = availableState.reason,
                ),
            )
        }
        // runCatching covers both create and setEnabled, so a throw from either gives a null
        // effect and the create_failed reason below.
        val result = runCatching {
            create()?.apply {
                setEnabled(true)
            }
        }
        if (result.isSuccess) {
            val effect = result.getOrNull()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=audio_effect_configured name=$name enabled=${effect?.enabled == true}",
            )
        }
        result.exceptionOrNull()?.let { error ->
            RecordingDiagnosticLogger.w(
                TAG,
                "event=audio_effect_failed name=$name message=${error.message.orEmpty()}",
                error,
            )
        }
        val effect = result.getOrNull()
        return ConfiguredAudioEffect(
            effect = effect,
            state = RecordingAudioEffectState(
                effectName = name,
                requested = true,
                available = true,
                enabled = effect?.enabled == true,
                reason = if (effect?.enabled == true) "enabled" else "create_failed",
            ),
        )
    }

    private fun hasRuntimeRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context.applicationContext,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    // With no active session every step is null-guarded and only the log lines appear; stop and
    // release errors are swallowed so teardown always reaches the end.
    fun stop() {
        val hadRecorder = audioRecord != null
        RecordingDiagnosticLogger.i(TAG, "event=stop_requested hadRecorder=$hadRecorder")
        // Waits for the capture loop to end (within one read), so it no longer uses the recorder
        // and enhancer released below, nor delivers a chunk after stop() returns. Its callbacks
        // never wait on the caller's thread.
        job?.let { runBlocking { it.cancelAndJoin() } }
        job = null
        // Effects are released before the recorder whose audio session they are attached to.
        releaseAudioEffects()
        audioRecord?.let {
            val record = it
            audioRecord = null
            // AudioRecord.stop throws IllegalStateException on a recorder that is not initialized;
            // wrapping it keeps release from being skipped.
            runCatching { record.stop() }
            runCatching { record.release() }
        }
        RecordingDiagnosticLogger.i(TAG, "event=stop_completed hadRecorder=$hadRecorder")
    }

    // Each platform effect is released on its own, so one failure does not block the others; the
    // software enhancer is only reset, and then every reference is cleared.
    private fun releaseAudioEffects() {
        runCatching { noiseSuppressor?.release() }
        runCatching { automaticGainControl?.release() }
        runCatching { acousticEchoCanceler?.release() }
        softwareSpeechEnhancer?.reset()
        noiseSuppressor = null
        automaticGainControl = null
        acousticEchoCanceler = null
        softwareSpeechEnhancer = null
    }

    companion object {
        private const val TAG = "PcmRecorder"
        private const val ZERO_READ_BACKOFF_MS = 12L
        private const val BYTES_PER_SAMPLE = 2

        /**
         * Both public helpers return the RMS from amplitudeStats over the first length bytes.
         */
        fun computeRms(pcmS16le: ByteArray, length: Int): Float {
            return amplitudeStats(pcmS16le, length).rms
        }

        fun computeWaveformAmplitude(pcmS16le: ByteArray, length: Int): Float {
            return amplitudeStats(pcmS16le, length).rms
        }

        /**
         * Fewer than two bytes give zero, and a trailing odd byte is ignored; for example bytes
         * 0x00,0x40 decode to 16384/32768 = 0.5, so a chunk of only such samples has RMS 0.5,
         * while 0x00,0x80 is -32768, which becomes -1.0 with square 1.
         */
        private fun amplitudeStats(pcmS16le: ByteArray, length: Int): AmplitudeStats {
            if (length < BYTES_PER_SAMPLE) return AmplitudeStats(rms = 0f, peak = 0f)
            var i = 0
            var sumSquares = 0.0
            var peak = 0.0
            var sampleCount = 0
            while (i + 1 < length) {
                // Little-endian signed 16-bit sample, normalized to [-1, 1).
                val lo = pcmS16le[i].toInt() and 0xFF
                // hi keeps its sign extension, but the toShort() cast drops the upper bits, so the
                // 16-bit result still comes out right.
                val hi = pcmS16le[i + 1].toInt()
                val sample = ((hi shl 8) or lo).toShort().toDouble() / 32768.0
                sumSquares += sample * sample
                peak = max(peak, abs(sample))
                sampleCount += 1
                i += 2
            }
            if (sampleCount == 0) return AmplitudeStats(rms = 0f, peak = 0f)
            // With samples normalized to [-1, 1) the RMS cannot exceed 1, so coerceIn only guards
            // the range.
            val rms = kotlin.math.sqrt(sumSquares / sampleCount.toDouble())
            return AmplitudeStats(
                rms = rms.toFloat().coerceIn(0f, 1f),
                peak = peak.toFloat().coerceIn(0f, 1f),
            )
        }

        private data class AmplitudeStats(
            val rms: Float,
            val peak: Float,
        )

    }

    // Ignores its receiver and returns 2, matching the ENCODING_PCM_16BIT used in start().
    private fun Int.bytesPerSample(): Int = BYTES_PER_SAMPLE

    // Pairs the created effect, null when skipped or failed, with its reported state so
    // configureAudioEffects can store the one and report the other.
    private data class ConfiguredAudioEffect<T : AudioEffect>(
        val effect: T?,
        val state: RecordingAudioEffectState,
    )
}
