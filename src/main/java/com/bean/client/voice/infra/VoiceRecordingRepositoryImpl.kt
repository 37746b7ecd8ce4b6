/*
 * Adapts the voice module's VoiceRepository to the records-domain RecordingRecordsGateway. Each
 * method forwards its arguments to the injected repository and returns that call's Result,
 * nullable value or path string unchanged. The class holds no state, so error handling, threading
 * and any order between obtaining a record id, starting, uploading and finishing a recording are
 * left to VoiceRepository.
 */
package com.bean.client.voice.infra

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
import com.bean.client.records.domain.RecordingRecordsGateway
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.records.domain.SessionTypeItem
import com.bean.client.records.domain.UploadedAudioObject
import com.bean.client.voice.domain.repository.VoiceRepository
import java.io.File
import javax.inject.Inject

/**
 * Constructor injection supplies the single VoiceRepository, so replacing that binding changes
 * every gateway method at once.
 */
class VoiceRecordingRepositoryImpl @Inject constructor(
    private val voiceRepository: VoiceRepository,
) : RecordingRecordsGateway {

    override suspend fun fetchSessionTypes(): Result<List<SessionTypeItem>> =
        voiceRepository.fetchSessionTypes()

    /**
     * Named arguments carry the nullable template binding and business scope into matching
     * parameters, and nulls are forwarded rather than given defaults here.
     */
    override suspend fun obtainRecordIdForRecording(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
    ): Result<RecordIdOutcome> =
        voiceRepository.obtainRecordIdForRecording(
            sessionTypeId = sessionTypeId,
            templateBinding = templateBinding,
            businessScope = businessScope,
        )

    override suspend fun startRealtimeRecording(
        request: RealtimeRecordingStartRequest,
    ): Result<RealtimeSession> =
        voiceRepository.startRealtimeRecording(request)

    /**
     * Each call forwards one request, and this layer adds no buffering, batching or retry.
     */
    override suspend fun uploadRealtimeFrame(request: RealtimeFrameUploadRequest): Result<RealtimeAckSnapshot> =
        voiceRepository.uploadRealtimeFrame(request)

    override suspend fun finishRealtimeRecording(
        request: RealtimeFinishRequest,
    ): Result<FinishRecordingResult> =
        voiceRepository.finishRealtimeRecording(request)

    override suspend fun bindAnonymousRecord(recordId: String): Result<Unit> =
        voiceRepository.bindAnonymousRecord(recordId)

    /**
     * A null from the repository is passed through as null rather than turned into an error.
     */
    override suspend fun fetchActiveRecordingId(): String? = voiceRepository.fetchActiveRecordingId()

    override suspend fun fetchActiveRecording(): ActiveRecording? = voiceRepository.fetchActiveRecording()

    override suspend fun fetchActiveRecordingForCompletion(): ActiveRecording? =
        voiceRepository.fetchActiveRecordingForCompletion()

    /**
     * This method does not suspend, so it can be called outside a coroutine.
     */
    override fun recordAudioDirPath(recordId: String): String =
        voiceRepository.recordAudioDirPath(recordId)

    /**
     * Arguments are passed by position, so this order must match VoiceRepository.recordsComplete,
     * and a null duration or auth context is forwarded as null.
     */
    override suspend fun recordsComplete(
        recordId: String,
        audioDir: String,
        durationSeconds: Long?,
        authContext: RecordingAuthContext?,
    ): Result<Unit> =
        voiceRepository.recordsComplete(recordId, audioDir, durationSeconds, authContext)

    /**
     * The optional progress callback is handed over as is, so callers receive it on whatever
     * thread the repository invokes it.
     */
    override suspend fun uploadVoiceSegment(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        onProgress: ((transferredBytes: Long, totalBytes: Long) -> Unit)?,
    ): Result<UploadedAudioObject> =
        voiceRepository.uploadVoiceSegment(
            wavFile = wavFile,
            recordId = recordId,
            segmentIndex = segmentIndex,
            onProgress = onProgress,
        )

    /**
     * This takes no segment index but adds an auth context, and named arguments keep the mapping
     * correct even if the repository's parameter order changes.
     */
    override suspend fun uploadCompleteAudio(
        wavFile: File,
        recordId: String,
        onProgress: ((transferredBytes: Long, totalBytes: Long) -> Unit)?,
        authContext: RecordingAuthContext?,
    ): Result<UploadedAudioObject> =
        voiceRepository.uploadCompleteAudio(
            wavFile = wavFile,
            recordId = recordId,
            onProgress = onProgress,
            authContext = authContext,
        )
}
