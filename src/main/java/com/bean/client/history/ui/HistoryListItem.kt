/*
 * Models the history list's rows as either section headers or record cards. Each row exposes a
 * stableId built from its identifying fields behind a kind prefix.
 */
package com.bean.client.history.ui

import com.bean.client.records.list.HomeRecordRow

sealed class HistoryListItem {
    abstract val stableId: String

    data class Header(
        val label: String,
        val showArrow: Boolean,
        val showDivider: Boolean = false
    ) : HistoryListItem() {
        /**
         * The h: prefix keeps header ids apart from record ids, and two headers with the same
         * label share an id.
         */
        override val stableId: String = "h:$label"
    }

    data class Record(
        val group: String,
        val row: HomeRecordRow,
        val variant: HistoryCardVariant = HistoryCardVariant.SIMPLE,
        val showUnreadDot: Boolean = false,
        val progress: Float? = null,
        val isSample: Boolean = false,
        val loadingVisible: Boolean = false,
        val loginPromptVisible: Boolean = false
    ) : HistoryListItem() {
        /**
         * Example: group A, record 7, not a sample gives r:A:7:record. The suffix separates a
         * sample row from a real one with the same record id.
         */
        override val stableId: String = "r:$group:${row.recordId}:${if (isSample) "sample" else "record"}"
    }
}
