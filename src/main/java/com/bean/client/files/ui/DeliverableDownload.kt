/*
 * Downloads a deliverable's primary export from the files explore screen and then opens the native
 * export panel. run() takes the row's item and checks its primary export URL, asking the
 * fragment's view model for a resolved item when that URL is blank. It then derives a file name
 * and MIME type, and downloads the file. On success it shows a toast and the panel; on failure it
 * shows an error toast. Both UI steps are skipped once the fragment's _binding is null.
 */
package com.bean.client.files.ui

import android.content.Context
import android.widget.Toast
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.exportUrl
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast
import java.util.concurrent.CancellationException

internal class DeliverableDownload(
    private val row: FileDeliverableRow,
    private val fragment: FilesExploreFragment,
    private val context: Context,
) {
    /**
     * runCatching turns a failed resolution, the require check or a download error into a failed
     * Result, so all of them reach onFailure.
     */
    suspend fun run() = runCatching {
        var item = row.item
        var primaryUrl = item.exportUrl(DeliverableExportFormat.Primary).trim()
        if (primaryUrl.isBlank()) {
            // No export URL yet: ask the view model for a resolved item.
            item = fragment.viewModel.resolveDeliverableExportItem(item).getOrThrow()
            primaryUrl = item.exportUrl(DeliverableExportFormat.Primary).trim()
        }
        require(
            primaryUrl.startsWith("http://", ignoreCase = true) ||
                primaryUrl.startsWith("https://", ignoreCase = true),
        ) { "Missing export URL" }
        val exportName = deliverableExportFileName(
            row.title,
            item,
            DeliverableExportFormat.Primary,
            primaryUrl,
        )
        val mimeType = deliverableExportMimeType(
            item,
            DeliverableExportFormat.Primary,
            exportName,
        )
        val file = downloadDeliverableExport(
            context,
            primaryUrl,
            exportName,
            mimeType,
            "files_explore_download",
        )
        when {
            // A null binding means the fragment's view is gone, so the result is dropped without
            // touching the UI.
            fragment._binding == null -> Unit
            else -> {
                BeanToast.makeText(
                    context,
                    R.string.file_detail_download_started,
                    Toast.LENGTH_SHORT,
                ).show()
                fragment.showNativeExportPanel(
                    file,
                    row.title.ifBlank { fragment.getString(R.string.file_detail_export) },
                )
            }
        }
    }.onFailure { error ->
        when {
            // Cancellation is rethrown so that the coroutine still stops instead of being reported
            // as a failed export.
            error is CancellationException -> throw error
            fragment._binding == null -> Unit
            else -> {
                BeanToast.makeText(
                    context,
                    R.string.file_detail_export_failed,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
