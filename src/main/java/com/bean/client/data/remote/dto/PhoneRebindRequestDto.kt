/*
 * Carries a new phone number with its SMS code and verification token.
 */
package com.bean.client.data.remote.dto

data class PhoneRebindRequestDto(
    val phone: String,
    val smsCode: String,
    val verifyToken: String
)
