/*
 * Lists the actions a deliverable menu can offer: three exports, plus Rename and
 * ViewOriginalRecording.
 */
package com.bean.client.home.ui

enum class HomeDeliverableMenuActionType {
    ExportHtml,
    ExportPrimary,
    ExportPdf,
    Rename,
    ViewOriginalRecording,
}
