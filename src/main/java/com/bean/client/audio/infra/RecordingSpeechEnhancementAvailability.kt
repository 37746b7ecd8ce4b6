package com.bean.client.audio.infra

/**
 * 报告各项语音增强硬件效果的可用性。
 *
 * @property noiseSuppressor 硬件噪声抑制器的可用性状态
 * @property automaticGainControl 硬件自动增益控制的可用性状态
 */
data class RecordingSpeechEnhancementAvailability(
    val noiseSuppressor: RecordingAudioEffectAvailability,
    val automaticGainControl: RecordingAudioEffectAvailability,
) {
    /** 两项增强效果是否都可用 */
    val allAvailable: Boolean
        get() = noiseSuppressor.available && automaticGainControl.available

    /** 是否至少有一项增强效果可用 */
    val partialAvailable: Boolean
        get() = noiseSuppressor.available || automaticGainControl.available
}
