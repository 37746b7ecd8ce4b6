/*
 * Picks, resolves and keys preview images for recording deliverables. previewUrl chooses a raw
 * URL, resolveUrl makes it absolute against a base, and cacheKey builds an image cache key from
 * the deliverable's identity and the URL without its query string.
 */
package com.bean.client.recording.ui

import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.deliverableType
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object RecordingDeliverablePreviewPolicy {
    fun previewUrl(row: FileDeliverableRow): String {
        val item = row.item
        // The cover image wins, then the single preview image, then the first non-blank entry of
        // the preview list, each trimmed.
        val candidate = firstNonBlank(
            item.coverImageUrl,
            item.artifactPreviewImageUrl,
            item.artifactPreviewImageUrls.firstNotNullOfOrNull { it.trim().takeIf(String::isNotEmpty) },
        )
        if (candidate != null) return candidate
        val artifactUrl = cleanOrBlank(item.artifactUrl)
        // Only infographics fall back to the artifact URL itself; other types get an empty string.
        return if (item.deliverableType() == DeliverableType.Infographic) artifactUrl else ""
    }

    fun resolveUrl(rawUrl: String, baseUrl: String): String {
        val clean = rawUrl.trim()
        if (clean.isEmpty()) return clean
        if (clean.toHttpUrlOrNull() != null) return clean
        val base = baseUrl.trim().toHttpUrlOrNull() ?: return clean
        return base.resolve(clean)?.toString() ?: clean
    }

    fun cacheKey(row: FileDeliverableRow, url: String): String {
        val cleanUrl = url.substringBefore('?').trim()
        val deliverableId = row.item.deliverableId?.trim().orEmpty()
        if (deliverableId.isNotEmpty()) return "recording-detail-preview:deliverable:$deliverableId:$cleanUrl"
        // A zero artifactId counts as absent, so the key falls through to the title and date
        // label.
        val artifactId = row.item.artifactId?.takeIf { it != 0.0 }?.toString().orEmpty()
        if (artifactId.isNotEmpty()) return "recording-detail-preview:artifact:$artifactId:$cleanUrl"
        return "recording-detail-preview:$cleanUrl:${row.title}:${row.dateTimeLabel}"
    }

    private fun firstNonBlank(vararg values: String?): String? =
        values.firstNotNullOfOrNull { it?.trim()?.takeIf(String::isNotEmpty) }

    private fun cleanOrBlank(value: String?): String = value?.trim().orEmpty()
}
