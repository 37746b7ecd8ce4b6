package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/** 我的 → 入口概要 */
data class MineEntrySummaryDto(
    /** 是否已创建 */
    val created: Boolean? = null,
    /** 数量 */
    @SerializedName(value = "count", alternate = ["total", "totalCount", "total_count", "num", "size"])
    val count: Long? = null,
    /** 展示文本 */
    @SerializedName(value = "displayText", alternate = ["display_text"])
    val displayText: String? = null,
    /** 状态 */
    val status: String? = null,
    /** 开关 */
    val enabled: Boolean? = null,
    /** 声纹文件 URL */
    val voiceprintUrl: String? = null
)
