package com.bean.client.history.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.RecordImportInitRequestDto
import com.bean.client.data.remote.dto.StoragePresignDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.history.R
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.upload.api.StoragePresign
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// This file is an excerpt of the HistoryViewModel class. It covers reanalyze submission,
// the setup of imported file uploads, and the tracing of import events.
// Members used here but declared in other parts of the class:
//   private fun syncTimedProgressWithCurrentItems()
//   private suspend fun <T> callImportWithGuestAuthRetry(hasStoredLoginSession: Boolean, reason: String, call: suspend () -> BizEnvelope<T>): BizEnvelope<T>
//   private fun importedFileContentType(file: File, sourceContentType: String): String
//   class ImportUploadSession
//   private class ReanalyzeAttemptResult
class HistoryViewModel(
    private val appContext: Context,
    private val recordsApi: RecordsApiService,
    private val recordingCatalogPort: RecordingCatalogPort,
    private val customerId: Long?,
) : ViewModel() {
    private enum class ReanalyzeTarget(val logName: String) {
        TRANSCRIPT("transcript"),
        SUMMARY("summary"),
    }

    private val _state = MutableStateFlow(HistoryUiState())
    private suspend fun submitReanalyzeAttempt(
        recordId: String,
        target: ReanalyzeTarget,
    ): ReanalyzeAttemptResult {
        val startedAt = System.currentTimeMillis()
        // A thrown Exception becomes a failed result carrying a NetworkErrorMessages text, so the
        // caller always receives a ReanalyzeAttemptResult.
        return try {
            val response = withContext(Dispatchers.IO) {
                when (target) {
                    ReanalyzeTarget.TRANSCRIPT -> recordsApi.reparseTranscript(recordId)
                    ReanalyzeTarget.SUMMARY -> recordsApi.reparseSummary(recordId)
                }
            }
            val elapsed = System.currentTimeMillis() - startedAt
            if (response.isBizSuccess()) {
                RecordingDiagnosticLogger.i(
                    "HistoryViewModel",
                    "event=history_reanalyze_attempt_accepted recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed",
                )
                ReanalyzeAttemptResult(target, true, null)
            } else {
                // The localized reparse-failed text is passed as the default message for this
                // rejection.
                val message = response.bizMessage(appContext.getString(R.string.history_reparse_failed))
                val code = response.code.orEmpty()
                RecordingDiagnosticLogger.w(
                    "HistoryViewModel",
                    "event=history_reanalyze_attempt_rejected recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed code=$code message=$message",
                )
                ReanalyzeAttemptResult(target, false, message)
            }
        } catch (error: Exception) {
            val fallback = NetworkErrorMessages.forThrowable(appContext, error)
            val elapsed = System.currentTimeMillis() - startedAt
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_reanalyze_attempt_exception recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed message=${error.message.orEmpty()}",
            )
            ReanalyzeAttemptResult(target, false, fallback)
        }
    }

    private fun markReanalyzeSubmitted(recordId: String) {
        _state.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (item.recordId?.trim() != recordId) {
                        // Only an item whose trimmed id equals recordId exactly is changed, so
                        // recordId must already be trimmed. All other items pass through
                        // unchanged.
                        return@map item
                    }
                    // Only failed stages go back to PARSING. A stage in any other status keeps it.
                    val transcriptStatus = if (isFailedStatus(item.transcriptStatus)) "PARSING" else item.transcriptStatus
                    val summaryStatus = if (isFailedStatus(item.summaryStatus)) "PARSING" else item.summaryStatus
                    // Restarts the item's progress clock at the current time with a 180-second
                    // estimate.
                    item.copy(
                        transcriptStatus = transcriptStatus,
                        summaryStatus = summaryStatus,
                        health = "GENERATING",
                        failed = false,
                        statusKey = "generating",
                        statusText = "正在生成中",
                        reparseEnabled = true,
                        processingStartedAt = System.currentTimeMillis(),
                        processingEstimatedDurationSeconds = 180L,
                        processingCompleted = false,
                    )
                },
            )
        }
        // Runs after the state update so timed progress is computed from the new
        // processingStartedAt values.
        syncTimedProgressWithCurrentItems()
    }

    private fun isFailedStatus(value: String?): Boolean {
        // Statuses are trimmed and uppercased with Locale.US so matching does not depend on the
        // device locale. A null or blank status is not failed. Any status ending in "_FAILED" also
        // counts, besides the listed names.
        return when (value?.trim()?.uppercase(Locale.US).orEmpty()) {
            "FAILED", "ERROR", "PARSE_FAILED", "FAILURE" -> true
            else -> value?.trim()?.uppercase(Locale.US)?.endsWith("_FAILED") == true
        }
    }

    // Shortens a record id for logs; blank ids are shown as "-".
    private fun String.safeRecordId(): String = takeLast(8).ifBlank { "-" }

    private suspend fun initImportedFileUpload(
        file: File,
        originalFileName: String,
        sourceContentType: String,
        traceId: String,
        hasStoredLoginSession: Boolean,
        importContext: HistoryImportContext,
    ): ImportUploadSession {
        val sessionTypeId = defaultImportSessionTypeId()
        // A blank bizType becomes "WORK_RECORD". A null, zero or negative customerId is sent as
        // null.
        val initBody = RecordImportInitRequestDto(
            bizType = importContext.recordBizType.trim().ifBlank { "WORK_RECORD" },
            customerId = importContext.customerId.takeIf { (it ?: 0L) > 0L },
            sessionTypeId = sessionTypeId.toLong(),
            fileName = file.name,
            originalFileName = originalFileName,
            contentType = importedFileContentType(file, sourceContentType),
            fileSize = file.length().coerceAtLeast(0L),
        )
        // importInit goes through the guest-auth retry wrapper, tagged with this reason.
        val response = callImportWithGuestAuthRetry(
            hasStoredLoginSession = hasStoredLoginSession,
            reason = "history_import_init",
        ) {
            recordsApi.importInit(initBody)
        }
        // Each missing part throws, including a blank recordId. The caller therefore gets either a
        // complete session or an exception.
        if (!response.isBizSuccess()) {
            throw IllegalStateException(response.bizMessage("import init failed"))
        }
        val entity = response.payload() ?: throw IllegalStateException("import init entity missing")
        val recordId = entity.recordId?.trim().orEmpty().takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("import init recordId missing")
        val presign = entity.presign ?: throw IllegalStateException("import init presign missing")
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_record_ready recordId=${recordId.takeLast(8)} sessionTypeId=$sessionTypeId traceId=$traceId",
        )
        return ImportUploadSession(
            recordId = recordId,
            presign = presign.toUploadPresign(),
            sessionTypeId = sessionTypeId,
        )
    }

    /**
     * Copies the presign fields one by one into the upload module's StoragePresign type.
     */
    private fun StoragePresignDto.toUploadPresign(): StoragePresign {
        return StoragePresign(
            accessId = accessId,
            policy = policy,
            signature = signature,
            host = host,
            objectKey = objectKey,
            dir = dir,
            publicUrl = publicUrl,
        )
    }

    /**
     * The session type is the first catalog entry. It is 1 when the fetch fails or returns no
     * types.
     */
    private suspend fun defaultImportSessionTypeId(): Int {
        return recordingCatalogPort.fetchSessionTypes()
            .getOrDefault(emptyList())
            .firstOrNull()
            ?.id
            ?: 1
    }

    private fun trackImportFileSelected(
        traceId: String,
        uri: Uri,
        file: File,
        durationSeconds: Long?,
    ) {
        // The content type is "unknown" when the resolver returns null or blank. The extension is
        // "unknown" when the file has none.
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "import_file_selected",
                traceId = traceId,
                scene = "IMPORT_TRANSCRIPT",
                entrySource = "IMPORT",
                runtimeLabel = "CLIENT",
                stage = "STARTED",
                durationSeconds = durationSeconds,
                fileSizeBytes = file.length().coerceAtLeast(0L),
                payload = mapOf(
                    "content_type" to (appContext.contentResolver.getType(uri).orEmpty().ifBlank { "unknown" }),
                    "file_extension" to file.extension.ifBlank { "unknown" },
                ),
            ),
        )
    }

    private fun trackImportInitFailed(
        traceId: String,
        startedAtMs: Long,
        throwable: Throwable,
    ) {
        // Latency is clamped at 0 so a wall clock that moves backwards cannot report a negative
        // value.
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "import_init_failed",
                traceId = traceId,
                scene = "IMPORT_TRANSCRIPT",
                entrySource = "IMPORT",
                runtimeLabel = "UPLOAD",
                stage = "FAILED",
                errorCode = throwable.javaClass.simpleName.ifBlank { "IMPORT_INIT_FAILED" },
                errorMessage = throwable.message.orEmpty(),
                payload = mapOf(
                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L),
                ),
            ),
        )
    }

}
