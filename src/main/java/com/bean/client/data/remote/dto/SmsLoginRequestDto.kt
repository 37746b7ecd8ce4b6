/*
 * Request body for logging in with a phone number and an SMS code.
 */
package com.bean.client.data.remote.dto

data class SmsLoginRequestDto(
    val phone: String,
    val smsCode: String
)
