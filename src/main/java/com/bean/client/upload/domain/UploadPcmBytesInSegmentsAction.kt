/*
 * Writes in-memory PCM to a per-recording cache file and hands that file to the coordinator's
 * segmented upload, capturing any failure in a Result and logging it.
 */
package com.bean.client.upload.domain

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.File

internal class UploadPcmBytesInSegmentsAction(
    private val pcm: ByteArray,
    private val coordinator: RecordingUploadCoordinator,
    private val recordId: String,
    private val sampleRate: Int
) {
    suspend operator fun invoke(): Result<Unit> = runCatching {
        // An empty array fails before anything touches disk.
        if (pcm.isEmpty()) error("PCM data missing")
        val dir = File(coordinator.app.cacheDir, "voice_upload_pcm_${coordinator.safeToken(recordId)}").apply { mkdirs() }
        val pcmFile = File(dir, "capture_s16le.pcm")
        // This replaces any earlier capture at the same path.
        pcmFile.writeBytes(pcm)
        // getOrThrow rethrows the inner failure so that runCatching captures it and onFailure logs
        // it.
        coordinator.uploadPcmFileInSegmentsAndComplete(recordId, pcmFile, sampleRate).getOrThrow()
    }.onFailure { error ->
        RecordingDiagnosticLogger.e("RecordingUploadCoordinator","event=segmented_upload_bytes_failed recordId=${recordId.takeLast(8)} pcmBytes=${pcm.size} message=${error.message.orEmpty()}", error)
    }
}
