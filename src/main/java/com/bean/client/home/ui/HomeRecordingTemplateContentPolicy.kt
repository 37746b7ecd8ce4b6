/*
 * Supplies display text for recording templates, falling back to a default when the raw title or
 * description is blank after trimming.
 */
package com.bean.client.home.ui

object HomeRecordingTemplateContentPolicy {
    const val DEFAULT_SUBTITLE = "适合：会议总结、行动提炼、信息沉淀"

    fun title(rawTitle: String, fallback: String): String {
        return rawTitle.trim().ifEmpty { fallback }
    }

    fun subtitle(rawDescription: String?): String {
        return rawDescription?.trim()?.ifEmpty { null } ?: DEFAULT_SUBTITLE
    }
}
