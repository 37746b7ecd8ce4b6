package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.voice.domain.RecordingOrchestrator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel : AndroidViewModel {

    private val _state = MutableStateFlow(VoiceUiState())

    private val transcriptEngine: VoiceTranscriptEngine

    private var realtimePartialLine: String = ""

    private var realtimePartialStartSec: Int = 0

    private var volcReconnectInFlight: Boolean = false

    private var lastVolcReconnectSuccessAtMs: Long = 0L

    private var forceNextRealtimeSegmentStartFromTimer: Boolean = false

    private var volcRealtimeUnrecoverable: Boolean = false

    private var frozenBeforeWsReset: String = ""

    private var guestRealtimeAuthBlocked: Boolean = false

    private var networkWasOffline: Boolean = false

    private val sessionController: RecordingSessionGate

    private val asrStreamController: RealtimeAsrStream

    private val recordingOrchestrator: RecordingOrchestrator

    private var lastNoStreamBudgetResetAtMs: Long = 0L

    // Reconnects the realtime ASR stream inside the recording scope; a failed attempt is
    // retried while recording continues and the network is online.
    internal fun scheduleVolcReconnect(
        forceReconnect: Boolean,
        afterReconnect: () -> Unit,
    ) {
        if (isGuestLocalOnlyRecording()) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=reconnect_skip reason=guest_local_only snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        if (guestRealtimeAuthBlocked && isGuestRealtimeAwaitingLogin()) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=reconnect_skip reason=guest_auth_required snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        if (volcRealtimeUnrecoverable) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=reconnect_skip reason=realtime_unrecoverable snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        if (volcReconnectInFlight) {
            RecordingDiagnosticLogger.i(TAG, "event=reconnect_skip reason=in_flight snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        // The flag is set before launching and every exit path below clears it; if any path left
        // it set, every later call would be skipped as in_flight.
        volcReconnectInFlight = true
        val launched = launchInRecordingScope("volc_reconnect") {
            try {
                if (!_state.value.recording) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=not_recording snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    volcReconnectInFlight = false
                    return@launchInRecordingScope
                }
                if (networkWasOffline) {
                    // While offline, queued uploads are flushed so that audio is staged locally
                    // rather than held for a socket.
                    flushVolcUploadQueue("reconnect_network_offline_stage_local")
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=network_offline snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    volcReconnectInFlight = false
                    return@launchInRecordingScope
                }
                if (!recordingOrchestrator.isNetworkReadyForRealtimeReconnect()) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=network_not_ready snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    // The flag is cleared before the retry so that the retried call is not
                    // rejected as in_flight. The retry re-enters this method, so all guards run
                    // again.
                    volcReconnectInFlight = false
                    // A retry after 2.5 s is scheduled only while recording, online and
                    // recoverable. An offline stop does not retry from here.
                    if (_state.value.recording && !networkWasOffline && !volcRealtimeUnrecoverable) {
                        launchInRecordingScope("reconnect_retry_after_failure") {
                            delay(2500L)
                            scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                        }
                    }
                    return@launchInRecordingScope
                }
                // A connected stream is reused unless forceReconnect is set. Uploads and
                // afterReconnect still run, so the caller's follow-up happens either way.
                if (!forceReconnect && asrStreamController.hasStream() && asrStreamController.isConnected()) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=stream_healthy snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    requestVolcUpload("reconnect_skip_stream_healthy")
                    afterReconnect()
                    volcReconnectInFlight = false
                    return@launchInRecordingScope
                }
                // The trimmed text of the current segment is kept before the live line and its
                // start second are cleared. The next segment's start is then taken from the timer,
                // since realtimePartialStartSec is now 0.
                frozenBeforeWsReset = transcriptEngine.currentSegmentTranscript().trim()
                forceNextRealtimeSegmentStartFromTimer = true
                realtimePartialLine = ""
                realtimePartialStartSec = 0
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=reconnect_live_cleared frozenChars=${frozenBeforeWsReset.length} engineSegments=${transcriptEngine.segments.size} uiSegments=${_state.value.transcriptSegments.size}",
                )
                _state.update {
                    it.copy(
                        liveTranscript = "",
                        liveTranscriptStartSec = 0,
                    )
                }
                // Once reconnect attempts are exhausted, the budget may be reset at most once
                // every 10 s. Otherwise the same request is re-scheduled after the rest of that
                // window.
                if (asrStreamController.reconnectAttemptsExceeded()) {
                    val canResetBudget = tryResetReconnectBudgetForLongRunningRecording("budget_exceeded")
                    if (canResetBudget) {
                        asrStreamController.resetReconnectBudget()
                    } else {
                        val cooldownMs = reconnectBudgetCooldownMs()
                        RecordingDiagnosticLogger.w(
                            TAG,
                            "event=reconnect_budget_cooldown waitMs=$cooldownMs snapshot=${recordingDiagnosticSnapshot()}",
                        )
                        _state.update {
                            it.copy(volcConnectionHint = getApplication<Application>().getString(R.string.voice_volc_reconnecting))
                        }
                        launchInRecordingScope("reconnect_budget_cooldown") {
                            delay(cooldownMs)
                            scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                        }
                        volcReconnectInFlight = false
                        return@launchInRecordingScope
                    }
                }
                RecordingDiagnosticLogger.w(TAG, "event=reconnect_begin snapshot=${recordingDiagnosticSnapshot()}")
                val ok = asrStreamController.reconnect(
                    volcCallbacks(),
                    onReconnected = {
                        if (guestRealtimeAuthBlocked) {
                            guestRealtimeAuthBlocked = false
                            _state.update { it.copy(guestRealtimeAuthHint = "") }
                            RecordingDiagnosticLogger.i(
                                TAG,
                                "event=guest_realtime_auth_resolved reason=reconnect_success snapshot=${recordingDiagnosticSnapshot()}",
                            )
                        }
                    },
                    forceReconnect = forceReconnect,
                )
                // A false return keeps the reconnecting hint and falls through to the timed retry
                // below.
                if (!ok) {
                    RecordingDiagnosticLogger.e(TAG, "event=reconnect_failed_return_false snapshot=${recordingDiagnosticSnapshot()}")
                    _state.update {
                        it.copy(
                            volcConnectionHint = getApplication<Application>().getString(R.string.voice_volc_reconnecting),
                        )
                    }
                } else {
                    // The success time uses elapsedRealtime, so it is unaffected by wall-clock
                    // changes.
                    lastVolcReconnectSuccessAtMs = SystemClock.elapsedRealtime()
                    clearVolcConnectionHintIfNeeded(reason = "reconnect_success")
                    // The preview window is re-evaluated with forceAttempt on the new stream,
                    // using the session's elapsed time.
                    evaluateAsrPreviewWindow(elapsedMs = sessionController.elapsedMs(), forceAttempt = true)
                    afterReconnect()
                }
                volcReconnectInFlight = false
                if (!ok && _state.value.recording && !networkWasOffline && !volcRealtimeUnrecoverable) {
                    launchInRecordingScope("reconnect_retry_after_failure") {
                        delay(2500L)
                        scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                    }
                }
            } catch (t: Throwable) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=reconnect_failed_exception snapshot=${recordingDiagnosticSnapshot()}",
                    t,
                )
                // Exceptions are handled like a false return: show the hint, clear the flag, then
                // retry under the same conditions.
                _state.update {
                    it.copy(
                        volcConnectionHint = getApplication<Application>().getString(R.string.voice_volc_reconnecting),
                    )
                }
                volcReconnectInFlight = false
                if (_state.value.recording && !networkWasOffline && !volcRealtimeUnrecoverable) {
                    launchInRecordingScope("reconnect_retry_after_failure") {
                        delay(2500L)
                        scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                    }
                }
            }
        }
        // A null result means the block never runs, so the flag is cleared here instead.
        if (launched == null) {
            volcReconnectInFlight = false
        }
    }

    private fun tryResetReconnectBudgetForLongRunningRecording(reason: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        // With no earlier reset (0) this always allows one. If the last reset was at 100_000 ms
        // and now is 104_000 ms, it returns false and leaves the timestamp unchanged.
        if (lastNoStreamBudgetResetAtMs > 0L &&
            now - lastNoStreamBudgetResetAtMs < 10_000L
        ) {
            return false
        }
        lastNoStreamBudgetResetAtMs = now
        RecordingDiagnosticLogger.w(TAG, "event=reconnect_budget_reset reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
        return true
    }

    private fun reconnectBudgetCooldownMs(): Long {
        val elapsed = SystemClock.elapsedRealtime() - lastNoStreamBudgetResetAtMs
        // Waits out the remainder of the 10 s window, never less than 1.2 s. For example, 4_000 ms
        // elapsed gives 6_000 ms, and 9_500 ms elapsed gives 500 ms, raised to 1_200 ms.
        return (10_000L - elapsed).coerceAtLeast(1_200L)
    }

    private fun clearVolcConnectionHintIfNeeded(reason: String) {
        // The state is only updated, and the clear logged, when a hint is actually shown.
        if (!_state.value.volcConnectionHint.isNullOrBlank()) {
            _state.update { it.copy(volcConnectionHint = null) }
            RecordingDiagnosticLogger.i(TAG, "event=volc_hint_clear reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
    }
}

private const val TAG: String = "VoiceViewModel"
