/*
 * Navigation arguments for deliverable detail; only deliverableId is required, and every other
 * field defaults to an empty string.
 */
package com.bean.client.recording.navigation

data class DeliverableDetailRouteArgs(
    val deliverableId: String,
    val recordId: String = "",
    val cardType: String = "",
    val title: String = "",
    val status: String = "",
    val dateTime: String = "",
    val size: String = "",
)
