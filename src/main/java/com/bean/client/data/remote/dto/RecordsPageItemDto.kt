/*
 * Holds one item of a records page as parsed by Gson, with every field nullable so that keys
 * missing from the response simply stay null. Some properties accept a second JSON key through
 * @SerializedName alternates, so camelCase, snake_case or capitalized spellings all fill the same
 * property. Callers read the fields directly, and durationSecondsInt() turns the decimal duration
 * into an Int.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * uses that constructor, which means absent keys keep the null defaults. When both a primary name
 * and an alternate name appear in the same object, the last one read wins.
 */
data class RecordsPageItemDto(
    val recordId: String? = null,
    val audioUrl: String? = null,
    val title: String? = null,
    val iconUrl: String? = null,
    val highlights: List<String>? = null,
    val summaryPreviewText: String? = null,
    val createdAtText: String? = null,
    val participantText: String? = null,
    val attendeeText: String? = null,
    val attendeeNameList: List<String>? = null,
    val attendeeNamesText: String? = null,
    val durationText: String? = null,
    val sourceText: String? = null,
    val deliverableCountText: String? = null,
    val defaultTab: String? = null,
    // 后端有的会下发 tagList，有的会下发 TagList，这里统一兼容。
    @SerializedName(value = "tagList", alternate = ["TagList"])
    val tagList: List<String>? = null,
    val status: String? = null,
    val statusText: String? = null,
    val conversationStatus: String? = null,
    val conversationStatusText: String? = null,
    val progressVisible: Boolean? = null,
    val progressStartedAt: Long? = null,
    val progressEstimateSeconds: Long? = null,
    val reanalyzeVisible: Boolean? = null,
    val loginPromptVisible: Boolean? = null,
    val loadingVisible: Boolean? = null,
    val action: String? = null,
    val phone: String? = null,
    // 录音溯源/业务分类字段：
    // - sourceType: 字段名兼容 source_type
    // - recordBizType: 字段名兼容 record_biz_type
    @SerializedName("sourceTerminal")
    val sourceTerminal: String? = null,
    @SerializedName(value = "sourceType", alternate = ["source_type"])
    val sourceType: String? = null,
    @SerializedName("sessionTypeId")
    val sessionTypeId: Int? = null,
    @SerializedName("sessionTypeName")
    val sessionTypeName: String? = null,
    @SerializedName("sessionTypeDescription")
    val sessionTypeDescription: String? = null,
    @SerializedName(value = "recordBizType", alternate = ["record_biz_type"])
    val recordBizType: String? = null,
    // 归属客户
    @SerializedName("customerId")
    val customerId: Long? = null,
    // 是否可绑定客户（字段名兼容 can_bind_customer）
    @SerializedName(value = "canBindCustomer", alternate = ["can_bind_customer"])
    val canBindCustomer: Boolean? = null,
    @SerializedName("recordStatus")
    val recordStatus: String? = null,
    @SerializedName("transcriptStatus")
    val transcriptStatus: String? = null,
    @SerializedName("summaryStatus")
    val summaryStatus: String? = null,
    @SerializedName("displayStatus")
    val displayStatus: String? = null,
    // 按 double 返回，取整见 durationSecondsInt()：
    // - 有值：直接取整，不四舍五入
    // - 空值：返回 0
    @SerializedName("durationSeconds")
    val durationSeconds: Double? = null,
    @SerializedName("speakerCount")
    val speakerCount: Int? = null,
    @SerializedName("gmtCreated")
    val gmtCreated: String? = null,
    @SerializedName("completedAt")
    val completedAt: String? = null,
    @SerializedName("hasError")
    val hasError: Boolean? = null
) {
    // Double.toInt() truncates toward zero, so 125.9 gives 125 and -3.7 gives -3. NaN gives 0, and
    // anything past the Int range clamps to Int.MAX_VALUE or Int.MIN_VALUE.
    fun durationSecondsInt(): Int = durationSeconds?.toInt() ?: 0
}
