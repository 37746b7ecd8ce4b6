/*
 * Describes one card in the recycle bin as a plain Gson-mapped data class with no logic of its
 * own. Each property is read from the JSON key named in its SerializedName annotation. Every
 * property is nullable, including the Boolean and Long flags, so a key missing from the response
 * becomes null rather than false or zero, and callers must handle null for each field.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The cover image field accepts any of three JSON keys. For example, {"coverImage":"a.png"} fills
 * coverImageUrl with "a.png". If a response carries more than one of these keys, Gson keeps the
 * value it reads last.
 */
data class RecycleBinCardDto(
    @SerializedName("recordId") val recordId: String?,
    @SerializedName("deliverableId") val deliverableId: String?,
    @SerializedName("artifactId") val artifactId: Double?,
    @SerializedName("audioUrl") val audioUrl: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("highlights") val highlights: List<String>?,
    @SerializedName("createdAtText") val createdAtText: String?,
    @SerializedName("deletedAtText") val deletedAtText: String?,
    @SerializedName("attendeeText") val attendeeText: String?,
    @SerializedName("attendeeNameList") val attendeeNameList: List<String>?,
    @SerializedName("durationText") val durationText: String?,
    @SerializedName("sourceText") val sourceText: String?,
    @SerializedName("iconUrl") val iconUrl: String?,
    @SerializedName("tagList") val tagList: List<String>?,
    @SerializedName("conversationStatus") val conversationStatus: String?,
    @SerializedName("conversationStatusText") val conversationStatusText: String?,
    @SerializedName("progressVisible") val progressVisible: Boolean?,
    @SerializedName("progressStartedAt") val progressStartedAt: Long?,
    @SerializedName("progressEstimateSeconds") val progressEstimateSeconds: Long?,
    @SerializedName("reanalyzeVisible") val reanalyzeVisible: Boolean?,
    @SerializedName("cardType") val cardType: String?,
    @SerializedName("cardTypeName") val cardTypeName: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("fileSizeText") val fileSizeText: String?,
    @SerializedName(value = "coverImageURL", alternate = ["coverImageUrl", "coverImage"]) val coverImageUrl: String?,
    @SerializedName("coverIconName") val coverIconName: String?,
    @SerializedName("pageBadges") val pageBadges: List<String>?,
    @SerializedName("summaryBadges") val summaryBadges: List<String>?,
    @SerializedName("retryable") val retryable: Boolean?,
    @SerializedName("errorMessage") val errorMessage: String?,
    @SerializedName("action") val action: String?
)
