/*
 * Logs a resume event with only the last eight characters of the record id, then resets the view
 * model's idle recording UI from the deferred entry's label, template binding and business scope.
 */
package com.bean.client.voice.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger

/** 录音 stop 后恢复新入口的空闲录音界面。 */
internal class FreshEntryResumeJob(
    private val recordId: String,
    private val viewModel: VoiceViewModel,
    private val deferredEntry: DeferredVoiceEntry,
) {
    suspend fun run() {
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=fresh_entry_resume_after_stop recordId=${recordId.takeLast(8)}",
        )
        viewModel.resetIdleRecordingUiForFreshEntry(
            deferredEntry.prefillLabel,
            deferredEntry.templateBinding,
            deferredEntry.businessScope,
        )
    }
}
