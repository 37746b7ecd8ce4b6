package com.bean.client.files.ui

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.exportUrl
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.navigation.RecordingShareSheet
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FilesListFragment : Fragment(), MainTabFragment {

    private var _binding: FragmentFilesBinding? = null
    /**
     * Throws if used while there is no view.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var recordingShareRepository: RecordingShareRepository

    private fun showShareSheet(row: FileDeliverableRow) {
        // The click is tracked before the record id check, so it is counted even when no sheet
        // opens.
        BeanAnalytics.track(
            "share_entry_click",
            fileRowAnalyticsProperties(row) + mapOf("source" to "files_action_menu"),
        )
        // Null and whitespace-only record ids both count as missing.
        val recordingId = row.item.recordId?.trim().orEmpty()
        if (recordingId.isBlank()) {
            BeanToast.makeText(requireContext(), R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        val title = row.title.ifBlank { getString(R.string.file_detail_share) }
        val bodyText = getString(R.string.files_share_body, title)
        RecordingShareSheet.show(
            activity = requireActivity(),
            recordingTitle = title,
            shareTitle = bodyText,
            updateShare = { shareId, options -> recordingShareRepository.updateShareSettings(shareId, options) },
            publishPassword = { shareId -> recordingShareRepository.ensureSharePassword(shareId) },
            createShare = { target, options ->
                RecordingShareCreator.create(
                    shares = recordingShareRepository,
                    sourceType = RecordingShareCreator.sourceTypeForDeliverable(
                        cardType = row.item.cardType,
                        mimeType = row.item.mimeType,
                        fileName = row.item.fileName,
                    ),
                    recordingId = recordingId,
                    target = target,
                    deliverableId = row.item.deliverableId,
                    sharedRecordTitle = title,
                    shareTitle = bodyText,
                    options = options,
                )
            },
        )
    }

    private fun openSourceRecording(row: FileDeliverableRow) {
        val recordId = row.item.recordId?.trim().orEmpty()
        if (recordId.isBlank()) {
            BeanToast.makeText(requireContext(), R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            RecordingDetailActivity.intent(
                requireContext(),
                recordingId = recordId,
            ),
        )
    }

    private var deliverableExportJob: Job? = null

    private fun downloadDeliverable(
        row: FileDeliverableRow,
        format: DeliverableExportFormat = DeliverableExportFormat.Primary,
    ) {
        BeanAnalytics.track(
            "product_download_click",
            fileRowAnalyticsProperties(row) + mapOf(
                "source" to "files_action_menu",
                "export_format" to format.analyticsValue(),
            ),
        )
        // Resolved before launching, so a detached fragment starts no download; the analytics
        // event is still recorded.
        val context = context ?: return
        BeanToast.makeText(context, R.string.file_detail_export_preparing, Toast.LENGTH_SHORT).show()
        // Only the latest export request may finish; an earlier one still running is cancelled so
        // its result never shows.
        deliverableExportJob?.cancel()
        // Runs in the view's lifecycle scope, so leaving the screen cancels the download.
        deliverableExportJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resource = resolveDeliverableExportResource(row, format)
                val filename = deliverableExportFileName(
                    title = row.title,
                    item = resource.item,
                    format = format,
                    url = resource.url,
                )
                val mimeType = deliverableExportMimeType(resource.item, format, filename)
                val file = downloadDeliverableExport(
                    context = context,
                    url = resource.url,
                    filename = filename,
                    mimeType = mimeType,
                    entrySource = "files_list_download",
                )
                // The toast and panel appear only while a view binding still exists.
                if (_binding != null) {
                    BeanToast.makeText(context, R.string.file_detail_download_started, Toast.LENGTH_SHORT).show()
                    showNativeExportPanel(file, exportMenuTitle(resource.item, format))
                }
            } catch (e: CancellationException) {
                // Cancellation from a newer export or from the view being destroyed must
                // propagate, not be shown as an export failure.
                throw e
            } catch (_: Throwable) {
                if (_binding != null) {
                    BeanToast.makeText(context, R.string.file_detail_export_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Asks the view model for a fresh item when the row has no export URL yet.
    private suspend fun resolveDeliverableExportResource(
        row: FileDeliverableRow,
        format: DeliverableExportFormat,
    ): DeliverableExportResource {
        var item = row.item
        var url = item.exportUrl(format).trim()
        if (url.isBlank()) {
            val id = item.deliverableId?.trim().orEmpty()
            // Without a deliverable id there is nothing to refresh the item with.
            require(id.isNotBlank()) { "Missing deliverableId for export" }
            // A failed refresh is rethrown and reported as an export failure.
            item = viewModel.resolveDeliverableExportItem(item).getOrThrow()
            url = item.exportUrl(format).trim()
        }
        // Rejects anything but an http or https URL, including one still blank after the refresh.
        require(url.startsWith("http://") || url.startsWith("https://")) { "Missing export URL for $format" }
        return DeliverableExportResource(item = item, url = url)
    }
}
