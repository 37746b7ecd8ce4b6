/*
 * Request body reporting that an SMS notification was opened; every field defaults to null.
 */
package com.bean.client.data.remote.dto

data class SmsNotificationOpenedRequestDto(
    val scene: String? = null,
    val recordId: String? = null,
    val deliverableId: String? = null
)
