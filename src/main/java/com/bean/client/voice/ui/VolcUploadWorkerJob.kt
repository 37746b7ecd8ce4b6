/*
 * Runs the upload worker: logs a start snapshot, pushes buffered PCM, then collects upload
 * requests until the flow ends or the coroutine is cancelled. The finally block logs a stop
 * snapshot on completion, failure and cancellation alike.
 */
package com.bean.client.voice.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger

/**
 * 上传串行任务：先推送已缓冲的 PCM，再持续处理上传请求；退出时记录停止日志。
 */
internal class VolcUploadWorkerJob(
    private val reason: String,
    private val viewModel: VoiceViewModel,
) {
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    suspend fun run() {
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=volc_upload_worker_start reason=$reason snapshot=${viewModel.recordingDiagnosticSnapshot()}",
        )
        try {
            // Finishes before collection starts, so buffered audio goes out before any queued
            // request is handled.
            viewModel.pumpPcmToVolcSerial()
            viewModel.volcUploadRequests.collect(
                VolcUploadWorkerCollector(viewModel),
            )
        } finally {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_upload_worker_stop reason=$reason snapshot=${viewModel.recordingDiagnosticSnapshot()}",
            )
        }
    }
}
