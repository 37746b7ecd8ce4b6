/*
 * Models home audio as a plain URL or an encrypted recording. sourceKey builds a string identity
 * from the trimmed URL, plus asset id and version for encrypted audio.
 */
package com.bean.client.home.ui

import com.bean.client.recording.domain.RecordingFinalAudio

internal sealed class HomeAudioSource {
    abstract val url: String

    data class Plain(override val url: String) : HomeAudioSource()
    data class Encrypted(
        override val url: String,
        val finalAudio: RecordingFinalAudio,
    ) : HomeAudioSource()

    fun sourceKey(): String =
        when (this) {
            is Plain -> "plain:${url.trim()}"
            is Encrypted -> "encrypted:${finalAudio.assetId?.trim().orEmpty()}:${finalAudio.version ?: -1L}:${url.trim()}"
        }
}
