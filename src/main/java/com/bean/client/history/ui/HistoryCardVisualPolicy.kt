/*
 * Stateless helpers that turn a history record's tags, status label, generation flags and summary
 * text into what a card shows. They produce deduplicated tag texts, a status icon, spinner and
 * customer-binding flags, bulleted summary text and view-mode toggle resources. Each function
 * depends only on its arguments, and summaryText builds on summaryLines so both agree on which
 * lines appear.
 */
package com.bean.client.history.ui

import com.bean.client.history.R

object HistoryCardVisualPolicy {
    fun mergeTagTexts(backendTags: List<String>, fallbackTags: List<String>): List<String> {
        val seen = linkedSetOf<String>()
        return (backendTags + fallbackTags)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .filter { tag ->
                // Tags that differ only by the "参会" suffix or by case count as duplicates.
                val key = tag.removeSuffix("参会").trim().lowercase()
                // seen.add returns false for a key already present, so the first occurrence wins
                // and backend tags take priority over fallback tags; backend ["VIP"] with fallback
                // [" vip "] yields ["VIP"].
                seen.add(key)
            }
    }

    /**
     * The error flag or either failure label outranks the parsed label; any other label falls
     * through to the completed icon.
     */
    fun statusIconRes(documentStatusLabel: String, hasError: Boolean): Int =
        when {
            hasError || documentStatusLabel == "解析失败" || documentStatusLabel == "生成失败" ->
                R.drawable.ic_history_status_failed_ios
            documentStatusLabel == "已解析" -> R.drawable.ic_history_status_fire_ios
            else -> R.drawable.ic_history_status_completed_ios
        }

    /**
     * The parsing label shows the spinner whatever isGenerating says, while generating shows it
     * unless the label is the uploading one.
     */
    fun statusLoadingSpinnerVisible(isGenerating: Boolean, documentStatusLabel: String): Boolean =
        documentStatusLabel == "解析中" || (isGenerating && documentStatusLabel != "上传中")

    /**
     * Wider than the spinner rule: an uploading record that is generating blocks binding even
     * though statusLoadingSpinnerVisible hides its spinner.
     */
    fun customerBindingBlockedByLoading(
        loadingVisible: Boolean,
        isGenerating: Boolean,
        documentStatusLabel: String,
    ): Boolean =
        loadingVisible || isGenerating || documentStatusLabel == "上传中" || documentStatusLabel == "解析中"

    fun summaryLines(highlights: List<String>, summaryPreviewText: String): List<String> {
        val cleanedHighlights = highlights.map { it.trim() }.filter { it.isNotEmpty() }
        // Preview text is split only when no highlight survives trimming, so highlights ["  "]
        // with preview "a\nb" give ["a", "b"].
        if (cleanedHighlights.isNotEmpty()) return cleanedHighlights
        return summaryPreviewText.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()
    }

    fun summaryText(highlights: List<String>, summaryPreviewText: String): String =
        summaryLines(highlights, summaryPreviewText).joinToString(separator = "\n") { "• $it" }

    /**
     * The label and content description name the other mode, while the icon follows the current
     * one.
     */
    fun viewModeToggleLabelRes(compactMode: Boolean): Int =
        if (compactMode) R.string.history_view_mode_content_label else R.string.history_view_mode_compact_label

    fun viewModeToggleContentDescriptionRes(compactMode: Boolean): Int =
        if (compactMode) R.string.history_view_mode_expand_cd else R.string.history_view_mode_compact_cd

    fun viewModeToggleIconRes(compactMode: Boolean): Int =
        if (compactMode) R.drawable.ic_history_view_compact else R.drawable.ic_history_view_expanded

    fun topProgressVisible(progress: Float?): Boolean = false
}
