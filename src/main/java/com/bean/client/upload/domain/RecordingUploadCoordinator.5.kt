package com.bean.client.upload.domain

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingUploadRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import java.io.File
import kotlin.io.deleteRecursively

class RecordingUploadCoordinator : RecordingUploadRepository {
    private val segmentedUploadMutex = kotlinx.coroutines.sync.Mutex()

    override suspend fun recoverSegmentedUploads(): Result<Unit> = withContext(Dispatchers.IO) {
        // The whole scan holds segmentedUploadMutex, so two recovery calls never upload or clear
        // the same manifest at once.
        segmentedUploadMutex.withLock {
            // A throw on any manifest stops the remaining ones; it is logged and returned as a
            // failed Result.
            runCatching {
                // A missing or unlistable directory yields an empty list, so nothing is recovered.
                val manifests = segmentedManifestDir().listFiles()
                    ?.filter { it.isFile && it.name.startsWith("segmented_") && it.name.endsWith(".json") }
                    .orEmpty()
                manifests.forEach { file ->
                    val manifest = readSegmentedManifest(file) ?: return@forEach
                    val pcmFile = File(manifest.pcmPath)
                    // Recovers only a PCM tail beyond uploadedBytes, e.g. a 64000-byte file with
                    // 48000 uploaded leaves 16000 bytes.
                    if (pcmFile.isFile && pcmFile.length() > manifest.uploadedBytes) {
                        RecordingDiagnosticLogger.i(
                            "RecordingUploadCoordinator",
                            "event=segmented_recovery_start " +
                                "recordId=${manifest.recordId.takeLast(8)} " +
                                "uploadedBytes=${manifest.uploadedBytes} " +
                                "nextSegmentIndex=${manifest.nextSegmentIndex} " +
                                "pcmBytes=${pcmFile.length()} " +
                                "completePending=${manifest.completePending}"
                        )
                        uploadReadyPcmSegmentsBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000,
                            true
                        )
                        // Runs after the segment upload so completion covers the recovered tail.
                        completeSegmentedUploadBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000
                        )
                    } else if (manifest.completePending) {
                        completeSegmentedUploadBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000
                        )
                    }
                    // Every readable manifest is dropped together with its PCM directory after recovery.
                    clearSegmentedManifest(manifest.recordId)
                    // A failed delete is ignored so the loop continues.
                    runCatching { pcmFile.parentFile?.deleteRecursively() }
                }
            }.onFailure { error ->
                RecordingDiagnosticLogger.e(
                    "RecordingUploadCoordinator",
                    "event=segmented_recovery_failed message=${error.message ?: ""}",
                    error
                )
            }
        }
    }

    private companion object {
        fun fullAudioUploadMutex(recordId: String): kotlinx.coroutines.sync.Mutex {
            // computeIfAbsent hands every caller the same Mutex for a given recordId.
            return fullAudioUploadLocks.computeIfAbsent(recordId) { kotlinx.coroutines.sync.Mutex() }
        }
    }
}
