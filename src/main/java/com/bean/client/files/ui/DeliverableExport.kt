/*
 * Downloads a generated deliverable over HTTP into a cache temp file, checks it, then publishes it
 * to the shared Downloads collection through MediaStore. downloadDeliverableExport drives the
 * flow: it validates the URL, decides on PNG handling, fetches with OSS headers or a Referer
 * fallback, and rejects failed, JSON or empty responses. It then copies the bytes through
 * writeToDownloads and, for PNGs, builds a raw share URI before deleting the temp file.
 * deliverableExportFileName and deliverableExportMimeType compute the name and MIME type that
 * callers pass in; they share exportExtension and the known-extension set.
 */
package com.bean.client.files.ui

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.bean.client.data.media.copyPngVerbatim
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.deliverableType
import com.bean.client.deliverables.exportFileName
import com.bean.client.recording.share.createRawPngShareUri
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.IO and returns the MediaStore URI, the final name and MIME type, and a raw
 * share URI for PNG exports only. Throws IllegalArgumentException from require on a non-HTTP URL,
 * a non-2xx status, a JSON or empty body, or a wrong PNG content type.
 */
suspend fun downloadDeliverableExport(
    context: Context,
    url: String,
    fileName: String,
    mimeType: String,
    source: String,
): DeliverableExportedFile = withContext(Dispatchers.IO) {
    require(isNetworkUrl(url)) { "Deliverable export URL is invalid" }
    // PNG handling is chosen when either the MIME type, ignoring parameters, is image/png or the
    // name ends in .png; e.g. mimeType "image/png; q=1" with name "chart.jpg" is saved as
    // "chart.png" with type image/png.
    val expectsPng = isPngExport(mimeType = mimeType, fileName = fileName)
    val exportFileName = if (expectsPng) pngExportFileName(fileName) else fileName
    val exportMimeType = if (expectsPng) "image/png" else mimeType
    // The temp file is created before the request so the outer finally deletes it whether the call
    // succeeds or throws.
    val temporary = File.createTempFile("deliverable_export_", ".download", context.cacheDir)
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            connection.instanceFollowRedirects = true
            connection.requestMethod = "GET"
            // PNG requests list image/png first, but other types are still accepted; the
            // content-type check below decides.
            connection.setRequestProperty(
                "Accept",
                if (expectsPng) "image/png,application/octet-stream,text/html,application/pdf,*/*"
                else "application/octet-stream,text/html,application/pdf,*/*",
            )
            val headers = OssRequestHeaders.forUrl(context, url, source)
            // A Referer is only added when OssRequestHeaders returns no headers for this URL and
            // source.
            if (headers.isEmpty()) {
                connection.setRequestProperty("Referer", OssRequestHeaders.refererValue(context))
            }
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val status = connection.responseCode
            require(status in 200..299) { "Deliverable export download failed: HTTP $status" }
            // Reduced to the lowercased media type, so "Application/JSON; charset=utf-8" compares
            // as "application/json"; a missing header becomes empty, which passes the JSON check
            // but fails the PNG check.
            val responseContentType = connection.contentType
                ?.substringBefore(';')
                ?.trim()
                ?.lowercase(Locale.US)
                .orEmpty()
            require(responseContentType != "application/json" && responseContentType != "text/json") {
                "Deliverable export returned a JSON envelope"
            }
            if (expectsPng) {
                require(responseContentType == "image/png") {
                    "PNG export response MIME must be image/png, was $responseContentType"
                }
            }
            // The body goes to the temp file first so it can be size- and content-checked before
            // anything appears in Downloads.
            connection.inputStream.use { input -> temporary.outputStream().use(input::copyTo) }
        } finally {
            connection.disconnect()
        }
        require(temporary.length() > 0L) { "Deliverable export is empty" }
        // Catches JSON error bodies served under a non-JSON content type, which the header check
        // cannot see.
        require(!temporary.looksLikeJsonEnvelope()) { "Deliverable export returned a JSON envelope" }
        val uri = writeToDownloads(context, exportFileName, exportMimeType) { output ->
            temporary.inputStream().use { input ->
                if (expectsPng) input.copyPngVerbatim(output) else input.copyTo(output)
            }
        }
        // Built while the temp file still exists, since the finally deletes it right after.
        val rawPngShareUri = if (expectsPng) {
            createRawPngShareUri(context, temporary, exportFileName)
        } else {
            null
        }
        DeliverableExportedFile(uri, exportFileName, exportMimeType, rawPngShareUri)
    } finally {
        temporary.delete()
    }
}

/**
 * Worked case: title "生成物" and item export name "Deck.pptx?sig=1" for a Primary Ppt item; the
 * title is generic, the query is stripped to "Deck.pptx", the extension is ".pptx", the name drops
 * it to "Deck", and the result is "Deck.pptx".
 */
fun deliverableExportFileName(
    title: String,
    item: DeliverableItem,
    format: DeliverableExportFormat,
    url: String,
): String {
    // Parse or decode failures give an empty URL name, which the filter below skips.
    val urlName = runCatching {
        Uri.parse(url).lastPathSegment.orEmpty().let(Uri::decode)
    }.getOrDefault("")
    val preferred = listOf(title, item.exportFileName(format), item.fileName.orEmpty(), urlName)
        .asSequence()
        .map { it.substringBefore('?').substringBefore('#').trim() }
        .firstOrNull { it.isNotEmpty() && it !in GENERIC_EXPORT_TITLES }
        ?: "artifact"
    val extension = exportExtension(item, format, preferred, url)
    // A segment after the last dot counts as an extension only at 1 to 8 characters; "report.final
    // draft v2" has a 14-character segment, so the whole name is kept as the base.
    val preferredExtension = preferred.substringAfterLast('.', missingDelimiterValue = "")
        .takeIf { it.length in 1..8 }
    val stem = preferred.substringBeforeLast('.', missingDelimiterValue = preferred)
    val base = when {
        preferredExtension == null -> preferred
        // For a Primary name such as ".pptx" the stem is blank, so the whole name is kept rather
        // than an empty base.
        format == DeliverableExportFormat.Primary && stem.isBlank() -> preferred
        else -> stem
    }
    // A matching extension is stripped so it is not doubled; Infographic primaries and non-Primary
    // formats use base; other primaries keep the full name and get the extension appended, e.g.
    // "notes.txt" on a Ppt item gives "notes.txt.pptx".
    val name = when {
        preferred.endsWith(extension, ignoreCase = true) -> preferred.dropLast(extension.length)
        format == DeliverableExportFormat.Primary &&
            item.deliverableType() == DeliverableType.Infographic -> base
        format != DeliverableExportFormat.Primary -> base
        else -> preferred
    }
    // Replace control characters and characters not allowed in file names.
    val safeBase = name
        .map { character ->
            when {
                character.isISOControl() -> '_'
                character in "/\\:*?\"<>|" -> '_'
                else -> character
            }
        }
        .joinToString("")
        .trim()
        .take(96)
        .ifBlank { "artifact" }
    // The 96-character cap applies to the base only, so the extension is never cut off.
    return "$safeBase$extension"
}

/**
 * For Primary, Infographic items are always image/png; otherwise the file name's extension
 * decides, then the item's own MIME type without parameters, with application/octet-stream as the
 * last fallback.
 */
fun deliverableExportMimeType(
    item: DeliverableItem,
    format: DeliverableExportFormat,
    fileName: String,
): String { return when (format) {
    DeliverableExportFormat.Html -> "text/html"
    DeliverableExportFormat.Pdf -> "application/pdf"
    DeliverableExportFormat.Primary -> {
        if (item.deliverableType() == DeliverableType.Infographic) return "image/png"
        val extension = fileName.substringAfterLast('.', missingDelimiterValue = "")
            .lowercase(Locale.US)
        when (extension) {
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "webp" -> "image/webp"
            else -> {
                val itemMime = item.mimeType
                    ?.substringBefore(';')
                    ?.trim()
                    ?.lowercase(Locale.US)
                    .orEmpty()
                if (itemMime.isNotBlank() && itemMime != "application/octet-stream") {
                    itemMime
                } else {
                    "application/octet-stream"
                }
            }
        }
    }
}
}

/**
 * For Primary, a known extension on the preferred name wins, then the type's default, then a known
 * extension in the URL path with query and fragment removed, else ".bin"; e.g. an Unknown item
 * named "file" with URL ".../x.webp?t=1" gets ".webp".
 */
private fun exportExtension(
    item: DeliverableItem,
    format: DeliverableExportFormat,
    preferred: String,
    url: String,
): String { return when (format) {
    DeliverableExportFormat.Html -> ".html"
    DeliverableExportFormat.Pdf -> ".pdf"
    DeliverableExportFormat.Primary -> {
        if (
            item.deliverableType() == DeliverableType.Infographic
        ) {
            return ".png"
        }
        val extensionFromPreferred = preferred.substringAfterLast('.', missingDelimiterValue = "")
            .lowercase(Locale.US)
        when {
            // html is excluded here and for the URL, so only the Html format ever yields ".html".
            extensionFromPreferred in KnownExportExtensions && extensionFromPreferred != "html" -> {
                ".$extensionFromPreferred"
            }
            else -> {
                defaultExportExtension(item.deliverableType()) ?: run {
                    val urlExtension = url.substringBefore('?')
                        .substringBefore('#')
                        .substringAfterLast('.', missingDelimiterValue = "")
                        .lowercase(Locale.US)
                    if (urlExtension in KnownExportExtensions && urlExtension != "html") {
                        ".$urlExtension"
                    } else {
                        ".bin"
                    }
                }
            }
        }
    }
}
}

/**
 * Number of bytes read from the start of the download when probing for a JSON envelope.
 */
private const val JsonProbeBytes = 512
/**
 * Placeholder titles, skipped so a real candidate later in the list is used instead.
 */
private val GENERIC_EXPORT_TITLES = setOf("生成物", "artifact")
private val KnownExportExtensions = setOf(
    "ppt",
    "pptx",
    "pdf",
    "png",
    "jpg",
    "jpeg",
    "webp",
    "html",
)

private fun defaultExportExtension(type: DeliverableType): String? = when (type) {
    DeliverableType.Ppt -> ".pptx"
    DeliverableType.Infographic -> ".png"
    DeliverableType.Pdf -> ".pdf"
    // Unknown has no default, which makes exportExtension fall back to the URL's extension.
    DeliverableType.Unknown -> null
}

/**
 * The scheme check ignores case; anything else, including content and file URIs, is rejected
 * before any connection is opened.
 */
private fun isNetworkUrl(url: String): Boolean = url.startsWith("http://", true) ||
    url.startsWith("https://", true)

private fun isPngExport(mimeType: String, fileName: String): Boolean =
    mimeType.substringBefore(';').trim().equals("image/png", ignoreCase = true) ||
        fileName.endsWith(".png", ignoreCase = true)

/**
 * Forces a .png name: "photo.JPEG" becomes "photo.png", "chart" becomes "chart.png", and a blank
 * name becomes "artifact.png".
 */
private fun pngExportFileName(fileName: String): String {
    val trimmed = fileName.trim()
    if (trimmed.isBlank()) return "artifact.png"
    if (trimmed.endsWith(".png", ignoreCase = true)) return trimmed
    if (trimmed.endsWith(".jpg", ignoreCase = true)) {
        return trimmed.dropLast(4) + ".png"
    }
    if (trimmed.endsWith(".jpeg", ignoreCase = true)) {
        return trimmed.dropLast(5) + ".png"
    }
    if (trimmed.endsWith(".webp", ignoreCase = true)) {
        return trimmed.dropLast(5) + ".png"
    }
    return "$trimmed.png"
}

// Detects a JSON API response saved in place of the exported file.
private fun File.looksLikeJsonEnvelope(): Boolean {
    val probe = ByteArray(JsonProbeBytes)
    // A single read may return fewer than 512 bytes; -1 on an empty file is clamped to 0 so it is
    // not flagged.
    val read = inputStream().use { it.read(probe) }.coerceAtLeast(0)
    if (read == 0) return false
    val text = probe.copyOf(read).toString(Charsets.UTF_8).trimStart()
    // Only text starting with an object or array after leading whitespace is considered; the keys
    // "code", "success" or "msg" are then matched quoted, in any case, anywhere in the probe.
    if (!text.startsWith('{') && !text.startsWith('[')) return false
    val normalized = text.lowercase(Locale.US)
    return normalized.contains("\"code\"") ||
        normalized.contains("\"success\"") ||
        normalized.contains("\"msg\"")
}

/**
 * Inserts a pending entry under Download/Bean, runs writer on its stream, then clears IS_PENDING
 * so the file becomes visible; on any failure the entry is deleted and the error rethrown.
 * MediaStore.Downloads and RELATIVE_PATH need API 29 or later.
 */
private fun writeToDownloads(
    context: Context,
    fileName: String,
    mimeType: String,
    writer: (OutputStream) -> Unit,
): Uri {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Bean")
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        ?: error("Unable to create export file")
    try {
        resolver.openOutputStream(uri)?.use(writer) ?: error("Unable to open export stream")
        // Cleared so the update changes only IS_PENDING, not the name, type or path.
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return uri
    } catch (failure: Throwable) {
        // Delete errors are swallowed so the caller sees the original failure.
        runCatching { resolver.delete(uri, null, null) }
        throw failure
    }
}

/**
 * Returns the first non-existing file: the name itself, then base_1.ext, base_2.ext and so on; a
 * leading dot at index 0 stays in the base, so ".nomedia" becomes ".nomedia_1".
 */
private fun uniqueLegacyDownloadFile(directory: File, fileName: String): File {
    val extensionStart = fileName.lastIndexOf('.')
    val baseName = if (extensionStart > 0) fileName.substring(0, extensionStart) else fileName
    val extension = if (extensionStart > 0) fileName.substring(extensionStart) else ""
    var candidate = File(directory, fileName)
    var index = 1
    while (candidate.exists()) {
        candidate = File(directory, "$baseName" + "_$index$extension")
        index += 1
    }
    return candidate
}
