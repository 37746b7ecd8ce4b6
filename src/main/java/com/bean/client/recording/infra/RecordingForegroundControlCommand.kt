/*
 * Closed set of singleton commands, so a `when` over this type can be exhaustive without an else
 * branch.
 */
package com.bean.client.recording.infra

sealed interface RecordingForegroundControlCommand {
    data object TogglePause : RecordingForegroundControlCommand

    data object AutoStopMaxDurationLimit : RecordingForegroundControlCommand

    data object ServiceStartFailed : RecordingForegroundControlCommand
}
