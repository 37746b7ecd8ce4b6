/*
 * One effect's requested, available and enabled flags with a reason; logValue joins them as
 * comma-separated key=value pairs.
 */
package com.bean.client.audio.infra

data class RecordingAudioEffectState(
    val effectName: String,
    val requested: Boolean,
    val available: Boolean,
    val enabled: Boolean,
    val reason: String
) {
    fun logValue(): String {
        return "requested=$requested,available=$available,enabled=$enabled,reason=$reason"
    }
}
