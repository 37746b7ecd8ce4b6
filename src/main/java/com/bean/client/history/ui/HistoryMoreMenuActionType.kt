/*
 * Lists the actions a history record's menu can offer.
 */
package com.bean.client.history.ui

internal enum class HistoryMoreMenuActionType {
    Share,
    Rename,
    ExportAudio,
    Delete
}
