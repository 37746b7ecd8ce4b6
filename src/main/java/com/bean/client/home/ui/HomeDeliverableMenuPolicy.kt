/*
 * Builds the action list for a deliverable's menu and maps chosen actions back to export formats.
 * actions() converts the HomeDeliverable to a DeliverableItem, asks which export formats it
 * allows, and appends Rename and ViewOriginalRecording. exportFormat() reverses the export
 * mapping. downloadFileName() leaves naming to the recording export helper, using the item's
 * title.
 */
package com.bean.client.home.ui

import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.menuExportFormats
import com.bean.client.home.domain.HomeDeliverable
import com.bean.client.recording.export.recordingDeliverableExportFileName

object HomeDeliverableMenuPolicy {
    fun actions(item: HomeDeliverable): List<HomeDeliverableMenuAction> {
        val actions = mutableListOf<HomeDeliverableMenuAction>()
        // No detail DTO is passed here, so only the deliverable's own fields decide the formats,
        // and the export rows come first in the order menuExportFormats returns.
        item.toDeliverableItem().menuExportFormats().forEach { format ->
            val type = when (format) {
                DeliverableExportFormat.Html -> HomeDeliverableMenuActionType.ExportHtml
                DeliverableExportFormat.Primary -> HomeDeliverableMenuActionType.ExportPrimary
                DeliverableExportFormat.Pdf -> HomeDeliverableMenuActionType.ExportPdf
            }
            actions += HomeDeliverableMenuAction(type)
        }
        actions += HomeDeliverableMenuAction(HomeDeliverableMenuActionType.Rename)
        // This row is always listed but disabled when recordId is empty or only whitespace.
        actions += HomeDeliverableMenuAction(
            type = HomeDeliverableMenuActionType.ViewOriginalRecording,
            enabled = item.recordId.isNotBlank(),
        )
        return actions
    }

    fun exportFormat(actionType: HomeDeliverableMenuActionType): DeliverableExportFormat? =
        when (actionType) {
            HomeDeliverableMenuActionType.ExportHtml -> DeliverableExportFormat.Html
            HomeDeliverableMenuActionType.ExportPrimary -> DeliverableExportFormat.Primary
            HomeDeliverableMenuActionType.ExportPdf -> DeliverableExportFormat.Pdf
            // Non-export actions give null, which lets a caller tell export actions from the rest.
            HomeDeliverableMenuActionType.Rename,
            HomeDeliverableMenuActionType.ViewOriginalRecording,
            -> null
        }

    fun downloadFileName(
        item: DeliverableItem,
        format: DeliverableExportFormat,
        url: String,
    ): String = recordingDeliverableExportFileName(item.title, item, format, url)
}
