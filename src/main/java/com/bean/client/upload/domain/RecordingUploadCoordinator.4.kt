package com.bean.client.upload.domain

import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingUploadRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

class RecordingUploadCoordinator : RecordingUploadRepository {

    companion object {
        // Returns the shared lock for a record, creating it on first use.
        private fun fullAudioUploadMutex(recordId: String): Mutex {
            return fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
        }
    }

    override suspend fun recoverFullAudioUploads(): Result<Unit> = withContext(Dispatchers.IO) {
        RecordingCompletionGate.begin()
        try {
            runCatching {
                // A missing or unreadable directory gives a null listing, which becomes an empty
                // list, so recovery succeeds with nothing to do.
                val files = fullAudioManifestDir().listFiles()
                    ?.filter { it.isFile && it.name.startsWith("full_audio_") && it.name.endsWith(".json") }
                    .orEmpty()
                for (manifestFile in files) {
                    // Manifests that cannot be read are skipped, not treated as errors.
                    val manifest = readFullAudioManifest(manifestFile) ?: continue
                    val mutex = fullAudioUploadMutex(manifest.recordId)
                    mutex.withLock {
                        // Re-read under the lock in case another upload changed the manifest meanwhile.
                        val currentManifest = readFullAudioManifest(manifest.recordId) ?: return@withLock
                        // A manifest with no pending completion only needs deleting, with no
                        // network call.
                        if (!currentManifest.completePending) {
                            clearFullAudioManifest(currentManifest.recordId)
                            return@withLock
                        }
                        val sessionId = currentManifest.recordId
                        val audioDir = currentManifest.audioDir
                        val durationSeconds = currentManifest.durationSeconds
                        val file = currentManifest.wavPath?.let(::File)
                        RecordingDiagnosticLogger.i(
                            "RecordingUploadCoordinator",
                            "event=full_audio_recovery_complete_only_start recordId=${sessionId.takeLast(8)} " +
                                "audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} manifestFile=${manifestFile.name}",
                        )
                        val authContext = currentRecordingAuthContext()
                        val completeResult = completeFullAudioUpload(
                            sessionId,
                            audioDir,
                            durationSeconds,
                            file,
                            authContext,
                        )
                        if (completeResult.isFailure) {
                            // Cannot be null here, because the result was just checked to be a
                            // failure.
                            val throwable = completeResult.exceptionOrNull()!!
                            if (isAudioDirMissingFailure(throwable)) {
                                // The server no longer knows the audio dir; fall back to a fresh upload of the cached file.
                                val cachedFile = currentManifest.wavPath?.let(::File)?.takeIf { it.isFile && it.length() > 0 }
                                RecordingDiagnosticLogger.w(
                                    "RecordingUploadCoordinator",
                                    "event=full_audio_recovery_stale_manifest recordId=${currentManifest.recordId.takeLast(8)} " +
                                        "audioDir=${currentManifest.audioDir} hasCachedAudio=${cachedFile != null} message=${throwable.message.orEmpty()}",
                                    throwable,
                                )
                                // The manifest is cleared before the retry, so a failed retry
                                // never leaves a manifest pointing at the dropped audio dir.
                                clearFullAudioManifest(currentManifest.recordId)
                                // With no usable cached file, the record is dropped without any
                                // upload.
                                if (cachedFile != null) {
                                    uploadAndCompleteBlocking(
                                        currentManifest.recordId,
                                        cachedFile,
                                        null,
                                    ).getOrThrow()
                                }
                                return@withLock
                            }
                            // Any other failure aborts the remaining manifests, and runCatching
                            // logs it once and returns it as the result.
                            throw throwable
                        }
                    }
                }
            }.onFailure { throwable ->
                RecordingDiagnosticLogger.e(
                    "RecordingUploadCoordinator",
                    "event=full_audio_recovery_failed message=${throwable.message.orEmpty()}",
                    throwable,
                )
            }
        } finally {
            // Runs in finally so the gate opened at the start is always closed, even when recovery
            // throws or the coroutine is cancelled.
            RecordingCompletionGate.end()
        }
    }
}
