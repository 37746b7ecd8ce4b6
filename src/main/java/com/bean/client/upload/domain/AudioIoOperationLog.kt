package com.bean.client.upload.domain

import com.bean.client.core.model.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingAudioFileResult
import java.io.File

/** Audio file operations that RecordingUploadCoordinator reports. */
enum class AudioIoOperation {
    MATERIALIZE_FINAL_WAV,
}

enum class AudioIoOperationStatus {
    COMPLETED,
    FAILED,
}

/** One logged step of an audio file operation; detail is free text for the diagnostic log. */
data class AudioIoOperationLog(
    val operation: AudioIoOperation,
    val status: AudioIoOperationStatus,
    val detail: String? = null,
)

/** Why an audio file could not be produced, with the message shown to the user. */
enum class AudioIoFailure(val errorRes: Int) {
    VoskWavFileNotFound(R.string.voice_audio_finalize_failed),
    LowLocalStorage(R.string.voice_storage_low_wav_blocked),
    RecordingPcmConvertFailed(R.string.voice_audio_finalize_failed),
}

private fun AudioIoOperationLog.write(error: Throwable? = null) {
    val message = "event=audio_io op=$operation status=$status detail=${detail.orEmpty()}"
    if (status == AudioIoOperationStatus.FAILED) {
        RecordingDiagnosticLogger.w("RecordingUploadCoordinator", message, error)
    } else {
        RecordingDiagnosticLogger.i("RecordingUploadCoordinator", message)
    }
}

@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun RecordingAudioFileResult.Companion.Ready(
    file: File,
    isMergedWorkWav: Boolean = false,
    log: AudioIoOperationLog,
): RecordingAudioFileResult {
    log.write()
    return RecordingAudioFileResult(file, null)
}

@Suppress("FunctionName")
internal fun RecordingAudioFileResult.Companion.Failed(
    failure: AudioIoFailure,
    error: Throwable? = null,
    log: AudioIoOperationLog,
): RecordingAudioFileResult {
    log.write(error)
    return RecordingAudioFileResult(null, failure.errorRes)
}
