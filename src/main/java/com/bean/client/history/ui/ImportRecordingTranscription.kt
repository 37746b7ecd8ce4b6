/*
 * Binds one upload session, file, content type and optional duration; invoking it hands them to
 * the view model's transcription upload and returns that call's String.
 */
package com.bean.client.history.ui

import java.io.File

internal class ImportRecordingTranscription(
    private val model: HistoryViewModel,
    private val session: HistoryViewModel.ImportUploadSession,
    private val file: File,
    private val sourceContentType: String,
    private val durationSeconds: Int?,
    private val authenticatedImport: Boolean,
) {
    suspend operator fun invoke(): String {
        return model.uploadImportedFileForTranscription(
            session = session,
            file = file,
            sourceContentType = sourceContentType,
            durationSeconds = durationSeconds,
            hasStoredLoginSession = authenticatedImport,
        )
    }
}
