package com.bean.client.upload.domain

import android.app.Application
import android.content.Context
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.UploadedAudioObject
import com.bean.client.upload.api.RecordingAudioFileResult
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.api.StoragePresign
import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource
import com.bean.client.upload.infra.RecordingRecoveryCoordinator
import com.bean.client.upload.infra.StorageChecks
import com.bean.client.upload.infra.WavWriter
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

class RecordingUploadCoordinator @Inject constructor(
    @ApplicationContext context: Context,
    private val classicRecordingPort: ClassicRecordingPort,
    private val audioUploadRemote: AudioUploadRemoteDataSource,
    private val sessionRepository: SessionRepository
) : RecordingUploadRepository {
    private val app = context.applicationContext as Application
    private val segmentedUploadMutex = Mutex()

    override suspend fun writeVoskWav(recordId: String, pcm: ByteArray, sampleRate: Int): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val file = File(app.cacheDir, "voice_$recordId.wav")
                // Logs show only the last 8 characters of recordId.
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=write_vosk_wav_start recordId=${recordId.takeLast(8)} pcmBytes=${pcm.size} sampleRate=$sampleRate"
                )
                // The space check runs before writing. The IOException is caught by runCatching,
                // so the caller gets a failed Result and the failure is logged.
                if (!StorageChecks.hasSpaceForWavMaterialization(app.cacheDir, pcm.size)) {
                    throw IOException("low_disk_for_wav")
                }
                WavWriter.writePcm16MonoToWav(pcm, file, sampleRate)
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=write_vosk_wav_success recordId=${recordId.takeLast(8)} wavBytes=${file.length()} file=${file.name}"
                )
                file
            }.onFailure {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=write_vosk_wav_failed recordId=${recordId.takeLast(8)} message=${it.message.orEmpty()}",
                    it
                )
            }
        }

    override suspend fun materializeFinalWav(
        recordId: String,
        usingVolc: Boolean,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore
    ): RecordingAudioFileResult = withContext(Dispatchers.IO) {
        // The conversion does blocking file I/O, so it runs on the IO dispatcher.
        materializeFinalWavBlock(recordId, usingVolc, sampleRate, pcmFileStore)
    }

    private fun materializeFinalWavBlock(
        recordId: String,
        usingVolc: Boolean,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore
    ): RecordingAudioFileResult {
        // In the non-Volc mode the file comes from the port as it already exists. No disk check or
        // conversion happens here.
        if (!usingVolc) {
            val file = classicRecordingPort.getVoiceFile(recordId)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=materialize_final_wav_result recordId=${recordId.takeLast(8)} mode=vosk success=${file != null} wavBytes=${file?.length() ?: 0L}"
            )
            return if (file != null) {
                RecordingAudioFileResult.Ready(
                    file = file,
                    log = AudioIoOperationLog(AudioIoOperation.MATERIALIZE_FINAL_WAV, AudioIoOperationStatus.COMPLETED)
                )
            } else {
                RecordingAudioFileResult.Failed(
                    AudioIoFailure.VoskWavFileNotFound,
                    log = AudioIoOperationLog(AudioIoOperation.MATERIALIZE_FINAL_WAV, AudioIoOperationStatus.FAILED, "voice_file_missing")
                )
            }
        }
        // A missing path or a missing file counts as 0 bytes, so the disk check below still runs
        // with a zero size.
        val totalPcmBytes = pcmFileStore.pcmPath(recordId)
            ?.takeIf { it.exists() }
            ?.length()
            ?: 0L
        if (!StorageChecks.hasSpaceForRecordingUpload(app.cacheDir, totalPcmBytes)) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=materialize_final_wav_blocked recordId=${recordId.takeLast(8)} reason=low_disk pcmBytes=$totalPcmBytes"
            )
            return RecordingAudioFileResult.Failed(
                AudioIoFailure.LowLocalStorage,
                log = AudioIoOperationLog(AudioIoOperation.MATERIALIZE_FINAL_WAV, AudioIoOperationStatus.FAILED, "low_disk pcmBytes=$totalPcmBytes")
            )
        }
        // Both modes use the same cache name for a record, so this overwrites any earlier WAV for
        // that record, including one from writeVoskWav.
        val wavFile = File(app.cacheDir, "voice_$recordId.wav")
        val writeResult = pcmFileStore.writePcmAsWav(
            sessionId = recordId,
            outputFile = wavFile,
            sampleRate = sampleRate,
            channels = CHANNELS,
            bitsPerSample = BITS_PER_SAMPLE
        )
        if (writeResult.isFailure) {
            val error = writeResult.exceptionOrNull()
            RecordingDiagnosticLogger.e(
                TAG,
                "event=materialize_final_wav_convert_failed recordId=${recordId.takeLast(8)} volc=true pcmBytes=$totalPcmBytes message=${writeResult.exceptionOrNull()?.message.orEmpty()}",
                error
            )
            return RecordingAudioFileResult.Failed(
                AudioIoFailure.RecordingPcmConvertFailed,
                error,
                AudioIoOperationLog(
                    AudioIoOperation.MATERIALIZE_FINAL_WAV,
                    AudioIoOperationStatus.FAILED,
                    "pcmBytes=$totalPcmBytes error=${error?.message.orEmpty()}"
                )
            )
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=materialize_final_wav_result recordId=${recordId.takeLast(8)} mode=volc success=true volcUseWav=${wavFile.name} pcmBytes=$totalPcmBytes"
        )
        return RecordingAudioFileResult.Ready(
            file = wavFile,
            isMergedWorkWav = true,
            log = AudioIoOperationLog(
                AudioIoOperation.MATERIALIZE_FINAL_WAV,
                AudioIoOperationStatus.COMPLETED,
                "mergedPcmBytes=$totalPcmBytes"
            )
        )
    }

    override suspend fun uploadAndComplete(
        recordId: String,
        wavFile: File,
        onProgress: (sentBytes: Long, totalBytes: Long) -> Unit
    ): Result<Unit> {
        // The gate opens before the try, so the finally closes it after success, after a returned
        // failure, after a thrown exception and after cancellation. If begin() itself throws,
        // end() never runs.
        RecordingCompletionGate.begin()
        val result = try {
            withContext(Dispatchers.IO) {
                uploadAndCompleteBlocking(recordId, wavFile, onProgress)
            }
        } finally {
            RecordingCompletionGate.end()
        }
        // Recovery is scheduled only for a returned failure. An exception thrown out of the IO
        // block leaves through the finally before this line, so recovery is not scheduled for it.
        if (result.isFailure) RecordingRecoveryCoordinator.schedule(app)
        return result
    }

    override suspend fun uploadPresignedFile(
        audioFile: File,
        presign: StoragePresign,
        contentType: String,
        onProgress: (sentBytes: Long, totalBytes: Long) -> Unit
    ): Result<UploadedAudioObject> = withContext(Dispatchers.IO) {
        runCatching {
            audioUploadRemote.uploadPresignedFile(audioFile, presign, contentType, onProgress)
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=presigned_upload_failed file=${audioFile.name} message=${error.message.orEmpty()}",
                error
            )
        }
    }

    companion object {
        private const val TAG = "RecordingUploadCoordinator"
        private const val OSS_SEGMENT_SECONDS = 300
        private const val SAMPLE_RATE = 16_000
        private const val CHANNELS = 1
        private const val BITS_PER_SAMPLE = 16
        /**
         * A canonical PCM WAV header is 44 bytes, so a WAV file is this much larger than its PCM
         * payload.
         */
        private const val WAV_HEADER_BYTES = 44L
        /**
         * Raw PCM bytes in one 300-second segment: 16,000 samples/s × 1 channel × 2 bytes × 300 s
         * = 9,600,000 bytes.
         */
        private const val PCM_BYTES_PER_OSS_SEGMENT =
            SAMPLE_RATE * CHANNELS * (BITS_PER_SAMPLE / 8) * OSS_SEGMENT_SECONDS
        private const val SEGMENTED_MANIFEST_DIR = "recording_upload_manifests"
        private const val SEGMENTED_MANIFEST_PREFIX = "segmented_"
        private const val SEGMENTED_MANIFEST_SUFFIX = ".json"
        private const val FULL_AUDIO_MANIFEST_DIR = "recording_full_audio_upload_manifests"
        private const val FULL_AUDIO_MANIFEST_PREFIX = "full_audio_"
        private const val MANIFEST_SUFFIX = ".json"
        /**
         * This map lives in the companion, so every instance in the process shares one Mutex per
         * recordId.
         */
        private val fullAudioUploadLocks = ConcurrentHashMap<String, Mutex>()

        /**
         * computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers with the same
         * recordId get the same Mutex.
         */
        private fun fullAudioUploadMutex(recordId: String): Mutex =
            fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
    }
}
