/*
 * Finishes a recording that was captured outside the normal flow, first by finding or building a
 * local WAV for the record id and then by closing it on the server. `complete` looks up the
 * server's active recording. If it is a realtime session with the same id, it tries to finish the
 * live ASR stream over gRPC, and over HTTP if gRPC gives no answer or throws. If no session can be
 * rebuilt, the server asks for the full audio, or the recording is not realtime, the local WAV is
 * uploaded instead. The shared `RealtimeAsrStream` is reconfigured for the session, used for the
 * finish and then closed.
 */
package com.bean.client.voice.domain

import android.content.Context
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ActiveRecording
import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeRecordingPort
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * Takes the application `Context` and keeps only its application context, so the coordinator holds
 * no shorter-lived `Context`.
 */
class VoiceActiveRecordingCompletionCoordinator @Inject constructor(
    @ApplicationContext context: Context,
    private val activeRecordingPort: ActiveRecordingPort,
    private val realtimeRecordingPort: RealtimeRecordingPort,
    private val recordingUploadRepository: RecordingUploadRepository,
    private val recordingPcmFileStore: RecordingPcmFileStore,
    private val asrStreamController: RealtimeAsrStream,
) {
    private val appContext = context.applicationContext
    /**
     * A fresh client context comes from this provider at each realtime finish; only its `deviceId`
     * is used.
     */
    private val clientContextProvider = ClientContextProvider(appContext)

    /**
     * Local audio is resolved before any network call, so a missing file returns
     * `MissingLocalAudio` without contacting the server. Only a realtime `Finished` outcome or a
     * successful upload yields `Completed`. Every `Failed` result still carries the local file.
     */
    suspend fun complete(recordId: String): VoiceActiveRecordingCompletionResult {
        val localAudio = materializeLocalExternalActiveAudio(recordId)
            ?: return VoiceActiveRecordingCompletionResult.MissingLocalAudio(recordId)
        val active = try {
            activeRecordingPort.fetchActiveRecordingForCompletion()
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=complete_external_active_lookup_failed recordId=${recordId.takeLast(8)} message=${error.message.orEmpty()}",
                error,
            )
            // A failed active-recording lookup ends here with `Failed`; the upload fallback is not
            // attempted.
            return VoiceActiveRecordingCompletionResult.Failed(recordId, localAudio, error)
        }
        // Ids are compared after trimming, so " abc" matches "abc". A null or non-realtime active
        // recording skips straight to the upload.
        if (active?.isRealtime == true && active.recordId.trim() == recordId.trim()) {
            when (val outcome = completeRealtime(active, localAudio)) {
                RealtimeCompletionOutcome.Finished -> {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=complete_external_active_realtime_finished recordId=${recordId.takeLast(8)}",
                    )
                    return VoiceActiveRecordingCompletionResult.Completed(recordId, localAudio)
                }

                is RealtimeCompletionOutcome.Failed -> {
                    return VoiceActiveRecordingCompletionResult.Failed(
                        recordId = recordId,
                        localAudio = localAudio,
                        error = outcome.error,
                    )
                }

                // Both cases fall through to the full-file upload below, with the same local WAV.
                RealtimeCompletionOutcome.Unavailable,
                RealtimeCompletionOutcome.FallbackRequired -> {
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=complete_external_active_realtime_fallback recordId=${recordId.takeLast(8)}",
                    )
                }
            }
        }
        // The scan in `findLocalExternalActiveAudio` can match a file whose name only sanitizes to
        // the same token, so the id parsed from the file name is uploaded under, and the caller's
        // id is used only when parsing fails.
        val uploadRecordId = recordIdFromFileName(localAudio) ?: recordId
        val uploadResult = recordingUploadRepository.uploadAndComplete(uploadRecordId, localAudio)
        val error = uploadResult.exceptionOrNull()
        if (error == null) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=complete_external_active_success recordId=${uploadRecordId.takeLast(8)} localFile=${localAudio.name} bytes=${localAudio.length()}",
            )
            return VoiceActiveRecordingCompletionResult.Completed(recordId, localAudio)
        }
        RecordingDiagnosticLogger.e(
            TAG,
            "event=complete_external_active_failed recordId=${uploadRecordId.takeLast(8)} localFile=${localAudio.name} bytes=${localAudio.length()} message=${error.message.orEmpty()}",
            error,
        )
        return VoiceActiveRecordingCompletionResult.Failed(recordId, localAudio, error)
    }

    /**
     * Reports size without building a WAV: the WAV length including its 44-byte header if one
     * exists, otherwise the raw PCM draft length, otherwise 0.
     */
    fun localAudioBytes(recordId: String): Long {
        findLocalExternalActiveAudio(recordId)?.let { return it.length() }
        return findLocalVolcPcmDraft(recordId)?.length() ?: 0L
    }

    /**
     * The two exact names are checked in order before any directory scan. Files of 44 bytes or
     * less are skipped, since they hold no audio beyond a header.
     */
    private fun findLocalExternalActiveAudio(recordId: String): File? {
        val cacheDir = appContext.cacheDir
        val direct = listOf(
            File(cacheDir, "voice_upload_$recordId.wav.part"),
            File(cacheDir, "voice_$recordId.wav"),
        ).filter { it.isFile && it.length() > WAV_HEADER_BYTES }
        if (direct.isNotEmpty()) return direct.first()

        val trimmedRecordId = recordId.trim()
        // `listFiles` returns null when the cache directory cannot be read, which gives null here.
        // The `voice_upload_` prefix check is subsumed by `voice_`, so the second filter only
        // requires the `voice_` prefix.
        return cacheDir.listFiles()
            ?.asSequence()
            ?.filter { it.isFile && it.length() > WAV_HEADER_BYTES }
            ?.filter { it.name.startsWith("voice_upload_") || it.name.startsWith("voice_") }
            ?.firstOrNull { file ->
                val fileRecordId = recordIdFromFileName(file)
                // Matches on the exact trimmed id, or on both sides after sanitizing. For example,
                // a file for "a.b" named with "a_b" matches the id "a.b".
                fileRecordId == trimmedRecordId || fileRecordId?.let(::safeFileToken) == safeFileToken(trimmedRecordId)
            }
    }

    /**
     * Returns an existing WAV if there is one. Otherwise it builds a WAV from the PCM draft. Null
     * means neither the draft nor the conversion produced a file.
     */
    private suspend fun materializeLocalExternalActiveAudio(recordId: String): File? {
        findLocalExternalActiveAudio(recordId)?.let { return it }
        val pcm = findLocalVolcPcmDraft(recordId)
        if (pcm == null) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=complete_external_active_pcm_missing recordId=${recordId.takeLast(8)}",
            )
            return null
        }
        // The store is pointed at the draft, flushed and closed, in that order, before it is
        // handed to `materializeFinalWav`.
        recordingPcmFileStore.useExternalPcmFile(pcm)
        recordingPcmFileStore.flushSync()
        recordingPcmFileStore.closeQuietly()
        val result = recordingUploadRepository.materializeFinalWav(
            recordId = recordId,
            usingVolc = true,
            sampleRate = SAMPLE_RATE,
            pcmFileStore = recordingPcmFileStore,
        )
        val wavFile = result.file
        // A conversion failure is reported through `errorRes`, which is logged as -1 when absent,
        // and surfaces to `complete` as `MissingLocalAudio`.
        if (wavFile == null) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=complete_external_active_materialize_failed recordId=${recordId.takeLast(8)} pcmBytes=${pcm.length()} errorRes=${result.errorRes ?: -1}",
            )
            return null
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=complete_external_active_materialize_success recordId=${recordId.takeLast(8)} pcmBytes=${pcm.length()} wavBytes=${wavFile.length()} file=${wavFile.name}",
        )
        return wavFile
    }

    /**
     * Any outcome, including the HTTP fallback, is computed before the `finally` block closes the
     * stream. `finishRealtimeViaHttp` can therefore still read the frame counters and the replay
     * flag.
     */
    private suspend fun completeRealtime(
        active: ActiveRecording,
        localAudio: File,
    ): RealtimeCompletionOutcome {
        // If no realtime session can be built from the active recording, `Unavailable` sends
        // `complete` to the upload path.
        val session = active.toRealtimeSession() ?: return RealtimeCompletionOutcome.Unavailable
        val outcome = try {
            val clientContext = clientContextProvider.newContext()
            // Points the shared stream at the existing server session with `resumeOnly` set, using
            // the stored ack and durable sequences.
            asrStreamController.updateRealtimeSession(
                recordId = session.recordId,
                sessionId = session.sessionId,
                streamToken = session.streamToken,
                resumeToken = session.resumeToken,
                streamEndpoint = session.streamEndpoint,
                contiguousAckSequence = session.contiguousAckSequence,
                lastDurableSequence = session.lastDurableSequence,
                resumeOnly = true,
                deviceId = clientContext.deviceId,
            )
            // Runs before either finish call, so the replay-unavailable mark is in place for
            // `finishGrpc` and for the HTTP request's `replayUnavailable` field.
            markReplayUnavailableIfLocalAudioIsAhead(localAudio)
            // Connects only when needed. Callbacks are no-ops because this path uses only the
            // return value of `finishGrpc`.
            if (!asrStreamController.isConnected()) {
                asrStreamController.connect(NO_OP_CALLBACKS)
            }
            val grpcFinish = asrStreamController.finishGrpc(
                localRecordingComplete = true,
                finishSource = RealtimeFinishSource.USER_STOP,
                autoFinishReason = RealtimeAutoFinishReason.NONE,
                businessScope = session.businessScope,
            )
            // A null gRPC answer is treated as unavailable and retried over HTTP. A non-null
            // answer decides between `FallbackRequired` and `Finished` by itself.
            if (grpcFinish == null) {
                finishRealtimeViaHttp(session, "grpc_finish_unavailable")
            } else if (grpcFinish.fullAudioFallbackRequired) {
                RealtimeCompletionOutcome.FallbackRequired
            } else {
                RealtimeCompletionOutcome.Finished
            }
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=complete_external_active_realtime_failed recordId=${active.recordId.takeLast(8)} message=${error.message.orEmpty()}",
                error,
            )
            // Any exception from the session update, connect or gRPC finish also falls back to
            // HTTP, tagged with a different reason.
            finishRealtimeViaHttp(session, "grpc_finish_exception")
        } finally {
            // The stream is closed on every path, and a failure to close is ignored, so it cannot
            // replace the outcome.
            runCatching { asrStreamController.close() }
        }
        return outcome
    }

    private suspend fun finishRealtimeViaHttp(
        session: RealtimeSession,
        reason: String,
    ): RealtimeCompletionOutcome {
        val frameSequence = asrStreamController.sentFrameSequence()
        // Each sent frame carries 200 ms of audio.
        val flushedAudioEndMs = frameSequence * 200L
        // `lastFrameElapsedMs` is the start of the last frame. With 5 frames it is 800 ms, and
        // with 0 frames (0 - 1) * 200 = -200 is clamped to 0.
        val request = RealtimeFinishRequest(
            recordId = session.recordId,
            sessionId = session.sessionId,
            resumeToken = session.resumeToken,
            lastFrameSequence = frameSequence,
            lastFrameElapsedMs = (frameSequence - 1L).times(200L).coerceAtLeast(0L),
            clientElapsedMs = asrStreamController.clientElapsedMsForFinish(flushedAudioEndMs),
            offlineFinished = true,
            localFinishedAtMs = System.currentTimeMillis(),
            replayUnavailable = asrStreamController.hasReplayUnavailable(),
            finishSource = RealtimeFinishSource.USER_STOP,
            autoFinishReason = RealtimeAutoFinishReason.NONE,
            businessScope = session.businessScope,
        )
        // A thrown exception is wrapped as a failed `Result`, so the port's own failures and
        // thrown errors both reach the `onFailure` branch.
        val finishResult = try {
            realtimeRecordingPort.finishRealtimeRecording(request)
        } catch (error: Throwable) {
            Result.failure(error)
        }
        return finishResult
            .fold(
                onSuccess = {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=complete_external_active_http_finish_success recordId=${session.recordId.takeLast(8)} reason=$reason fallback=${it.fullAudioFallbackRequired}",
                    )
                    if (it.fullAudioFallbackRequired) {
                        RealtimeCompletionOutcome.FallbackRequired
                    } else {
                        RealtimeCompletionOutcome.Finished
                    }
                },
                onFailure = {
                    RecordingDiagnosticLogger.e(
                        TAG,
                        "event=complete_external_active_http_finish_failed recordId=${session.recordId.takeLast(8)} reason=$reason message=${it.message.orEmpty()}",
                        it,
                    )
                    RealtimeCompletionOutcome.Failed(it)
                },
            )
    }

    /**
     * Compares the local WAV against what the stream has indexed and sent. If the local file holds
     * more audio, the finish is flagged because the server cannot replay the missing tail from the
     * stream.
     */
    private fun markReplayUnavailableIfLocalAudioIsAhead(localAudio: File) {
        // A WAV that is only a header, or shorter, gives 0 PCM bytes and returns without marking
        // anything.
        val localPcmBytes = (localAudio.length() - WAV_HEADER_BYTES).coerceAtLeast(0L)
        if (localPcmBytes <= 0L) return
        val indexedPcmBytes = asrStreamController.localPcmFile()?.length() ?: 0L
        // Frames are 6400 bytes each; round up.
        val localFrameApprox = (localPcmBytes + 6_399L) / 6_400L
        val sentFrames = asrStreamController.sentFrameSequence()
        // Either measure is enough to mark. For example, 12800 local bytes (2 frames) against 1
        // sent frame marks, even if the indexed file is as long.
        if (localPcmBytes > indexedPcmBytes || localFrameApprox > sentFrames) {
            asrStreamController.markReplayUnavailableForFinish("external_active_local_audio_ahead")
            RecordingDiagnosticLogger.w(
                TAG,
                "event=complete_external_active_local_audio_ahead localPcmBytes=$localPcmBytes indexedPcmBytes=$indexedPcmBytes localFrames=$localFrameApprox indexedFrames=$sentFrames",
            )
        }
    }

    /**
     * Searches in order: the per-record directory under the raw id's token, then any directory
     * named with the trimmed id's token, then the stream's own local PCM file. That last file is
     * returned without checking that it belongs to `recordId`.
     */
    private fun findLocalVolcPcmDraft(recordId: String): File? {
        val sessionFile = File(
            appContext.filesDir,
            "recording_volc_pcm/${safeFileToken(recordId)}/capture_s16le.pcm",
        ).takeIf { it.isFile && it.length() > 0L }
        if (sessionFile != null) return sessionFile
        val trimmedRecordId = recordId.trim()
        File(appContext.filesDir, "recording_volc_pcm").listFiles()
            ?.asSequence()
            ?.filter { it.isDirectory && it.name == safeFileToken(trimmedRecordId) }
            ?.map { File(it, "capture_s16le.pcm") }
            ?.firstOrNull { it.isFile && it.length() > 0L }
            ?.let { return it }
        return asrStreamController.localPcmFile()?.takeIf { it.isFile && it.length() > 0L }
    }

    private fun safeFileToken(value: String): String {
        // Replaces every character outside ASCII letters, digits, `_` and `-`, so "a.b/c" becomes
        // "a_b_c".
        return value.replace(Regex("""[^a-zA-Z0-9_-]"""), "_")
    }

    /**
     * "voice_upload_abc.wav.part" gives "abc". "voice_upload_abc.wav" matches the second branch
     * and gives "upload_abc". "voice_.wav" gives a blank id, which returns null.
     */
    private fun recordIdFromFileName(file: File): String? {
        val name = file.name
        val extractedId = when {
            name.startsWith("voice_upload_") && name.endsWith(".wav.part") ->
                name.removePrefix("voice_upload_").removeSuffix(".wav.part")

            name.startsWith("voice_") && name.endsWith(".wav") ->
                name.removePrefix("voice_").removeSuffix(".wav")

            else -> null
        }
        return extractedId?.takeIf { it.isNotBlank() }
    }

    /**
     * The internal result of the realtime attempt. `complete` maps `Finished` and `Failed`
     * directly and treats the other two as a reason to upload.
     */
    private sealed interface RealtimeCompletionOutcome {
        data object Finished : RealtimeCompletionOutcome
        data object FallbackRequired : RealtimeCompletionOutcome
        data object Unavailable : RealtimeCompletionOutcome
        data class Failed(val error: Throwable) : RealtimeCompletionOutcome
    }

    private companion object {
        const val TAG = "VoiceActiveCompletion"
        const val SAMPLE_RATE = 16_000
        /**
         * The standard 44-byte PCM WAV header. It is used both as the minimum size and as the
         * offset to subtract from the file length when counting audio bytes.
         */
        const val WAV_HEADER_BYTES = 44L
        /**
         * Shared callbacks that ignore every event, for connections whose results are not
         * consumed.
         */
        val NO_OP_CALLBACKS = AsrStreamCallbacks(
            onResult = {},
            onError = {},
            onAbnormalTransportEnd = {},
            onResumeRequired = { _, _ -> },
        )
    }
}
