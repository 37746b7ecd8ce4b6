package com.bean.client.upload.domain

import android.content.Context
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingUploadRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RecordingUploadCoordinator(
    private val retryScheduler: UploadRetryScheduler,
    private val resultDispatcher: RecordingUploadResultDispatcher,
    private val taskStore: RecordingUploadTaskStore,
    private val resultCoordinator: UploadResultCoordinator,
    private val retryOrchestrator: RetryOrchestrator,
    private val uploadServiceClient: UploadServiceClient,
    private val pcmToWavBuilder: PcmToWavBuilder,
    private val wavFileFactory: WavFileFactory,
    private val audioFileDescriptor: AudioFileDescriptor,
    private val encryptedUploadPipeline: EncryptedUploadPipeline,
    @param:ApplicationContext private val context: Context
) : RecordingUploadRepository {
    private val segmentedUploadMutex = Mutex()

    override suspend fun uploadPcmFileInSegmentsAndComplete(
        recordId: String,
        pcmFile: File,
        sampleRate: Int
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // One mutex per coordinator, so only one segmented upload runs at a time across all
            // records, not just per record.
            segmentedUploadMutex.withLock {
                // Failures become Result.failure and are logged here; withLock still releases the
                // mutex.
                runCatching {
                    // Steps run in this order, and a throw in any of them skips the rest, so the
                    // manifest is cleared only after completion succeeds.
                    checkpointSegmentedPcmUploadBlocking(recordId, pcmFile)
                    uploadReadyPcmSegmentsBlocking(recordId, pcmFile, sampleRate, includeTail = true)
                    completeSegmentedUploadBlocking(recordId, pcmFile, sampleRate)
                    clearSegmentedManifest(recordId)
                    // Cleanup of the segment directory is best effort and never fails the upload.
                    runCatching { pcmFile.parentFile?.deleteRecursively() }
                    Unit
                }.onFailure { error ->
                    RecordingDiagnosticLogger.e(
                        "RecordingUploadCoordinator",
                        "event=segmented_upload_failed recordId=${recordId.takeLast(8)} message=${error.message.orEmpty()}",
                        error
                    )
                }
            }
        }
    }

    override suspend fun uploadPcmBytesInSegmentsAndComplete(
        recordId: String,
        pcm: ByteArray,
        sampleRate: Int
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val sourceFile = File.createTempFile("mobile-record-segmented-source-", ".pcm", context.cacheDir)
        // Errors creating or writing the temp file are thrown rather than returned as a Result.
        try {
            sourceFile.outputStream().buffered().use { output -> output.write(pcm) }
            uploadPcmFileInSegmentsAndComplete(recordId, sourceFile, sampleRate)
        } finally {
            // Runs on success and failure alike, after the upload's result is known.
            runCatching { sourceFile.delete() }
        }
    }

    override suspend fun checkpointSegmentedPcmUpload(recordId: String, pcmFile: File) {
        withContext(Dispatchers.IO) {
            checkpointSegmentedPcmUploadBlocking(recordId, pcmFile)
        }
    }

    companion object {
        /**
         * Repeated calls with the same recordId return the stored Mutex, so full-audio uploads
         * lock per record.
         */
        fun fullAudioUploadMutex(recordId: String): Mutex = fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
    }
}
