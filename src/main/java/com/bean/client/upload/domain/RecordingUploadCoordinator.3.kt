package com.bean.client.upload.domain

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingUploadRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RecordingUploadCoordinator : RecordingUploadRepository {

    /**
     * Shared by every record id on this instance, so only one segmented upload runs at a time,
     * whatever the record.
     */
    private val segmentedUploadMutex = Mutex()

    override suspend fun uploadReadyPcmSegments(
        recordId: String,
        pcmFile: File,
        sampleRate: Int,
        includeTail: Boolean,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The lock is taken after switching to IO, so the blocking upload below never runs on the
        // caller's dispatcher.
        segmentedUploadMutex.withLock {
            // Failures are logged and returned as a failed Result rather than thrown; the log
            // keeps only the last 8 characters of the record id.
            runCatching {
                uploadReadyPcmSegmentsBlocking(recordId, pcmFile, sampleRate, includeTail)
            }.onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=segmented_upload_ready_failed recordId=${recordId.takeLast(8)} includeTail=$includeTail message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
    }

    companion object {
        private const val TAG = "RecordingUploadCoordinator"

        // One lock per record id, created on first use.
        fun fullAudioUploadMutex(recordId: String): Mutex = fullAudioUploadLocks.computeIfAbsent(recordId) {
            Mutex()
        }
    }
}
