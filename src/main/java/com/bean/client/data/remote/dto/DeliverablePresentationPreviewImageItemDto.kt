/*
 * Preview page with number, object key and URL; Gson fills the URL from imageUrl or any of four
 * alternate keys.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeliverablePresentationPreviewImageItemDto(
    val pageNo: Int?,
    val imageObjectKey: String?,
    @SerializedName(value = "imageUrl", alternate = ["imageURL", "url", "previewImageUrl", "previewImageURL"])
    val imageUrl: String?
)
