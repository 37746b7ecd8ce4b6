/*
 * Lists, as a sealed set, the destinations a push notification can resolve to, each variant
 * holding only the identifiers, URL, flag or message it needs; because the interface is sealed, an
 * exhaustive when over it must handle every variant.
 */
package com.bean.client.push

sealed interface PushNotificationRoute {
    data object None : PushNotificationRoute

    data class RecordingPage(val recordId: String) : PushNotificationRoute

    data class RecordingDetail(
        val recordId: String,
        val section: PushRecordingDetailSection,
    ) : PushNotificationRoute

    /**
     * DeliverableDetail and DeliverableTask declare identical fields, so only the variant type
     * tells them apart.
     */
    data class DeliverableDetail(
        val deliverableId: String,
        val fallbackRecordId: String,
        val targetToast: String,
    ) : PushNotificationRoute

    data class DeliverableTask(
        val deliverableId: String,
        val fallbackRecordId: String,
        val targetToast: String,
    ) : PushNotificationRoute

    data class DeliverablesList(val targetToast: String) : PushNotificationRoute

    data class SummaryWebPage(val summaryUrl: String) : PushNotificationRoute

    data class UserFeedbackDetail(val feedbackId: String) : PushNotificationRoute

    data class AccountSecurity(val openLoginDevices: Boolean) : PushNotificationRoute

    data class Unavailable(val message: String) : PushNotificationRoute
}
