package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi
import kotlin.math.log10

/**
 * Tracks the cumulative count of displayed characters recorded in the current session, taken from
 * transcript text or estimated from detected speech in the recorded audio.
 */
class ClientRecordedWordCounter {
    private var recordedCount: Int = 0
    private var textRecordedCount: Int = 0
    private var audioEstimatedCount: Int = 0
    private var lastSnapshot: String = ""

    // Audio-only estimation state. The noise floor is adapted from frames that are not clear
    // speech so steady background noise does not immediately look like speech.
    private var adaptiveNoiseFloorDbfs: Float = DEFAULT_NOISE_FLOOR_DBFS
    private var currentVoiceRunMs: Long = 0L
    private var voiceRunCounted: Boolean = false
    private var audioSpeechMs: Long = 0L

    val count: Int
        @Synchronized get() = recordedCount

    val textCount: Int
        @Synchronized get() = textRecordedCount

    /**
     * Characters estimated from the duration of detected speech.
     */
    val audioCount: Int
        @Synchronized get() = audioEstimatedCount

    @Synchronized
    fun reset() {
        recordedCount = 0
        textRecordedCount = 0
        audioEstimatedCount = 0
        lastSnapshot = ""
        adaptiveNoiseFloorDbfs = DEFAULT_NOISE_FLOOR_DBFS
        currentVoiceRunMs = 0L
        voiceRunCounted = false
        audioSpeechMs = 0L
    }

    @Synchronized
    fun recordSnapshot(segments: List<TranscriptSegmentUi>, liveText: String): Int {
        val compact = compactDisplayText(segments, liveText)
        // A blank display keeps the previous baseline, so text that reappears is not counted
        // again.
        if (compact.isEmpty()) return recordedCount

        // Streaming interim and revision snapshots commonly contain their own stable prefixes.
        // Count only newly displayed suffixes; keep longer snapshots as the counter baseline.
        val added = addedCharactersSinceLastSnapshot(lastSnapshot, compact)
        // A snapshot that is a prefix of the baseline adds nothing and does not replace it. For
        // example, "abcd" then "ab" then "abcde" counts 4, 0 and 1.
        if (added > 0) textRecordedCount += added
        if (!lastSnapshot.startsWith(compact)) lastSnapshot = compact
        // Text and audio are alternative estimates, so the larger one is reported instead of their
        // sum.
        recordedCount = maxOf(textRecordedCount, audioEstimatedCount)
        return recordedCount
    }

    /**
     * 根据真实录音音频帧检测语音，并在没有可用ASR
     * 文字时提供本地字符估算。
     */
    @Synchronized
    fun recordAudioPcm(pcmS16le: ByteArray, sampleRate: Int): Int {
        val frame = analyzeAudioFrame(pcmS16le, sampleRate) ?: return recordedCount
        // Classification uses the floor from before this frame, and the floor is updated
        // afterwards.
        val voiceLike = frameLooksLikeVoice(frame, adaptiveNoiseFloorDbfs)
        updateAdaptiveNoiseFloor(frame, voiceLike)

        if (voiceLike) {
            currentVoiceRunMs += frame.durationMs
            val countedMs = when {
                // With 20 ms frames the fourth voice frame adds 80 ms at once and each later frame
                // adds 20 ms. A run shorter than 80 ms adds nothing.
                !voiceRunCounted && currentVoiceRunMs >= MIN_VOICE_RUN_MS -> {
                    // Backfill the short debounce window once the run is confirmed, preserving the
                    // beginning of a syllable without counting a one-frame click.
                    voiceRunCounted = true
                    currentVoiceRunMs
                }
                voiceRunCounted -> frame.durationMs
                else -> 0L
            }
            audioSpeechMs += countedMs
        } else {
            // Any non-voice frame ends the run, so the next run must again reach MIN_VOICE_RUN_MS
            // before it counts.
            currentVoiceRunMs = 0L
            voiceRunCounted = false
        }
        // 2000 ms of speech gives 2000 * 3 / 1000 = 6 characters. Truncation means under 334 ms
        // gives 0.
        audioEstimatedCount = (audioSpeechMs * ESTIMATED_DISPLAY_CHARS_PER_SPEECH_SECOND / 1_000f).toInt()
        recordedCount = maxOf(textRecordedCount, audioEstimatedCount)
        return recordedCount
    }

    private fun updateAdaptiveNoiseFloor(frame: AudioFrameStats, voiceLike: Boolean) {
        // Do not learn obvious speech into the noise floor. Otherwise a few long sentences can
        // slowly “convince” the detector that the user is permanently background noise.
        if (voiceLike && frame.rmsDbfs - adaptiveNoiseFloorDbfs >= CLEAR_VOICE_SNR_DB) return

        val target = frame.rmsDbfs
        // The floor rises slowly and falls fast. For example, a floor of -72 and a frame at -52
        // give -72 + 0.08 * 20 = -70.4. The clamp keeps it at or below -45 dBFS.
        val alpha = if (target > adaptiveNoiseFloorDbfs) NOISE_FLOOR_RISE_ALPHA else NOISE_FLOOR_FALL_ALPHA
        adaptiveNoiseFloorDbfs = (adaptiveNoiseFloorDbfs + alpha * (target - adaptiveNoiseFloorDbfs))
            .coerceIn(MIN_DBFS, HIGH_BACKGROUND_NOISE_DBFS)
    }

    private data class AudioFrameStats(
        val durationMs: Long,
        val rmsDbfs: Float,
        val zeroCrossingRate: Float,
    )

    companion object {
        private const val BYTES_PER_SAMPLE = 2
        private const val MIN_DBFS = -120f
        private const val MIN_POWER = 1e-12
        private const val PCM_FULL_SCALE = 32_768.0
        private const val DEFAULT_NOISE_FLOOR_DBFS = -72f
        private const val HIGH_BACKGROUND_NOISE_DBFS = -45f
        private const val NO_VOICE_RMS_DBFS = -65f
        private const val CLEAR_VOICE_RMS_DBFS = -40f
        private const val CLEAR_VOICE_SNR_DB = 15f
        private const val VOICE_ACTIVITY_SNR_DB = 2f
        private const val MIN_VOICE_ZERO_CROSSING_RATE = 0.003f
        private const val MAX_VOICE_ZERO_CROSSING_RATE = 0.45f
        private const val NOISE_FLOOR_RISE_ALPHA = 0.08f
        private const val NOISE_FLOOR_FALL_ALPHA = 0.35f
        private const val MIN_VOICE_RUN_MS = 80L
        private const val ESTIMATED_DISPLAY_CHARS_PER_SPEECH_SECOND = 3f

        /**
         * Counts the characters that are neither whitespace nor punctuation or symbols.
         */
        fun countDisplayCharacters(text: String): Int =
            text.count { isDisplayCharacter(it) }

        private fun compactDisplayText(
            segments: List<TranscriptSegmentUi>,
            liveText: String,
        ): String = buildString {
            segments.forEach { segment -> appendDisplayCharacters(segment.transcript) }
            appendDisplayCharacters(liveText)
        }

        private fun StringBuilder.appendDisplayCharacters(text: String) {
            for (index in text.indices) {
                val character = text[index]
                if (isDisplayCharacter(character)) append(character)
            }
        }

        private fun addedCharactersSinceLastSnapshot(previous: String, current: String): Int {
            if (previous.isEmpty()) return current.length
            if (current.startsWith(previous)) return current.length - previous.length
            if (previous.startsWith(current)) return 0

            // Otherwise treat the longest end of the previous snapshot that starts the current one
            // as already counted, and charge the rest.
            val overlap = longestSuffixPrefixOverlap(previous, current)
            // For example, "abcd" then "cdef" overlap by "cd", so 2 characters are charged. With
            // no overlap the whole current text is charged.
            return if (overlap > 0) current.length - overlap else current.length
        }

        private fun longestSuffixPrefixOverlap(previous: String, current: String): Int {
            val maxOverlap = minOf(previous.length, current.length)
            // This scans from the longest candidate down, so the first match is the maximal
            // overlap. The cost grows quadratically with snapshot length.
            for (overlap in maxOverlap downTo 1) {
                if (previous.substring(previous.length - overlap) == current.substring(0, overlap)) {
                    return overlap
                }
            }
            return 0
        }

        private val ignoredCharacterTypes = setOf(
            CharCategory.CONNECTOR_PUNCTUATION.value.toByte(),
            CharCategory.DASH_PUNCTUATION.value.toByte(),
            CharCategory.START_PUNCTUATION.value.toByte(),
            CharCategory.END_PUNCTUATION.value.toByte(),
            CharCategory.INITIAL_QUOTE_PUNCTUATION.value.toByte(),
            CharCategory.FINAL_QUOTE_PUNCTUATION.value.toByte(),
            CharCategory.OTHER_PUNCTUATION.value.toByte(),
            CharCategory.MATH_SYMBOL.value.toByte(),
            CharCategory.CURRENCY_SYMBOL.value.toByte(),
            CharCategory.MODIFIER_SYMBOL.value.toByte(),
            CharCategory.OTHER_SYMBOL.value.toByte(),
        )

        private fun isDisplayCharacter(character: Char): Boolean {
            if (character.isWhitespace()) return false
            // Letters, digits, marks and lone surrogates all count, so a surrogate-pair character
            // counts as 2.
            return Character.getType(character).toByte() !in ignoredCharacterTypes
        }

        /**
         * Converts one little-endian PCM16 mono chunk to normalized RMS level
         * and a simple zero-crossing rate.
         */
        private fun analyzeAudioFrame(pcmS16le: ByteArray, sampleRate: Int): AudioFrameStats? {
            // A trailing odd byte is dropped by the integer division below.
            if (sampleRate <= 0 || pcmS16le.size < BYTES_PER_SAMPLE) return null

            val frameSamples = pcmS16le.size / BYTES_PER_SAMPLE
            var energySum = 0.0
            var crossings = 0
            var previousSign = 0
            for (sampleIndex in 0 until frameSamples) {
                val byteOffset = sampleIndex * BYTES_PER_SAMPLE
                // The low byte is masked to stop sign extension. toShort restores the sign carried
                // by the high byte.
                val low = pcmS16le[byteOffset].toInt() and 0xff
                val high = pcmS16le[byteOffset + 1].toInt() shl 8
                val sample = (high or low).toShort()
                val normalized = sample / PCM_FULL_SCALE
                energySum += normalized * normalized

                val sign = when {
                    sample > 0 -> 1
                    sample < 0 -> -1
                    else -> 0
                }
                // Zero samples neither count nor reset the last sign, so +, 0, - is one crossing.
                if (sampleIndex > 0 && sign != 0 && previousSign != 0 && sign != previousSign) crossings += 1
                if (sign != 0) previousSign = sign
            }

            if (frameSamples == 0) return null
            // 320 samples at 16000 Hz give 20 ms. Very short chunks still report at least 1 ms.
            val durationMs = (frameSamples * 1_000L / sampleRate).coerceAtLeast(1L)
            return AudioFrameStats(
                durationMs = durationMs,
                rmsDbfs = powerToDbfs(energySum / frameSamples),
                zeroCrossingRate = if (frameSamples > 1) crossings.toFloat() / (frameSamples - 1) else 0f,
            )
        }

        /**
         * A frame counts as voice when it is not too quiet, has a voice-like zero-crossing rate,
         * and either rises above the adaptive noise floor or is clearly loud on its own.
         */
        private fun frameLooksLikeVoice(frame: AudioFrameStats, noiseFloorDbfs: Float): Boolean {
            if (frame.rmsDbfs < NO_VOICE_RMS_DBFS) return false
            if (frame.zeroCrossingRate !in MIN_VOICE_ZERO_CROSSING_RATE..MAX_VOICE_ZERO_CROSSING_RATE) return false
            val speechRisesAboveAmbience = frame.rmsDbfs - noiseFloorDbfs >= VOICE_ACTIVITY_SNR_DB
            val clearSpeech = frame.rmsDbfs >= CLEAR_VOICE_RMS_DBFS
            return speechRisesAboveAmbience || clearSpeech
        }

        private fun powerToDbfs(power: Double): Float {
            // Power 1e-4 gives -40 dBFS. Silence maps to MIN_DBFS instead of negative infinity.
            if (power <= MIN_POWER) return MIN_DBFS
            return (10 * log10(power)).toFloat().coerceAtLeast(MIN_DBFS)
        }
    }

}
