package com.bean.client.voice.ui

/**
 * Geometry of the template preview panel: the title sits at 80dp (28dp high), the tag row at
 * 118dp (28dp high) and the preview starts 14dp below whichever of the two is last.
 */
internal object SelectGenerateTemplatePreviewLayout {
    /** Three 72dp tags with two 6dp gaps fill the 228dp strip. */
    private const val MAX_VISIBLE_TAGS = 3

    /** Tags are trimmed and blank ones dropped; at most three are shown. */
    fun visibleTags(tags: List<String>): List<String> =
        tags.map(String::trim).filter(String::isNotEmpty).take(MAX_VISIBLE_TAGS)

    fun previewTopDp(hasTags: Boolean): Int = if (hasTags) 160 else 122
}
