/*
 * Produces the final WAV file for a recording. On the Volc path the coordinator builds it from
 * stored PCM. Otherwise the action reuses a WAV already in the cache directory, named from the
 * record id, and returns either that file or a failure message resource.
 */
package com.bean.client.upload.domain

import com.bean.client.core.model.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingAudioFileResult
import com.bean.client.upload.api.RecordingPcmFileStore
import java.io.File

internal class MaterializeFinalWavAction(
    private val recordId: String,
    private val usingVolc: Boolean,
    private val sampleRate: Int,
    private val coordinator: RecordingUploadCoordinator,
    private val pcmFileStore: RecordingPcmFileStore
) {
    operator fun invoke(): RecordingAudioFileResult {
        // Only the last eight characters of the id are logged.
        RecordingDiagnosticLogger.i("RecordingUploadCoordinator","event=materialize_final_wav_start recordId=${recordId.takeLast(8)} usingVolc=$usingVolc sampleRate=$sampleRate")
        if (usingVolc) {
            return coordinator.materializeVolcWav(recordId, sampleRate, pcmFileStore)
        }
        val wav = File(coordinator.app.cacheDir, "voice_$recordId.wav")
        // A missing or zero-length file gives a result with no file and the finalize-failed
        // string.
        return if (wav.isFile && wav.length() > 0L) {
            RecordingDiagnosticLogger.i("RecordingUploadCoordinator","event=materialize_final_wav_reuse recordId=${recordId.takeLast(8)} bytes=${wav.length()} file=${wav.name}")
            RecordingAudioFileResult(wav, null)
        } else {
            RecordingDiagnosticLogger.e("RecordingUploadCoordinator","event=materialize_final_wav_missing recordId=${recordId.takeLast(8)} file=${wav.name}")
            RecordingAudioFileResult(null, R.string.voice_audio_finalize_failed)
        }
    }
}
