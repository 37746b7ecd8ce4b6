/*
 * Request body carrying the non-null share code for the password ensure call.
 */
package com.bean.client.data.remote.dto

data class ShareRecordPasswordEnsureRequestDto(
    val shareCode: String,
)
