/*
 * Keeps one cached voiceprint audio file per profile key in the app's private files directory. A
 * local recording is copied in by save, a remote URL is fetched by download, and current reads the
 * file back. All three build the same target name from the sanitized key, so whatever either
 * writer stores is what current later returns. Both writers fill a temporary file first and turn
 * it into the target only when it has content.
 */
package com.bean.client.me.ui

import android.content.Context
import com.bean.client.data.remote.OssRequestHeaders
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object VoiceprintPreviewAudioStore {
    private const val DIRECTORY_NAME = "voiceprint_preview"
    private const val FILE_NAME = "latest_voiceprint.m4a"
    private const val TEMP_FILE_NAME = "latest_voiceprint.m4a.tmp"
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 60_000

    /**
     * Returns null when the cached file is missing or zero-length, so callers never receive an
     * empty placeholder.
     */
    fun current(context: Context, profileKey: String?): File? {
        return targetFile(context, profileKey).takeIf { it.isFile && it.length() > 0L }
    }

    fun save(context: Context, source: File, profileKey: String?): File? {
        // A missing or empty source is rejected before any file is created, so an existing cached
        // copy stays untouched.
        if (!source.isFile || source.length() <= 0L) return null
        val dir = directory(context)
        dir.mkdirs()
        val safeProfileKey = safeFileToken(profileKey)
        val temp = File(dir, "$safeProfileKey.$TEMP_FILE_NAME")
        val target = File(dir, "$safeProfileKey.$FILE_NAME")
        return runCatching {
            FileInputStream(source).use { input ->
                FileOutputStream(temp).use { output -> input.copyTo(output) }
            }
            // Fall back to copying when an atomic rename is not possible.
            if (!temp.renameTo(target)) {
                temp.copyTo(target, overwrite = true)
                temp.delete()
            }
            target.takeIf { it.isFile && it.length() > 0L }
        }.getOrElse {
            temp.delete()
            null
        }
    }

    suspend fun download(context: Context, remoteUrl: String, profileKey: String?): File? {
        return withContext(Dispatchers.IO) {
            val trimmedUrl = remoteUrl.trim()
            // Only http and https URLs are fetched; any other scheme or a blank string returns
            // null without touching the disk.
            if (!trimmedUrl.startsWith("http://") && !trimmedUrl.startsWith("https://")) return@withContext null
            val dir = directory(context)
            dir.mkdirs()
            val safeProfileKey = safeFileToken(profileKey)
            // The temp name differs from the one save uses, so a save and a download for the same
            // key never write the same temporary file.
            val temp = File(dir, "$safeProfileKey.download.tmp")
            val target = File(dir, "$safeProfileKey.$FILE_NAME")
            // If opening the connection or applying headers throws, the method returns null before
            // any request is sent.
            val connection =
                runCatching {
                    (URL(trimmedUrl).openConnection() as HttpURLConnection).apply {
                        connectTimeout = CONNECT_TIMEOUT_MS
                        readTimeout = READ_TIMEOUT_MS
                        instanceFollowRedirects = true
                        requestMethod = "GET"
                        setRequestProperty("Accept", "audio/mp4,audio/*,*/*")
                        OssRequestHeaders.forUrl(context, trimmedUrl, "me_voiceprint_playback").forEach { (name, value) ->
                            setRequestProperty(name, value)
                        }
                    }
                }.getOrNull() ?: return@withContext null
            try {
                val code = connection.responseCode
                // A non-2xx response, such as 404, returns null, and the finally block still
                // disconnects and removes the temp file.
                if (code !in 200..299) return@withContext null
                connection.inputStream.use { input ->
                    FileOutputStream(temp).use { output -> input.copyTo(output) }
                }
                // A zero-byte body counts as failure, so an empty response never replaces the
                // cached file.
                if (temp.length() <= 0L) return@withContext null
                if (!temp.renameTo(target)) {
                    temp.copyTo(target, overwrite = true)
                    temp.delete()
                }
                target.takeIf { it.isFile && it.length() > 0L }
            } catch (_: Exception) {
                null
            } finally {
                connection.disconnect()
                // After a successful rename this delete has nothing to remove; on every early
                // return or exception it clears the leftovers.
                temp.delete()
            }
        }
    }

    private fun targetFile(context: Context, profileKey: String?): File =
        File(directory(context), "${safeFileToken(profileKey)}.$FILE_NAME")

    private fun directory(context: Context): File = File(context.filesDir, DIRECTORY_NAME)

    // Restricts the key to letters, digits, '_' and '-' (max 48 chars), defaulting to "self".
    private fun safeFileToken(value: String?): String {
        val raw = value?.trim().orEmpty()
        // For example, " a b.c " becomes "a_b_c". "!!" becomes "__" rather than "self", because
        // underscores are not blank.
        val safe = raw.map { ch -> if (ch.isLetterOrDigit() || ch == '_' || ch == '-') ch else '_' }
            .joinToString("")
            .take(48)
        return safe.ifBlank { "self" }
    }
}
