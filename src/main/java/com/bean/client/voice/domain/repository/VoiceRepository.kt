/*
 * Defines a suspend-based contract for voice recording: listing session types, obtaining a record
 * id, streaming realtime frames between a start and a finish call, uploading WAV audio with
 * optional progress callbacks, and completing or binding a record. Most operations report failure
 * as a Result value rather than throwing, while the active-recording lookups signal absence with
 * null.
 */
package com.bean.client.voice.domain.repository

import com.bean.client.records.domain.ActiveRecording
import com.bean.client.records.domain.FinishRecordingResult
import com.bean.client.records.domain.RealtimeAckSnapshot
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFrameUploadRequest
import com.bean.client.records.domain.RealtimeRecordingStartRequest
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordIdOutcome
import com.bean.client.records.domain.RecordingAuthContext
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.records.domain.SessionTypeItem
import com.bean.client.records.domain.UploadedAudioObject
import java.io.File

interface VoiceRepository {
    suspend fun fetchSessionTypes(): Result<List<SessionTypeItem>>

    /**
     * Template binding and business scope default to null, so a caller can request an id with only
     * the session type.
     */
    suspend fun obtainRecordIdForRecording(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
    ): Result<RecordIdOutcome>

    suspend fun recordsStart(sessionTypeId: Int): Result<String>

    suspend fun startRealtimeRecording(
        request: RealtimeRecordingStartRequest,
    ): Result<RealtimeSession>

    /**
     * Each uploaded frame yields an acknowledgement snapshot wrapped in a Result.
     */
    suspend fun uploadRealtimeFrame(
        request: RealtimeFrameUploadRequest,
    ): Result<RealtimeAckSnapshot>

    suspend fun finishRealtimeRecording(
        request: RealtimeFinishRequest,
    ): Result<FinishRecordingResult>

    /**
     * This is not suspending, so the directory path comes back synchronously from the record id
     * alone.
     */
    fun recordAudioDirPath(recordId: String): String

    /**
     * Segment indices are caller-chosen; the whole-file default below always passes 0.
     */
    suspend fun uploadVoiceSegment(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): Result<UploadedAudioObject>

    /** 默认实现：整段录音作为第 0 段上传。 */
    suspend fun uploadCompleteAudio(
        wavFile: File,
        recordId: String,
        onProgress: ((Long, Long) -> Unit)? = null,
        authContext: RecordingAuthContext? = null,
    ): Result<UploadedAudioObject> = uploadVoiceSegment(wavFile, recordId, 0, onProgress)

    suspend fun recordsComplete(
        recordId: String,
        audioDir: String,
        durationSeconds: Long? = null,
        authContext: RecordingAuthContext? = null,
    ): Result<Unit>

    suspend fun bindAnonymousRecord(recordId: String): Result<Unit>

    suspend fun fetchActiveRecording(): ActiveRecording?
    suspend fun fetchActiveRecordingForCompletion(): ActiveRecording? = fetchActiveRecording()
    suspend fun fetchActiveRecordingId(): String?
}
