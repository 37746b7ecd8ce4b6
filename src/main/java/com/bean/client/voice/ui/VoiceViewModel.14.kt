package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.voice.domain.AsrPreviewWindowReducer
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.VoiceRecordingLimitEffect
import com.bean.client.voice.domain.VoiceRecordingLimitReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

class VoiceViewModel(application: Application) :
  AndroidViewModel(application) {
  private val sessionController = RecordingSessionGate(application)
  private val asrStreamController = RealtimeAsrStream(application)
  private val transcriptEngine = VoiceTranscriptEngine()

  internal val _state = MutableStateFlow(VoiceUiState())
  // Keys of the limit alerts already fired during this recording.
  private val firedLimitAlertKeys = mutableSetOf<String>()
  private var lastVoiceDetectedAtElapsedMs: Long = 0L
  private var autoStopRequested = false
  private var durationJob: Job? = null
  private var activeRealtimeSession: RealtimeSession? = null
  private var loginSessionAvailable = false
  private var guestPendingSessionTypeId: Int? = null
  private var asrPreviewWindowState = AsrPreviewWindowState()
  internal var voiceSessionRuntimeState = VoiceSessionRuntimeState()
  // Signals that the transcript UI should be republished.
  private val transcriptUiFlushRequests =
    MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  private fun scheduleTranscriptUiFlush() {
    // With one extra buffer slot and DROP_OLDEST, tryEmit never suspends or fails, so a burst of
    // requests collapses into one pending flush.
    transcriptUiFlushRequests.tryEmit(Unit)
  }

  internal fun flushTranscriptUiNow() {
    // Does nothing unless the offline recognizer is in use.
    if (_state.value.usingOfflineRecognizer) {
      val segmentTranscript = transcriptEngine.currentSegmentTranscript()
      val display = freezePublishedTranscriptDisplay(segmentTranscript)
      val wordCount = recordWordCountSnapshot(
        segments = display.segments,
        liveText = segmentTranscript,
        reason = "offline_flush",
      )
      // The word count only ever grows, so a shorter re-segmented transcript cannot lower the
      // shown count.
      _state.update {
        it.copy(
          segments = display.segments,
          liveText = segmentTranscript,
          liveStartSec = display.liveStartSec,
          recordedWordCount = wordCount.coerceAtLeast(it.recordedWordCount),
        )
      }
    }
  }

  /**
   * Integer division truncates, so 1999 ms gives 1 second; a negative elapsed time gives 0.
   */
  private fun durationSeconds(): Int = (_state.value.elapsedMs / 1000L).toInt().coerceAtLeast(0)

  private fun resetElapsedTicker() {
    // Cancels any earlier ticker so only one loop updates elapsed time.
    durationJob?.cancel()
    durationJob = launchInRecordingScope("elapsed_ticker") {
      while (isActive) {
        // The delay comes first, so the first update lands one second after start.
        delay(1_000L)
        val current = _state.value
        // Ends the loop once recording stops, so a later recording needs a new ticker.
        if (!current.recording) break
        // While paused, the loop keeps running but skips the update and all limit checks.
        if (current.paused) continue
        val elapsedMs = sessionController.elapsedMs()
        _state.update { currentState ->
          currentState.copy(elapsedMs = elapsedMs)
        }
        // All three checks get the same elapsedMs that was just published.
        evaluateAsrPreviewWindow(elapsedMs)
        evaluateDurationLimit(elapsedMs)
        evaluateNoVoiceLimit(elapsedMs)
      }
    }
  }

  private fun evaluateAsrPreviewWindow(elapsedMs: Long, forceAttempt: Boolean = false) {
    val reduction = AsrPreviewWindowReducer.windowTick(
      previous = asrPreviewWindowState,
      snapshot = asrPreviewSnapshot(_state.value),
      elapsedMs = elapsedMs,
      nowRealtimeMs = SystemClock.elapsedRealtime(),
      forceAttempt = forceAttempt,
    )
    // The new state is stored before effects run, so any tick those effects trigger sees it.
    asrPreviewWindowState = reduction.state
    applyAsrPreviewEffects(reduction.effects)
  }

  /**
   * Applies the reducer's duration-limit effects for the current elapsed time.
   */
  private fun evaluateDurationLimit(elapsedMs: Long) {
    val reduction = VoiceRecordingLimitReducer.durationTick(
      recordingElapsedMs = elapsedMs,
      firedKeys = firedLimitAlertKeys,
      autoStopRequested = autoStopRequested,
      maxRecordingDurationMs = currentMaxRecordingDurationMs(),
    )
    applyRecordingLimitEffects(reduction.effects)
  }

  private fun evaluateNoVoiceLimit(elapsedMs: Long) {
    val reduction = VoiceRecordingLimitReducer.noVoiceTick(
      recordingElapsedMs = elapsedMs,
      lastVoiceDetectedAtElapsedMs = lastVoiceDetectedAtElapsedMs,
      firedKeys = firedLimitAlertKeys,
      autoStopRequested = autoStopRequested,
    )
    // A null from the reducer keeps the previous last-voice time.
    lastVoiceDetectedAtElapsedMs = reduction.lastVoiceDetectedAtElapsedMs ?: lastVoiceDetectedAtElapsedMs
    applyRecordingLimitEffects(reduction.effects)
  }

  /** Host side of [VoiceRecordingLimitEffect]: alerts show once, auto-stop goes through [requestAutoStop]. */
  private fun applyRecordingLimitEffects(effects: List<VoiceRecordingLimitEffect>) {
    for (effect in effects) {
      when (effect) {
        is VoiceRecordingLimitEffect.Alert ->
          alertRecordingLimitOnce(
            key = effect.key,
            title = effect.title,
            foregroundMessage = effect.foregroundMessage,
            notificationMessage = effect.notificationMessage,
            foregroundDialog = effect.foregroundDialog,
          )
        is VoiceRecordingLimitEffect.AutoStop ->
          requestAutoStop(
            reason = effect.reason,
            title = effect.title,
            foregroundMessage = effect.foregroundMessage,
            notificationMessage = effect.notificationMessage,
          )
      }
    }
  }

  /** Auto-stops a running recording at the max duration when the foreground service asks for it. */
  internal fun requestMaxDurationAutoStopFromForegroundService() {
    val current = _state.value
    // Skipped while preparing or not recording, with only a diagnostic log.
    if (!current.recording || current.preparing) {
      RecordingDiagnosticLogger.w(
        tag = "VoiceViewModel",
        message = "event=foreground_max_duration_auto_stop_skip snapshot=${recordingDiagnosticSnapshot()}",
      )
      return
    }
    RecordingDiagnosticLogger.w(
      tag = "VoiceViewModel",
      message = "event=foreground_max_duration_auto_stop_request elapsedMs=${sessionController.elapsedMs()} snapshot=${recordingDiagnosticSnapshot()}",
    )
    // Goes through the same effect path as the ticker's duration check.
    applyRecordingLimitEffects(
      listOf(
        VoiceRecordingLimitReducer.maxDurationAutoStopEffect(currentMaxRecordingDurationMs()),
      ),
    )
  }

  /**
   * A non-null pending session type marks a guest recording. Without a realtime session, the
   * recording is local only.
   */
  internal fun isGuestLocalOnlyRecording(
    state: VoiceUiState = _state.value,
  ): Boolean =
    state.recording &&
      activeRealtimeSession == null &&
      guestPendingSessionTypeId != null

  private fun isGuestRealtimeRecording(
    state: VoiceUiState = _state.value,
  ): Boolean =
    state.recording && activeRealtimeSession != null && guestPendingSessionTypeId != null

  private fun isGuestRealtimeAwaitingLogin(
    state: VoiceUiState = _state.value,
  ): Boolean =
    isGuestRealtimeRecording(state) && !loginSessionAvailable

  private fun handleGuestRealtimeAuthRequired(message: String): Boolean {
    // Returns false when the error is not consumed, leaving it for other handling.
    if (!isGuestRealtimeAwaitingLogin()) return false
    if (!isGuestRealtimeAuthError(message)) return false
    applyVoiceSessionRuntime(
      VoiceSessionRuntimeReducer.guestRealtimeAuthRequired(
        voiceSessionRuntimeState,
      ),
    )
    // The reconnect budget is reset before the prompt, so reconnects after login are not already
    // used up.
    asrStreamController.resetReconnectBudget()
    if (VoiceGuestRealtimeAuthPolicy.shouldBlockLoginPrompt(
            recording = _state.value.recording,
            guestRealtimeRecording = isGuestRealtimeRecording(),
        )
    ) {
        showLoginBlockedWhileRecording()
    } else {
        requestGuestLoginPrompt("GRPC_AUTH_REQUIRED")
    }
    // The logged message is cut to 160 characters.
    RecordingDiagnosticLogger.w(
        tag = "VoiceViewModel",
        message =
            "event=guest_realtime_auth_required message=${message.take(160)} snapshot=${recordingDiagnosticSnapshot()}",
    )
    return true
  }

  fun showLoginBlockedWhileRecording() {
    val message =
        getApplication<Application>()
            .getString(R.string.voice_guest_login_blocked_while_recording)
    _state.update {
      // Both prompt flags are cleared, so no login prompt stays visible.
      it.copy(
        statusText = message,
        showGuestLoginPrompt = false,
        guestLoginPromptRequested = false,
      )
    }
    RecordingDiagnosticLogger.i(
        tag = "VoiceViewModel",
        message =
            "event=login_blocked_while_recording message=$message snapshot=${recordingDiagnosticSnapshot()}",
    )
  }

  private fun isGuestRealtimeAuthError(message: String): Boolean {
    // Locale.ROOT keeps lowercasing the same on every device locale. Matching is by substring, so
    // any message that contains one of these phrases counts.
    val normalized = message.lowercase(Locale.ROOT)
    return normalized.contains("jwt is missing") ||
      normalized.contains("unauthenticated") ||
      normalized.contains("authorization") ||
      normalized.contains("x-user-id")
  }

  internal fun continueGuestRealtimeAfterLogin(reason: String) {
    if (!loginSessionAvailable || !isGuestRealtimeRecording()) return
    // Non-null here because isGuestRealtimeRecording passed. It is read again to get a non-null
    // value.
    val sessionTypeId = guestPendingSessionTypeId ?: return
    applyVoiceSessionRuntime(
      VoiceSessionRuntimeReducer.guestRealtimeAttachedAfterLogin(voiceSessionRuntimeState),
    )
    _state.update {
      it.copy(
        statusText = null,
        progressText = getApplication<Application>().getString(R.string.voice_guest_realtime_connecting),
        showGuestLoginPrompt = false,
      )
    }
    asrStreamController.resetReconnectBudget()
    // The connected status is set only in this callback, after the reconnect.
    scheduleVolcReconnect(forceReconnect = true) {
      evaluateAsrPreviewWindow(sessionController.elapsedMs(), forceAttempt = true)
      _state.update {
        it.copy(
          statusText = getApplication<Application>().getString(R.string.voice_guest_realtime_connected),
          progressText = null,
        )
      }
      RecordingDiagnosticLogger.i(
        tag = "VoiceViewModel",
        message = "event=guest_realtime_auth_attached reason=$reason sessionTypeId=$sessionTypeId snapshot=${recordingDiagnosticSnapshot()}",
      )
    }
    // Logged right away, possibly before the reconnect callback runs.
    RecordingDiagnosticLogger.i(
      tag = "VoiceViewModel",
      message = "event=guest_realtime_auth_attach_requested reason=$reason sessionTypeId=$sessionTypeId snapshot=${recordingDiagnosticSnapshot()}",
    )
  }

}
