/*
 * Holds one candidate asset from the remote response, with every field nullable, and derives
 * display values from it: a title, up to three tags and an ordered list of preview image URLs.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeliverableAssetCandidateItemDto(
    val assetRefId: String?,
    val assetType: String?,
    val imageUrl: String?,
    val previewImages: List<DeliverableAssetPreviewImageDto>?,
    val rank: Int?,
    val selected: Boolean?,
    val defaultSelected: Boolean?,
    val selectionReason: String?,
    @SerializedName("title")
    val backendTitle: String?,
    val softDescription: String?,
    val industry: List<String>?,
    val occupation: List<String>?,
    val scene: List<String>?,
    val sceneGroup: List<String>?,
    val sceneItem: List<String>?,
    val contentType: List<String>?
) {
    /**
     * Tries backend title, soft description, then the first entries of sceneItem, scene and
     * contentType, then selectionReason; when none qualifies, the fixed fallback label is
     * returned.
     */
    val title: String
        get() = listOf(
            backendTitle,
            softDescription,
            sceneItem?.firstNonBlankOrNull(),
            scene?.firstNonBlankOrNull(),
            contentType?.firstNonBlankOrNull(),
            selectionReason
        ).firstNonBlankOrNull()
            ?: "模板"

    /**
     * Lists are read in this priority order, trimmed, emptied values dropped and duplicates
     * removed, so sceneItem [" a "] with scene ["a","b"] gives [a, b].
     */
    val tags: List<String>
        get() = listOf(
            sceneItem,
            scene,
            sceneGroup,
            industry,
            occupation,
            contentType
        )
            .asSequence()
            .flatMap { values -> values.orEmpty().asSequence() }
            .map { value -> value.trim() }
            .filter { value -> value.isNotEmpty() }
            .distinct()
            .take(3)
            .toList()

    val previewImageUrls: List<String>
        get() {
            // Images without a pageNo sort last, and the stable sort keeps ties in input order.
            val urls = previewImages.orEmpty()
                .sortedBy { it.pageNo ?: Int.MAX_VALUE }
                .mapNotNull { it.url?.trim()?.takeIf { url -> url.isNotEmpty() } }
            return if (urls.isNotEmpty()) {
                urls
            } else {
                // imageUrl is used only when no preview URL survives.
                imageUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }.orEmpty()
            }
        }
}
