/*
 * Maps a Throwable to a localized user-facing string from string resources. A missing-audio
 * message anywhere in the cause chain wins first. After that the choice goes by exception type:
 * plain IOExceptions fall back to matching their message text, and other throwables show their own
 * trimmed message unless it is blank or looks like a raw host error.
 */
package com.bean.client.data.remote

import android.content.Context
import com.bean.client.core.model.R
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * 将各类网络异常转为可读提示（避免英文 message 直出）。
 */
internal object NetworkErrorMessages {

    private const val AUDIO_FILES_NOT_FOUND_UNDER_DIR = "audio files not found under audioDir"

    /**
     * Checks the throwable and at most seven causes. After the chain ends, t stays null and its
     * message reads as empty, so a null argument returns false. The cap also ends the loop on a
     * cyclic cause chain.
     */
    fun isAudioFilesMissingUnderAudioDir(throwable: Throwable?): Boolean {
        var t = throwable
        var depth = 0
        while (depth < 8) {
            val m = t?.message.orEmpty()
            if (m.contains(AUDIO_FILES_NOT_FOUND_UNDER_DIR, ignoreCase = true)) return true
            t = t?.cause
            depth++
        }
        return false
    }

    fun forThrowable(context: Context, e: Throwable): String {
        val c = context.applicationContext
        if (isAudioFilesMissingUnderAudioDir(e)) {
            return c.getString(R.string.network_error_recording_processing)
        }
        // The order matters because UnknownHostException, SocketTimeoutException and SSLException
        // are all IOException subclasses and must be matched before the generic IOException
        // branch.
        return when (e) {
            is UnknownHostException -> c.getString(R.string.network_error_dns)
            is SocketTimeoutException -> c.getString(R.string.network_error_timeout)
            is SSLException -> c.getString(R.string.network_error_ssl)
            is IOException -> mapIOException(c, e)
            else -> e.message?.trim()?.takeIf { it.isNotEmpty() && !looksLikeRawHostError(it) }
                ?: c.getString(R.string.network_error_generic)
        }
    }

    private fun mapIOException(app: Context, e: IOException): String {
        val msg = e.message.orEmpty()
        // Matching is by case-insensitive substring, and the first matching branch wins. "Software
        // caused connection abort" gives the same generic text as the fallback.
        return when {
            msg.contains("Unable to resolve host", ignoreCase = true) ->
                app.getString(R.string.network_error_dns)
            msg.contains("No address associated with hostname", ignoreCase = true) ->
                app.getString(R.string.network_error_dns)
            msg.contains("Network is unreachable", ignoreCase = true) ->
                app.getString(R.string.network_error_unreachable)
            msg.contains("Failed to connect", ignoreCase = true) ||
                msg.contains("Connection refused", ignoreCase = true) ->
                app.getString(R.string.network_error_connect)
            msg.contains("Software caused connection abort", ignoreCase = true) ->
                app.getString(R.string.network_error_generic)
            else -> app.getString(R.string.network_error_generic)
        }
    }

    /**
     * Example: a non-IO exception whose message contains "Unable to resolve host" gets the generic
     * text instead of its raw message.
     */
    private fun looksLikeRawHostError(message: String): Boolean {
        if (message.contains("Unable to resolve host", ignoreCase = true)) return true
        if (message.contains("backend.example", ignoreCase = true)) return true
        return false
    }
}
