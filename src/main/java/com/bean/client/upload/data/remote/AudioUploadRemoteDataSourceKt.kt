/*
 * Derives storage keys and an audio directory for recording uploads from a presigned object key.
 * Full uploads keep a key whose last path segment already has an extension, and otherwise append
 * one. Segment keys add a segment suffix. The audio directory comes from the uploaded key when it
 * has one, and from the presigned directory otherwise, always ending in a slash.
 */
@file:JvmName("AudioUploadRemoteDataSourceKt")

package com.bean.client.upload.data.remote

private fun ensureTrailingSlash(value: String): String {
    return if (value.endsWith("/")) value else "$value/"
}

internal fun recordingUploadObjectKey(presignedObjectKey: String, extension: String): String {
    val base = presignedObjectKey.trim()
    require(base.isNotEmpty()) { "Presigned object key missing" }
    // Both ".wav" and "wav" give "wav"; a blank extension throws.
    val ext = extension.trim().removePrefix(".").ifEmpty { throw IllegalArgumentException("Recording upload extension missing") }
    // Only the last segment is checked, so with "wav" the key "a.b/rec" becomes "a.b/rec.wav"
    // while "dir/rec.m4a" is returned unchanged.
    return if (base.substringAfterLast('/').contains('.')) {
        base
    } else {
        "$base.$ext"
    }
}

internal fun recordingSegmentObjectKey(presignedObjectKey: String, extension: String, segmentIndex: Int): String {
    // Nothing is trimmed here; for example "k", "pcm" and 3 give "k_seg3.pcm".
    return "${presignedObjectKey}_seg${segmentIndex}.${extension}"
}

// The directory of the uploaded key wins over the presigned directory.
internal fun recordingUploadAudioDir(presignedDir: String?, uploadedObjectKey: String): String {
    val fromPresign = presignedDir?.trim()?.takeIf { it.isNotEmpty() }
        ?.let(::ensureTrailingSlash)
    // For example "a/b/c.wav" gives "a/b/", while a key without a slash gives an empty string and
    // so null.
    val fromKey = uploadedObjectKey.substringBeforeLast('/', "")
        .takeIf { it.isNotEmpty() }
        ?.let(::ensureTrailingSlash)
    return when {
        fromKey != null && fromPresign != null && fromPresign != fromKey -> fromKey
        fromKey != null -> fromKey
        fromPresign != null -> fromPresign
        else -> ""
    }
}
