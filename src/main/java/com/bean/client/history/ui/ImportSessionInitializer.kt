/*
 * Captures what is needed to open an upload for an imported file and, when invoked, asks the view
 * model for an ImportUploadSession. ImportRecordingTranscription takes that session, so this call
 * must run before it.
 */
package com.bean.client.history.ui

import java.io.File

internal class ImportSessionInitializer(
    private val model: HistoryViewModel,
    private val importedFile: File,
    private val originalFileName: String,
    private val sourceContentType: String,
    private val importTraceId: String,
    private val authenticatedImport: Boolean,
    private val importContext: HistoryImportContext,
) {
    suspend operator fun invoke(): HistoryViewModel.ImportUploadSession {
        return model.initImportedFileUpload(
            file = importedFile,
            originalFileName = originalFileName,
            sourceContentType = sourceContentType,
            traceId = importTraceId,
            hasStoredLoginSession = authenticatedImport,
            importContext = importContext,
        )
    }
}
