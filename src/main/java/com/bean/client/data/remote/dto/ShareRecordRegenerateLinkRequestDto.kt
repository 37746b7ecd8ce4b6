/*
 * Request body for regenerating the link of the share named by shareCode; useSubdomain is optional
 * and defaults to null.
 */
package com.bean.client.data.remote.dto

data class ShareRecordRegenerateLinkRequestDto(
    val shareCode: String,
    val useSubdomain: Boolean? = null,
)
