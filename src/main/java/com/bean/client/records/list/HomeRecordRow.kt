/*
 * Holds one record's row data as an immutable value of strings, flags and counts, with no
 * behaviour of its own.
 */
package com.bean.client.records.list

/**
 * As a data class, rows with equal fields compare equal, and copy() gives an altered row without
 * mutation. Every field after sourceTerminal except sessionTypeName has a default: empty text, an
 * empty list, false or null. customerId and canBindCustomer are null unless given.
 */
data class HomeRecordRow(
    val recordId: String,
    val titleIconUrl: String,
    val title: String,
    val dateLabel: String,
    val durationLabel: String,
    val statusLabel: String,
    val documentStatusLabel: String,
    val isCompleted: Boolean,
    val speakerCount: Int,
    val showDurationInMetaRow: Boolean,
    val isGenerating: Boolean,
    val sourceTerminal: String,
    val sourceType: String = "",
    val sessionTypeName: String,
    val audioUrl: String = "",
    val highlights: List<String> = emptyList(),
    val summaryPreviewText: String = "",
    val attendeeText: String = "",
    val attendeeNamesText: String = "",
    val sourceText: String = "",
    val deliverableCountText: String = "",
    val defaultTab: String = "",
    val tagTexts: List<String> = emptyList(),
    val hasError: Boolean = false,
    val reanalyzeVisible: Boolean = false,
    val loginPromptVisible: Boolean = false,
    val loadingVisible: Boolean = false,
    val action: String = "",
    val recordBizType: String = "",
    val customerId: Long? = null,
    val canBindCustomer: Boolean? = null,
    val fullTitle: String = ""
)
