/*
 * Holds function hooks for system interruptions, app foreground and background, route recovery
 * with a Boolean check, and network quality changes taking a nullable and a non-null quality, plus
 * a diagnostic string.
 */
package com.bean.client.voice.domain

import com.bean.client.upload.infra.RecordingNetworkQuality

data class RecordingRuntimeCallbacks(
    val onSystemInterrupted: () -> Unit,
    val onSystemInterruptionEnded: () -> Unit,
    val onAppForeground: () -> Unit,
    val onAppBackground: () -> Unit,
    val shouldRecoverRoute: () -> Boolean,
    val onRecoverRoute: (String?) -> Unit,
    val onNetworkQualityChanged: (RecordingNetworkQuality?, RecordingNetworkQuality) -> Unit,
    val diagnosticSnapshot: () -> String
)
