/*
 * Carries a required verifyToken and a cancelReason that defaults to null.
 */
package com.bean.client.data.remote.dto

data class AccountCancelRequestDto(
    val verifyToken: String,
    val cancelReason: String? = null
)
