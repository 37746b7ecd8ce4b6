package com.bean.client.voice.ui

/**
 * Layout of a template preview page: the tag strip under the title holds three 72dp tags (228dp),
 * and the preview image starts below that strip, or in its place when there are no tags.
 */
internal object SelectGenerateTemplatePreviewLayout {
    private const val MAX_VISIBLE_TAGS = 3
    private const val TAG_ROW_TOP_DP = 118
    private const val PREVIEW_TOP_WITH_TAGS_DP = 160

    /** Trimmed, non-blank tags, at most as many as the strip holds. */
    fun visibleTags(tags: List<String>): List<String> =
        tags.map(String::trim).filter(String::isNotEmpty).take(MAX_VISIBLE_TAGS)

    fun previewTopDp(hasTags: Boolean): Int = if (hasTags) PREVIEW_TOP_WITH_TAGS_DP else TAG_ROW_TOP_DP
}
