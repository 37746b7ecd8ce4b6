/*
 * Request body pairing a phone number with an SMS code for identity verification.
 */
package com.bean.client.data.remote.dto

data class IdentityVerifyRequestDto(
    val phone: String,
    val smsCode: String
)
