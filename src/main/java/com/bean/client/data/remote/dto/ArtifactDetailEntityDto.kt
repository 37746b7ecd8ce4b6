/*
 * Holds one artifact record parsed by Gson from a remote response, with nullable fields for
 * whatever the server omits. The SerializedName alternates map several JSON key spellings onto the
 * same property, so differently named keys still fill one field. The two computed properties at
 * the end build an ordered list of preview image URLs and pick its first entry.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ArtifactDetailEntityDto(
    val artifactId: Int?,
    val artifactRole: String?,
    val artifactUrl: String?,
    val pdfArtifactUrl: String? = null,
    val htmlArtifactUrl: String? = null,
    @SerializedName(
        value = "artifactPreviewUrl",
        alternate = ["artifactPreviewURL", "previewUrl", "previewURL"]
    )
    val artifactPreviewUrl: String?,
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
            "imageURL"
        ]
    )
    val artifactPreviewImageUrl: String?,
    val previewImages: List<DeliverableAssetPreviewImageDto>? = null,
    val cardType: String?,
    val deliverableId: String?,
    val fileName: String?,
    val pdfFileName: String? = null,
    val htmlFileName: String? = null,
    val mimeType: String?,
    val recordId: String?,
    val sourceAudioStatus: String? = null,
    val sourceAudioPlayable: Boolean? = null,
    val regeneratable: Boolean? = null,
    val retryable: Boolean? = null,
    val sizeBytes: Int?,
    val status: String?,
    @SerializedName(value = "taskStatus", alternate = ["task_status"])
    val taskStatus: String?,
    val time: String?,
    val title: String?,
    val coverImageUrl: String? = null,
    val createdAtText: String? = null,
    val sourceText: String? = null,
    val fileSizeText: String? = null,
    @SerializedName(
        value = "templateId",
        alternate = [
                "pageTemplateId",
                "selectedPageId",
                "selectedPageTemplateId",
                "styleId",
                "styleTemplateId",
                "h5PageTemplateId",
                "h5TemplateId"
            ]
    )
    val templateId: Long? = null,
    @SerializedName(value = "templateCode", alternate = ["pageTemplateCode", "styleCode", "h5TemplateCode"])
    val templateCode: String? = null,
    @SerializedName(
        value = "templateName",
        alternate = [
                "templateTitle",
                "pageTemplateName",
                "pageTemplateTitle",
                "styleName",
                "styleTitle",
                "h5TemplateName"
            ]
    )
    val templateName: String? = null,
    @SerializedName(value = "sceneId", alternate = ["bizSceneId", "sceneCode", "bizSceneCode"])
    val sceneId: String? = null,
    @SerializedName(value = "sceneName", alternate = ["bizSceneName", "sceneTitle", "bizSceneTitle"])
    val sceneName: String? = null,
    @SerializedName(value = "regeneratePrompt", alternate = ["regenerate_prompt"])
    val regeneratePrompt: String? = null
) {
    // Preview image URLs ordered by page number; falls back to the single preview image URL when none are usable.
    val previewImageUrls: List<String> get() {
        // Entries without a pageNo sort after every numbered page, and sortedBy is stable, so ties
        // keep their incoming order. URLs are trimmed, and blank or whitespace-only ones are
        // dropped. For example, pages 2:"b", null:"c", 1:" a " give ["a", "b", "c"].
        return previewImages
            .orEmpty()
            .sortedBy { it.pageNo ?: Int.MAX_VALUE }
            .mapNotNull { image -> image.url?.trim().takeUnless { it.isNullOrEmpty() } }
            .ifEmpty {
                // This fallback only runs when no usable per-page URL remains. The single URL gets
                // the same trim and blank check, so a blank value yields an empty list rather than
                // a list holding one empty string.
                artifactPreviewImageUrl?.trim()
                    ?.takeUnless { it.isEmpty() }
                    ?.let { listOf(it) }
                    .orEmpty()
            }
    }

    // Recomputes the full list on every read and never returns null. It is the empty string when
    // no usable URL exists, so callers must check for emptiness rather than null.
    val primaryPreviewImageUrl: String get() {
        return previewImageUrls.firstOrNull().orEmpty()
    }
}
