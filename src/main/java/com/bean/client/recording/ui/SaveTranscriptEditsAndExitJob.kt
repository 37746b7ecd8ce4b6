/*
 * Applies the transcript edit drafts through the view model, then reports the result and leaves
 * edit mode only on success.
 */
package com.bean.client.recording.ui

import android.app.Dialog
import android.widget.Toast
import com.bean.client.recording.R
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.BeanToast

internal suspend fun RecordingDetailActivity.saveTranscriptEditsAndExitJob(loadingDialog: Dialog?) {
    // The dialog closes once the edits are applied, and a null dialog is skipped.
    val result = try {
        viewModel.applyTranscriptEdits(transcriptEditAdapter.currentDrafts())
    } finally {
        loadingDialog?.dismiss()
    }
    // No toast is shown when the edits made no changes.
    if (!result.noChanges) {
        BeanToast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
    }
    if (result.success) {
        closeTranscriptEditMode()
        // A successful save flagged needRegenerateDeliverable also shows a snackbar.
        if (result.needRegenerateDeliverable) {
            BeanSnackbar.make(binding.root, R.string.recording_detail_edit_need_regenerate, 1).show()
        }
    }
}
