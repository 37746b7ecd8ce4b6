/*
 * Copies an exported PNG into a capped cache folder under a unique name and returns a content URI
 * for it from the raw PNG FileProvider authority of this package.
 */
@file:JvmName("RawPngShareProviderKt")

package com.bean.client.recording.share

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.util.UUID

private const val RAW_PNG_SHARE_DIRECTORY = "raw_png_exports"
private const val RAW_PNG_SHARE_MIME_TYPE = "application/octet-stream"
private const val RAW_PNG_SHARE_AUTHORITY_SUFFIX = ".rawpngprovider"
private const val RAW_PNG_SHARE_MAX_FILES = 8

internal fun createRawPngShareUri(
    context: Context,
    source: File,
    fileName: String,
): Uri {
    // Throws IllegalArgumentException before touching the cache when the source is missing or is a
    // directory.
    require(source.isFile) { "PNG export source file is missing" }

    val shareDirectory = File(context.cacheDir, RAW_PNG_SHARE_DIRECTORY)
    // Pruning keeps the seven newest files, so with ten present three are deleted and eight remain
    // after the copy.
    shareDirectory.mkdirs()
    // Keep only the newest exports so that, with the new file, at most the limit remains.
    shareDirectory.listFiles()
        ?.sortedByDescending { it.lastModified() }
        ?.drop(RAW_PNG_SHARE_MAX_FILES - 1)
        ?.forEach { it.delete() }

    // Reserved characters become underscores, so a:b.png turns into a_b.png, and a blank name
    // becomes artifact.png.
    val safeName = fileName
        .replace(Regex("""[\\/:*?"<>|]"""), "_")
        .ifBlank { "artifact.png" }
    val target = File(shareDirectory, "${UUID.randomUUID()}-$safeName")
    source.inputStream().use { input ->
        target.outputStream().use { output ->
            input.copyTo(output)
        }
    }

    // The last argument sets the display name to safeName, which has no UUID prefix.
    return FileProvider.getUriForFile(
        context,
        "${context.packageName}$RAW_PNG_SHARE_AUTHORITY_SUFFIX",
        target,
        safeName,
    )
}
