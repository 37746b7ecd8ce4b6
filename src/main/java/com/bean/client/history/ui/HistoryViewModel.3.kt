package com.bean.client.history.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.history.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class HistoryViewModel(
    private val appContext: Context
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())

    private companion object

    private enum class ImportKind(val analyticsValue: String) {
        AUDIO("audio"),
        DOCUMENT("document")
    }

    fun importRecordingFile(
        uri: Uri,
        onResult: ((HistoryImportResult) -> Unit)? = null,
        importContext: HistoryImportContext,
    ) {
        // Only one import runs at a time. A second call while one is in progress gets the busy
        // message, both in state and through onResult, and nothing is launched.
        val state = _state.value
        if (state.importingAudio) {
            val message = appContext.getString(R.string.history_wav_import_busy)
            _state.update { it.copy(statusMessage = message) }
            onResult?.invoke(HistoryImportResult.Failed(message))
            return
        }
        viewModelScope.launch {
            // One trace id per import ties together every analytics and trace event below,
            // including those logged under later record ids.
            val traceId = "trace_android_import_${System.currentTimeMillis()}"
            _state.update {
                it.copy(
                    importingAudio = true,
                    statusMessage = appContext.getString(R.string.history_wav_import_started)
                )
            }
            // Every failure path goes through here. A record id is passed only once the upload
            // session exists, and the copied file once the copy has succeeded.
            fun fail(throwable: Throwable, recordId: String? = null, importedFile: File? = null) {
                handleImportFailure(
                    throwable = throwable,
                    recordId = recordId,
                    file = importedFile,
                    onResult = onResult,
                )
            }

            // If the copy fails there is no local file yet, so the failure carries neither file
            // nor record id.
            val importedFile = runCatching {
                withContext(Dispatchers.IO) {
                    copyImportedFile(uri)
                }
            }.getOrElse { throwable -> return@launch fail(throwable) }
            // A blank or missing display name falls back to the copied file's name with its
            // timestamp prefix removed.
            val queriedName = queryDisplayName(uri)?.trim()?.takeIf(String::isNotEmpty)
                ?: removeTimestampPrefix(importedFile.name)
            val sourceContentType = appContext.contentResolver.getType(uri)
            val importKind = importKind(importedFile, sourceContentType)
            val durationSeconds = withContext(Dispatchers.IO) {
                parsedDurationSeconds(importedFile, uri)
            }
            trackImportFileSelected(traceId, uri, importedFile, durationSeconds)
            // Duration is checked only for audio. Documents continue with a null duration.
            val durationSecondsInt = if (importKind == ImportKind.AUDIO) {
                when (HistoryImportDurationPolicy.validate(durationSeconds)) {
                    HistoryImportDurationValidation.MISSING -> {
                        // The copied file is deleted before the failure is reported. A delete
                        // error is swallowed so that the duration reason is the one reported.
                        runCatching { importedFile.delete() }
                        return@launch fail(IllegalArgumentException("duration_unavailable"), importedFile = importedFile)
                    }
                    HistoryImportDurationValidation.TOO_LONG -> {
                        runCatching { importedFile.delete() }
                        return@launch fail(IllegalArgumentException("duration_exceeds_limit"), importedFile = importedFile)
                    }
                    // The VALID result is relied on to mean the duration is non-null.
                    HistoryImportDurationValidation.VALID -> durationSeconds!!.toInt()
                }
            } else {
                null
            }
            BeanAnalytics.track(
                if (importKind == ImportKind.AUDIO) "audio_import_file_selected" else "doc_import_file_selected",
                importAnalyticsProperties(importedFile, durationSeconds) + mapOf("source" to "history_import", "trace_id" to traceId)
            )
            BeanAnalytics.track(
                "audio_import_confirm_tapped",
                importAnalyticsProperties(importedFile, durationSeconds) + mapOf("source" to "history_import", "import_kind" to importKind.analyticsValue)
            )

            val authenticated = runCatching {
                withContext(Dispatchers.IO) {
                    authenticatedImport()
                }
            }.getOrElse { throwable -> return@launch fail(throwable, importedFile = importedFile) }
            // Taken just before init so that request_latency_ms covers only session creation. The
            // reported latency is clamped to zero if the clock moves backwards.
            val initStartedAtMs = System.currentTimeMillis()
            val importSession = runCatching {
                withContext(Dispatchers.IO) {
                    importSession(
                        importedFile = importedFile,
                        displayName = queriedName,
                        contentType = sourceContentType,
                        importTraceId = traceId,
                        authenticatedImport = authenticated,
                        context = importContext,
                    )
                }
            }.getOrElse { throwable ->
                trackImportInitFailed(traceId, initStartedAtMs, throwable)
                return@launch fail(throwable, importedFile = importedFile)
            }
            // The upload item is shown under the session's record id before the upload starts. It
            // is renamed to the canonical id once the upload returns.
            upsertImportedUploadItem(importSession.recordId, queriedName, importedFile, durationSecondsInt)
            MeetingTrace.rememberImportRecord(importSession.recordId, traceId)
            if (importKind == ImportKind.AUDIO) {
                BeanAnalytics.track(
                    "audio_import_prepared",
                    importAnalyticsProperties(importedFile, durationSeconds) + mapOf(
                        "source" to "history_import",
                        "record_id" to importSession.recordId,
                        "session_type_id" to importSession.sessionTypeId
                    )
                )
            }
            MeetingTrace.track(MeetingTraceEvent(
                eventName = "import_init_succeeded",
                traceId = traceId,
                recordId = importSession.recordId,
                sourceScreen = "IMPORT_TRANSCRIPT",
                entrySource = "IMPORT",
                uploadStage = "UPLOAD",
                visibleState = "ACCEPTED",
                metrics = mapOf("request_latency_ms" to (System.currentTimeMillis() - initStartedAtMs).coerceAtLeast(0L)),
            ))
            _state.update {
                it.copy(statusMessage = appContext.getString(R.string.history_wav_import_uploading))
            }

            // Upload failures pass the session record id so the failure handler can find the item
            // created above.
            val canonicalRecordId = runCatching {
                withContext(Dispatchers.IO) {
                    uploadImportedFile(
                        session = importSession,
                        file = importedFile,
                        contentType = sourceContentType,
                        durationSeconds = durationSecondsInt,
                        authenticatedImport = authenticated,
                    )
                }
            }.getOrElse { throwable ->
                return@launch fail(throwable, recordId = importSession.recordId, importedFile = importedFile)
            }

            replaceImportedUploadRecordId(importSession.recordId, canonicalRecordId)
            // The trace is remembered under both the session id and the canonical id, so events
            // under either resolve to the same trace.
            MeetingTrace.rememberImportRecord(canonicalRecordId, traceId)

            // Only the last 8 characters of each id are logged.
            RecordingDiagnosticLogger.i(
                "HistoryViewModel",
                "event=history_imported_file_submitted recordId=${canonicalRecordId.takeLast(8)} uploadSessionId=${importSession.recordId.takeLast(8)} file=${importedFile.name}"
            )
            markImportedUploadParsing(canonicalRecordId)
            _state.update {
                it.copy(
                    importingAudio = false,
                    statusMessage = appContext.getString(
                        if (authenticated) {
                            R.string.history_wav_import_submitted
                        } else {
                            R.string.history_wav_import_submitted_guest
                        }
                    )
                )
            }
            // Callers receive the canonical id, not the upload session id.
            onResult?.invoke(HistoryImportResult.Succeeded(canonicalRecordId))
            // Whether the catalog is refreshed after a successful import depends only on whether
            // the import was authenticated.
            if (HistoryImportIdentityPolicy.refreshCatalogAfterImport(authenticated)) {
                refreshAndRevealLatestRecord()
            }
        }
    }

}
