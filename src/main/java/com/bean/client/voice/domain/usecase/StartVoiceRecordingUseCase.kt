/*
 * Starts a realtime PCM voice recording, either by reusing a resumable active session on the
 * server or by creating a new one, and checks guest access before entry. invoke first ensures a
 * guest token when needed. prepareRecordSession then picks a session and pushes its tokens and
 * sequences into the ASR stream through prepareRealtimeStreamSession, after which the duration
 * limit is bound and the stream connected. On non-guest paths, an active session that cannot be
 * resumed from local frames is finished through finishUnrecoverableActiveRecording before a fresh
 * start is allowed. Guest failures are mapped to one of two string resources by the top-level
 * helpers.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.feature.voice.R
import com.bean.client.voice.domain.RecordingBusinessException
import com.bean.client.analytics.MeetingTrace
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.ActiveRecording
import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeCapturePayloadFormat
import com.bean.client.records.domain.RealtimeFinishRequest
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeRecordingPort
import com.bean.client.records.domain.RealtimeRecordingStartRequest
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import javax.inject.Inject

/**
 * Business error codes that isGuestRecordingLoginRequired compares, after trimming, against
 * RecordingBusinessException.code.
 */
private const val RECORDING_LOGIN_REQUIRED_CODE = "99901"

private const val RECORDING_LOGIN_REQUIRED_GRPC_CODE = "AUTH_4014"

/**
 * Returns true for an unauthorized error, or when any exception in the cause chain, starting with
 * error itself, is a RecordingBusinessException whose trimmed code equals either constant; a code
 * of " 99901 " therefore matches. A null error gives false.
 */
internal fun isGuestRecordingLoginRequired(error: Throwable?): Boolean {
    if (error == null) return false
    if (AuthFailureDetector.isUnauthorized(error)) return true
    return generateSequence(error) { it.cause }
        .filterIsInstance<RecordingBusinessException>()
        .any { exception ->
            val normalizedCode = exception.code?.trim()
            normalizedCode == RECORDING_LOGIN_REQUIRED_CODE ||
                normalizedCode == RECORDING_LOGIN_REQUIRED_GRPC_CODE
        }
}

/**
 * Chooses the login-required message when isGuestRecordingLoginRequired holds and the generic
 * unavailable message otherwise; a null error gives the unavailable one.
 */
internal fun guestRecordingEntryBlockedMessageRes(error: Throwable?): Int =
    if (isGuestRecordingLoginRequired(error)) {
        R.string.voice_guest_temporary_recording_login_required
    } else {
        R.string.voice_guest_temporary_recording_unavailable
    }

/**
 * Holds no state of its own; all session state lives in the ports, the session gate and the ASR
 * stream controller it is given.
 */
class StartVoiceRecordingUseCase @Inject constructor(
    private val realtimeRecordingPort: RealtimeRecordingPort,
    private val activeRecordingPort: ActiveRecordingPort,
    private val sessionController: RecordingSessionGate,
    private val asrStreamController: RealtimeAsrStream,
    private val guestRealtimeTokenProvider: GuestRealtimeTokenProvider,
    private val recordingDurationLimitStore: RecordingDurationLimitStore
) {

    /**
     * Verifies the guest token and, when prestartRealtime is set, also creates the realtime
     * session up front so that the later invoke can reuse it. Without prestart, a valid token
     * alone allows entry. A token failure blocks entry whether or not prestart was requested.
     */
    suspend fun checkGuestRecordingEntry(
        deviceId: String,
        appVersion: String,
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
        prestartRealtime: Boolean = false
    ): GuestRecordingEntryCheckResult {
        val ensureGuestToken = guestRealtimeTokenProvider.ensureToken(deviceId, appVersion)
        if (ensureGuestToken.isSuccess && !prestartRealtime) {
            return GuestRecordingEntryCheckResult.Allowed()
        }
        ensureGuestToken.onFailure { error ->
            return GuestRecordingEntryCheckResult.Blocked(
                messageRes = guestRecordingEntryBlockedMessageRes(error),
                throwable = error
            )
        }
        // The trace id is the current epoch millis with a fixed prefix; it travels with the
        // prestarted session, and the later start passes that same trace id on to the stream.
        val traceId = "trace_android_${System.currentTimeMillis()}"
        // Uses the same audio format as every other start in this class: 16 kHz mono 16-bit PCM in
        // 200 ms frames, so each frame is 3,200 samples or 6,400 bytes.
        val request = RealtimeRecordingStartRequest(
            sessionTypeId = sessionTypeId,
            deviceId = deviceId,
            traceId = traceId,
            appVersion = appVersion,
            payloadFormat = RealtimeCapturePayloadFormat.PCM_S16LE,
            sampleRate = SAMPLE_RATE,
            channels = 1,
            bitsPerSample = 16,
            frameDurationMs = FRAME_DURATION_MS.toInt(),
            templateBinding = templateBinding?.normalized(),
            businessScope = businessScope
        )
        val prestartResult = realtimeRecordingPort.startRealtimeRecording(request)
        return if (prestartResult.isSuccess) {
            val realtimeSession = prestartResult.getOrThrow()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=guest_entry_prestart_success recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} sessionTypeId=$sessionTypeId"
            )
            // The normalized template binding is stored with the session so that it matches what
            // was sent in the request.
            GuestRecordingEntryCheckResult.Allowed(
                prestartedSession = GuestPrestartedRealtimeSession(
                    sessionTypeId = sessionTypeId,
                    session = realtimeSession,
                    deviceId = deviceId,
                    traceId = traceId,
                    templateBinding = templateBinding?.normalized(),
                    businessScope = businessScope
                )
            )
        } else {
            val error = prestartResult.exceptionOrNull()
            RecordingDiagnosticLogger.w(
                TAG,
                "event=guest_entry_prestart_failed sessionTypeId=$sessionTypeId",
                error
            )
            // A prestart failure is mapped the same way as a token failure, so a login-required
            // error from the server shows the login message.
            GuestRecordingEntryCheckResult.Blocked(
                messageRes = guestRecordingEntryBlockedMessageRes(error),
                throwable = error
            )
        }
    }

    /**
     * Returns Started even when the stream fails to connect, with streamConnected set to false.
     * Only token, session-selection or session-creation problems return Failed.
     * candidateMaxRecordingDurationMs is only a candidate; the store resolves the limit that is
     * actually bound.
     */
    suspend operator fun invoke(
        sessionTypeId: Int,
        existingRecordId: String?,
        appVersion: String,
        deviceId: String,
        callbacks: AsrStreamCallbacks,
        startedAsGuest: Boolean = false,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
        prestartedGuestSession: GuestPrestartedRealtimeSession? = null,
        candidateMaxRecordingDurationMs: Long
    ): StartVoiceRecordingResult {
        RecordingDiagnosticLogger.i(
            TAG,
            "event=start_pipeline channel=GRPC_PCM mode=pcm sessionTypeId=$sessionTypeId reuseRequested=${!existingRecordId.isNullOrBlank()} guest=$startedAsGuest"
        )
        // The reconnect budget is reset at the start of every invocation, including invocations
        // that later fail.
        asrStreamController.resetReconnectBudget()
        // A token is ensured only for guests without a prestarted session, because a prestarted
        // session was created only after its own token check passed. For everyone else this stays
        // null, and the failure check below is skipped.
        val ensureGuestToken = when {
            startedAsGuest && prestartedGuestSession == null ->
                guestRealtimeTokenProvider.ensureToken(deviceId, appVersion)
            else -> null
        }
        // A token failure is marked guestEntryBlocked and uses the guest message resource.
        ensureGuestToken?.onFailure {
            return StartVoiceRecordingResult.Failed(
                throwable = it,
                messageRes = guestRecordingEntryBlockedMessageRes(it),
                guestEntryBlocked = true
            )
        }
        // A prestarted session is passed on only when starting as a guest, and guests skip the
        // active-recording lookup; a Failed result is returned unchanged.
        val startedSession = when (
            val sessionResult = prepareRecordSession(
                sessionTypeId = sessionTypeId,
                existingRecordId = existingRecordId,
                appVersion = appVersion,
                deviceId = deviceId,
                skipActiveLookup = startedAsGuest,
                templateBinding = templateBinding,
                businessScope = businessScope,
                prestartedGuestSession = prestartedGuestSession.takeIf { startedAsGuest }
            )
        ) {
            is StartVoiceRecordingResult.Started -> sessionResult
            is StartVoiceRecordingResult.Failed -> return sessionResult
        }
        // The limit is resolved and bound to the record before connecting, so it is already bound
        // even when the stream then fails and the deferred Started is returned.
        val resolvedDurationLimitMs = recordingDurationLimitStore.resolveAndBind(
            recordId = startedSession.recordId,
            reusedActiveSession = startedSession.reusedActiveSession,
            candidateMaxRecordingMs = candidateMaxRecordingDurationMs
        )
        val resolvedStartedSession = startedSession.copy(
            maxRecordingDurationMs = resolvedDurationLimitMs
        )

        try {
            asrStreamController.connect(callbacks)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=stream_connected recordId=${startedSession.recordId.takeLast(8)} mode=pcm reused=${startedSession.reusedActiveSession}"
            )
        } catch (error: Throwable) {
            // A failed stream connection does not fail the start; the started session is still returned.
            RecordingDiagnosticLogger.e(
                TAG,
                "event=stream_connect_failed_deferred recordId=${startedSession.recordId.takeLast(8)} mode=pcm reused=${startedSession.reusedActiveSession}",
                error
            )
            // The stream is closed and timing is reset before returning, so the returned session
            // carries the bound duration limit with streamConnected false.
            asrStreamController.close()
            sessionController.resetTiming()
            // The session still counts as started, but it is marked as not connected to the
            // stream.
            return resolvedStartedSession.copy(streamConnected = false)
        }
        // Timing is reset on both the success path and the failure path, in each case after the
        // connect attempt.
        sessionController.resetTiming()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=start_pipeline_ready recordId=${startedSession.recordId.takeLast(8)} realtime=${startedSession.realtimeSession != null} mode=pcm"
        )
        return resolvedStartedSession
    }

    /**
     * Picks a session in a fixed order: an explicit existingRecordId, then a prestarted guest
     * session, then an active realtime recording (unless skipActiveLookup is set), then a new
     * server session, and, on a session-limit error, the active recording again. Every session
     * returned as Started has already been pushed into the ASR stream; most failure paths clear
     * the stream's session first.
     */
    private suspend fun prepareRecordSession(
        sessionTypeId: Int,
        existingRecordId: String?,
        appVersion: String,
        deviceId: String,
        skipActiveLookup: Boolean,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
        prestartedGuestSession: GuestPrestartedRealtimeSession?
    ): StartVoiceRecordingResult {
        // Any non-null id, blank included, takes this branch and never falls through to a new
        // session. It succeeds only if the server's active recording has the same record id and
        // can be resumed. This branch does not check isRealtime and also runs for guests.
        if (existingRecordId != null) {
            val activeRealtimeSession = activeRecordingPort.fetchActiveRecording()?.toRealtimeSession()
            if (activeRealtimeSession?.recordId == existingRecordId) {
                if (!canResumeRealtimeSession(activeRealtimeSession)) {
                    asrStreamController.clearRealtimeSession()
                    return StartVoiceRecordingResult.Failed(
                        message = "实时录音缺少本地完整录音文件或 frame index，无法按服务端缺帧要求完整恢复。"
                    )
                }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=reuse_realtime_active_record recordId=${existingRecordId.takeLast(8)}"
                )
                // For reused sessions, resumeOnly is true and no trace id is passed, so
                // MeetingTrace is not updated for them.
                prepareRealtimeStreamSession(
                    realtimeSession = activeRealtimeSession,
                    deviceId = deviceId,
                    resumeOnly = true
                )
                return StartVoiceRecordingResult.Started(
                    recordId = activeRealtimeSession.recordId,
                    realtimeSession = activeRealtimeSession,
                    reusedActiveSession = true
                )
            }
            asrStreamController.clearRealtimeSession()
            return StartVoiceRecordingResult.Failed(
                message = "PCM/gRPC 模式缺少可恢复的实时会话。"
            )
        }

        // Reached only for guests, because invoke passes the prestarted session only when
        // startedAsGuest is true.
        if (prestartedGuestSession != null) {
            // A session prestarted for another session type is rejected rather than reused or
            // replaced, and the stream's session is not cleared here.
            if (prestartedGuestSession.sessionTypeId != sessionTypeId) {
                return StartVoiceRecordingResult.Failed(
                    message = "预创建录音会话类型不匹配。"
                )
            }
            val realtimeSession = prestartedGuestSession.session
            RecordingDiagnosticLogger.i(
                TAG,
                "event=guest_entry_prestart_reuse recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} sessionTypeId=$sessionTypeId"
            )
            prepareRealtimeStreamSession(
                realtimeSession = realtimeSession,
                deviceId = prestartedGuestSession.deviceId.ifBlank { deviceId },
                resumeOnly = false,
                traceId = prestartedGuestSession.traceId
            )
            return StartVoiceRecordingResult.Started(
                recordId = realtimeSession.recordId,
                realtimeSession = realtimeSession
            )
        }

        if (!skipActiveLookup) {
            // Non-realtime active recordings are ignored here. A realtime one that converts to no
            // session counts as unrecoverable, and finishing it then fails because
            // finishUnrecoverableActiveRecording needs that session.
            val activeRealtimeRecording = activeRecordingPort.fetchActiveRecording()?.takeIf { it.isRealtime }
            val activeRealtimeSession = activeRealtimeRecording?.toRealtimeSession()
            if (activeRealtimeRecording != null) {
                if (activeRealtimeSession != null && canResumeRealtimeSession(activeRealtimeSession)) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reuse_realtime_active_record recordId=${activeRealtimeSession.recordId.takeLast(8)} reason=active_query"
                    )
                    prepareRealtimeStreamSession(
                        realtimeSession = activeRealtimeSession,
                        deviceId = deviceId,
                        resumeOnly = true
                    )
                    return StartVoiceRecordingResult.Started(
                        recordId = activeRealtimeSession.recordId,
                        realtimeSession = activeRealtimeSession,
                        reusedActiveSession = true
                    )
                }
                // The stream session is cleared before finishing, so no stale session remains in
                // the stream whichever way this branch ends.
                asrStreamController.clearRealtimeSession()
                val finished = finishUnrecoverableActiveRecording(
                    active = activeRealtimeRecording,
                    reason = "before_start"
                )
                // If finishing fails, no new recording is created and the branch returns a fixed
                // failure message. A fresh start goes through startFreshRealtimeSession, which has
                // no session-limit retry.
                if (finished) {
                    return startFreshRealtimeSession(
                        sessionTypeId = sessionTypeId,
                        appVersion = appVersion,
                        deviceId = deviceId,
                        templateBinding = templateBinding,
                        businessScope = businessScope
                    )
                }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=realtime_active_resume_unavailable_block_fresh_start reason=before_start recordId=${activeRealtimeRecording.recordId.takeLast(8)} sessionId=${activeRealtimeRecording.sessionId.orEmpty().takeLast(8).ifBlank { "-" }} contiguousAck=${activeRealtimeRecording.contiguousAckSequence} durable=${activeRealtimeRecording.lastDurableSequence} recovery=${activeRealtimeRecording.recoveryState.orEmpty().ifBlank { "-" }} error=${activeRealtimeRecording.errorCode.orEmpty().ifBlank { "-" }}"
                )
                return StartVoiceRecordingResult.Failed(
                    message = "存在未完成的实时录音，但本地缺少可恢复的完整录音或 frame index，不能重新创建新录音。"
                )
            }
        } else {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=active_query_skip reason=guest_start"
            )
        }
        // The trace id taken once here is also reused by the retry after a session limit.
        val traceId = "trace_android_${System.currentTimeMillis()}"
        val realtimeResult = realtimeRecordingPort.startRealtimeRecording(
            RealtimeRecordingStartRequest(
                sessionTypeId = sessionTypeId,
                deviceId = deviceId,
                traceId = traceId,
                appVersion = appVersion,
                payloadFormat = RealtimeCapturePayloadFormat.PCM_S16LE,
                sampleRate = SAMPLE_RATE,
                channels = 1,
                bitsPerSample = 16,
                frameDurationMs = FRAME_DURATION_MS.toInt(),
                templateBinding = templateBinding?.normalized(),
                businessScope = businessScope
            )
        )
        if (realtimeResult.isSuccess) {
            val realtimeSession = realtimeResult.getOrThrow()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=realtime_session_ready recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} mode=pcm"
            )
            prepareRealtimeStreamSession(
                realtimeSession = realtimeSession,
                deviceId = deviceId,
                resumeOnly = false,
                traceId = traceId
            )
            return StartVoiceRecordingResult.Started(
                recordId = realtimeSession.recordId,
                realtimeSession = realtimeSession
            )
        }
        val realtimeError = realtimeResult.exceptionOrNull()
        RecordingDiagnosticLogger.w(
            TAG,
            "Realtime start failed in selected mode=pcm",
            realtimeError
        )
        // Guests never take the session-limit recovery; their failure is marked guestEntryBlocked
        // and carries the mapped message. Other users reach recovery only when
        // isRealtimeSessionLimit matches the error.
        if (skipActiveLookup || !isRealtimeSessionLimit(realtimeError)) {
            asrStreamController.clearRealtimeSession()
            return if (skipActiveLookup) {
                StartVoiceRecordingResult.Failed(
                    throwable = realtimeError,
                    messageRes = guestRecordingEntryBlockedMessageRes(realtimeError),
                    guestEntryBlocked = true
                )
            } else {
                StartVoiceRecordingResult.Failed(realtimeError)
            }
        }

        // The active recording is fetched again because the server refused a new session. It is
        // reused if it can be resumed; otherwise it is finished and the start is retried once.
        val activeRealtimeRecording = activeRecordingPort.fetchActiveRecording()?.takeIf { it.isRealtime }
        val activeRealtimeSession = activeRealtimeRecording?.toRealtimeSession()
        if (activeRealtimeSession != null && canResumeRealtimeSession(activeRealtimeSession)) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=reuse_realtime_active_record recordId=${activeRealtimeSession.recordId.takeLast(8)} reason=start_limit_active_query"
            )
            prepareRealtimeStreamSession(
                realtimeSession = activeRealtimeSession,
                deviceId = deviceId,
                resumeOnly = true
            )
            return StartVoiceRecordingResult.Started(
                recordId = activeRealtimeSession.recordId,
                realtimeSession = activeRealtimeSession,
                reusedActiveSession = true
            )
        }
        // If there is no realtime active recording despite the limit, the original start error is
        // returned.
        if (activeRealtimeRecording == null) {
            asrStreamController.clearRealtimeSession()
            return StartVoiceRecordingResult.Failed(realtimeError)
        }
        val finished = finishUnrecoverableActiveRecording(
            active = activeRealtimeRecording,
            reason = "after_limit"
        )
        if (finished) {
            // A single retry with the same trace id and the same request values as the first
            // attempt.
            val retryResult = realtimeRecordingPort.startRealtimeRecording(
                RealtimeRecordingStartRequest(
                    sessionTypeId = sessionTypeId,
                    deviceId = deviceId,
                    traceId = traceId,
                    appVersion = appVersion,
                    payloadFormat = RealtimeCapturePayloadFormat.PCM_S16LE,
                    sampleRate = SAMPLE_RATE,
                    channels = 1,
                    bitsPerSample = 16,
                    frameDurationMs = FRAME_DURATION_MS.toInt(),
                    templateBinding = templateBinding?.normalized(),
                    businessScope = businessScope
                )
            )
            if (retryResult.isSuccess) {
                val realtimeSession = retryResult.getOrThrow()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=realtime_start_after_unrecoverable_active_finish recordId=${realtimeSession.recordId.takeLast(8)}"
                )
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=realtime_session_ready recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} mode=pcm"
                )
                prepareRealtimeStreamSession(
                    realtimeSession = realtimeSession,
                    deviceId = deviceId,
                    resumeOnly = false,
                    traceId = traceId
                )
                return StartVoiceRecordingResult.Started(
                    recordId = realtimeSession.recordId,
                    realtimeSession = realtimeSession
                )
            }
        }
        // Reached when finishing fails or the retry fails; the retry's own error is not returned,
        // only the fixed message.
        RecordingDiagnosticLogger.e(
            TAG,
            "event=realtime_active_resume_unavailable_block_fresh_start reason=after_limit recordId=${activeRealtimeRecording.recordId.takeLast(8)} sessionId=${activeRealtimeRecording.sessionId.orEmpty().takeLast(8).ifBlank { "-" }} contiguousAck=${activeRealtimeRecording.contiguousAckSequence} durable=${activeRealtimeRecording.lastDurableSequence}"
        )
        asrStreamController.clearRealtimeSession()
        return StartVoiceRecordingResult.Failed(
            message = "服务端已有未完成的实时录音，但本地缺少可恢复的完整录音或 frame index，不能重新创建新录音。"
        )
    }

    /**
     * Creates a new server session, with its own trace id, after an unrecoverable one was finished
     * before start. On failure it clears the stream session and returns the raw error; there is no
     * session-limit handling or guest mapping here.
     */
    private suspend fun startFreshRealtimeSession(
        sessionTypeId: Int,
        appVersion: String,
        deviceId: String,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?
    ): StartVoiceRecordingResult {
        val traceId = "trace_android_${System.currentTimeMillis()}"
        val realtimeResult = realtimeRecordingPort.startRealtimeRecording(
            RealtimeRecordingStartRequest(
                sessionTypeId = sessionTypeId,
                deviceId = deviceId,
                traceId = traceId,
                appVersion = appVersion,
                payloadFormat = RealtimeCapturePayloadFormat.PCM_S16LE,
                sampleRate = SAMPLE_RATE,
                channels = 1,
                bitsPerSample = 16,
                frameDurationMs = FRAME_DURATION_MS.toInt(),
                templateBinding = templateBinding?.normalized(),
                businessScope = businessScope
            )
        )

        return realtimeResult.fold(
            onSuccess = { realtimeSession ->
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=realtime_session_ready recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} mode=pcm"
                )
                prepareRealtimeStreamSession(
                    realtimeSession = realtimeSession,
                    deviceId = deviceId,
                    resumeOnly = false,
                    traceId = traceId
                )
                StartVoiceRecordingResult.Started(
                    recordId = realtimeSession.recordId,
                    realtimeSession = realtimeSession
                )
            },
            onFailure = { error ->
                asrStreamController.clearRealtimeSession()
                StartVoiceRecordingResult.Failed(error)
            }
        )
    }

    /**
     * Closes an active recording that cannot be resumed. Returns true when the finish call
     * succeeds, whatever status the server reports, and false when the recording has no realtime
     * session or the call fails.
     */
    private suspend fun finishUnrecoverableActiveRecording(
        active: ActiveRecording,
        reason: String
    ): Boolean {
        val realtimeSession = active.toRealtimeSession() ?: return false
        // The final sequence is the larger of the acked and durable sequences, floored at zero.
        // Ack 10 and durable 12 give 12, which yields (12 - 1) x 200 = 2,200 and 12 x 200 = 2,400
        // for the two derived values; a final sequence of 0 gives 0 for both.
        val finalSequence = maxOf(active.contiguousAckSequence, active.lastDurableSequence)
            .coerceAtLeast(0L)
        RecordingDiagnosticLogger.w(
            TAG,
            "event=finish_unrecoverable_active_begin reason=$reason recordId=${active.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} lastSeq=$finalSequence recovery=${active.recoveryState.orEmpty().ifBlank { "-" }} error=${active.errorCode.orEmpty().ifBlank { "-" }}"
        )
        // The logged missingCount sums inclusive range lengths, so the ranges 5..7 and 10..10
        // count 4, and a reversed range counts 0.
        return realtimeRecordingPort.finishRealtimeRecording(
            RealtimeFinishRequest(
                realtimeSession.recordId,
                realtimeSession.sessionId,
                realtimeSession.resumeToken,
                finalSequence,
                ((finalSequence - 1L) * FRAME_DURATION_MS).coerceAtLeast(0L),
                finalSequence * 200L,
                true,
                System.currentTimeMillis(),
                true,
                RealtimeFinishSource.RECOVERY_STOP,
                RealtimeAutoFinishReason.NONE,
                active.businessScope
            )
        ).fold(
            onSuccess = { result ->
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=finish_unrecoverable_active_success reason=$reason recordId=${active.recordId.takeLast(8)} status=${result.status} missingCount=${result.missingRanges.sumOf { range -> (range.toSequence - range.fromSequence + 1).coerceAtLeast(0L) }} fallback=${result.fullAudioFallbackRequired} fallbackReason=${result.fallbackReason.orEmpty().ifBlank { "-" }}"
                )
                true
            },
            onFailure = { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=finish_unrecoverable_active_failed reason=$reason recordId=${active.recordId.takeLast(8)} message=${error.message.orEmpty()}",
                    error
                )
                false
            }
        )
    }

    /**
     * Pushes the chosen session's ids, tokens, endpoint and sequences into the ASR stream. Every
     * Started path in prepareRecordSession calls it before returning, so invoke connects with that
     * session already set. A blank traceId, the default used for reused sessions, skips
     * MeetingTrace.
     */
    private fun prepareRealtimeStreamSession(
        realtimeSession: RealtimeSession,
        deviceId: String,
        resumeOnly: Boolean,
        traceId: String = ""
    ) {
        if (traceId.isNotBlank()) {
            MeetingTrace.rememberRealtimeSession(
                recordId = realtimeSession.recordId,
                traceId = traceId,
                sessionId = realtimeSession.sessionId
            )
        }
        asrStreamController.updateRealtimeSession(
            recordId = realtimeSession.recordId,
            sessionId = realtimeSession.sessionId,
            streamToken = realtimeSession.streamToken,
            resumeToken = realtimeSession.resumeToken,
            streamEndpoint = realtimeSession.streamEndpoint,
            contiguousAckSequence = realtimeSession.contiguousAckSequence,
            lastDurableSequence = realtimeSession.lastDurableSequence,
            resumeOnly = resumeOnly,
            deviceId = deviceId,
            traceId = traceId
        )
    }

    /**
     * The server checkpoint is the larger of the acked and durable sequences, floored at zero.
     * With ack 40 and durable 42, a live stream whose sent sequence is 45 can resume by stream;
     * with only 30 sent, resuming needs replayable frames from sequence 42 onward.
     */
    private fun canResumeRealtimeSession(realtimeSession: RealtimeSession): Boolean {
        val serverAckSequence = maxOf(
            realtimeSession.contiguousAckSequence,
            realtimeSession.lastDurableSequence
        ).coerceAtLeast(0L)
        val localSentSequence = asrStreamController.sentFrameSequence()
        val hasStream = asrStreamController.hasStream()
        val canResumeByStream = hasStream && localSentSequence >= serverAckSequence
        val hasReplayableFrames = asrStreamController.hasReplayableFrames(
            recordId = realtimeSession.recordId,
            sessionId = realtimeSession.sessionId,
            atLeastSequence = serverAckSequence
        )
        RecordingDiagnosticLogger.w(
            TAG,
            "event=reuse_realtime_resume_check recordId=${realtimeSession.recordId.takeLast(8)} sessionId=${realtimeSession.sessionId.takeLast(8)} serverSeq=$serverAckSequence localSeq=$localSentSequence hasStream=$hasStream connected=${asrStreamController.isConnected()} hasReplayableFrames=$hasReplayableFrames"
        )
        // Resumable when the live stream has already sent up to the server checkpoint,
        // or when the frames after it can be replayed locally.
        return canResumeByStream || hasReplayableFrames
    }

    /**
     * Matches the error message, ignoring case, against three substrings; a null error or a null
     * message gives false.
     */
    private fun isRealtimeSessionLimit(error: Throwable?): Boolean {
        val message = error?.message.orEmpty()
        return message.contains("session limit", ignoreCase = true) ||
            message.contains("limit reached", ignoreCase = true) ||
            message.contains("429", ignoreCase = true)
    }

    /**
     * FRAME_DURATION_MS is converted to Int for start requests and used as a Long multiplier in
     * the finish request.
     */
    private companion object {
        const val SAMPLE_RATE = 16_000
        const val FRAME_DURATION_MS = 200L
        const val TAG = "StartVoiceRecording"
    }
}
