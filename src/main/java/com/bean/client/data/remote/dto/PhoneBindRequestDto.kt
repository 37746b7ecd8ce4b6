/*
 * Request body pairing a phone number with its SMS verification code for binding.
 */
package com.bean.client.data.remote.dto

data class PhoneBindRequestDto(
    val phone: String,
    val smsCode: String
)
