/*
 * Downloads an encrypted recording audio object over HTTP into the app cache, decrypts it with the
 * key carried in the recording's crypto metadata, and returns the decrypted file for playback.
 * prepare checks the crypto descriptor, decodes the key, prunes old files from the shared playback
 * directory, then downloads into one temp file and decrypts into a second. The caller owns the
 * returned file and passes it to deletePreparedFile when done, which deletes only files sitting
 * directly in that directory. All of prepare's work runs on the IO dispatcher.
 */
package com.bean.client.recording.data

import android.content.Context
import android.util.Base64
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.recording.domain.RecordingFinalAudio
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EncryptedAudioPlaybackPreparer @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    suspend fun prepare(
        recordId: String,
        finalAudio: RecordingFinalAudio,
        objectUrl: String,
    ): File = withContext(Dispatchers.IO) {
        // Each descriptor field must equal one accepted value, ignoring case; any mismatch throws
        // IllegalArgumentException before any file or network work starts.
        val crypto = finalAudio.crypto ?: error("Encrypted finalAudio is missing crypto")
        require(crypto.algorithm.equals("AES_128_GCM", ignoreCase = true)) {
            "Unsupported audio crypto algorithm"
        }
        require(crypto.encryptionMode.equals("FIXED_SEGMENT_GCM_V1", ignoreCase = true)) {
            "Unsupported audio encryption mode"
        }
        require(crypto.dekDeliveryMode.equals("PLAINTEXT_DEK_V1", ignoreCase = true)) {
            "Unsupported audio DEK delivery mode"
        }
        require(crypto.encryptedFileFormat.equals("VBA1", ignoreCase = true)) {
            "Unsupported encrypted audio format"
        }

        val dek = decodeDek(crypto.dek)
        val playbackDir = playbackDir()
        playbackDir.mkdirs()
        // Pruning runs before this call's temp files are created, so it cannot remove them; files
        // left by earlier calls go once they are older than a day.
        clearStaleTempFiles(playbackDir)

        // Every character maps to some character, so the token is blank only for an empty record
        // id, which falls back to "record".
        val token = safeFileToken(recordId).ifBlank { "record" }
        val encryptedTemp = File.createTempFile("enc_${token}_", ".vba1.enc", playbackDir)
        val decryptedTemp = File.createTempFile("audio_${token}_", extensionFor(finalAudio), playbackDir)
        try {
            downloadEncryptedObject(objectUrl, encryptedTemp)
            Vba1AudioDecryptor.decrypt(encryptedTemp, decryptedTemp, dek)
            // On success only the encrypted copy is removed; the decrypted file is returned and
            // belongs to the caller.
            encryptedTemp.delete()
            decryptedTemp
        } catch (error: Throwable) {
            encryptedTemp.delete()
            decryptedTemp.delete()
            throw error
        }
    }

    fun deletePreparedFile(file: File?) {
        if (file == null) return
        val root = playbackDir()
        // Absolute paths are compared, so only a direct child of the playback directory is
        // deleted; files elsewhere or in subfolders are left alone.
        if (file.parentFile?.absolutePath == root.absolutePath) {
            runCatching { file.delete() }
        }
    }

    private fun decodeDek(raw: String?): ByteArray {
        val encoded = raw?.trim()?.takeIf { it.isNotEmpty() }
            ?: error("Encrypted audio DEK is empty")
        // A malformed string makes Base64.decode throw, and that is reported as
        // IllegalStateException; a 16-byte result is the AES-128 key size.
        val decoded = runCatching {
            Base64.decode(encoded, Base64.DEFAULT)
        }.getOrElse {
            throw IllegalStateException("Encrypted audio DEK is not Base64")
        }
        require(decoded.size == 16) { "Encrypted audio DEK length is invalid" }
        return decoded
    }

    @Throws(IOException::class)
    private fun downloadEncryptedObject(objectUrl: String, target: File) {
        val connection = URL(objectUrl).openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        connection.instanceFollowRedirects = true
        connection.requestMethod = "GET"
        connection.setRequestProperty("Accept", "application/octet-stream,*/*")
        OssRequestHeaders
            .forUrl(
                context,
                objectUrl,
                "recording_audio_encrypted_download",
            )
            .forEach { (property, value) ->
                connection.setRequestProperty(property, value)
            }
        try {
            // Reading responseCode sends the request; a status outside 200..299 throws before any
            // body bytes are written to target.
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                throw IllegalArgumentException("Encrypted audio download failed: HTTP $responseCode")
            }
            FileOutputStream(target).use { output ->
                connection.inputStream.use { input -> input.copyTo(output) }
            }
            // A 2xx response with an empty body also fails here, and prepare then deletes both
            // temp files.
            require(target.length() > 0L) { "Encrypted audio download is empty" }
        } finally {
            connection.disconnect()
        }
    }

    private fun playbackDir(): File = File(context.cacheDir, PLAYBACK_CACHE_DIR)

    private fun clearStaleTempFiles(dir: File) {
        val cutoff = System.currentTimeMillis() - STALE_TEMP_FILE_MS
        dir.listFiles()?.forEach { file ->
            if (file.lastModified() < cutoff) {
                runCatching { file.delete() }
            }
        }
    }

    /**
     * Example: fileName "Take.MP3" gives ".mp3"; fileName "notes" with mimeType "audio/x-wav"
     * gives ".wav", because a name without a dot yields ""; if neither matches, ".audio" is used.
     */
    private fun extensionFor(finalAudio: RecordingFinalAudio): String {
        val fromFileName = finalAudio.fileName
            ?.substringAfterLast('.', missingDelimiterValue = "")
            ?.lowercase(Locale.US)
            ?.takeIf { it in SAFE_AUDIO_EXTENSIONS }
        if (fromFileName != null) return ".$fromFileName"

        return when (finalAudio.mimeType?.trim()?.lowercase(Locale.US)) {
            "audio/wav", "audio/x-wav", "audio/wave" -> ".wav"
            "audio/mpeg", "audio/mp3" -> ".mp3"
            "audio/mp4", "audio/aac", "audio/x-m4a" -> ".m4a"
            "audio/ogg" -> ".ogg"
            "audio/flac" -> ".flac"
            else -> ".audio"
        }
    }

    /**
     * Example: "rec/01 a" becomes "rec_01_a". Non-ASCII letters are kept, since isLetterOrDigit
     * follows Unicode, and the result is cut to 48 characters.
     */
    private fun safeFileToken(value: String): String {
        return value.map { ch ->
            when {
                ch.isLetterOrDigit() -> ch
                ch == '_' || ch == '-' -> ch
                else -> '_'
            }
        }.joinToString("").take(48)
    }

    private companion object {
        const val PLAYBACK_CACHE_DIR = "recording_audio_playback"
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 60_000
        /**
         * 24 hours in milliseconds, 86,400,000, compared against file lastModified times.
         */
        const val STALE_TEMP_FILE_MS = 24L * 60L * 60L * 1000L
        val SAFE_AUDIO_EXTENSIONS = setOf("wav", "mp3", "m4a", "aac", "ogg", "flac")
    }
}
