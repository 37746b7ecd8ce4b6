/*
 * Holds the dp sizes for the template detail layout and chooses which tags to show. It uses
 * cleaned raw tags when any survive trimming, and otherwise tags split out of the description;
 * both sources are capped at MAX_TAG_COUNT.
 */
package com.bean.client.home.ui

object HomeTemplateDetailLayoutPolicy {
    const val BASE_PREVIEW_HEIGHT_DP = 499
    const val MAX_TAG_COUNT = 12
    const val PREVIEW_TO_TAG_GAP_DP = 18
    const val TAGS_PER_ROW = 4
    const val TAG_HEIGHT_DP = 28
    const val TAG_VERTICAL_GAP_DP = 8
    const val TITLE_TO_TAG_GAP_DP = 19

    /**
     * The description is used only when every raw tag is blank. Its fixed prefix is removed only
     * at the start; the rest is split on either comma form or the enumeration mark and trimmed,
     * and empty pieces are dropped.
     */
    fun visibleTags(rawTags: List<String>, description: String?): List<String> {
        val tags = rawTags
            .map(String::trim)
            .filter(String::isNotEmpty)
        if (tags.isNotEmpty()) {
            return tags.take(MAX_TAG_COUNT)
        }

        return (description ?: "")
            .removePrefix("适合：")
            .split(*charArrayOf('、', '，', ','))
            .map(String::trim)
            .filter(String::isNotEmpty)
            .take(MAX_TAG_COUNT)
    }

    // Without tags the preview takes 47dp of extra height
    fun previewHeightDp(hasTags: Boolean): Int = (if (hasTags) 0 else 47) + BASE_PREVIEW_HEIGHT_DP

    fun previewTopGapDp(): Int = PREVIEW_TO_TAG_GAP_DP
}
