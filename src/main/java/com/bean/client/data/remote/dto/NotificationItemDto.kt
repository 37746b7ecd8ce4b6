/*
 * Holds one notification from the server, with helpers that turn its nullable fields into values
 * ready for display. Gson also accepts the alternate JSON keys for the toast and creation time.
 * The helpers supply fallbacks, so callers get non-null text.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class NotificationItemDto(
    val notificationId: String?,
    val type: String?,
    val title: String?,
    val body: String?,
    val readStatus: String?,
    val requiresDeliverableView: Boolean?,
    val recordId: String?,
    val deliverableId: String?,
    val targetType: String?,
    val targetId: String?,
    @SerializedName(value = "targetToast", alternate = ["target_toast"])
    val targetToast: String?,
    val payload: Map<String, Any?>?,
    @SerializedName(value = "createdAt", alternate = ["gmtCreated", "createTime"])
    val createdAt: String?,
) {
    /**
     * The comparison ignores case, and a null status counts as read.
     */
    fun isUnread(): Boolean = readStatus.equals("UNREAD", ignoreCase = true)

    fun requiresDeliverableView(): Boolean = requiresDeliverableView == true

    /**
     * A null, empty or whitespace-only title falls back to the fixed default label.
     */
    fun displayTitle(): String {
        return title?.trim().takeIf { !it.isNullOrEmpty() } ?: "系统通知"
    }

    fun displayBody(): String {
        return body?.trim().takeIf { !it.isNullOrEmpty() } ?: "点击查看详情"
    }

    /**
     * The type is trimmed and upper-cased first, so " asr_failed " matches the ASR branch; null or
     * unknown types get the generic tag.
     */
    fun displayTag(): String {
        return when (type?.trim()?.uppercase()) {
            "IMM_SUCCEEDED" -> "录音"
            "ASR_SUCCEEDED", "ASR_FAILED" -> "转录"
            else -> "内容产物"
        }
    }
}
