package com.bean.client.history.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.RecordCreateResponseDto
import com.bean.client.data.remote.dto.RecordImportSubmitRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.list.RecordListItem
import com.bean.client.upload.api.RecordingUploadRepository
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class HistoryViewModel(
    private val appContext: Context,
    private val recordsApi: RecordsApiService,
    private val recordingUploadRepository: RecordingUploadRepository
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state
    private var revealLatestRecordRequestSequence = 0L

    internal suspend fun uploadImportedFileForTranscription(
        session: ImportUploadSession,
        file: File,
        sourceContentType: String?,
        durationSeconds: Int?,
        hasStoredLoginSession: Boolean
    ): String {
        val contentType = importedFileContentType(file, sourceContentType)
        val recordId = session.recordId
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_upload_start recordId=${recordId.takeLast(8)} file=${file.name} bytes=${file.length()} duration=${durationSeconds ?: -1}"
        )
        updateImportedUploadProgress(
            recordId = recordId,
            uploadedBytes = 0L,
            totalBytes = file.length()
        )
        val uploaded = recordingUploadRepository.uploadPresignedFile(
            file = file,
            presign = session.presign,
            contentType = contentType,
            onProgress = { uploadedBytes, totalBytes ->
                updateImportedUploadProgress(recordId, uploadedBytes, totalBytes)
            }
        ).getOrThrow()
        val submitRequest = RecordImportSubmitRequestDto(
            recordId = recordId,
            objectKey = null,
            durationSeconds = durationSeconds,
            sizeBytes = file.length().coerceAtLeast(0),
            sessionTypeId = session.sessionTypeId
        )
        val submit = submitImportedFileWithRetry(
            request = submitRequest,
            hasStoredLoginSession = hasStoredLoginSession
        )
        // Prefer the record id returned by the submit call. A null or blank id falls back to the
        // upload session's record id.
        val resultRecordId = submit.payload()?.recordId?.trim().takeUnless { it.isNullOrBlank() }
            ?: recordId
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_submit_success recordId=${resultRecordId.takeLast(8)} uploadSessionId=${recordId.takeLast(8)} objectKey=${uploaded.objectKey.takeLast(24)} audioDir=server_derived duration=${durationSeconds ?: -1}"
        )
        return resultRecordId
    }

    private suspend fun submitImportedFileWithRetry(
        request: RecordImportSubmitRequestDto,
        hasStoredLoginSession: Boolean
    ): BizEnvelope<RecordCreateResponseDto> {
        var attempt = 0
        var lastResponse = callImportWithGuestAuthRetry(hasStoredLoginSession, "history_import_submit") {
            recordsApi.importSubmit(request)
        }
        // Retry while the policy treats the failure as transient, up to three attempts in total.
        while (!lastResponse.isBizSuccess &&
            attempt + 1 < 3 &&
            HistoryImportSubmitRetryPolicy.shouldRetry(lastResponse.code, lastResponse.bizMessage(""))
        ) {
            attempt += 1
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_import_submit_retry attempt=${attempt + 1} reason=oss_object_not_visible"
            )
            // attempt is already incremented here, so the first retry asks the policy for delay
            // index 0, the second for index 1.
            delay(HistoryImportSubmitRetryPolicy.delayBeforeRetry(attempt - 1))
            lastResponse = callImportWithGuestAuthRetry(hasStoredLoginSession, "history_import_submit_retry") {
                recordsApi.importSubmit(request)
            }
        }
        // After the last attempt, a non-success response becomes an exception carrying the server
        // message, or a default text if there is none.
        if (!lastResponse.isBizSuccess) {
            throw IllegalStateException(lastResponse.bizMessage("import submit failed"))
        }
        return lastResponse
    }

    private fun upsertImportedUploadItem(
        recordId: String,
        originalFileName: String,
        file: File,
        durationSeconds: Int?
    ) {
        // The title is the file name without its last extension: "talk.m4a" becomes "talk", and a
        // name with no dot is kept whole. If nothing but whitespace remains, as with ".m4a", the
        // default record title is used.
        val title = originalFileName.substringBeforeLast('.', originalFileName).trim()
            .ifBlank { appContext.getString(com.bean.client.history.R.string.history_add_record_title) }
        val item = RecordListItem(
            recordId = recordId,
            title = title,
            audioDir = "IMPORT",
            transcriptText = null,
            conversationStage = "UPLOADING",
            postProcessStage = "UPLOADING",
            status = "UPLOADING",
            durationSeconds = durationSeconds?.toDouble() ?: 0.0,
            speakerCount = 0,
            createdAt = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now()),
            favorite = false
        )
        _state.update { current ->
            current.copy(
                items = listOf(item) + current.items.filterNot { it.recordId == recordId },
                uploadProgressByRecordId = current.uploadProgressByRecordId + (recordId to 0f),
                revealLatestRecordRequestId = nextRevealLatestRecordRequestId()
            )
        }
        syncTimedProgressWithCurrentItems()
    }

    /**
     * Each call returns a new, strictly increasing id, so every reveal request differs from the
     * previous one.
     */
    private fun nextRevealLatestRecordRequestId(): Long {
        revealLatestRecordRequestSequence += 1
        return revealLatestRecordRequestSequence
    }

    private fun updateImportedUploadProgress(
        recordId: String,
        uploadedBytes: Long,
        totalBytes: Long
    ) {
        // Blank ids are skipped so no progress entry is stored without a usable key.
        if (recordId.isBlank()) return
        // Fraction of bytes sent, clamped to 0..1; for example, 512 of 2048 bytes gives 0.25. A
        // zero or negative total reports 0 instead of dividing.
        val progress = if (totalBytes > 0) {
            (uploadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
        } else {
            0f
        }
        _state.update { current ->
            current.copy(uploadProgressByRecordId = current.uploadProgressByRecordId + (recordId to progress))
        }
    }

    private fun markImportedUploadParsing(recordId: String) {
        // Moving to PARSING also removes the item's upload progress entry, ending the byte-based
        // progress for that record.
        _state.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (item.recordId == recordId) {
                        item.copy(
                            conversationStage = "PARSING",
                            postProcessStage = "PARSING",
                            status = "PARSING",
                            serverDurationPending = true,
                            serverDurationObservedAtMillis = System.currentTimeMillis(),
                            serverDurationPollTargetSeconds = 180L
                        )
                    } else {
                        item
                    }
                },
                uploadProgressByRecordId = current.uploadProgressByRecordId - recordId
            )
        }
        syncTimedProgressWithCurrentItems()
    }

}
