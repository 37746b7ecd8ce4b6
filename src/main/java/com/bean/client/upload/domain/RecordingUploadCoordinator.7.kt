package com.bean.client.upload.domain

import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.FinalWavUploadFilePreparer
import java.io.File
import kotlinx.coroutines.sync.Mutex

class RecordingUploadCoordinator(
    private val classicRecordingPort: ClassicRecordingPort,
) : RecordingUploadRepository {
    /**
     * Uploads the final WAV for a record and then submits completion. When a pending manifest
     * exists, it retries only the completion call. Failures come back as a Result instead of being
     * thrown.
     */
    private suspend fun uploadAndCompleteBlocking(
        recordId: String,
        wavFile: File,
        onProgress: (uploaded: Long, total: Long) -> Unit,
    ): Result<Unit> {
        val authContext = currentRecordingAuthContext()
        val isImportUpload = MeetingTrace.sourceTypeForRecord(recordId) == "IMPORT"
        // A realtime fallback upload is any non-import record that has a session id. Uploads that
        // are neither import nor fallback emit no trace events.
        val isRealtimeFallbackUpload = !isImportUpload && MeetingTrace.sessionIdForRecord(recordId) != null
        // A pending manifest means the audio was already uploaded; only the completion call is retried.
        readFullAudioManifest(recordId)
            ?.takeIf { it.completePending }
            ?.let { manifest ->
                RecordingDiagnosticLogger.i(
                    tag = "RecordingUploadCoordinator",
                    message = "event=upload_complete_resume_complete_only recordId=${recordId.takeLast(8)} audioDir=${manifest.audioDir} durationSeconds=${manifest.durationSeconds ?: -1L} manifestFile=${fullAudioManifestFile(recordId).name}",
                )
                val submitStartedAtMs = System.currentTimeMillis()
                val completion = completeFullAudioUpload(
                    recordId = recordId,
                    audioDir = manifest.audioDir,
                    durationSeconds = manifest.durationSeconds,
                    wavFile = manifest.wavPath?.let(::File),
                    authContext = authContext,
                )
                // This traces the caller's wavFile, not the manifest's wavPath, so the file name
                // and size may differ from what was uploaded earlier.
                if (isImportUpload) {
                    traceImportSubmitResult(
                        recordId,
                        wavFile,
                        manifest.durationSeconds,
                        submitStartedAtMs,
                        completion,
                    )
                }
                // Only a missing-audio-dir failure falls through to a full re-upload. Success and
                // every other failure return here, so the manifest keeps completePending for the
                // next retry.
                if (completion.isSuccess || !isAudioDirMissingFailure(completion.exceptionOrNull())) {
                    return completion
                }
                RecordingDiagnosticLogger.w(
                    tag = "RecordingUploadCoordinator",
                    message = "event=upload_complete_stale_manifest_reupload recordId=${recordId.takeLast(8)} audioDir=${manifest.audioDir} bytes=${wavFile.length()} file=${wavFile.name} message=${completion.exceptionOrNull()?.message.orEmpty()}",
                    throwable = completion.exceptionOrNull(),
                )
                // The stale manifest is dropped before re-uploading. The later write then replaces
                // it with the new audioDir.
                clearFullAudioManifest(recordId)
            }
        // Preparation errors are caught so they return as a failed Result before any upload
        // starts.
        val uploadFileResult = runCatching { FinalWavUploadFilePreparer.prepare(wavFile) }
        val throwable = uploadFileResult.exceptionOrNull()
        if (throwable != null) {
            RecordingDiagnosticLogger.e(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_complete_prepare_failed recordId=${recordId.takeLast(8)} file=${wavFile.name} message=${throwable.message.orEmpty()}",
                throwable = throwable,
            )
            return Result.failure(throwable)
        }
        val uploadWavFile = uploadFileResult.getOrThrow()
        // The prepared file can be a new file built from a part file. Everything after this point
        // uploads and traces uploadWavFile, not wavFile.
        if (uploadWavFile.absolutePath != wavFile.absolutePath) {
            RecordingDiagnosticLogger.i(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_complete_part_materialized recordId=${recordId.takeLast(8)} part=${wavFile.name} final=${uploadWavFile.name} bytes=${uploadWavFile.length()}",
            )
        }
        val uploadMetadata = traceUploadMetadata(uploadWavFile)
        // This single start time measures upload duration for both the import and the realtime
        // fallback events.
        val importSubmitStartedAtMs = System.currentTimeMillis()
        if (isImportUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventCode = "import_oss_upload_started",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    sourceType = "IMPORT",
                    pipelineStage = "IMPORT_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "STARTED",
                    durationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrsJson = uploadMetadata.baseAttrs(),
                ),
            )
        } else if (isRealtimeFallbackUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventCode = "realtime_fallback_upload_started",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    sourceType = "REALTIME",
                    pipelineStage = "REALTIME_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "STARTED",
                    durationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrsJson = uploadMetadata.baseAttrs(),
                ),
            )
        }
        RecordingDiagnosticLogger.i(
            tag = "RecordingUploadCoordinator",
            message = "event=upload_complete_start recordId=${recordId.takeLast(8)} bytes=${uploadWavFile.length()} file=${uploadWavFile.name}",
        )
        // Progress callbacks go straight to the caller's onProgress.
        val submitted = classicRecordingPort.uploadCompleteAudio(uploadWavFile, recordId, onProgress, authContext)
        if (submitted.isFailure) {
            val throwable = submitted.exceptionOrNull()
            if (isImportUpload) {
                MeetingTrace.track(
                    MeetingTraceEvent(
                        eventCode = "import_oss_upload_failed",
                        traceId = MeetingTrace.traceIdForRecord(recordId),
                        recordId = recordId,
                        sourceType = "IMPORT",
                        pipelineStage = "IMPORT_TRANSCRIPT",
                        stage = "UPLOAD",
                        status = "FAILED",
                        durationSeconds = uploadMetadata.durationSeconds,
                        fileSizeBytes = uploadMetadata.fileSizeBytes,
                        errorCode = throwable?.javaClass?.simpleName ?: "UPLOAD_FAILED",
                        errorMessage = throwable?.message.orEmpty(),
                        attrsJson = uploadMetadata.resultAttrs(
                            durationMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                        ),
                    ),
                )
            } else if (isRealtimeFallbackUpload) {
                MeetingTrace.track(
                    MeetingTraceEvent(
                        eventCode = "realtime_fallback_upload_failed",
                        traceId = MeetingTrace.traceIdForRecord(recordId),
                        recordId = recordId,
                        sourceType = "REALTIME",
                        pipelineStage = "REALTIME_TRANSCRIPT",
                        stage = "UPLOAD",
                        status = "FAILED",
                        durationSeconds = uploadMetadata.durationSeconds,
                        fileSizeBytes = uploadMetadata.fileSizeBytes,
                        errorCode = throwable?.javaClass?.simpleName ?: "UPLOAD_FAILED",
                        errorMessage = throwable?.message.orEmpty(),
                        attrsJson = uploadMetadata.resultAttrs(
                            durationMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                        ),
                    ),
                )
            }
            RecordingDiagnosticLogger.e(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_audio_failed recordId=${recordId.takeLast(8)} message=${submitted.exceptionOrNull()?.message.orEmpty()}",
                throwable = submitted.exceptionOrNull(),
            )
            // The IllegalStateException is only a fallback for a failure that carries no
            // exception, so the returned failure always holds a non-null throwable.
            return Result.failure(submitted.exceptionOrNull() ?: IllegalStateException("upload failed"))
        }
        if (isImportUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventCode = "import_oss_upload_succeeded",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    sourceType = "IMPORT",
                    pipelineStage = "IMPORT_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "SUCCEEDED",
                    durationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrsJson = uploadMetadata.resultAttrs(
                        durationMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                    ),
                ),
            )
        } else if (isRealtimeFallbackUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventCode = "realtime_fallback_upload_succeeded",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    sourceType = "REALTIME",
                    pipelineStage = "REALTIME_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "SUCCEEDED",
                    durationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrsJson = uploadMetadata.resultAttrs(
                        durationMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                    ),
                ),
            )
        }
        RecordingDiagnosticLogger.i(
            tag = "RecordingUploadCoordinator",
            message = "event=upload_audio_success recordId=${recordId.takeLast(8)} bytes=${uploadWavFile.length()} file=${uploadWavFile.name}",
        )
        val uploadedAudio = submitted.getOrThrow()
        // A blank audioDir from the upload result is treated as absent, and the port's path for
        // the record is used instead.
        val audioDir = uploadedAudio.audioDir.takeIf { it.isNotBlank() }
            ?: classicRecordingPort.recordAudioDirPath(recordId)
        // Duration comes from the traced metadata. Only if that is null is it measured from the
        // file.
        val durationSeconds = uploadMetadata.durationSeconds
            ?: audioDurationSeconds(uploadWavFile)
        // The manifest is written with completePending = true before completion runs. If
        // completion fails or the process stops, the next call skips the upload and retries only
        // completion.
        writeFullAudioManifest(
            FullAudioUploadManifest(
                recordId = recordId,
                wavPath = uploadWavFile.absolutePath,
                audioDir = audioDir,
                durationSeconds = durationSeconds,
                completePending = true,
            ),
        )
        val completionStartedAtMs = System.currentTimeMillis()
        val completion = completeFullAudioUpload(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds,
            wavFile = uploadWavFile,
            authContext = authContext,
        )
        if (isImportUpload) {
            traceImportSubmitResult(
                recordId,
                uploadWavFile,
                durationSeconds,
                completionStartedAtMs,
                completion,
            )
        }
        return completion
    }

    /**
     * Delete errors are swallowed. A manifest left behind sends the next call down the
     * completion-only path again.
     */
    private fun clearFullAudioManifest(recordId: String) {
        runCatching {
            fullAudioManifestFile(recordId).delete()
        }
    }

    /**
     * Each character outside letters, digits, underscore and hyphen becomes one underscore, so
     * length is kept. For example, "rec/01:a" becomes "rec_01_a".
     */
    fun safeToken(value: String): String =
        value.replace(Regex("[^a-zA-Z0-9_-]"), "_")

    companion object {
        // Returns the same Mutex for the same recordId, creating it on first request. This lets
        // callers serialize uploads per record.
        fun fullAudioUploadMutex(recordId: String): Mutex =
            fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
    }
}
