/*
 * The closed set of push payload kinds, each carrying the identifiers its handler needs, so a
 * `when` over PushEvent must cover every variant.
 */
package com.bean.client.push

sealed interface PushEvent {
    data class IndustryOccupationConfirmCard(val recordId: String?) : PushEvent
    data class RecordingGenerationStatus(val recordId: String?) : PushEvent
    data class DeliverableResult(val recordId: String?, val deliverableId: String?) : PushEvent
    data class RecycleBinChanged(val recordId: String?) : PushEvent
    data class NotificationsChanged(
        val notificationId: String?,
        val recordId: String?,
        val deliverableId: String?,
    ) : PushEvent
    /**
     * Unlike every other variant here, its recordId is non-null, so whoever builds it must already
     * hold an id.
     */
    data class NavigateToRecordingDetail(val recordId: String) : PushEvent
}
