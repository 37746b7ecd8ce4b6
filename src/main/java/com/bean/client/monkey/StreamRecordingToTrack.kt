/*
 * Plays a raw audio file through an AudioTrack by reading bufferSize chunks and writing each chunk
 * fully. A read or write error is captured instead of thrown. Afterward, on the main dispatcher,
 * it calls stopRecordingAudioPlayback with a success or failure message.
 */
package com.bean.client.monkey

import android.media.AudioTrack

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MonkeyControlActivity.streamRecordingToTrack(
    bufferSize: Int,
    track: AudioTrack,
    file: File
) {
    val readError = runCatching {
        val buffer = ByteArray(bufferSize)
        track.play()
        file.inputStream().buffered().use { input ->
            while (true) {
                val count = input.read(buffer)
                // A read returns -1 at end of stream, and a zero count also ends the loop.
                if (count <= 0) break
                // AudioTrack may accept only part of the chunk per call
                var written = 0
                while (written < count) {
                    val result = track.write(buffer, written, count - written)
                    // A negative write result is an error code. Raising it stops playback, and
                    // runCatching records it as readError.
                    if (result < 0) {
                        error("audio_track_write_failed_$result")
                    }
                    written += result
                }
            }
        }
    }.exceptionOrNull()
    // Reached on both success and failure because runCatching has already captured any exception.
    withContext(Dispatchers.Main) {
        // An error with a null or blank message shows "unknown" in the failure text.
        val message = readError?.let { "播放录音文件失败：${it.message.orEmpty().ifBlank { "unknown" }}" } ?: "录音文件播放完成。"
        stopRecordingAudioPlayback(message)
    }
}
