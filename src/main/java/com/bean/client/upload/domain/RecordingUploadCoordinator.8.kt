package com.bean.client.upload.domain

import android.media.MediaMetadataRetriever
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RecordingAuthContext
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.FinalWavUploadFilePreparer
import com.bean.client.upload.infra.WavFileInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import java.io.File
import java.util.Locale

class RecordingUploadCoordinator(
    private val sessionRepository: SessionRepository,
    private val classicRecordingPort: ClassicRecordingPort,
) : RecordingUploadRepository {
    companion object {
        /**
         * The same recordId always gets the same Mutex, so full-audio uploads for one record run
         * one at a time; entries are never removed here.
         */
        private fun fullAudioUploadMutex(recordId: String): Mutex =
            fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
    }

    private fun traceImportSubmitResult(
        recordId: String,
        wavFile: File,
        durationSeconds: Long?,
        startedAtMs: Long,
        result: Result<String>,
    ) {
        val error = result.exceptionOrNull()
        MeetingTrace.track(
            MeetingTraceEvent(
                event = if (result.isSuccess) "import_submit_succeeded" else "import_submit_failed",
                traceId = MeetingTrace.traceIdForRecord(recordId),
                recordId = recordId,
                flow = "IMPORT_TRANSCRIPT",
                sessionSource = "IMPORT",
                lifecycleState = "UPLOAD",
                status = if (result.isSuccess) "SUCCEEDED" else "FAILED",
                durationSeconds = durationSeconds,
                fileSizeBytes = wavFile.length().coerceAtLeast(0L),
                errorType = error?.javaClass?.simpleName,
                reason = error?.message.orEmpty(),
                metadata = mapOf(
                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L),
                ),
            ),
        )
    }

    private suspend fun completeFullAudioUpload(
        recordId: String,
        audioDir: String,
        durationSeconds: Long?,
        wavFile: File?,
        authContext: RecordingAuthContext?,
    ): Result<Unit> {
        var lastResult: Result<Unit>? = null
        val maxAttempts = FullAudioCompleteRetryPolicy.maxAttempts
        // 按重试策略重试失败的完成请求，直到成功、策略不再重试或次数用尽。
        for (attemptIndex in 0 until maxAttempts) {
            val result = classicRecordingPort.recordsComplete(
                recordId = recordId,
                audioDir = audioDir,
                durationSeconds = durationSeconds,
                authContext = authContext,
            )

            lastResult = result
            if (result.isSuccess) {
                RecordingDiagnosticLogger.i(
                    "RecordingUploadCoordinator",
                    "event=records_complete_success recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} attempts=${attemptIndex + 1}",
                )
                // The manifest and WAV are cleared only after success. On failure they are kept so
                // completion can run again.
                clearFullAudioManifest(recordId)
                wavFile?.let(FinalWavUploadFilePreparer::cleanupAfterComplete)
                return result
            }

            val attempt = attemptIndex + 1
            // A null delay means the policy refuses to retry and the loop stops. The policy gets
            // the zero-based index, while the log shows the one-based attempt.
            val delayMs = FullAudioCompleteRetryPolicy.retryDelayMs(
                attempt = attemptIndex,
                throwable = result.exceptionOrNull(),
            ) ?: break
            RecordingDiagnosticLogger.w(
                "RecordingUploadCoordinator",
                "event=records_complete_retry recordId=${recordId.takeLast(8)} audioDir=$audioDir attempt=$attempt nextAttempt=${attempt + 1} delayMs=$delayMs message=${result.exceptionOrNull()?.message.orEmpty()}",
            )
            delay(delayMs)
        }

        // lastResult is set on the first attempt, so this only throws when maxAttempts is 0.
        val result = requireNotNull(lastResult)
        val failure = result.exceptionOrNull()
        if (failure != null) {
            RecordingDiagnosticLogger.e(
                "RecordingUploadCoordinator",
                "event=records_complete_failed recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} message=${failure.message.orEmpty()}",
                failure,
            )
        }
        return result
    }

    private fun isAudioDirMissingFailure(throwable: Throwable?): Boolean =
        FullAudioCompleteRetryPolicy.isAudioDirMissingFailure(throwable)

    private suspend fun currentRecordingAuthContext(): RecordingAuthContext? {
        // A blank or whitespace-only token gives a null auth context, not an empty token.
        return sessionRepository.currentRecordingAccessToken()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(::RecordingAuthContext)
    }

    private fun audioContentType(file: File): String =
        when (file.extension.lowercase(Locale.US)) {
            "aac" -> "audio/aac"
            "m4a" -> "audio/mp4"
            "mp3" -> "audio/mpeg"
            "ogg" -> "audio/ogg"
            "wav" -> "audio/wav"
            "flac" -> "audio/flac"
            else -> "application/octet-stream"
        }

    private fun audioFileExtension(file: File): String =
        file.extension.trim().lowercase(Locale.US).ifBlank { "bin" }

    private fun traceUploadMetadata(file: File): TraceUploadMetadata =
        TraceUploadMetadata(
            fileSizeBytes = file.length().coerceAtLeast(0L),
            durationSeconds = audioDurationSeconds(file),
            contentType = audioContentType(file),
            fileExtension = audioFileExtension(file),
        )

    private fun audioDurationSeconds(audioFile: File): Long? {
        // The WAV header duration is used first. A zero or unreadable header falls back to
        // MediaMetadataRetriever.
        return WavFileInfo.read(audioFile)?.durationSeconds
            ?.takeIf { it > 0L }
            ?: mediaDurationSeconds(audioFile)
    }

    private fun mediaDurationSeconds(file: File): Long? =
        runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?.let { durationMs -> ((durationMs + 999L) / 1000L).coerceAtLeast(1L) }
            } finally {
                // 释放失败不影响已读取的时长
                runCatching { retriever.release() }
            }
        }.getOrNull()

    private fun pcmDurationSeconds(pcmFile: File, sampleRate: Int): Long? =
        pcmFile
            .takeIf { it.isFile }
            ?.length()
            ?.let { pcmDurationSeconds(it, sampleRate) }

    private fun pcmDurationSeconds(pcmBytes: Long, sampleRate: Int): Long? {
        val bytesPerSecond = sampleRate * 2L
        if (pcmBytes <= 0L || bytesPerSecond <= 0L) return null
        // This rounds up with a floor of one second, at 2 bytes per sample. For example, a sample
        // rate of 16000 gives 32000 bytes/s, so 40000 bytes becomes 2 s. Zero or negative sizes or
        // rates return null.
        return ((pcmBytes + bytesPerSecond - 1L) / bytesPerSecond).coerceAtLeast(1L)
    }
}
