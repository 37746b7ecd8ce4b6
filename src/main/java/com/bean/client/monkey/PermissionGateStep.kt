/*
 * Fails unless the probe reports microphone permission; otherwise returns a fixed status message.
 */
package com.bean.client.monkey

internal class PermissionGateStep(
    private val probe: RealtimeRecordingE2eProbe,
) {
    suspend operator fun invoke(): String {
        check(probe.hasMicPermission()) { "Check failed." }
        return "已授权 RECORD_AUDIO。"
    }
}
