/*
 * Builds a record menu's ordered action list from the row's flags, and Rename and ExportAudio are
 * always included.
 */
package com.bean.client.history.ui

import com.bean.client.records.list.HomeRecordRow

internal object HistoryMoreMenuPolicy {

    fun actions(row: HomeRecordRow): List<HistoryMoreMenuActionType> {
        return buildList {
            if (!shouldHideShare(row)) {
                add(HistoryMoreMenuActionType.Share)
            }
            add(HistoryMoreMenuActionType.Rename)
            add(HistoryMoreMenuActionType.ExportAudio)
            // Rows that are still generating get no Delete entry.
            if (!row.isGenerating) {
                add(HistoryMoreMenuActionType.Delete)
            }
        }
    }

    fun shouldHideShare(row: HomeRecordRow): Boolean {
        // Share is hidden when reanalysis is offered, the row has an error, or either status label
        // equals the literal.
        return row.reanalyzeVisible ||
            row.hasError ||
            row.documentStatusLabel == "解析失败" ||
            row.statusLabel == "解析失败"
    }
}
