/*
 * Downloads a deliverable from an http or https URL into a cache temp file, rejects error
 * responses, then publishes the bytes to the shared Downloads collection under a Bean subfolder
 * through MediaStore. Callers first derive the saved name and MIME type with the name and MIME
 * helpers, then pass them to the suspend download function. PNG exports are handled more strictly:
 * the name is forced to .png, the response must be image/png, bytes go through copyPngVerbatim,
 * and a share URI is built from the temp file. The temp file is deleted on every exit path,
 * whether the export succeeds or fails.
 */
package com.bean.client.recording.export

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
 * Runs on Dispatchers.IO and throws IllegalArgumentException for a non-http(s) URL, a non-2xx
 * status, a JSON content type, a PNG response with another MIME, an empty body, or a body that
 * sniffs as a JSON envelope.
 */
internal suspend fun downloadRecordingDeliverableExport(
    context: Context,
    url: String,
    fileName: String,
    mimeType: String,
    source: String,
): RecordingDeliverableExportedFile = withContext(Dispatchers.IO) {
    require(isNetworkUrl(url)) { "Deliverable export URL is invalid" }
    val isPng = isPngExport(mimeType, fileName)
    // For example, "chart.jpg" with mimeType "image/png" is saved as "chart.png" with MIME
    // "image/png".
    val saveName = if (isPng) pngExportFileName(fileName) else fileName
    val saveMimeType = if (isPng) "image/png" else mimeType

    // The body is checked in full in this temp file before any entry appears in Downloads.
    val tempFile = File.createTempFile("deliverable_export_", ".download", context.cacheDir)
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = EXPORT_CONNECT_TIMEOUT_MS
            connection.readTimeout = EXPORT_READ_TIMEOUT_MS
            connection.instanceFollowRedirects = true
            connection.requestMethod = "GET"
            connection.setRequestProperty(
                "Accept",
                if (isPng) "image/png,application/octet-stream,text/html,application/pdf,*/*" else "application/octet-stream,text/html,application/pdf,*/*",
            )
            val signedHeaders = OssRequestHeaders.forUrl(context, url, source)
            // The Referer fallback is used only when forUrl returns no headers. Signed headers are
            // applied after Accept, so a signed header with the same name replaces it.
            if (signedHeaders.isEmpty()) {
                connection.setRequestProperty("Referer", OssRequestHeaders.refererValue(context))
            }
            signedHeaders.forEach { (name, value) ->
                connection.setRequestProperty(name, value)
            }

            // Reading responseCode sends the request, so every header must be set before this
            // line.
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IllegalArgumentException("Deliverable export download failed: HTTP $status")
            }
            // Parameters are dropped and case is folded: "Application/JSON; charset=utf-8" becomes
            // "application/json". A missing header yields "", which fails the PNG check below.
            val contentType = connection.contentType
                ?.substringBefore(';')
                ?.trim()
                ?.lowercase(Locale.US)
                .orEmpty()
            if (contentType == "application/json" || contentType == "text/json") {
                throw IllegalArgumentException("Deliverable export returned a JSON envelope")
            }
            if (isPng && contentType != "image/png") {
                throw IllegalArgumentException("PNG export response MIME must be image/png, was $contentType")
            }

            connection.inputStream.use { input ->
                tempFile.outputStream().use { output -> input.copyTo(output) }
            }
        } finally {
            connection.disconnect()
        }
        require(tempFile.length() > 0L) { "Deliverable export is empty" }
        // This second check catches error bodies served under a non-JSON content type.
        if (looksLikeJsonEnvelope(tempFile)) {
            throw IllegalArgumentException("Deliverable export returned a JSON envelope")
        }
        val downloadedUri = writeToDownloads(context, saveName, saveMimeType) { output ->
            tempFile.inputStream().use { input ->
                if (isPng) {
                    input.copyPngVerbatim(output)
                } else {
                    input.copyTo(output)
                }
            }
        }
        // The share URI is built while the temp file still exists, because the outer finally
        // deletes it.
        val shareUri = if (isPng) createRawPngShareUri(context, tempFile, saveName) else null
        RecordingDeliverableExportedFile(downloadedUri, saveName, saveMimeType, shareUri)
    } finally {
        tempFile.delete()
    }
}

/**
 * Picks the first usable candidate name, then appends an extension that matches the export format.
 */
internal fun recordingDeliverableExportFileName(
    title: String?,
    item: DeliverableItem,
    format: DeliverableExportFormat,
    url: String,
): String {
    // Candidates are tried in priority order. Query and fragment are stripped, and blank or
    // generic names are skipped after lowercasing. A URL that fails to parse gives null, which is
    // skipped.
    val preferredName = listOf(
        title,
        item.exportFileName(format),
        item.fileName,
        runCatching { Uri.decode(Uri.parse(url).lastPathSegment.orEmpty()) }.getOrNull(),
    ).asSequence()
        .map { raw -> raw.orEmpty().substringBefore('?').substringBefore('#').trim() }
        .firstOrNull { candidate ->
            candidate.isNotEmpty() && candidate.lowercase(Locale.US) !in GENERIC_EXPORT_TITLES
        }
        ?: "artifact"
    val extension = exportExtension(item, format, preferredName, url)
    // A suffix of 1 to 8 characters after the last dot counts as an existing extension that may be
    // replaced.
    val takesNormalizedExtension = preferredName.substringAfterLast('.', "").length in 1..8
    val normalizedName = if (takesNormalizedExtension) {
        preferredName.substringBeforeLast('.', preferredName)
    } else {
        preferredName
    }
    // Examples: "Report.PDF" with Pdf becomes "Report" + ".pdf"; "notes.pdf" with Html becomes
    // "notes.html"; "deck.v2" with Primary Ppt keeps its suffix and becomes "deck.v2.pptx".
    val withExtension = if (preferredName.endsWith(extension, ignoreCase = true)) {
        preferredName.dropLast(extension.length)
    } else if (
        (format == DeliverableExportFormat.Primary && item.deliverableType() == DeliverableType.Infographic) ||
        (format != DeliverableExportFormat.Primary && normalizedName.isNotBlank())
    ) {
        normalizedName
    } else {
        preferredName
    }
    // Replace characters that are not allowed in file names.
    val safeBase = withExtension
        .map { char -> if (char.isISOControl() || char in "/\\:*?\"<>|") '_' else char }
        .joinToString(separator = "")
        .trim()
        .take(96)
        .ifBlank { "artifact" }
    return "$safeBase$extension"
}

/**
 * Pdf and Html have fixed types, and Primary infographics are always image/png. Other Primary
 * items map by the file name's extension. Failing that, item.mimeType is used without parameters
 * unless it is blank or octet-stream.
 */
internal fun recordingDeliverableExportMimeType(
    item: DeliverableItem,
    format: DeliverableExportFormat,
    fileName: String,
): String {
    return when (format) {
    DeliverableExportFormat.Pdf -> "application/pdf"
    DeliverableExportFormat.Html -> "text/html"
    DeliverableExportFormat.Primary -> {
        if (item.deliverableType() == DeliverableType.Infographic) {
            return "image/png"
        }
        when (fileName.substringAfterLast('.', "").lowercase(Locale.US)) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "webp" -> "image/webp"
            "pdf" -> "application/pdf"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "ppt" -> "application/vnd.ms-powerpoint"
            else -> item.mimeType?.substringBefore(';')?.trim()
                ?.takeIf { it.isNotBlank() && it != "application/octet-stream" }
                ?: "application/octet-stream"
        }
    }
    }
}

/**
 * Primary resolution order is: infographic gives .png, then the name's known extension, then the
 * type default, then the URL's known extension, then ".bin". "html" is never accepted for Primary.
 */
private fun exportExtension(
    item: DeliverableItem,
    format: DeliverableExportFormat,
    preferredName: String,
    url: String,
): String {
    return when (format) {
    DeliverableExportFormat.Pdf -> ".pdf"
    DeliverableExportFormat.Html -> ".html"
    DeliverableExportFormat.Primary -> {
        if (item.deliverableType() == DeliverableType.Infographic) {
            return ".png"
        }
        preferredName.substringAfterLast('.', "")
            .lowercase(Locale.US)
            .takeIf { extension -> extension in KNOWN_EXPORT_EXTENSIONS && extension != "html" }
            ?.let { extension -> ".$extension" }
            ?: defaultExportExtension(item.deliverableType())
            ?: url.substringBefore('?')
                .substringBefore('#')
                .substringAfterLast('.', "")
                .lowercase(Locale.US)
                .takeIf { extension -> extension in KNOWN_EXPORT_EXTENSIONS && extension != "html" }
                ?.let { extension -> ".$extension" }
            ?: ".bin"
    }
    }
}

private fun defaultExportExtension(type: DeliverableType): String? = when (type) {
    DeliverableType.Ppt -> ".pptx"
    DeliverableType.Infographic -> ".png"
    DeliverableType.Pdf -> ".pdf"
    // null makes exportExtension fall through to the URL's extension.
    DeliverableType.Unknown -> null
}

/**
 * Only the scheme prefix is checked, case-insensitively.
 */
private fun isNetworkUrl(url: String): Boolean =
    url.startsWith("http://", ignoreCase = true) ||
        url.startsWith("https://", ignoreCase = true)

/**
 * Either a PNG MIME (parameters ignored) or a .png name is enough.
 */
private fun isPngExport(mimeType: String, fileName: String): Boolean =
    mimeType.substringBefore(';').trim().equals("image/png", ignoreCase = true) ||
        fileName.endsWith(".png", ignoreCase = true)

/**
 * Only the name changes here: "photo.webp" becomes "photo.png" and "data" becomes "data.png".
 */
private fun pngExportFileName(fileName: String): String {
    val normalized = fileName.trim()
    return when {
        normalized.isBlank() -> "artifact.png"
        normalized.endsWith(".png", ignoreCase = true) -> normalized
        normalized.endsWith(".jpg", ignoreCase = true) -> normalized.dropLast(4) + ".png"
        normalized.endsWith(".jpeg", ignoreCase = true) -> normalized.dropLast(5) + ".png"
        normalized.endsWith(".webp", ignoreCase = true) -> normalized.dropLast(5) + ".png"
        else -> "$normalized.png"
    }
}

// Detects a JSON error body delivered in place of the exported file.
private fun looksLikeJsonEnvelope(file: File): Boolean {
    // A single read fills at most JSON_PROBE_BYTES bytes and may return fewer.
    val prefix = ByteArray(JSON_PROBE_BYTES)
    val byteCount = file.inputStream()
        .use { input -> input.read(prefix) }
        .coerceAtLeast(0)
    // read returns -1 on an empty file, and coerceAtLeast turns that into 0.
    if (byteCount == 0) {
        return false
    }
    val snippet = prefix.copyOf(byteCount).toString(Charsets.UTF_8).trimStart()
    if (!snippet.startsWith('{') && !snippet.startsWith('[')) {
        return false
    }
    val lowercase = snippet.lowercase(Locale.US)
    // Both an opening brace or bracket and one of these keys are required. A JSON file without
    // them is treated as real content.
    return "\"code\"" in lowercase || "\"success\"" in lowercase || "\"msg\"" in lowercase
}

/**
 * The entry stays hidden while IS_PENDING is 1 and becomes visible only after the writer finishes.
 * On any failure the entry is deleted and the error is rethrown.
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
        // RELATIVE_PATH and MediaStore.Downloads need API 29 or later.
        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Bean")
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    val item = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        ?: throw IllegalStateException("Unable to create export file")
    try {
        // use closes the stream before IS_PENDING is cleared.
        resolver.openOutputStream(item)?.use(writer)
            ?: throw IllegalStateException("Unable to open export stream")
        val completeValues = ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
        }
        resolver.update(item, completeValues, null, null)
        return item
    } catch (throwable: Throwable) {
        // A failed delete is swallowed so the original error still propagates.
        runCatching { resolver.delete(item, null, null) }
        throw throwable
    }
}

/**
 * Both timeouts are in milliseconds.
 */
private const val EXPORT_CONNECT_TIMEOUT_MS = 15_000
private const val EXPORT_READ_TIMEOUT_MS = 60_000

private const val JSON_PROBE_BYTES = 512
private val KNOWN_EXPORT_EXTENSIONS = setOf(
    "ppt", "pptx", "pdf", "png", "jpg", "jpeg", "webp", "html",
)
/**
 * Candidates are lowercased before lookup, so entries here must be lowercase.
 */
private val GENERIC_EXPORT_TITLES = setOf(
    "\u751f\u6210\u7269",
    "artifact",
)
