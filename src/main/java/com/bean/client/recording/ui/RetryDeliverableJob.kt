/*
 * Submits a retry for one deliverable and shows a toast with the outcome. Deliverables are
 * refreshed only when the response reports business success.
 */
package com.bean.client.recording.ui

import android.widget.Toast
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.recording.R
import com.bean.client.shell.ui.BeanToast

internal suspend fun RecordingDetailActivity.retryDeliverableJob(deliverableId: String, cardType: String) {
    try {
        requestTemporaryTokenIfNeeded()
        val response = deliverablesApi.retryDeliverable(DeliverableRetryRequestDto(deliverableId, cardType))
        val businessSuccess = response.isBusinessSuccess()
        BeanToast.makeText(
            this,
            if (businessSuccess) {
                getString(R.string.recording_detail_deliverable_retry_submitted)
            } else {
                // Uses the response's own failure message, falling back to the generic
                // retry-failed string.
                response.failureMessage(getString(R.string.recording_detail_deliverable_retry_failed))
            },
            Toast.LENGTH_SHORT
        ).show()
        if (businessSuccess) viewModel.refreshDeliverables()
    } catch (err: Exception) {
        BeanToast.makeText(
            this,
            R.string.recording_detail_deliverable_retry_failed,
            Toast.LENGTH_SHORT
        ).show()
    } finally {
        // Clears the id from retryingDeliverableIds whether the call succeeded, failed or threw.
        retryingDeliverableIds.remove(deliverableId)
    }
}
