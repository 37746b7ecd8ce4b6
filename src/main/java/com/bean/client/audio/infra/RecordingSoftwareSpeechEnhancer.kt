/*
 * Enhances a stream of 16-bit little-endian mono PCM one frame at a time. Each sample passes
 * through a one-pole high-pass and then a one-pole low-pass filter. The filtered frame's RMS and
 * zero-crossing rate then decide whether it is voice or air noise. That decision updates three
 * smoothed gains once per frame, and their product is applied to every sample before a soft
 * limiter and re-encoding. Filter memory, the noise-floor estimate, the hangover timer and the
 * gains all persist between calls, so frames must arrive in stream order, and reset() starts a
 * fresh stream.
 */
package com.bean.client.audio.infra

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 软件侧语音增强处理器，通过信号处理算法提升人声可懂度。
 *
 * 处理流水线（按帧顺序执行）：
 * 1. 高通滤波 —— 滤除截止频率（默认 80Hz）以下的低频环境噪声和底噪
 * 2. 低通滤波 —— 滤除截止频率（默认 7200Hz）以上的高频噪声
 * 3. 零穿透率 + RMS 能量分析 —— 检测当前帧是否包含人声
 * 4. 自动增益控制（AGC）—— 将人声电平提升至目标值（默认 -18dBFS）
 * 5. 噪声门限 —— 在非人声帧降低增益，减少稳态噪声
 * 6. 空气噪声抑制（可选）—— 检测宽频空气流噪声并额外衰减
 * 7. 限幅器 —— 防止削波失真，使用软拐点压缩
 *
 * 所有滤波器使用一阶 IIR 实现，增益使用指数移动平均平滑过渡，
 * 避免音频中出现不自然的增益跳变（zipper noise）。
 *
 * @param sampleRate 采样率
 * @param config 语音增强配置参数
 */
class RecordingSoftwareSpeechEnhancer(
    private val sampleRate: Int,
    private val config: RecordingSoftwareSpeechEnhancementConfig = RecordingSoftwareSpeechEnhancementConfig(),
) {
    /** 高通滤波器系数：越大截止频率越低 */
    private val highPassCoefficient = exp(-2.0 * PI * config.highPassCutoffHz / sampleRate)
    /** 低通滤波器系数：越小截止频率越低 */
    private val lowPassCoefficient = 1.0 - exp(-2.0 * PI * config.lowPassCutoffHz / sampleRate)
    /** 目标语音 RMS 电平（线性域） */
    private val targetVoiceRmsLinear = dbfsToLinear(config.targetVoiceRmsDbfs)

    // 滤波器状态
    private var previousInput = 0.0
    /**
     * Filter memory carries over between process calls, so a stream cut into frames is filtered as
     * one continuous signal.
     */
    private var previousHighPassOutput = 0.0
    private var previousLowPassOutput = 0.0

    // 自适应状态
    private var noiseFloorDbfs = DEFAULT_NOISE_FLOOR_DBFS
    /**
     * Keeps the frame counted as voice for up to VOICE_HANGOVER_MS after the last voice-like
     * frame, so the gain and gate do not drop during short pauses.
     */
    private var voiceHangoverMs = 0L
    /**
     * Each gain is a single value per frame, eased toward a target with an exponential moving
     * average.
     */
    private var agcGain = 1.0
    private var gateGain = 1.0
    private var airNoiseGain = 1.0

    /** 重置所有滤波器和自适应状态 */
    fun reset() {
        // Without this, filter memory and gains from a previous stream would leak into the first
        // frames of the next one.
        previousInput = 0.0
        previousHighPassOutput = 0.0
        previousLowPassOutput = 0.0
        noiseFloorDbfs = DEFAULT_NOISE_FLOOR_DBFS
        voiceHangoverMs = 0L
        agcGain = 1.0
        gateGain = 1.0
        airNoiseGain = 1.0
    }

    /**
     * 对一帧 PCM 音频进行语音增强处理。
     *
     * 完整流水线：高通 → 低通 → 零穿率分析 → RMS 分析 → 人声检测 →
     * AGC 增益计算 → 噪声门限 → 空气噪声抑制 → 限幅 → 输出
     *
     * @param pcmS16le 16-bit PCM 音频数据（小端序）
     * @return 增强后的 PCM 数据
     */
    fun process(pcmS16le: ByteArray): ByteArray {
        // A buffer smaller than one sample is returned as the same array; an odd trailing byte in
        // longer buffers is dropped from the output.
        if (pcmS16le.size < BYTES_PER_SAMPLE) {
            return pcmS16le
        }

        val sampleCount = pcmS16le.size / BYTES_PER_SAMPLE
        val conditioned = DoubleArray(sampleCount)
        var energy = 0.0
        var zeroCrossingCount = 0
        var previousSign = 0

        // 第一遍遍历：高通 → 低通 → 计算能量和零穿率
        for (index in 0 until sampleCount) {
            val offset = index * BYTES_PER_SAMPLE
            // 小端序解码 16-bit 有符号采样
            val raw = ((pcmS16le[offset].toInt() and 0xFF) or (pcmS16le[offset + 1].toInt() shl 8)).toShort()
            val sample = raw / PCM_FULL_SCALE

            // 高通滤波：滤除低频
            val highPassOutput = sample - previousInput + highPassCoefficient * previousHighPassOutput
            previousInput = sample
            previousHighPassOutput = highPassOutput

            // 低通滤波：滤除高频
            previousLowPassOutput += lowPassCoefficient * (highPassOutput - previousLowPassOutput)
            conditioned[index] = previousLowPassOutput
            energy += previousLowPassOutput * previousLowPassOutput

            // 零穿率分析
            val sign = when {
                previousLowPassOutput > ZERO_CROSSING_EPSILON -> 1
                previousLowPassOutput < -ZERO_CROSSING_EPSILON -> -1
                else -> previousSign
            }
            // previousSign starts at 0 in every frame, so crossings are counted only after the
            // first clearly signed sample, and never across frame boundaries.
            if (index > 0 && sign != 0 && previousSign != 0 && sign != previousSign) {
                zeroCrossingCount++
            }
            if (sign != 0) previousSign = sign
        }

        val rms = sqrt(energy / sampleCount)
        val rmsDbfs = linearToDbfs(rms)
        // For example, 32 crossings in 320 samples give 32/319 ≈ 0.100.
        val zeroCrossingRate = if (sampleCount > 1) {
            zeroCrossingCount.toFloat() / (sampleCount - 1).toFloat()
        } else 0f
        // A frame of 320 samples at 16000 Hz lasts 20 ms, so the 500 ms hangover spans 25 such
        // frames; very short frames round down to 0 and are clamped to 1 ms.
        val frameDurationMs = (1000L * sampleCount / sampleRate).coerceAtLeast(1L)
        val voiceLike = frameLooksLikeVoice(rmsDbfs, zeroCrossingRate)

        // 更新底噪和人声活跃状态
        if (voiceLike) {
            voiceHangoverMs = VOICE_HANGOVER_MS
        } else {
            // The noise floor learns only from frames that are not voice-like, but hangover frames
            // still update it.
            updateNoiseFloor(rmsDbfs)
            voiceHangoverMs = (voiceHangoverMs - frameDurationMs).coerceAtLeast(0L)
        }

        val voiceActive = voiceLike || voiceHangoverMs > 0L
        val airNoiseLike = frameLooksLikeAirNoise(rmsDbfs, zeroCrossingRate, voiceActive)

        // 更新各级增益
        updateAgcGain(rms, voiceActive)
        updateGateGain(voiceActive)
        updateAirNoiseGain(airNoiseLike, voiceActive)

        // 输出：应用总增益 + 限幅
        val output = ByteArray(sampleCount * BYTES_PER_SAMPLE)
        // With the default gate and air gains of 1.0, only the AGC gain changes the level.
        val totalGain = agcGain * gateGain * airNoiseGain
        var dstIndex = 0
        for (index in 0 until sampleCount) {
            val enhanced = limit(conditioned[index] * totalGain)
            // Scaling by 32767 instead of 32768 keeps +1.0 representable, and the clamp guards the
            // short conversion.
            val pcm = (enhanced * Short.MAX_VALUE.toDouble())
                .roundToInt()
                .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                .toShort()
            // Writes the low byte first, matching the little-endian input.
            output[dstIndex++] = (pcm.toInt() and 0xFF).toByte()
            output[dstIndex++] = ((pcm.toInt() shr 8) and 0xFF).toByte()
        }
        return output
    }

    /**
     * 判断当前帧是否为人声帧。
     *
     * 基于两个特征：
     * 1. RMS 电平 —— 过低不像人声
     * 2. 零穿率 —— 人声有规律的周期性波动，零穿率在特定范围内
     *
     * @return true 如果当前帧含人声
     */
    private fun frameLooksLikeVoice(rmsDbfs: Float, zeroCrossingRate: Float): Boolean {
        // For example, a frame at -55 dBFS with a ZCR of 0.1 against a -72 dBFS floor has an SNR
        // of 17 dB and counts as voice. A frame at -65 dBFS against -66 dBFS has an SNR of 1 dB,
        // is below -60 dBFS, and does not.
        if (rmsDbfs < NO_VOICE_RMS_DBFS) {
            return false
        }
        if (zeroCrossingRate !in MIN_VOICE_ZERO_CROSSING_RATE..MAX_VOICE_ZERO_CROSSING_RATE) {
            return false
        }
        // 电平需要高于底噪一定 SNR，或者达到清晰人声电平
        val snrDb = rmsDbfs - noiseFloorDbfs
        return snrDb >= VOICE_ACTIVITY_SNR_DB || rmsDbfs >= CLEAR_VOICE_RMS_DBFS
    }

    /**
     * 更新底噪估计。
     *
     * 使用不对称的指数移动平均：
     * - 电平上升：极慢跟随（0.01），避免人声时电平突变影响底噪估计
     * - 电平下降：较快跟随（0.25），快速捕获底噪变化
     */
    private fun updateNoiseFloor(rmsDbfs: Float) {
        // For example, from a -72 dBFS floor, a -40 dBFS frame moves it only to -71.68, while an
        // -80 dBFS frame moves it to -74. The result is clamped to [-120, -50].
        val alpha = if (rmsDbfs > noiseFloorDbfs) NOISE_FLOOR_RISE_ALPHA else NOISE_FLOOR_FALL_ALPHA
        noiseFloorDbfs += alpha * (rmsDbfs - noiseFloorDbfs)
        noiseFloorDbfs = noiseFloorDbfs.coerceIn(MIN_DBFS, HIGH_BACKGROUND_NOISE_DBFS)
    }

    /** 更新自动增益控制（AGC）增益，向目标增益平滑过渡 */
    private fun updateAgcGain(rms: Double, voiceActive: Boolean) {
        // The -18 dBFS default target is about 0.126 linear, so an RMS of 0.05 asks for a gain of
        // 2.52. Starting from 1.0, the attack step reaches 1.53. Very quiet voice is capped at
        // maxAgcGain.
        val desiredGain = if (voiceActive && rms > MIN_RMS_FOR_AGC) {
            (targetVoiceRmsLinear / rms).coerceIn(
                config.minAgcGain.toDouble(),
                config.maxAgcGain.toDouble(),
            )
        } else {
            1.0
        }
        // 快速增益（上升）或慢速衰减（下降）
        val alpha = if (desiredGain > agcGain) AGC_ATTACK_ALPHA else AGC_RELEASE_ALPHA
        agcGain += alpha * (desiredGain - agcGain)
    }

    /** 更新噪声门限增益：非人声帧趋向配置的门限增益 */
    private fun updateGateGain(voiceActive: Boolean) {
        // With the default noiseGateGain of 1.0, the target is always 1.0 and the gate never
        // attenuates.
        val target = if (voiceActive) 1.0 else config.noiseGateGain.toDouble()
        val alpha = if (voiceActive) GATE_OPEN_ALPHA else GATE_CLOSE_ALPHA
        gateGain += alpha * (target - gateGain)
    }

    /** 更新空气噪声抑制增益：仅在检测到空气噪声时生效 */
    private fun updateAirNoiseGain(airNoiseLike: Boolean, voiceActive: Boolean) {
        // Suppression targets the configured gain only on frames with no voice activity that look
        // like air noise, and returns toward 1.0 otherwise.
        val target = if (voiceActive || !airNoiseLike) {
            1.0
        } else {
            config.airNoiseSuppressionGain.toDouble()
        }
        val alpha = if (target < airNoiseGain) AIR_NOISE_SUPPRESS_ALPHA else AIR_NOISE_RELEASE_ALPHA
        airNoiseGain += alpha * (target - airNoiseGain)
    }

    /**
     * 软限幅器：过阈值后使用软拐点压缩，避免硬削波失真。
     */
    private fun limit(value: Double): Double {
        val threshold = config.limiterThreshold.toDouble()
        // With a 0.92 threshold, an input of 1.0 overshoots by 0.08 and compresses to 0.96. An
        // input of 1.2 would give 0.982, which is capped at 0.98.
        if (abs(value) <= threshold) return value
        val sign = if (value < 0.0) -1.0 else 1.0
        val overshoot = abs(value) - threshold
        val compressed = threshold + overshoot / (1.0 + overshoot / LIMITER_SOFT_KNEE)
        return sign * compressed.coerceAtMost(0.98)
    }

    private fun dbfsToLinear(dbfs: Float): Double {
        return 10.0.pow(dbfs / 20.0)
    }

    private fun linearToDbfs(linear: Double): Float {
        // A silent frame maps to -120 dBFS, which falls below the -68 dBFS voice threshold.
        if (linear <= MIN_RMS_FOR_DBFS) return MIN_DBFS
        return (20.0 * log10(linear)).toFloat().coerceAtLeast(MIN_DBFS)
    }

    private fun frameLooksLikeAirNoise(
        rmsDbfs: Float,
        zeroCrossingRate: Float,
        voiceActive: Boolean,
    ): Boolean {
        if (voiceActive) return false
        // Matches a level in [-62, -32] dBFS together with a ZCR of at least 0.42. Voice activity
        // is checked first and blocks a match.
        return !(rmsDbfs < AIR_NOISE_MIN_RMS_DBFS) &&
            !(rmsDbfs > AIR_NOISE_MAX_RMS_DBFS) &&
            zeroCrossingRate >= AIR_NOISE_ZERO_CROSSING_RATE
    }

    private companion object {
        /** 16-bit PCM 满刻度值 */
        private const val PCM_FULL_SCALE = 32_768.0
        /** 每个采样 2 字节（16-bit） */
        private const val BYTES_PER_SAMPLE = 2
        private const val VOICE_HANGOVER_MS = 500L
        /** 低于此电平视为非人声 */
        private const val NO_VOICE_RMS_DBFS = -68f
        /** 清晰人声电平阈值 */
        private const val CLEAR_VOICE_RMS_DBFS = -60f
        /**
         * This is the lower bound of both the dBFS conversion and the noise-floor clamp.
         */
        private const val MIN_DBFS = -120f
        private const val DEFAULT_NOISE_FLOOR_DBFS = -72f
        /**
         * RMS at or below this value is treated as MIN_DBFS, which avoids taking the log of zero.
         */
        private const val MIN_RMS_FOR_DBFS = 1e-9
        /**
         * Below this RMS the AGC aims for unity gain instead of dividing by a near-zero level.
         */
        private const val MIN_RMS_FOR_AGC = 1e-5
        /** 人声检测所需的最小零穿率 */
        private const val MIN_VOICE_ZERO_CROSSING_RATE = 0.003f
        private const val MAX_VOICE_ZERO_CROSSING_RATE = 0.45f
        private const val ZERO_CROSSING_EPSILON = 1e-6
        /** 人声活跃所需的最小信噪比 */
        private const val VOICE_ACTIVITY_SNR_DB = 2f
        /** 底噪上升时的跟随速度（0 = 不动，1 = 瞬间跟随） */
        private const val NOISE_FLOOR_RISE_ALPHA = 0.01f
        /** 底噪下降时的跟随速度 */
        private const val NOISE_FLOOR_FALL_ALPHA = 0.25f
        /** AGC 增益上升速度 */
        private const val AGC_ATTACK_ALPHA = 0.35
        /** AGC 增益下降速度 */
        private const val AGC_RELEASE_ALPHA = 0.18
        private const val GATE_OPEN_ALPHA = 0.60
        private const val GATE_CLOSE_ALPHA = 0.12
        private const val AIR_NOISE_SUPPRESS_ALPHA = 0.35
        private const val AIR_NOISE_RELEASE_ALPHA = 0.18
        /** 底噪估计上限 */
        private const val HIGH_BACKGROUND_NOISE_DBFS = -50f
        /** 软限幅器拐点系数 */
        private const val LIMITER_SOFT_KNEE = 0.08
        /** 空气噪声过滤电平下限 */
        private const val AIR_NOISE_MIN_RMS_DBFS = -62f
        /** 空气噪声过滤电平上限 */
        private const val AIR_NOISE_MAX_RMS_DBFS = -32f
        /** 空气噪声过滤零穿率阈值（宽频噪声零穿率较高） */
        private const val AIR_NOISE_ZERO_CROSSING_RATE = 0.42f
    }
}
