/*
 * Bundles the states of the three recording effects and renders them as one log line, each state's
 * logValue labelled and wrapped in braces.
 */
package com.bean.client.audio.infra

data class RecordingAudioEffectReport(
    val noiseSuppressor: RecordingAudioEffectState,
    val automaticGainControl: RecordingAudioEffectState,
    val acousticEchoCanceler: RecordingAudioEffectState
) {
    fun logSummary(): String {
        return "noiseSuppressor={${noiseSuppressor.logValue()}} " +
            "automaticGainControl={${automaticGainControl.logValue()}} " +
            "acousticEchoCanceler={${acousticEchoCanceler.logValue()}}"
    }
}
