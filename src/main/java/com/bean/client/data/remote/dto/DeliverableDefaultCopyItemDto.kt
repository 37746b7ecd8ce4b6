/*
 * Maps a card type to its default copy text; the annotated JSON key equals the property name.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeliverableDefaultCopyItemDto(
    val cardType: String?,
    @SerializedName("defaultCopy")
    val defaultCopy: String?
)
