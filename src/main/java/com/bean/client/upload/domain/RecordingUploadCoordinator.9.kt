package com.bean.client.upload.domain

import android.app.Application
import com.bean.client.core.model.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingAudioFileResult
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.StorageChecks
import com.bean.client.upload.infra.WavWriter
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex

internal class RecordingUploadCoordinator(
    internal val app: Application,
    private val voiceUploadApi: VoiceUploadApi,
    private val retryApi: AudioRetryApi,
    private val voiceRecordStorage: VoiceRecordStorage,
    private val recordingSessionStore: RecordingSessionStore,
    private val awsS3TransferService: AwsS3TransferService,
    private val telemetryReporter: UploadTelemetryReporter
) : RecordingUploadRepository {
    private data class TraceUploadMetadata(
        val fileSizeBytes: Long,
        val durationSeconds: Long?,
        val contentType: String,
        val fileExtension: String
    ) {
        fun baseAttrs(): Map<String, Any?> = mapOf(
            "content_type" to contentType,
            "file_extension" to fileExtension
        )

        fun resultAttrs(latencyMs: Long): Map<String, Any?> = baseAttrs() + mapOf(
            "upload_latency_ms" to latencyMs,
            "upload_speed_bytes_per_sec" to uploadSpeedBytesPerSec(latencyMs)
        )

        private fun uploadSpeedBytesPerSec(latencyMs: Long): Long? {
            // A zero or negative latency would divide by zero, so no speed is reported then.
            if (latencyMs <= 0L || fileSizeBytes <= 0L) return null
            // Bytes per second from size and milliseconds, e.g. 2_000_000 bytes in 500 ms gives
            // 2_000_000 * 1000 / 500 = 4_000_000.
            return fileSizeBytes * 1000L / latencyMs
        }
    }

    private data class FullAudioUploadManifest(
            val recordId: String,
            val wavPath: String?,
            val audioDir: String,
            val durationSeconds: Long?,
            val completePending: Boolean
    )

    private data class SegmentedUploadManifest(
            val recordId: String,
            val pcmPath: String,
            val uploadedBytes: Long,
            val nextSegmentIndex: Int,
            val completePending: Boolean,
            val audioDir: String?
    )

    companion object {
        private const val TAG = "RecordingUploadCoordinator"

        // Minimum size of a valid WAV file (canonical header).
        private const val WAV_HEADER_BYTES = 44L

        /**
         * This lives in the companion object, so every coordinator instance shares one lock per
         * recordId.
         */
        private val fullAudioUploadLocks = ConcurrentHashMap<String, Mutex>()

        /**
         * computeIfAbsent is atomic, so concurrent callers with the same recordId always get the
         * same Mutex.
         */
        fun fullAudioUploadMutex(recordId: String): Mutex =
                fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
    }

    private fun materializeVolcWav(
        recordId: String,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore
    ): RecordingAudioFileResult {
        val pcmFile = pcmFileStore.pcmFile
        val tmpFile = File(app.cacheDir, "voice_upload_$recordId.wav.tmp")
        val partFile = File(app.cacheDir, "voice_upload_$recordId.wav.part")
        return try {
            if (pcmFile == null || !pcmFile.isFile || pcmFile.length() == 0L) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_missing_pcm recordId=${recordId.takeLast(8)}"
                )
                return RecordingAudioFileResult(
                    wavFile = null,
                    errorMessageRes = R.string.voice_audio_finalize_failed
                )
            }
            val pcmBytes = pcmFile.length()
            // Disk space is checked before any file is written, because the WAV needs room next to
            // the existing PCM.
            if (!StorageChecks.hasSpaceForWavMaterialization(app.cacheDir, pcmBytes)) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_low_disk recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes"
                )
                return RecordingAudioFileResult(
                    wavFile = null,
                    errorMessageRes = R.string.voice_storage_low_wav_blocked
                )
            }
            // Leftovers from an earlier attempt are removed so the write starts fresh and the
            // rename target does not already exist.
            runCatching { tmpFile.delete() }
            runCatching { partFile.delete() }
            WavWriter.writePcmFileToWav(pcmFile, tmpFile, sampleRate)
            // Output shorter than a WAV header means the write produced no usable audio.
            if (!tmpFile.isFile || tmpFile.length() < WAV_HEADER_BYTES) {
                val tmpBytes = tmpFile.length()
                runCatching { tmpFile.delete() }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_tmp_invalid recordId=${recordId.takeLast(8)} tmpBytes=$tmpBytes"
                )
                return RecordingAudioFileResult(
                    wavFile = null,
                    errorMessageRes = R.string.voice_audio_finalize_failed
                )
            }
            // The WAV is written to the tmp file and only then renamed, so partFile never holds a
            // half-written WAV.
            if (!tmpFile.renameTo(partFile)) {
                runCatching { tmpFile.delete() }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_rename_failed recordId=${recordId.takeLast(8)} tmp=${tmpFile.name} part=${partFile.name}"
                )
                return RecordingAudioFileResult(
                    wavFile = null,
                    errorMessageRes = R.string.voice_audio_finalize_failed
                )
            }
            // The PCM source is deleted only after the WAV is in place. Every earlier failure
            // keeps it for another attempt.
            pcmFileStore.allowExternalDeleteOnCleanup(true)
            pcmFileStore.deleteSessionFiles()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=materialize_volc_success recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes wavBytes=${partFile.length()} file=${partFile.name}"
            )
            RecordingAudioFileResult(wavFile = partFile, errorMessageRes = null)
        } catch (e: IOException) {
            RecordingDiagnosticLogger.e(TAG, "Volc WAV finalize failed", e)
            runCatching { tmpFile.delete() }
            RecordingAudioFileResult(
                wavFile = null,
                errorMessageRes = R.string.voice_audio_finalize_failed
            )
        }
    }

}
