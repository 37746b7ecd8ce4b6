/*
 * Holds one lexicon entry whose fields may all be null, and derives a display word, a source label
 * and an active flag from them.
 */
package com.bean.client.me.domain

import java.util.Locale

data class PersonalLexiconEntry(
    val id: Long?,
    val word: String?,
    val sourceType: String?,
    val sourceTypeName: String?,
    val sourcePage: String?,
    val sourceRecordId: String?,
    val correctionRecordId: String?,
    val status: String?,
    val createdAt: String?,
    val updatedAt: String?,
) {
    /**
     * A null or blank word gets a placeholder.
     */
    fun displayWord(): String = word?.trim().orEmpty().ifBlank { "未命名词条" }

    fun displaySourceName(): String {
        val explicit = sourceTypeName?.trim().orEmpty()
        if (explicit.isNotEmpty()) return explicit
        // Without an explicit name, sourceType is trimmed and uppercased, so " manual " maps to
        // MANUAL.
        return when (sourceType?.trim()?.uppercase(Locale.US)) {
            "MANUAL" -> "手动新增"
            "CORRECTION" -> "纠错"
            "AI_ANALYSIS" -> "AI分析"
            else -> "未知来源"
        }
    }

    fun isActive(): Boolean {
        val value = status?.trim()?.uppercase(Locale.US).orEmpty()
        // A null or blank status counts as active.
        return value.isBlank() || value == "ACTIVE"
    }
}
