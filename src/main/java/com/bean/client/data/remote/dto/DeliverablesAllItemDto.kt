/*
 * Holds one deliverable entry parsed by Gson from a remote response, with every field nullable so
 * that absent keys leave null. Several fields accept alternate JSON key spellings through
 * SerializedName, so differently named server fields end up in one property. The numeric id and
 * size arrive as Double and are narrowed to Int by helper methods. The page preview list is built
 * on each read from previewImages, falling back to the single preview URL.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * When a JSON object carries more than one of the keys listed for a single property, Gson keeps
 * the value of the key it reads last.
 */
data class DeliverablesAllItemDto(
    @SerializedName("artifactId")
    val artifactId: Double?,
    val artifactRole: String?,
    val artifactUrl: String?,
    val pdfArtifactUrl: String? = null,
    val htmlArtifactUrl: String? = null,
    @SerializedName(
        value = "artifactPreviewImageUrl",
        alternate = [
            "artifactPreviewImageURL",
            "previewImageUrl",
            "previewImageURL",
            "thumbnailUrl",
            "thumbnailURL",
            "thumbUrl",
            "thumbURL",
            "cardThumbUrl",
            "cardThumbURL",
            "imageUrl",
            "imageURL",
        ]
    )
    val artifactPreviewImageUrl: String?,
    val previewImages: List<DeliverableAssetPreviewImageDto>? = null,
    val cardType: String?,
    val cardTypeName: String?,
    val assetType: String? = null,
    @SerializedName(
        value = "assetRefId",
        alternate = ["assetReferenceId", "templateRefId", "styleRefId"]
    )
    val assetRefId: String? = null,
    val sceneGroupIds: List<Int>? = null,
    val selectedExploreAsset: SelectedExploreAssetDto? = null,
    val favorite: Boolean? = null,
    val progressVisible: Boolean?,
    val progressPercent: Double?,
    val progressStartedAt: Long?,
    val progressEstimateSeconds: Long?,
    val createdAtText: String?,
    val sourceText: String?,
    val fileSizeText: String?,
    @SerializedName(
        value = "coverImageUrl",
        alternate = [
            "coverImageURL",
            "coverImage"
        ]
    )
    val coverImageUrl: String?,
    val coverIconName: String?,
    val pageBadges: List<String>?,
    val summaryBadges: List<String>?,
    val retryable: Boolean?,
    val errorMessage: String?,
    val action: String?,
    val displayType: String?,
    val capabilities: DeliverableCapabilitiesDto?,
    val deliverableId: String?,
    val fileName: String?,
    val pdfFileName: String? = null,
    val htmlFileName: String? = null,
    val mimeType: String?,
    val primary: Boolean?,
    val recordId: String?,
    val sourceAudioStatus: String? = null,
    val sourceAudioPlayable: Boolean? = null,
    val regeneratable: Boolean? = null,
    val sizeBytes: Double?,
    val status: String?,
    val time: String?,
    val title: String?,
    @SerializedName(
        value = "templateId",
        alternate = [
            "pageTemplateId",
            "selectedPageId",
            "selectedPageTemplateId",
            "styleId",
            "styleTemplateId",
            "h5PageTemplateId",
            "h5TemplateId",
        ]
    )
    val templateId: Long? = null,
    @SerializedName(
        value = "templateCode",
        alternate = [
            "pageTemplateCode",
            "styleCode",
            "h5TemplateCode",
        ]
    )
    val templateCode: String? = null,
    @SerializedName(
        value = "templateName",
        alternate = [
            "templateTitle",
            "pageTemplateName",
            "pageTemplateTitle",
            "styleName",
            "styleTitle",
            "h5TemplateName",
        ]
    )
    val templateName: String? = null,
    @SerializedName(
        value = "sceneId",
        alternate = [
            "bizSceneId",
            "sceneCode",
            "bizSceneCode",
        ]
    )
    val sceneId: String? = null,
    @SerializedName(
        value = "sceneName",
        alternate = [
            "bizSceneName",
            "sceneTitle",
            "bizSceneTitle",
        ]
    )
    val sceneName: String? = null,
    @SerializedName(
        value = "regeneratePrompt",
        alternate = ["regenerate_prompt"]
    )
    val regeneratePrompt: String? = null
) {
    // A missing id becomes 0. A fractional value is truncated, so 12.9 gives 12, and values past
    // the Int range saturate at Int.MAX_VALUE or Int.MIN_VALUE.
    fun artifactIdInt(): Int = artifactId?.toInt() ?: 0

    // The byte size is narrowed the same way: null gives 0, and a size of 3.5e9 bytes exceeds Int
    // and comes back as 2147483647.
    fun sizeBytesInt(): Int = sizeBytes?.toInt() ?: 0

    // Page previews in page order; falls back to the single artifact preview image.
    val previewImageUrls: List<String>
        get() {
            // Entries without pageNo sort after all numbered pages, and because sortedBy is
            // stable, equal page numbers keep their server order. URLs that are blank or only
            // whitespace are dropped after trimming.
            val sortedUrls = previewImages
                .orEmpty()
                .sortedBy { it.pageNo ?: Int.MAX_VALUE }
                .mapNotNull { it.url?.trim()?.takeIf(String::isNotEmpty) }
            // Example: pages 2 "b", 1 " a " and an unnumbered "" yield ["a", "b"].
            if (sortedUrls.isNotEmpty()) return sortedUrls
            // Reached only when no page URL survives; a blank single preview URL also yields an
            // empty list.
            return artifactPreviewImageUrl?.trim()?.takeIf(String::isNotEmpty)?.let { listOf(it) }.orEmpty()
        }
}
