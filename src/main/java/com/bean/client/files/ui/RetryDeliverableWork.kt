/*
 * Retries a deliverable through the fragment's view model and removes its id from the retrying
 * set. The removal happens in the completion callback, or at once with a failure toast if the call
 * throws.
 */
package com.bean.client.files.ui

import android.widget.Toast
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast

private fun retryDeliverableWork(
    fragment: FilesExploreFragment,
    row: FileDeliverableRow,
    deliverableId: String,
) = with(fragment) {
    try {
        viewModel.retryDeliverable(row) {
            retryingDeliverableIds.remove(deliverableId)
        }
    } catch (e: Exception) {
        retryingDeliverableIds.remove(deliverableId)
        BeanToast.makeText(requireContext(), R.string.file_detail_retry_failed, Toast.LENGTH_SHORT).show()
    }
}
