/*
 * Response of a link regeneration; both fields stay null when the response omits them.
 */
package com.bean.client.data.remote.dto

data class ShareRecordRegenerateLinkEntityDto(
    val shareCode: String? = null,
    val shareUrl: String? = null,
)
