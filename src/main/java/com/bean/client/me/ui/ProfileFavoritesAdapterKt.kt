/*
 * Chooses the title, type label, cover URL and cover cache key for a favorited DeliverableItem.
 * Each tries trimmed, non-empty fields in a fixed order and ends in a default.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem
import java.util.Locale

/**
 * If title and fileName are both null or blank, a fixed label is used, so the card title is never
 * empty.
 */
internal fun displayTitle(item: DeliverableItem): String =
    item.title.cleanOrNull()
        ?: item.fileName.cleanOrNull()
        ?: "生成物"

internal fun favoriteTypeTitle(item: DeliverableItem): String {
    item.cardTypeName.cleanOrNull()?.let { return it }
    return when (item.favoriteTargetType()?.uppercase(Locale.US)) {
        "PRESENTATION_TEMPLATE" -> "PPT"
        "H5_PAGE" -> "H5"
        "INFOGRAPHIC_STYLE" -> "信息图"
        else -> typeLabel(item)
    }
}

private fun typeLabel(item: DeliverableItem): String {
    val type = item.cardType.orEmpty().lowercase(Locale.US)
    val fileName = item.fileName.orEmpty().lowercase(Locale.US)
    return when {
        // Order matters here: cardType "ppt_pdf" yields PPT, and fileName "deck.PPTX" matches
        // after lowercasing.
        type.contains("ppt") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") -> "PPT"
        type.contains("pdf") || fileName.endsWith(".pdf") -> "PDF"
        type.contains("image") || type == "infographic" || item.mimeType?.startsWith("image/") == true -> "信息图"
        else -> "成果"
    }
}

internal fun previewUrl(item: DeliverableItem): String {
    item.coverImageUrl.cleanOrNull()?.let { return it }
    item.artifactPreviewImageUrl.cleanOrNull()?.let { return it }
    // A raw artifact URL is used as the cover only when the item looks like an image; an empty
    // result makes the card show its placeholder.
    val artifactUrl = item.artifactUrl.cleanOrNull() ?: return ""
    val mimeType = item.mimeType.orEmpty().lowercase(Locale.US)
    val type = item.cardType.orEmpty().lowercase(Locale.US)
    val isImage = mimeType.startsWith("image/") ||
        type == "infographic" ||
        type == "report_image" ||
        type.contains("image")
    return if (isImage) artifactUrl else ""
}

internal fun stableCoverKey(item: DeliverableItem, url: String): String =
    item.deliverableId.cleanOrNull()?.let { "profile-favorite:deliverable:$it" }
        ?: item.artifactId?.takeIf { it != 0.0 }?.let { "profile-favorite:artifact:$it" }
        ?: "profile-favorite:${url.substringBefore('?')}:${displayTitle(item)}"

private fun String?.cleanOrNull(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }
