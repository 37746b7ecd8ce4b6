/*
 * Request body for changing a share's settings; every field except shareCode is nullable and
 * defaults to null, so a caller can fill in only some of them.
 */
package com.bean.client.data.remote.dto

data class ShareRecordUpdateSettingsRequestDto(
    val shareCode: String,
    val linkStatus: String? = null,
    val passwordMode: String? = null,
    val passwordValue: String? = null,
    val allowDownload: Boolean? = null,
    val expireAt: String? = null,
    val clearExpireAt: Boolean? = null
)
