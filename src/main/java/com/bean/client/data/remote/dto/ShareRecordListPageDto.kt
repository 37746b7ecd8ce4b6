package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only null falls through, so an empty records list wins over a filled list.
 */
data class ShareRecordListPageDto(
    val total: Long? = null,
    val records: List<ShareRecordDto>? = null,
    val list: List<ShareRecordDto>? = null,
    @SerializedName("rows")
    val rows: List<ShareRecordDto>? = null
) {
    // The first list the server filled in: records, then list, then rows.
    fun entries(): List<ShareRecordDto> = records ?: list ?: rows.orEmpty()
}
