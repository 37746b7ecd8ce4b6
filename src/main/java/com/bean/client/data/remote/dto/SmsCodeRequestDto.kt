/*
 * Request for an SMS code; scene is required, while phone and challengeToken are optional.
 */
package com.bean.client.data.remote.dto

data class SmsCodeRequestDto(
    val phone: String? = null,
    val scene: String,
    val challengeToken: String? = null
)
