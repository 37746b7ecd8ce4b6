/*
 * Outcome of finishing a recording: completed with its local audio file, local audio missing, or
 * failed while still carrying the file and the error.
 */
package com.bean.client.voice.domain

import java.io.File

sealed interface VoiceActiveRecordingCompletionResult {
    data class Completed(val recordId: String, val localAudio: File) : VoiceActiveRecordingCompletionResult
    data class MissingLocalAudio(val recordId: String) : VoiceActiveRecordingCompletionResult
    data class Failed(val recordId: String, val localAudio: File, val error: Throwable) : VoiceActiveRecordingCompletionResult
}
