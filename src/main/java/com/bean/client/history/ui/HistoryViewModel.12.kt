package com.bean.client.history.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.infra.WavFileInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryViewModel(
    private val appContext: Context,
    private val authApi: AuthApiService,
    private val sessionRepository: SessionRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()
    private val timedProgressAnchorsByRecordId = mutableMapOf<String, TimedProgressAnchor>()
    private val completingProgressUntilMs = mutableMapOf<String, Long>()

    private companion object

    private class TimedProgressAnchor(
        val baseSeconds: Long,
        val observedAtMs: Long,
        val lastEmittedSeconds: Long = baseSeconds,
        val lastEmittedAtMs: Long = observedAtMs,
    )

    private fun replaceImportedUploadRecordId(oldRecordId: String, newRecordId: String) {
        /**
         * Renaming to the same id or to or from a blank id is a no-op.
         */
        if (oldRecordId == newRecordId || oldRecordId.isBlank() || newRecordId.isBlank()) return
        /**
         * Read before the update so the in-flight progress can be re-keyed under the new id after
         * the old entry is removed.
         */
        val transientProgress = _state.value.uploadProgressByRecordId[oldRecordId]
        /**
         * Side maps are moved along with the state so timed progress and completion windows keep
         * following the renamed record.
         */
        completingProgressUntilMs.remove(oldRecordId)?.let { completingProgressUntilMs[newRecordId] = it }
        timedProgressAnchorsByRecordId.remove(oldRecordId)?.let { timedProgressAnchorsByRecordId[newRecordId] = it }
        _state.update { snapshot ->
            snapshot.copy(
                items = snapshot.items.map { item ->
                    if (item.recordId == oldRecordId) item.copy(recordId = newRecordId) else item
                },
                uploadProgressByRecordId = snapshot.uploadProgressByRecordId.toMutableMap().apply {
                    remove(oldRecordId)
                    if (transientProgress != null) put(newRecordId, transientProgress)
                },
                timedProgressByRecordId = snapshot.timedProgressByRecordId.toMutableMap().apply {
                    remove(oldRecordId)
                    // Reads from the original snapshot because the copy being built has already
                    // dropped the old key.
                    snapshot.timedProgressByRecordId[oldRecordId]?.let { put(newRecordId, it) }
                },
            )
        }
    }

    internal fun copyImportedFileToCache(uri: Uri): File {
        // Falls back to a fixed name when the provider gives no display name or a blank one.
        val safeName = queryDisplayName(uri)
            ?.takeIf { it.isNotBlank() }
            ?.let { safeImportFileName(it) }
            ?: "imported_recording"
        val importDir = File(appContext.cacheDir, "history_imported_files").apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val target = File(importDir, "${stamp}_$safeName")
        appContext.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().buffered().use { output ->
                input.copyTo(output, bufferSize = 128 * 1024)
            }
        } ?: throw IOException("open_input_failed")
        // A zero-length copy is deleted and rejected, so no empty file is left in the cache.
        if (target.length() <= 0L) {
            runCatching { target.delete() }
            throw IllegalStateException("empty_file")
        }
        return target
    }

    internal suspend fun prepareImportIdentity(): Boolean {
        val hasStoredToken = sessionRepository.hasStoredToken()
        if (hasStoredToken) {
            sessionRepository.hydrateAuthTokenFromDisk()
        } else {
            ensureTemporaryAccessTokenIfNeeded("history_import_prepare", forceRefresh = false)
        }
        // True means a persisted login session is in use. The caller passes this on as
        // hasStoredLoginSession.
        return hasStoredToken
    }

    // Retries the call once with a freshly issued temporary token when the policy asks for it.
    private suspend fun <T> callImportWithGuestAuthRetry(
        hasStoredLoginSession: Boolean,
        reason: String,
        call: suspend () -> BizEnvelope<T>,
    ): BizEnvelope<T> {
        val firstResponse = call()
        if (!HistoryImportIdentityPolicy.shouldRetryWithFreshTemporaryToken(firstResponse.code, hasStoredLoginSession)) {
            return firstResponse
        }
        RecordingDiagnosticLogger.w(
            "HistoryViewModel",
            "event=history_import_guest_auth_retry reason=$reason code=${firstResponse.code.orEmpty().ifBlank { "-" }}",
        )
        // forceRefresh skips the in-memory token check, so the single retry always runs with a
        // newly issued token.
        ensureTemporaryAccessTokenIfNeeded("${reason}_retry", forceRefresh = true)
        return call()
    }

    private suspend fun ensureTemporaryAccessTokenIfNeeded(
        reason: String,
        forceRefresh: Boolean = false,
    ) {
        // A stored login token always takes precedence, so no temporary token is requested.
        if (sessionRepository.hasStoredToken()) return
        // An existing temporary token is reused unless a refresh is forced.
        if (!forceRefresh && !AuthTokenHolder.get().isNullOrBlank()) return
        val response = authApi.temporaryToken()
        val diagnostic = HistoryTemporaryTokenPolicy.temporaryTokenDiagnostic(response)
        if (!HistoryTemporaryTokenPolicy.isTemporaryTokenSuccess(response)) {
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_temporary_token_rejected reason=$reason response=$diagnostic",
            )
            throw TemporaryTokenRejectedException(
                code = response.code,
                message = response.message ?: response.msg ?: response.code ?: "temporary token rejected",
            )
        }
        val token = HistoryTemporaryTokenPolicy.temporaryAccessToken(response)
        if (token.isNullOrBlank()) {
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_temporary_token_missing reason=$reason response=$diagnostic",
            )
            throw IllegalStateException("temporary token missing")
        }
        sessionRepository.installTemporaryAccessToken(token)
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_temporary_token_ready reason=$reason response=$diagnostic",
        )
    }
    private fun importedFileDurationSeconds(file: File): Long? {
        // The WAV header is tried first, and only a positive duration is accepted.
        WavFileInfo.read(file)?.durationSeconds?.takeIf { it > 0L }?.let { return it }
        // Milliseconds round up to whole seconds, with at least 1. For example, 1500 ms gives 2
        // and 0 ms gives 1.
        return mediaDurationMs(file)?.let { duration -> ((duration + 999L) / 1000L).coerceAtLeast(1L) }
    }

    internal fun importedFileDurationSeconds(file: File, sourceUri: Uri): Long? {
        // If the cached copy can't be measured, the original URI is probed instead.
        return importedFileDurationSeconds(file)
            ?: mediaDurationMs(sourceUri)?.let { duration -> ((duration + 999L) / 1000L).coerceAtLeast(1L) }
    }

    private fun importedFileContentType(file: File, sourceContentType: String? = null): String {
        // The file extension wins over the source type. Unknown extensions use the normalized
        // source type, or octet-stream if none is given.
        return when (file.extension.trim().lowercase(Locale.US)) {
            "aac" -> "audio/aac"
            "amr" -> "audio/amr"
            "flac" -> "audio/flac"
            "m4a", "mp4" -> "audio/mp4"
            "mp3" -> "audio/mpeg"
            "ogg", "opus" -> "audio/ogg"
            "wav" -> "audio/wav"
            else -> sourceContentType.orEmpty().trim().lowercase(Locale.US).ifBlank { "application/octet-stream" }
        }
    }

}
