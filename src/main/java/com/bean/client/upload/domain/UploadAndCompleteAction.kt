/*
 * Runs the coordinator's upload-and-complete for one WAV while holding a lock obtained for the
 * record id, forwarding progress callbacks.
 */
package com.bean.client.upload.domain

import java.io.File

internal class UploadAndCompleteAction(
    private val recordId: String,
    private val coordinator: RecordingUploadCoordinator,
    private val wavFile: File,
    private val onProgress: (Long, Long) -> Unit
) {
    // Serializes full-audio uploads of the same recording.
    suspend operator fun invoke(): Result<Unit> {
        val gate = RecordingUploadCoordinator.fullAudioUploadMutex(recordId)
        gate.lock()
        return try {
            coordinator.uploadAndCompleteBlocking(recordId, wavFile, onProgress)
        } finally {
            // Unlocking in finally keeps a failed or cancelled upload from leaving the lock held
            // for later callers.
            gate.unlock()
        }
    }
}
