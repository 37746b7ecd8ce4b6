/*
 * Rates a live stream of little-endian signed 16-bit PCM chunks as clear voice, low voice, noisy
 * environment or no voice, from per-chunk loudness and zero-crossing statistics kept over a
 * sliding five-second window. acceptPcm analyzes a chunk, stores it, estimates the noise floor,
 * updates the adaptive floor and returns a fresh verdict. advanceByPcm only moves the clock, and
 * that skipped time is added to the duration of the next analyzed chunk. All state persists
 * between calls until reset clears it for a new recording.
 */
package com.bean.client.audio.infra

import java.util.ArrayDeque
import kotlin.math.log10

internal class RecordingAudioQualityAnalyzer(
    private val sampleRate: Int
) {
    /**
     * Ordered oldest first by endElapsedMs; trimOldFrames drops entries that ended more than
     * NOISE_WINDOW_MS ago.
     */
    private val frames = ArrayDeque<AudioFrameStats>()
    /**
     * Total audio time fed through both entry points; every window test measures frame age against
     * it.
     */
    private var elapsedMs = 0L
    private var pendingUnanalyzedDurationMs = 0L
    /**
     * Smoothed floor, kept within MIN_DBFS..-45, used to separate voice from noise while
     * estimating the percentile floor.
     */
    private var adaptiveNoiseFloorDbfs = DEFAULT_NOISE_FLOOR_DBFS
    /**
     * Stays null until the first voice-like frame, so the no-voice timeout counts from the start
     * of the recording.
     */
    private var lastVoiceAtMs: Long? = null

    fun reset() {
        frames.clear()
        elapsedMs = 0L
        pendingUnanalyzedDurationMs = 0L
        adaptiveNoiseFloorDbfs = DEFAULT_NOISE_FLOOR_DBFS
        lastVoiceAtMs = null
    }

    fun advanceByPcm(pcmS16le: ByteArray) {
        if (pcmS16le.size < BYTES_PER_SAMPLE) return
        // Example: 320 bytes at 16000 Hz is 160 samples, giving 10 ms.
        val durationMs = durationMsForByteCount(pcmS16le.size)
        elapsedMs += durationMs
        pendingUnanalyzedDurationMs += durationMs
        trimOldFrames()
    }

    fun acceptPcm(pcmS16le: ByteArray): RecordingAudioQuality {
        // Too short to hold a sample, so no state changes and the verdict is only recomputed.
        if (pcmS16le.size < BYTES_PER_SAMPLE) return currentQuality()

        val frame = analyzeFrame(pcmS16le)
        // Audio skipped via advanceByPcm is attributed to the next analyzed frame.
        val frameDurationMs = frame.durationMs + pendingUnanalyzedDurationMs
        pendingUnanalyzedDurationMs = 0L
        // Only the frame's own length is added, because advanceByPcm already counted the pending
        // time in elapsedMs.
        elapsedMs += frame.durationMs
        frames.addLast(frame.copy(durationMs = frameDurationMs, endElapsedMs = elapsedMs))
        trimOldFrames()

        // The floor is estimated with the new frame already in the window, before the adaptive
        // floor absorbs it.
        val noiseFloor = estimateNoiseFloorDbfs()
        val voiceLike = frameLooksLikeVoice(frame, noiseFloor)
        updateAdaptiveNoiseFloor(frame, voiceLike)
        if (voiceLike) lastVoiceAtMs = elapsedMs
        return currentQuality(noiseFloor)
    }

    private fun currentQuality(
        noiseFloorDbfs: Float = estimateNoiseFloorDbfs()
    ): RecordingAudioQuality {
        val recent = recentFrames(VOICE_WINDOW_MS)
        val voiceFrames = recent.filter { frameLooksLikeVoice(it, noiseFloorDbfs) }
        val hasVoice =
            voiceFrames.sumOf { it.durationMs } >=
                MIN_VOICE_ACTIVITY_MS
        val aggregateRmsDbfs = aggregateRmsDbfs(voiceFrames)
        val snr = (aggregateRmsDbfs - noiseFloorDbfs).coerceAtLeast(0f)
        // Time since the last voice-like frame, or since the start if none has been seen.
        val noVoiceDurationMs = lastVoiceAtMs?.let(elapsedMs::minus) ?: elapsedMs
        val timedOut = noVoiceDurationMs >= NO_VOICE_TIMEOUT_MS
        val highSteadyBackgroundNoise = hasSustainedHighBackgroundNoise(noiseFloorDbfs)

        val status =
            when {
                // This comes first, so loud steady background with no clear voice is reported as
                // noisy rather than as no voice.
                highSteadyBackgroundNoise && (!hasVoice || snr < CLEAR_SNR_DB) ->
                    RecordingAudioQualityStatus.ENVIRONMENT_NOISY
                // With no voice frames the aggregate is MIN_DBFS, so this branch catches silence
                // as well.
                timedOut || aggregateRmsDbfs < NO_VOICE_RMS_DBFS -> RecordingAudioQualityStatus.NO_VOICE
                hasVoice && (snr < NOISY_SNR_DB || highSteadyBackgroundNoise) ->
                    RecordingAudioQualityStatus.ENVIRONMENT_NOISY
                hasVoice && aggregateRmsDbfs in LOW_VOICE_RMS_DBFS..<CLEAR_VOICE_RMS_DBFS ->
                    RecordingAudioQualityStatus.VOICE_LOW
                // Example: voice at -35 dBFS with 12 dB SNR fails this and the next test and falls
                // through to ENVIRONMENT_NOISY.
                hasVoice && aggregateRmsDbfs >= CLEAR_VOICE_RMS_DBFS && snr >= CLEAR_SNR_DB ->
                    RecordingAudioQualityStatus.VOICE_CLEAR
                hasVoice && aggregateRmsDbfs < LOW_VOICE_RMS_DBFS -> RecordingAudioQualityStatus.VOICE_LOW
                hasVoice -> RecordingAudioQualityStatus.ENVIRONMENT_NOISY
                else -> RecordingAudioQualityStatus.NO_VOICE
            }

        return RecordingAudioQuality(
            status = status,
            voiceRmsDbfs = aggregateRmsDbfs,
            noiseFloorDbfs = noiseFloorDbfs,
            snrDb = snr,
            voiceDetected = hasVoice
        )
    }

    private fun analyzeFrame(pcmS16le: ByteArray): AudioFrameStats {
        var sumSquares = 0.0
        var samples = 0
        var previousSign = 0
        var negativeToPositive = 0
        // Little-endian signed 16-bit samples; a trailing odd byte is ignored.
        for (index in 0 until pcmS16le.size - 1 step 2) {
            val low = pcmS16le[index].toInt() and 0xff
            val high = pcmS16le[index + 1].toInt()
            // toShort sign-extends the combined bytes, so 0xFF, 0xFF decodes to -1.
            val sample = ((high shl 8) or low).toShort().toInt()
            val normalized = sample.toDouble() / PCM_FULL_SCALE
            sumSquares += normalized * normalized
            val sign =
                when {
                    sample > 0 -> 1
                    sample < 0 -> -1
                    else -> 0
                }
            // Counts sign changes in either direction; zero samples keep the previous sign, so a
            // run like +,0,- still counts once.
            if (samples > 0 && sign != 0 && previousSign != 0 && sign != previousSign) {
                negativeToPositive += 1
            }
            if (sign != 0) previousSign = sign
            samples += 1
        }
        if (samples == 0) {
            return AudioFrameStats(
                durationMs = 0L,
                endElapsedMs = elapsedMs,
                rmsDbfs = MIN_DBFS,
                power = 0.0,
                samples = 0,
                zeroCrossingRate = 0f
            )
        }
        val power = sumSquares / samples.toDouble()
        return AudioFrameStats(
            durationMs = durationMsForSampleCount(samples),
            endElapsedMs = elapsedMs,
            rmsDbfs = powerToDbfs(power),
            power = power,
            samples = samples,
            zeroCrossingRate = if (samples > 1) negativeToPositive.toFloat() / (samples - 1) else 0f
        )
    }

    private fun durationMsForByteCount(byteCount: Int): Long =
        durationMsForSampleCount(byteCount / BYTES_PER_SAMPLE)

    private fun durationMsForSampleCount(samples: Int): Long =
        ((samples * 1_000L) / sampleRate).coerceAtLeast(1L)

    private fun estimateNoiseFloorDbfs(): Float {
        val nonVoiceFrames =
            recentFrames(NOISE_WINDOW_MS)
                .filterNot { frameLooksLikeVoice(it, adaptiveNoiseFloorDbfs) }
        val usableNonVoiceFrames =
            nonVoiceFrames
                .takeIf { it.sumOf(AudioFrameStats::durationMs) >= MIN_NOISE_FLOOR_SAMPLE_MS }
                .orEmpty()
        val observedNoiseFloor =
            if (usableNonVoiceFrames.isNotEmpty()) {
                // With 11 frames the index is (10 × 0.2) = 2, the third-quietest frame.
                percentileDbfs(usableNonVoiceFrames, NOISE_FLOOR_PERCENTILE)
            } else {
                adaptiveNoiseFloorDbfs
            }
        return observedNoiseFloor.coerceIn(MIN_DBFS, 0f)
    }

    private fun frameLooksLikeVoice(
        frame: AudioFrameStats,
        noiseFloorDbfs: Float
    ): Boolean {
        if (frame.samples <= 0 || frame.rmsDbfs < NO_VOICE_RMS_DBFS) return false
        // Rejects frames whose sign-change rate is too low or too high for voice.
        if (frame.zeroCrossingRate !in MIN_VOICE_ZERO_CROSSING_RATE..MAX_VOICE_ZERO_CROSSING_RATE) return false
        val snr = frame.rmsDbfs - noiseFloorDbfs
        // A loud frame counts as voice even when the floor is high.
        return snr >= VOICE_ACTIVITY_SNR_DB || frame.rmsDbfs >= CLEAR_VOICE_RMS_DBFS
    }

    private fun hasSustainedHighBackgroundNoise(noiseFloorDbfs: Float): Boolean {
        val recentForEnvironment = recentFrames(VOICE_WINDOW_MS)
        if (recentForEnvironment.isEmpty()) return false
        val environmentNoiseFrames = recentForEnvironment.filterNot { frameLooksLikeVoice(it, noiseFloorDbfs) }
        val hasEnoughEnvironmentFrames =
            environmentNoiseFrames.sumOf(AudioFrameStats::durationMs) >= HIGH_BACKGROUND_MIN_MS
        if (!hasEnoughEnvironmentFrames) return false
        val environmentRmsDbfs = aggregateRmsDbfs(environmentNoiseFrames)
        return environmentRmsDbfs >= HIGH_BACKGROUND_NOISE_DBFS
    }

    private fun updateAdaptiveNoiseFloor(
        frame: AudioFrameStats,
        voiceLike: Boolean
    ) {
        // Frames clearly above the floor are kept out of it; quieter voice-like frames still pull
        // it.
        if (frame.samples <= 0 || (voiceLike && frame.rmsDbfs - adaptiveNoiseFloorDbfs >= CLEAR_SNR_DB)) return
        // Rise slowly, fall quickly.
        val alpha = if (frame.rmsDbfs > adaptiveNoiseFloorDbfs) NOISE_FLOOR_RISE_ALPHA else NOISE_FLOOR_FALL_ALPHA
        // Example: floor -60 and frame -50 give -59.2 (rise alpha 0.08); frame -70 gives -63.5
        // (fall alpha 0.35).
        adaptiveNoiseFloorDbfs =
            (adaptiveNoiseFloorDbfs + alpha * (frame.rmsDbfs - adaptiveNoiseFloorDbfs))
                .coerceIn(MIN_DBFS, -45f)
    }

    private fun trimOldFrames() {
        // Frames are dropped only when older than the five-second window, so it also covers the
        // three-second voice window.
        while (frames.isNotEmpty() && elapsedMs - frames.first().endElapsedMs > NOISE_WINDOW_MS) {
            frames.removeFirst()
        }
    }

    private fun recentFrames(windowMs: Long): List<AudioFrameStats> =
        frames.filter { elapsedMs - it.endElapsedMs < windowMs }

    /**
     * Averages sample-weighted linear power before converting to dBFS, so loud frames dominate.
     * Two equal frames at -20 and -40 dBFS give about -23 dBFS.
     */
    private fun aggregateRmsDbfs(frames: List<AudioFrameStats>): Float {
        val totalSamples = frames.sumOf(AudioFrameStats::samples)
        if (totalSamples <= 0) return MIN_DBFS
        val weightedPower =
            frames.fold(0.0) { sum, frame ->
                sum + frame.power * frame.samples
            } / totalSamples
        return powerToDbfs(weightedPower)
    }

    private fun percentileDbfs(
        frames: List<AudioFrameStats>,
        percentile: Float
    ): Float {
        if (frames.isEmpty()) return adaptiveNoiseFloorDbfs
        val values = frames.map(AudioFrameStats::rmsDbfs).sorted()
        // Index truncates toward the lower value, and is clamped in case the percentile falls
        // outside 0..1.
        val index = ((values.size - 1) * percentile).toInt().coerceIn(0, values.lastIndex)
        return values[index]
    }

    private fun powerToDbfs(power: Double): Float {
        // Also catches zero power, where log10 would give negative infinity.
        if (power <= MIN_POWER) return MIN_DBFS
        return (10.0 * log10(power)).toFloat().coerceAtLeast(MIN_DBFS)
    }

    /**
     * durationMs may include skipped audio credited to this frame, while samples and power cover
     * only the analyzed bytes.
     */
    private data class AudioFrameStats(
        val durationMs: Long,
        val endElapsedMs: Long,
        val rmsDbfs: Float,
        val power: Double,
        val samples: Int,
        val zeroCrossingRate: Float
    )

    companion object {
        private const val BYTES_PER_SAMPLE = 2
        private const val PCM_FULL_SCALE = 32_768.0
        private const val MIN_POWER = 1e-12
        const val MIN_DBFS = -120f
        private const val NOISE_WINDOW_MS = 5_000L
        private const val VOICE_WINDOW_MS = 3_000L
        const val DEFAULT_NOISE_FLOOR_DBFS = -60f
        private const val NOISE_FLOOR_PERCENTILE = 0.20f
        private const val NOISE_FLOOR_RISE_ALPHA = 0.08f
        private const val NOISE_FLOOR_FALL_ALPHA = 0.35f
        private const val MIN_NOISE_FLOOR_SAMPLE_MS = 320L
        private const val MIN_VOICE_ACTIVITY_MS = 80L

        private const val VOICE_ACTIVITY_SNR_DB = 2f
        private const val CLEAR_SNR_DB = 15f
        private const val NOISY_SNR_DB = 10f
        private const val MIN_VOICE_ZERO_CROSSING_RATE = 0.003f
        private const val MAX_VOICE_ZERO_CROSSING_RATE = 0.45f

        private const val NO_VOICE_RMS_DBFS = -65f
        private const val LOW_VOICE_RMS_DBFS = -55f
        private const val CLEAR_VOICE_RMS_DBFS = -40f
        private const val HIGH_BACKGROUND_NOISE_DBFS = -45f
        private const val HIGH_BACKGROUND_MIN_MS = 2_000L

        private const val NO_VOICE_TIMEOUT_MS = 5_000L
    }
}
