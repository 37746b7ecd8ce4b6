/*
 * Pairs a preview image URL with its page number; both may be null.
 */
package com.bean.client.data.remote.dto

data class DeliverableAssetPreviewImageDto(
    val pageNo: Int?,
    val url: String?
)
