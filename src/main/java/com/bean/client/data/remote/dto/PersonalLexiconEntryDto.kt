/*
 * Holds one personal lexicon entry from the server, with every field nullable, and derives display
 * text and an active flag from it; Gson also reads the timestamps under their alternate key names.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class PersonalLexiconEntryDto(
    val id: Long?,
    val word: String?,
    val sourceType: String?,
    val sourceTypeName: String?,
    val sourcePage: String?,
    val sourceRecordId: String?,
    val correctionRecordId: String?,
    val status: String?,
    @SerializedName(value = "createdAt", alternate = ["gmtCreated", "createTime"])
    val createdAt: String?,
    @SerializedName(value = "updatedAt", alternate = ["gmtModified", "updateTime"])
    val updatedAt: String?
) {
    /**
     * A null, empty or whitespace-only word falls back to a fixed placeholder label.
     */
    fun displayWord(): String =
        word?.trim()?.takeIf { it.isNotEmpty() } ?: "未命名词条"

    fun displaySourceName(): String {
        val normalizedName = sourceTypeName?.trim()
        if (!normalizedName.isNullOrEmpty()) {
            return normalizedName
        }

        // With no usable server name, the source type is trimmed and uppercased, so " manual "
        // matches MANUAL; null or unknown types get a generic label.
        return when (sourceType?.trim()?.uppercase(Locale.US)) {
            "MANUAL" -> "手动新增"
            "CORRECTION" -> "纠错"
            "AI_ANALYSIS" -> "AI分析"
            else -> "未知来源"
        }
    }

    val isActive: Boolean
        get() {
            val normalizedStatus = status?.trim()?.uppercase(Locale.US).orEmpty()
            // A missing or blank status counts as active, so only some other non-empty status
            // marks the entry inactive.
            return normalizedStatus.isEmpty() || normalizedStatus == "ACTIVE"
        }
}
