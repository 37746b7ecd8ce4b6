package com.bean.client.history.ui

import android.app.Application
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.history.R
import com.bean.client.upload.api.StoragePresign
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class HistoryViewModel(
    application: Application
) : ViewModel() {
    private val appContext: Context = application.applicationContext
    private val _state = MutableStateFlow(HistoryUiState())
    private fun importAnalyticsProperties(
        file: File,
        durationSeconds: Long?
    ): Map<String, Any?> {
        // A file without an extension is reported as "unknown".
        val extension = file.extension.trim().lowercase(Locale.US).ifBlank { "unknown" }
        return mapOf(
            "file_name" to file.name,
            "file_extension" to extension,
            "content_type" to importedFileContentType(file = file),
            "file_size_bytes" to file.length().coerceAtLeast(0L),
            "duration_seconds" to durationSeconds
        )
    }
    private fun importKind(
        file: File,
        sourceContentType: String? = null
    ): ImportKind {
        val extension = file.extension.trim().lowercase(Locale.US)
        val contentType = sourceContentType.orEmpty().trim().lowercase(Locale.US)
        // Extension wins over content type, so a ".m4a" file is AUDIO even when the reported type
        // says "text/plain". Any type not listed falls back to AUDIO.
        return when {
            extension in SUPPORTED_AUDIO_EXTENSIONS -> ImportKind.AUDIO
            extension in SUPPORTED_DOCUMENT_EXTENSIONS -> ImportKind.DOCUMENT
            // Unsupported document formats still count as DOCUMENT, so their failures are reported
            // as document failures, not audio ones.
            extension in UNSUPPORTED_DOCUMENT_EXTENSIONS -> ImportKind.DOCUMENT
            contentType.startsWith("text/") -> ImportKind.DOCUMENT
            contentType.contains("markdown") -> ImportKind.DOCUMENT
            contentType.contains("msword") -> ImportKind.DOCUMENT
            contentType.contains("wordprocessingml.document") -> ImportKind.DOCUMENT
            contentType.contains("pdf") -> ImportKind.DOCUMENT
            contentType.contains("presentation") || contentType.contains("powerpoint") -> ImportKind.DOCUMENT
            contentType.contains("spreadsheet") || contentType.contains("excel") -> ImportKind.DOCUMENT
            contentType.startsWith("image/") -> ImportKind.DOCUMENT
            else -> ImportKind.AUDIO
        }
    }
    /**
     * Returns milliseconds, or null when the source cannot be read or the duration is missing,
     * unparseable or not positive.
     */
    private fun mediaDurationMs(file: File): Long? {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
            } finally {
                // A failing release must not discard the duration already read.
                runCatching { retriever.release() }
            }
        }.getOrNull()
    }
    private fun mediaDurationMs(uri: Uri): Long? {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(appContext, uri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
            } finally {
                // As in the file variant, a failing release must not discard the duration already
                // read.
                runCatching { retriever.release() }
            }
        }.getOrNull()
    }
    /**
     * Returns null when the query throws, returns no cursor or has no rows.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return runCatching {
            appContext.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
    }
    private fun safeImportFileName(raw: String): String {
        // Every character outside ASCII letters, digits, '.', '_' and '-' becomes '_', then
        // leading and trailing dots are removed. For example, " my memo (1).m4a" becomes
        // "my_memo__1_.m4a".
        val normalized = raw.trim().replace(Regex("[^a-zA-Z0-9._-]"), "_").trim('.')
        // An input made only of dots or spaces ends up blank and gets the fallback name.
        return normalized.ifBlank { "imported_recording" }
    }
    private fun removeTimestampPrefix(input: String): String {
        // Only strips a leading 8-digit, underscore, 6-digit, underscore prefix, e.g.
        // "12345678_123456_memo.m4a" becomes "memo.m4a".
        return input.replace(Regex("^\\d{8}_\\d{6}_"), "")
    }
    private fun handleImportFailure(
        throwable: Throwable,
        createdRecordId: String?,
        localFile: File?,
        onResult: ((HistoryImportResult) -> Unit)? = null
    ) {
        val reason = throwable.message?.takeIf { it.isNotBlank() } ?: "unknown"
        // Only the file extension is used here, so a document recognised only by its content type
        // is logged as an audio failure.
        val eventName = if (localFile?.let(::importKind) == ImportKind.DOCUMENT) {
            "doc_import_validate_failed"
        } else {
            "audio_import_validate_failed"
        }
        // Duration is passed as null, so failure events never carry a duration. A null file
        // contributes no file properties.
        val propertiesSnapshot = localFile?.let { importAnalyticsProperties(it, null) }.orEmpty()
        BeanAnalytics.track(
            eventName,
            propertiesSnapshot + mapOf(
                "source" to "history_import",
                "record_id" to createdRecordId.orEmpty(),
                "failure_reason" to reason.take(120)
            )
        )
        RecordingDiagnosticLogger.e(
            tag = "HistoryViewModel",
            message = "event=history_imported_file_failed recordId=${createdRecordId?.takeLast(8) ?: "-"} " +
                "file=${localFile?.name ?: "-"} bytes=${localFile?.length() ?: 0L} message=$reason",
            throwable = throwable
        )
        // Known reason codes map to dedicated strings; any other reason is shown inside the
        // generic failure message.
        val message = when (reason) {
            "empty_file" -> appContext.getString(R.string.history_wav_import_empty)
            "duration_unavailable" -> appContext.getString(R.string.history_import_duration_unavailable)
            "duration_exceeds_limit" -> appContext.getString(R.string.history_import_duration_too_long)
            "active_realtime_recording_exists" -> appContext.getString(R.string.history_wav_import_active_realtime)
            else -> appContext.getString(R.string.history_wav_import_failed, reason)
        }
        // With no record id, progress and items stay untouched. Otherwise that record's progress
        // entry is dropped and its item is marked FAILED in every status field.
        val recordId = createdRecordId.orEmpty()
        _state.update { snapshot ->
            snapshot.copy(
                isImportingAudioFile = false,
                errorMessage = message,
                uploadProgressByRecordId = if (recordId.isBlank()) {
                    snapshot.uploadProgressByRecordId
                } else {
                    snapshot.uploadProgressByRecordId - recordId
                },
                items = if (recordId.isBlank()) {
                    snapshot.items
                } else {
                    snapshot.items.map { item ->
                            if (item.recordId == recordId) {
                                item.copy(
                                    status = "FAILED",
                                    uploadStatus = "FAILED",
                                    validateSourceStatus = "FAILED",
                                    validateSourceFetchError = true
                                )
                            } else {
                                item
                            }
                        }
                }
            )
        }
        // Runs after the state update so the sync sees the FAILED item and the removed progress
        // entry.
        syncTimedProgressWithCurrentItems()
        onResult?.invoke(HistoryImportResult.Failed(message))
    }
    private fun isBusinessSuccess(response: BooleanBizResponse): Boolean {
        val successByCode = response.code == "10000"
        val successByFlag = response.success == true
        val entitySuccess = response.entity != false
        // A null entity counts as success; only an explicit false overrides a matching code or
        // success flag.
        return (successByCode || successByFlag) && entitySuccess
    }
    private enum class ImportKind(val analyticsValue: String) {
        AUDIO("audio"),
        DOCUMENT("document")
    }
    internal data class ImportUploadSession(
        val recordId: String,
        val presign: StoragePresign,
        val sessionTypeId: Int
    )
    private data class TimedProgressAnchor(
        val startedAtElapsedMs: Long,
        val estimateDurationMs: Long,
    )
    private data class ReanalyzeAttemptResult(
        val target: ReanalyzeTarget,
        val accepted: Boolean,
        val message: String?
    )
    enum class ReanalyzeTarget(
        val logName: String
    ) {
        TRANSCRIPT("transcript"),
        SUMMARY("summary")
    }
    private companion object {
        private val SUPPORTED_AUDIO_EXTENSIONS = setOf(
            "mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "amr", "mp4"
        )
        private val SUPPORTED_DOCUMENT_EXTENSIONS = setOf("txt", "md", "doc", "docx")
        private val UNSUPPORTED_DOCUMENT_EXTENSIONS = setOf(
            "pdf", "ppt", "pptx", "xls", "xlsx", "csv", "html", "htm",
            "png", "jpg", "jpeg", "webp"
        )
    }
}
