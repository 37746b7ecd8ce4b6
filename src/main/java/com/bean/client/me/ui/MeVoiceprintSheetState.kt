/*
 * Stages of the voiceprint recording sheet, which drive its visuals.
 */
package com.bean.client.me.ui

internal enum class MeVoiceprintSheetState {
    Initial,
    Recording,
    Recorded,
    Processing,
}
