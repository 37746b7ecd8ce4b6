/*
 * Request body for changing SMS notification authorization, carrying only an optional client
 * source.
 */
package com.bean.client.data.remote.dto

data class SmsNotificationAuthMutationRequestDto(
    val clientSource: String? = null
)
