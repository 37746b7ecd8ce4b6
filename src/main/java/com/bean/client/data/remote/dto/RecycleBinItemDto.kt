/*
 * Describes one recycle-bin entry as read from a remote JSON response, and Gson fills it by
 * matching each property to the JSON key in its annotation. Every property is nullable, so a key
 * missing from the payload yields null, and callers must handle that for every field.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Where an annotation lists alternate names, Gson accepts any of them when reading. For example, a
 * payload carrying "sourceTypeName": "Meeting" still fills sourceDisplayName. If several of those
 * names appear in one object, the last one parsed wins. When writing JSON, Gson uses only the
 * primary name. The nested card object is parsed into RecycleBinCardDto by the same rules.
 */
data class RecycleBinItemDto(
    @SerializedName("objectType") val objectType: String?,
    @SerializedName("card") val card: RecycleBinCardDto?,
    @SerializedName("objectId") val objectId: String?,
    @SerializedName("recordId") val recordId: String?,
    @SerializedName("deliverableId") val deliverableId: String?,
    @SerializedName("displayTitle") val displayTitle: String?,
    @SerializedName("sourceType") val sourceType: String?,
    @SerializedName(value = "sourceDisplayName", alternate = ["sourceTypeName"]) val sourceDisplayName: String?,
    @SerializedName(value = "sourceTitle", alternate = ["sourceRecordTitle", "recordTitle"]) val sourceTitle: String?,
    @SerializedName("objectSubType") val objectSubType: String?,
    @SerializedName("deletedAt") val deletedAt: Long?,
    @SerializedName("expireAt") val expireAt: Long?,
    @SerializedName("remainingSeconds") val remainingSeconds: Long?,
    @SerializedName("impactSummary") val impactSummary: String?,
    @SerializedName(value = "statusText", alternate = ["status"]) val statusText: String?,
    @SerializedName("durationSeconds") val durationSeconds: Long?,
    @SerializedName("audioDurationSeconds") val audioDurationSeconds: Long?,
    @SerializedName(value = "relatedDeliverableCount", alternate = ["deliverableCount"]) val relatedDeliverableCount: Int?,
    @SerializedName(value = "participantCount", alternate = ["participantsCount"]) val participantCount: Int?,
    @SerializedName("pageCount") val pageCount: Int?,
    @SerializedName("summaryPageCount") val summaryPageCount: Int?,
    @SerializedName("actionItemCount") val actionItemCount: Int?,
    @SerializedName("issueCount") val issueCount: Int?,
    @SerializedName("consensusCount") val consensusCount: Int?,
    @SerializedName(value = "sizeText", alternate = ["fileSizeText"]) val sizeText: String?,
    @SerializedName("artifactPreviewImageUrl") val artifactPreviewImageUrl: String?,
    @SerializedName("previewImageUrl") val previewImageUrl: String?,
    @SerializedName("coverImageUrl") val coverImageUrl: String?,
    @SerializedName("iconUrl") val iconUrl: String?
)
