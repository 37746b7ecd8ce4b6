/*
 * One page of voiceprint profile records with its paging numbers; every field may be null.
 */
package com.bean.client.data.remote.dto

data class VoiceprintListPageDto(
    val pageNum: Int? = null,
    val pageSize: Int? = null,
    val total: Int? = null,
    val records: List<VoiceprintProfileDto>? = null
)
