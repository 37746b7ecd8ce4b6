/*
 * Contract for the non-realtime recording flow, keyed by a recordId throughout: obtain an id,
 * upload audio for it, then report completion with an audio directory string, which
 * recordAudioDirPath yields per record.
 */
package com.bean.client.records.domain

import java.io.File

import kotlin.Result
import kotlin.Unit

/** 经典录音端口 */
interface ClassicRecordingPort {
    suspend fun obtainRecordIdForRecording(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
    ): Result<RecordIdOutcome>

    fun recordAudioDirPath(recordId: String): String

    suspend fun uploadVoiceSegment(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        onProgress: ((progress: Long, total: Long) -> Unit)? = null,
    ): Result<UploadedAudioObject>

    /**
     * This default drops authContext and uploads the whole file as segment 0; implementations that
     * need authContext must override it.
     */
    suspend fun uploadCompleteAudio(
        wavFile: File,
        recordId: String,
        onProgress: ((progress: Long, total: Long) -> Unit)? = null,
        authContext: RecordingAuthContext? = null,
    ): Result<UploadedAudioObject> =
        uploadVoiceSegment(
            wavFile = wavFile,
            recordId = recordId,
            segmentIndex = 0,
            onProgress = onProgress,
        )

    /**
     * durationSeconds and authContext are optional and default to null.
     */
    suspend fun recordsComplete(
        recordId: String,
        audioDir: String,
        durationSeconds: Long? = null,
        authContext: RecordingAuthContext? = null,
    ): Result<Unit>
}
