/*
 * Implements VoiceRepository by forwarding each call to one of three injected remote data sources,
 * with remote calls made on Dispatchers.IO. Most suspend methods go through ioResult, so a thrown
 * error comes back as a failed Result. fetchActiveRecordingId and fetchActiveRecording instead log
 * a failure and return null, while fetchActiveRecordingForCompletion lets the error propagate.
 * Starting a recording checks first for an active recording to reuse, and falls back to reading
 * the active id again when the start reports a conflict. The class holds no mutable state of its
 * own.
 */
package com.bean.client.voice.data

import com.bean.client.diagnostics.RecordingDiagnosticLogger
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
import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource
import com.bean.client.voice.data.remote.RealtimeRecordingRemoteDataSource
import com.bean.client.voice.data.remote.RecordingRemoteDataSource
import com.bean.client.voice.domain.repository.VoiceRepository
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 语音仓库：内部委托给 recording、realtime 和 upload 三个远端数据源。
 */
@Singleton
class VoiceRepositoryImpl @Inject constructor(
    private val recordingRemote: RecordingRemoteDataSource,
    private val realtimeRemote: RealtimeRecordingRemoteDataSource,
    private val audioUploadRemote: AudioUploadRemoteDataSource,
) : VoiceRepository {

    override suspend fun fetchSessionTypes(): Result<List<SessionTypeItem>> = ioResult {
        recordingRemote.fetchSessionTypes()
    }

    /**
     * Returns the record id to record into, and reusedActiveSession tells whether it came from an
     * existing session or a new start.
     */
    override suspend fun obtainRecordIdForRecording(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
    ): Result<RecordIdOutcome> = ioResult {
        // The active-id lookup runs before any start, so an existing session is reused and a
        // second one is not opened. If this lookup throws, the whole Result fails and
        // startRecording is never called. takeLast(8) logs only the last eight characters, and an
        // id shorter than that is logged whole.
        recordingRemote.fetchActiveRecordingId()?.let { activeId ->
            RecordingDiagnosticLogger.w(
                TAG,
                "event=active_record_reused sessionTypeId=$sessionTypeId recordId=${activeId.takeLast(8)}",
            )
            // Leaves the ioResult block early with the reused id; reusedActiveSession is true so
            // callers can tell it was not newly started.
            return@ioResult RecordIdOutcome(recordId = activeId, reusedActiveSession = true)
        }
        // The when is the value of the block, so each branch must yield a RecordIdOutcome or
        // throw.
        when (
            val start = recordingRemote.startRecording(
                sessionTypeId = sessionTypeId,
                templateBinding = templateBinding,
                businessScope = businessScope,
            )
        ) {
            is RecordingRemoteDataSource.StartRecordingRemoteResult.Success -> {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=record_start_success sessionTypeId=$sessionTypeId recordId=${start.recordId.takeLast(8)}",
                )
                RecordIdOutcome(recordId = start.recordId, reusedActiveSession = false)
            }
            RecordingRemoteDataSource.StartRecordingRemoteResult.Conflict -> {
                // A conflict means the server refused the start. The id is read again, and if none
                // comes back, error() throws IllegalStateException, which ioResult turns into a
                // failed Result carrying that message.
                val recovered = recordingRemote.fetchActiveRecordingId()
                    ?: error("开始录音会话失败")
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=record_start_conflict_recovered sessionTypeId=$sessionTypeId activeRecordId=${recovered.takeLast(8)}",
                )
                RecordIdOutcome(recordId = recovered, reusedActiveSession = true)
            }
        }
    }

    /**
     * Simpler start: it does not look for an active session first and passes neither template nor
     * scope. On conflict, checkNotNull throws when no active id is found, giving a failed Result.
     */
    override suspend fun recordsStart(sessionTypeId: Int): Result<String> = ioResult {
        val start = recordingRemote.startRecording(sessionTypeId)
        when (start) {
            is RecordingRemoteDataSource.StartRecordingRemoteResult.Success -> start.recordId
            RecordingRemoteDataSource.StartRecordingRemoteResult.Conflict -> checkNotNull(recordingRemote.fetchActiveRecordingId()) {
                "开始录音会话失败"
            }
        }
    }

    /**
     * Unlike ioResult, a failure is logged and turned into null, so a caller cannot tell "no
     * active recording" from a failed lookup.
     */
    override suspend fun fetchActiveRecordingId(): String? = withContext(Dispatchers.IO) {
        // A null id logs as "-": null becomes "" through orEmpty, and ifBlank then replaces it.
        runCatching {
            recordingRemote.fetchActiveRecordingId()
        }.onSuccess { recordId ->
            RecordingDiagnosticLogger.i(
                TAG,
                "event=fetch_active_record result=${recordId?.takeLast(8).orEmpty().ifBlank { "-" }}",
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=fetch_active_record_failed message=${error.message.orEmpty()}",
                error,
            )
        }.getOrNull()
    }

    /**
     * Same log-and-null pattern as fetchActiveRecordingId, but for the full record. realtime=false
     * is also logged when no recording is returned.
     */
    override suspend fun fetchActiveRecording(): ActiveRecording? = withContext(Dispatchers.IO) {
        runCatching {
            recordingRemote.fetchActiveRecording()
        }.onSuccess { recording ->
            RecordingDiagnosticLogger.i(
                TAG,
                "event=fetch_active_record_full recordId=${recording?.recordId?.takeLast(8).orEmpty().ifBlank { "-" }} realtime=${recording?.isRealtime == true}",
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=fetch_active_record_full_failed message=${error.message.orEmpty()}",
                error,
            )
        }.getOrNull()
    }

    /**
     * Has no runCatching, so a remote error reaches the caller as an exception instead of being
     * turned into null.
     */
    override suspend fun fetchActiveRecordingForCompletion(): ActiveRecording? =
        withContext(Dispatchers.IO) {
            recordingRemote.fetchActiveRecording()
        }

    override suspend fun recordsComplete(
        recordId: String,
        audioDir: String,
        durationSeconds: Long?,
        authContext: RecordingAuthContext?,
    ): Result<Unit> = ioResult {
        recordingRemote.completeRecording(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds,
            authContext = authContext,
        )
    }

    /**
     * Not suspend and not moved to IO. Both upload methods call it to get the audioDir for a
     * record id.
     */
    override fun recordAudioDirPath(recordId: String): String =
        recordingRemote.recordAudioDirPath(recordId)

    /**
     * Passthrough to realtimeRemote; any thrown error becomes a failed Result.
     */
    override suspend fun startRealtimeRecording(request: RealtimeRecordingStartRequest): Result<RealtimeSession> =
        ioResult {
            realtimeRemote.startRealtimeRecording(request)
        }

    /**
     * Each frame upload returns the acknowledgement snapshot produced by realtimeRemote.
     */
    override suspend fun uploadRealtimeFrame(request: RealtimeFrameUploadRequest): Result<RealtimeAckSnapshot> =
        ioResult {
            realtimeRemote.uploadRealtimeFrame(request)
        }

    override suspend fun finishRealtimeRecording(request: RealtimeFinishRequest): Result<FinishRecordingResult> =
        ioResult {
            realtimeRemote.finishRealtimeRecording(request)
        }

    /**
     * Passthrough; success carries Unit, so only failure holds information.
     */
    override suspend fun bindAnonymousRecord(recordId: String): Result<Unit> = ioResult {
        realtimeRemote.bindAnonymousRecord(recordId)
    }

    override suspend fun uploadVoiceSegment(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        onProgress: ((Long, Long) -> Unit)?,
    ): Result<UploadedAudioObject> = ioResult {
        // audioDir is derived from recordId here, so callers pass only the id and never the
        // directory.
        audioUploadRemote.uploadVoiceSegment(
            wavFile = wavFile,
            recordId = recordId,
            segmentIndex = segmentIndex,
            audioDir = recordAudioDirPath(recordId),
            onProgress = onProgress,
        )
    }

    override suspend fun uploadCompleteAudio(
        wavFile: File,
        recordId: String,
        onProgress: ((Long, Long) -> Unit)?,
        authContext: RecordingAuthContext?,
    ): Result<UploadedAudioObject> = ioResult {
        // Same derivation of audioDir as uploadVoiceSegment, with authContext passed through
        // unchanged.
        audioUploadRemote.uploadCompleteAudio(
            wavFile = wavFile,
            recordId = recordId,
            audioDir = recordAudioDirPath(recordId),
            onProgress = onProgress,
            authContext = authContext,
        )
    }

    // Runs the block on the IO dispatcher and wraps any thrown error into a Result.
    private suspend fun <T> ioResult(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        // A return@ioResult inside block ends only the block, and its value becomes the successful
        // Result.
        runCatching { block() }
    }

    private companion object {
        /**
         * Shared tag for every diagnostic log line in this class.
         */
        const val TAG = "VoiceRepositoryDiag"
    }
}
