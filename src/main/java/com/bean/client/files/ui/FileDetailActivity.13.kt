package com.bean.client.files.ui

import android.content.ClipData
import android.content.Intent
import android.view.ViewGroup
import android.widget.Toast
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.exportUrl
import com.bean.client.files.R
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.navigation.RecordingShareSheet
import com.bean.client.recording.navigation.ShareGuidePromptCardView
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job

@AndroidEntryPoint
class FileDetailActivity : BeanActivity() {
    @Inject lateinit var deliverablesApi: DeliverablesApiService
    internal var deliverableId: String = ""
    private var recordId: String = ""
    private var cardType: String = ""
    private var fallbackTitle: String = ""
    private var exploreMode = false
    private var shareGuidePromptCard: ShareGuidePromptCardView? = null
    private var shareGuidePromptJob: Job? = null
    private var detail: ArtifactDetailEntityDto? = null
    @Inject lateinit var recordingShareRepository: RecordingShareRepository

    /**
     * Returns the detail, its export item and an http(s) export URL for the format. It refetches
     * the detail by deliverableId only when no URL is known locally. It throws on a blank id, a
     * failed response, an empty entity or a non-http(s) URL.
     */
    private suspend fun resolveFileDetailExportResource(
        format: DeliverableExportFormat,
    ): Triple<ArtifactDetailEntityDto, DeliverableItem, String> {
        var currentDetail = detail ?: fallbackDetailEntity()
        var currentItem = currentDetail?.toDeliverableItemForExport()
        var url = currentDetail?.exportUrl(format).orEmpty().trim()
        if (url.isBlank()) {
            // No export URL known locally: reload the detail from the server.
            val id = deliverableId.trim().ifBlank { throw IllegalArgumentException("Missing deliverableId for export") }
            val response = deliverablesApi.artifactDetail(id)
            // Either the "10000" code or success == true counts as success. A blank server message
            // falls back to the built-in text.
            require(response.code == "10000" || response.success == true) {
                response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25"
            }
            currentDetail = response.entity ?: throw IllegalStateException("Artifact detail is empty")
            // Caches the refetched detail so later exports and shares use it without another
            // request.
            detail = currentDetail
            currentItem = currentDetail.toDeliverableItemForExport()
            url = currentDetail.exportUrl(format).trim()
        }
        val entity = currentDetail ?: throw IllegalStateException("Artifact detail is empty")
        val item = currentItem ?: entity.toDeliverableItemForExport()
        // The item's URL wins, and the detail's URL is used only when the item gives a blank one.
        val canonicalUrl = item.exportUrl(format).ifBlank { url }.trim()
        require(canonicalUrl.startsWith("http://", ignoreCase = true) || canonicalUrl.startsWith("https://", ignoreCase = true)) {
            "Missing export URL for $format"
        }
        return Triple(entity, item, canonicalUrl)
    }

    private fun showNativeExportPanel(exportedFile: DeliverableExportedFile, chooserTitle: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // PNG files are sent as application/octet-stream with a raw-URI clip and titled with
            // the file name. Other types keep their MIME type and the chooser title.
            val usePngOctetStream = exportedFile.mimeType.equals("image/png", ignoreCase = true)
            val streamUri = exportedFile.shareUri ?: exportedFile.uri
            val streamTitle = exportedFile.fileName.trim().ifBlank { chooserTitle }
            type = if (usePngOctetStream) "application/octet-stream" else exportedFile.mimeType
            putExtra(Intent.EXTRA_STREAM, streamUri)
            putExtra(Intent.EXTRA_TITLE, if (usePngOctetStream) streamTitle else chooserTitle)
            if (usePngOctetStream) {
                // newRawUri does not ask the content resolver for a type, unlike newUri below.
                clipData = ClipData.newRawUri(streamTitle, streamUri)
            } else {
                clipData = ClipData.newUri(contentResolver, exportedFile.fileName, streamUri)
            }
            // Together with clipData, this lets the chosen target read the stream URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A chooser launch failure shows a toast instead of propagating.
        runCatching {
            startActivity(Intent.createChooser(shareIntent, chooserTitle))
        }.onFailure {
            BeanToast.makeText(this, R.string.file_detail_export_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showShareSheet() {
        cancelShareGuidePrompt()
        // The prompt is cancelled and consumed before any early return, so a blocked share still
        // uses it up.
        getShareGuidePromptStore().consumeShareGuidePrompt()
        if (exploreMode || showSampleGuideShareBlockedToast()) return
        if (isCurrentDeliverableInProgress()) {
            showBeanAppActionDialog(
                title = getString(R.string.file_detail_share_generating_title),
                message = getString(R.string.file_detail_share_generating_message),
                buttons = listOf(
                    BeanAppDialogButton(
                        title = getString(R.string.file_detail_dialog_acknowledge),
                        role = BeanAppDialogButtonRole.Cancel,
                    ),
                ),
            )
            return
        }
        // Tracked before the record id check, so a click is counted even when no sheet opens.
        BeanAnalytics.track(
            "share_entry_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
        )
        val currentDetail = detail
        // The detail's record id is preferred, then the activity's. If both are blank, only a
        // toast is shown.
        val shareRecordId = currentDetail?.recordId?.trim()?.ifEmpty { null }
            ?: recordId.trim().ifEmpty { null }
            ?: run {
                BeanToast.makeText(this, R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
                return
            }
        val shareDeliverableId = currentDetail?.deliverableId?.trim()?.ifEmpty { null } ?: deliverableId.trim()
        val title = currentDetail?.title?.trim()?.ifEmpty { null } ?: fallbackTitle.ifBlank { getString(R.string.file_detail_share) }
        val summary = getString(R.string.files_share_body, title)
        RecordingShareSheet.show(
            context = this,
            title = title,
            summary = summary,
            onLoadShareSettings = { key, options ->
                recordingShareRepository.updateShareSettings(key, options)
            },
            onEnsureSharePassword = {
                recordingShareRepository.ensureSharePassword(it)
            },
            onCreateShare = { target, options ->
                val shareSourceType = RecordingShareCreator.sourceTypeForDeliverable(
                    cardType = detail?.cardType.orEmpty().ifEmpty { cardType },
                    mimeType = detail?.mimeType,
                    fileName = detail?.fileName,
                )
                RecordingShareCreator.create(
                    repository = recordingShareRepository,
                    sourceType = shareSourceType,
                    sourceId = shareRecordId,
                    target = target,
                    deliverableId = shareDeliverableId,
                    title = title,
                    summary = summary,
                    options = options,
                )
            },
        )
    }

    private fun cancelShareGuidePrompt() {
        shareGuidePromptJob?.cancel()
        shareGuidePromptJob = null
        dismissShareGuidePromptCard()
    }

    private fun dismissShareGuidePromptCard() {
        // Removes the card only if it is still attached to a ViewGroup, and drops the reference
        // either way.
        shareGuidePromptCard?.let { card ->
            val parent = card.parent
            (parent as? ViewGroup)?.removeView(card)
        }
        shareGuidePromptCard = null
    }
}
