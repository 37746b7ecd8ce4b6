/*
 * Each emitted signal runs one serial PCM pump to Volc. A failure is logged with a diagnostic
 * snapshot and can trigger a reconnect.
 */
package com.bean.client.voice.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

internal class VolcUploadWorkerCollector(
    private val viewModel: VoiceViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        try {
            viewModel.pumpPcmToVolcSerial(4)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                "VoiceViewModel",
                "event=volc_upload_worker_pump_failed message=${error.message.orEmpty()} snapshot=${viewModel.recordingDiagnosticSnapshot()}",
                error,
            )
            val current = viewModel._state.value
            // Reconnects only during a recording that uses the online recognizer and is not guest
            // local-only.
            if (
                current.recording &&
                !current.usingOfflineRecognizer &&
                !viewModel.isGuestLocalOnlyRecording(current)
            ) {
                viewModel.scheduleVolcReconnect()
            }
        }
    }
}
