/*
 * Maps each foreground-service control command to a view-model call, so the service can drive
 * pause, max-duration auto-stop and start-failure handling.
 */
package com.bean.client.voice.ui

import com.bean.client.recording.infra.RecordingForegroundControlCommand

import kotlinx.coroutines.flow.FlowCollector

internal class ForegroundCommandCollector(
    private val viewModel: VoiceViewModel,
) : FlowCollector<RecordingForegroundControlCommand> {
    override suspend fun emit(value: RecordingForegroundControlCommand) {
        // Pause goes through dispatch as a VoiceAction, and the other two commands call view-model
        // methods directly.
        when (value) {
            RecordingForegroundControlCommand.TogglePause -> viewModel.dispatch(VoiceAction.TogglePause)
            RecordingForegroundControlCommand.AutoStopMaxDurationLimit -> viewModel.requestMaxDurationAutoStopFromForegroundService()
            RecordingForegroundControlCommand.ServiceStartFailed -> viewModel.handleForegroundServiceStartFailed()
        }
    }
}
