/*
 * Retries a deliverable through the view model and removes its id from the fragment's
 * retryingDeliverableIds once the completion callback runs.
 */
package com.bean.client.files.ui

import android.widget.Toast
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast

internal fun FilesListFragment.retryDeliverableOnFragment(
    row: FileDeliverableRow,
    deliverableId: String
) {
    try {
        viewModel.retryDeliverable(row) {
            retryingDeliverableIds.remove(deliverableId)
        }
    } catch (e: Exception) {
        // A synchronous throw skips that callback, so the id is released here as well.
        retryingDeliverableIds.remove(deliverableId)
        BeanToast.makeText(
            requireContext(),
            R.string.file_detail_retry_failed,
            Toast.LENGTH_SHORT
        ).show()
    }
}
