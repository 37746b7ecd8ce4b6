/*
 * Defines where tapping a notification can lead: record detail, deliverable detail, deliverable
 * task, deliverables list, or a fallback detail dialog, each carrying a toast text.
 */
package com.bean.client.me.ui

sealed interface NotificationTargetRoute {
    val targetToast: String

    data class RecordDetail(
        val recordId: String,
        val openGenerateTab: Boolean = false,
        override val targetToast: String,
    ) : NotificationTargetRoute

    /**
     * recordId is passed through as found and may be empty.
     */
    data class DeliverableDetail(
        val deliverableId: String,
        val recordId: String,
        override val targetToast: String,
    ) : NotificationTargetRoute

    data class DeliverableTask(
        val deliverableId: String,
        override val targetToast: String,
    ) : NotificationTargetRoute

    data class DeliverablesList(
        override val targetToast: String,
    ) : NotificationTargetRoute

    data class DetailDialog(
        override val targetToast: String,
    ) : NotificationTargetRoute
}
