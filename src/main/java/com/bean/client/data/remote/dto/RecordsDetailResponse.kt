package com.bean.client.data.remote.dto

/**
 * 录音记录详情响应。
 */
data class RecordsDetailResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: RecordsDetailDetailDto?
)
