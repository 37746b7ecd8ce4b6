package com.bean.client.audio.infra

/**
 * 软件侧语音增强参数配置。
 *
 * 通过这些参数在软件层面完成高通/低通滤波、自动增益控制、噪声门限等处理。
 *
 * @property highPassCutoffHz 高通滤波截止频率（Hz），滤除低频环境噪声
 * @property lowPassCutoffHz 低通滤波截止频率（Hz），滤除高频噪声
 * @property targetVoiceRmsDbfs AGC 目标 RMS 电平（dBFS）
 * @property maxAgcGain 自动增益控制最大放大倍数
 * @property minAgcGain 自动增益控制最小衰减倍数
 * @property limiterThreshold 限幅阈值（归一化值）
 * @property noiseGateGain 噪声门限闭合时的衰减增益
 * @property airNoiseSuppressionGain 空气噪声抑制增益
 */
data class RecordingSoftwareSpeechEnhancementConfig(
    val highPassCutoffHz: Float = DEFAULT_HIGH_PASS_CUTOFF_HZ,
    val lowPassCutoffHz: Float = DEFAULT_LOW_PASS_CUTOFF_HZ,
    val targetVoiceRmsDbfs: Float = DEFAULT_TARGET_VOICE_RMS_DBFS,
    val maxAgcGain: Float = DEFAULT_MAX_AGC_GAIN,
    val minAgcGain: Float = DEFAULT_MIN_AGC_GAIN,
    val limiterThreshold: Float = DEFAULT_LIMITER_THRESHOLD,
    val noiseGateGain: Float = DEFAULT_NOISE_GATE_GAIN,
    val airNoiseSuppressionGain: Float = DEFAULT_AIR_NOISE_SUPPRESSION_GAIN,
) {
    init {
        require(highPassCutoffHz > 0f) { "highPassCutoffHz must be > 0" }
        // Keeps the passband non-empty; the defaults pass 80 to 7200 Hz.
        require(lowPassCutoffHz > highPassCutoffHz) { "lowPassCutoffHz must be greater than highPassCutoffHz" }
        require(maxAgcGain >= 1f) { "maxAgcGain must be >= 1" }
        // Together with maxAgcGain >= 1 this guarantees min <= max, so the AGC clamp range is
        // valid and always contains 1.0.
        require(minAgcGain > 0f && minAgcGain <= 1f) { "minAgcGain must be in (0, 1]" }
        // A threshold above 0.98 still gives at most 0.98, because the limiter caps compressed
        // output there.
        require(limiterThreshold in 0.1f..1f) { "limiterThreshold must be in [0.1, 1]" }
        // 0 drives the gate toward silence; the default of 1 leaves the gate with no effect.
        require(noiseGateGain in 0f..1f) { "noiseGateGain must be in [0, 1]" }
        require(airNoiseSuppressionGain in 0f..1f) { "airNoiseSuppressionGain must be in [0, 1]" }
    }

    companion object {
        /** 默认高通截止频率 80Hz */
        const val DEFAULT_HIGH_PASS_CUTOFF_HZ = 80f
        /** 默认低通截止频率 7200Hz */
        const val DEFAULT_LOW_PASS_CUTOFF_HZ = 7_200f
        /** 默认目标 RMS 电平 -18dBFS */
        const val DEFAULT_TARGET_VOICE_RMS_DBFS = -18f
        /** 默认最大增益 8 倍 */
        const val DEFAULT_MAX_AGC_GAIN = 8f
        /** 默认最小增益 1 倍（不衰减） */
        const val DEFAULT_MIN_AGC_GAIN = 1f
        /** 默认限幅阈值 0.92 */
        const val DEFAULT_LIMITER_THRESHOLD = 0.92f
        /** 默认噪声门限增益 1.0（不衰减） */
        const val DEFAULT_NOISE_GATE_GAIN = 1f
        /** 默认空气噪声抑制增益 1.0 */
        const val DEFAULT_AIR_NOISE_SUPPRESSION_GAIN = 1f
    }
}
