/*
 * Describes where recorded audio is played from: either a plain URL, or an encrypted one whose
 * file name and MIME type come from the final audio record.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.RecordingFinalAudio

sealed class RecordingAudioPlaybackSource {
    abstract val url: String
    abstract val fileName: String?
    abstract val mimeType: String?

    data class Plain(
        override val url: String,
        override val fileName: String?,
        override val mimeType: String?,
    ) : RecordingAudioPlaybackSource()

    data class Encrypted(
        override val url: String,
        val finalAudio: RecordingFinalAudio,
    ) : RecordingAudioPlaybackSource() {
        // These are read once, when the object is constructed from finalAudio.
        override val fileName: String? = finalAudio.fileName
        override val mimeType: String? = finalAudio.mimeType
    }
}
