/*
 * Holds one record's data for a list row: raw record fields, preformatted display texts,
 * visibility flags and progress timing in a single immutable value. Most fields are nullable, and
 * many have defaults so callers can leave them out; a changed row is made with copy rather than by
 * mutation.
 */
package com.bean.client.records.list

/**
 * Equality and hashCode cover every constructor property, lists included, so two items differ if
 * any one field differs.
 */
data class RecordListItem(
    val recordId: String?,
    val title: String?,
    val iconUrl: String? = null,
    val phone: String?,
    val sourceTerminal: String?,
    val sourceType: String? = null,
    val sessionTypeId: Int?,
    val sessionTypeName: String?,
    val sessionTypeDescription: String?,
    val recordStatus: String?,
    val transcriptStatus: String?,
    val summaryStatus: String?,
    val displayStatus: String?,
    val durationSeconds: Double?,
    val speakerCount: Int?,
    val gmtCreated: String?,
    val completedAt: String?,
    val hasError: Boolean?,
    val audioUrl: String? = null,
    val highlights: List<String> = emptyList(),
    val summaryPreviewText: String? = null,
    val createdAtText: String? = null,
    val participantText: String? = null,
    val attendeeText: String? = null,
    val attendeeNameList: List<String> = emptyList(),
    val attendeeNamesText: String? = null,
    val durationText: String? = null,
    val sourceText: String? = null,
    val deliverableCountText: String? = null,
    val defaultTab: String? = null,
    val tagList: List<String> = emptyList(),
    val status: String? = null,
    val statusText: String? = null,
    val conversationStatus: String? = null,
    val conversationStatusText: String? = null,
    val progressVisible: Boolean? = null,
    val progressStartedAt: Long? = null,
    val progressEstimateSeconds: Long? = null,
    val reanalyzeVisible: Boolean = false,
    val loginPromptVisible: Boolean = false,
    val loadingVisible: Boolean = false,
    val action: String? = null,
    val recordBizType: String? = null,
    val customerId: Long? = null,
    val canBindCustomer: Boolean? = null
) {
    // toInt truncates toward zero, so 90.7 gives 90 and a missing duration gives 0.
    fun durationSecondsInt(): Int = durationSeconds?.toInt() ?: 0
}
