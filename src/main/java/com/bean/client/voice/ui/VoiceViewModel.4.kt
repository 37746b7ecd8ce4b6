package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.infra.RecordingPauseAlerter
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.upload.infra.RecordingNetworkQuality
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class VoiceViewModel(application: Application) : AndroidViewModel(application) { // UI 状态机 + 副作用协调器
    private val asrStreamController: RealtimeAsrStream
    private val recordingCatalogPort: RecordingCatalogPort
    private val sessionController: RecordingSessionGate
    private val recordingPauseAlerter: RecordingPauseAlerter
    private var voiceSessionRuntimeState: VoiceSessionRuntimeState
    private val capturedAudioByteCount: AtomicLong
    private var activeRecordingSessionScope: RecordingSessionScope? = null
    private var recordingSessionScopeSerial: Long = 0L
    private var recordingAppInBackground: Boolean = false
    private var activeAnonymousRecordId: String? = null
    private var anonymousBindInFlight: Boolean = false
    private var durationJob: Job? = null
    private var guestPendingSessionTypeId: Int? = null
    private var guestRealtimeAuthBlocked: Boolean = false
    private var guestRealtimeUpgradeInFlight: Boolean = false
    private var guestRecordingLoginPromptRequested: Boolean = false
    private var lastVolcReconnectSuccessAtMs: Long = 0L
    private var loginSessionAvailable: Boolean = false
    private var routeRecoveryInFlight: Boolean = false
    private var volcReconnectInFlight: Boolean = false
    private var volcUploadWorkerJob: Job? = null
    private var voiceTabSelected: Boolean = false

    private fun consumePendingGuestRecordingLimitPrompt() {
        _state.update { it.copy(showGuestRecordingLimitDialog = false) }
    }

    private fun consumePendingAutoStartRecording() {
        _state.update { it.copy(pendingAutoStartRecording = false) }
    }

    private fun syncGlobalBarVisibility() {
        // The mini bar shows only while recording and the voice tab is not selected.
        _globalMiniBarVisible.value = _state.value.recording && !voiceTabSelected
    }

    private fun beginRecordingSessionScope(
        recordId: String,
        reason: String,
    ): RecordingSessionScope {
        // Timers, upload work and recovery flags from the previous session are reset before the
        // old scope is replaced, so nothing from it carries into the new one.
        durationJob?.cancel()
        durationJob = null
        cancelAsrPreviewWindowExpiryJob()
        volcUploadWorkerJob?.cancel()
        volcUploadWorkerJob = null
        networkRecoveryInFlight = false
        volcReconnectInFlight = false
        routeRecoveryInFlight = false
        capturedAudioByteCount.set(0L)
        // The old scope is cancelled but not joined. Its coroutines may still be finishing while
        // the new scope starts.
        activeRecordingSessionScope?.cancel("replace_${reason}")
        // Each scope gets a higher serial, so log lines and scopes from different sessions can be
        // told apart.
        recordingSessionScopeSerial += 1
        val scope =
            RecordingSessionScope(
                serial = recordingSessionScopeSerial,
                recordId = recordId,
                parentContext = viewModelScope.coroutineContext,
            )
        activeRecordingSessionScope = scope
        RecordingDiagnosticLogger.i(
            TAG,
            "event=recording_session_scope_begin serial=${scope.serial} recordId=${recordId.takeLast(8)} reason=$reason",
        )
        return scope
    }

    private fun activeRecordingScopeOrNull(reason: String): RecordingSessionScope? {
        val scope = activeRecordingSessionScope
        if (scope != null && scope.isActive) {
            return scope
        }
        // The "pcm_chunk" caller is exempt from the missing-scope log line; all other reasons are
        // logged.
        if (reason != "pcm_chunk") {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recording_session_scope_missing reason=$reason snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
        return null
    }

    private fun launchInRecordingScope(
        reason: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job? {
        // This returns null when no active scope exists, and callers must handle that.
        val scope = activeRecordingScopeOrNull(reason) ?: return null
        return scope.launch(reason, context, block)
    }

    private suspend fun cancelActiveRecordingScope(reason: String) {
        val scope = activeRecordingSessionScope ?: return
        // The field is cleared before the suspending join, so launches made while the old scope is
        // still finishing see no active scope and are refused.
        activeRecordingSessionScope = null
        scope.cancelAndJoin(reason)
    }

    fun applyVoiceSessionRuntime(next: VoiceSessionRuntimeState) {
        voiceSessionRuntimeState = next
        guestRecordingLoginPromptRequested = next.guestRecordingLoginPromptRequested
        guestRealtimeAuthBlocked = next.guestRealtimeAuthBlocked
        guestRealtimeUpgradeInFlight = next.guestRealtimeUpgradeInFlight
        guestPendingSessionTypeId = next.guestPendingSessionTypeId
        activeAnonymousRecordId = next.activeAnonymousRecordId
        loginSessionAvailable = next.loginSessionAvailable
        anonymousBindInFlight = next.anonymousBindInFlight
    }

    private var networkWasOffline = false
    private var networkWasWeak = false
    private var networkRecoveryInFlight = false
    private fun onRecordingNetworkChanged(
        previous: RecordingNetworkQuality,
        current: RecordingNetworkQuality,
    ) {
        val st = _state.value
        RecordingDiagnosticLogger.i(
            TAG,
            "event=network_quality_callback previous=$previous current=$current snapshot=${recordingDiagnosticSnapshot()}",
        )
        // When not recording, all network tracking resets, so a new recording starts with no
        // remembered offline or weak state.
        if (!st.recording) {
            networkWasOffline = false
            networkWasWeak = false
            networkRecoveryInFlight = false
            return
        }
        if (st.usingOfflineRecognizer) return
        when (current) {
            RecordingNetworkQuality.OFFLINE -> {
                val hadStream = asrStreamController.hasStream()
                networkWasOffline = true
                networkWasWeak = false
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=network_offline hadStream=$hadStream snapshot=${recordingDiagnosticSnapshot()}",
                )
                _state.update {
                    it.copy(
                        statusLine = getApplication<Application>().getString(com.bean.client.core.model.R.string.network_error_generic),
                    )
                }
            }

            RecordingNetworkQuality.WEAK -> {
                val hadStream = asrStreamController.hasStream()
                // The sticky flag also catches an offline period even when the previous value
                // passed in is not OFFLINE.
                val fromOffline = networkWasOffline || previous == RecordingNetworkQuality.OFFLINE
                networkWasOffline = false
                networkWasWeak = true
                if (fromOffline) {
                    // The reconnect budget is refilled only when leaving offline, before the
                    // forced reconnect below.
                    asrStreamController.resetReconnectBudget()
                }
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=network_weak hadStream=$hadStream fromOffline=$fromOffline snapshot=${recordingDiagnosticSnapshot()}",
                )
                if (fromOffline) {
                    triggerVolcReconnectAfterNetworkRecovery(forceReconnect = true)
                }
            }

            RecordingNetworkQuality.GOOD -> {
                // A repeated GOOD is ignored, so no extra probe is scheduled.
                if (previous == RecordingNetworkQuality.GOOD) return
                val fromOffline = networkWasOffline || previous == RecordingNetworkQuality.OFFLINE
                val fromWeak = networkWasWeak || previous == RecordingNetworkQuality.WEAK
                networkWasOffline = false
                networkWasWeak = false
                if (fromOffline || fromWeak) {
                    asrStreamController.resetReconnectBudget()
                }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=network_recovered fromOffline=$fromOffline fromWeak=$fromWeak snapshot=${recordingDiagnosticSnapshot()}",
                )
                // Recovery from WEAK alone probes without forcing. Only recovery from OFFLINE
                // forces a reconnect.
                triggerVolcReconnectAfterNetworkRecovery(forceReconnect = fromOffline)
            }
        }
    }

    /** 切回前台：按当前时长补评估预览窗口，并继续登录后的访客实时识别。 */
    private fun onAppForegroundForRecording() {
        recordingAppInBackground = false
        if (_state.value.recording) {
            evaluateAsrPreviewWindow(sessionController.elapsedMs(), true)
            scheduleAsrPreviewWindowExpiry("app_foreground")
        }
        continueGuestRealtimeAfterLogin("app_foreground")
    }

    private fun onAppBackgroundForRecording() {
        recordingAppInBackground = true
        if (_state.value.recording) {
            scheduleAsrPreviewWindowExpiry("app_background")
        }
    }

    /** 仅在切到后台时提醒录制暂停；前台只记日志。 */
    private fun alertRecordingPauseIfBackground(
        kind: RecordingPauseAlerter.Kind,
        detail: String? = null,
    ) {
        if (!recordingAppInBackground) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=pause_alert_skip_app_visible kind=$kind snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        recordingPauseAlerter.alert(kind, detail)
    }

    /**
     * 网络恢复后主动“探测连接”，不依赖后续音频是否到达。
     * forceReconnect=true 仅在断链场景触发。
     */
    private fun triggerVolcReconnectAfterNetworkRecovery(forceReconnect: Boolean) {
        // Only one recovery probe runs at a time. Callbacks that arrive while it is pending are
        // dropped, not queued.
        if (networkRecoveryInFlight) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=network_recovery_skip reason=in_flight snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        networkRecoveryInFlight = true
        // The base time is read before the 400 ms delay, so a reconnect that succeeds inside that
        // window counts as already recovered. For example, with base T and a success at T+200,
        // alreadyRecovered is true and no forced reconnect follows.
        val recoveryBaseAtMs = SystemClock.elapsedRealtime()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=network_recovery_schedule forceReconnect=$forceReconnect snapshot=${recordingDiagnosticSnapshot()}",
        )
        launchInRecordingScope("network_recovery") {
            try {
                delay(400L)
                val cur = _state.value
                // State is checked again after the delay, because recording may have stopped or
                // moved to the offline or guest-local path meanwhile.
                if (cur.recording && !cur.usingOfflineRecognizer && !isGuestLocalOnlyRecording(cur)) {
                    val hasStream = asrStreamController.hasStream()
                    val isConnected = asrStreamController.isConnected()
                    val alreadyRecovered = lastVolcReconnectSuccessAtMs >= recoveryBaseAtMs
                    // 连接仍在：只触发一次立即上传冲刷
                    if (hasStream && isConnected && (!forceReconnect || alreadyRecovered)) {
                        RecordingDiagnosticLogger.i(
                            TAG,
                            "event=network_recovery_flush_only force=$forceReconnect alreadyRecovered=$alreadyRecovered snapshot=${recordingDiagnosticSnapshot()}",
                        )
                        requestVolcUpload("network_recovery")
                    } else {
                        RecordingDiagnosticLogger.i(
                            TAG,
                            "event=network_recovery_reconnect force=$forceReconnect alreadyRecovered=$alreadyRecovered snapshot=${recordingDiagnosticSnapshot()}",
                        )
                        // The reconnect is forced only when the link dropped and no reconnect has
                        // succeeded since the base time.
                        scheduleVolcReconnect(forceReconnect && !alreadyRecovered)
                    }
                }
                // This clears the status line set by the offline branch, even when no probe or
                // reconnect ran.
                _state.update { it.copy(statusLine = null) }
            } finally {
                // This runs on cancellation too, so replacing or cancelling the scope never leaves
                // the flag set.
                networkRecoveryInFlight = false
            }
        } ?: run {
            networkRecoveryInFlight = false
        }
    }

    private fun refreshSessionTypes() {
        viewModelScope.launch {
            val result =
                recordingCatalogPort.fetchSessionTypes()
            result
                .onSuccess { items ->
                    val sel = _state.value.selectedTypeId ?: items.firstOrNull()?.id
                    _state.update { s ->
                        s.copy(sessionTypes = items, selectedTypeId = sel)
                    }
                }.onFailure {
                    // On failure, the fallback list is applied with the same selection rule.
                    val items = fallbackSessionTypes()
                    val sel = _state.value.selectedTypeId ?: items.firstOrNull()?.id
                    _state.update { s ->
                        s.copy(sessionTypes = items, selectedTypeId = sel)
                    }
                }
        }
    }

    private companion object {
        const val TAG = "VoiceViewModel"
    }

    private val _state: MutableStateFlow<VoiceUiState>

    /** 用于非录音 Tab 底部全局悬浮条 */
    private val _globalMiniBarVisible = MutableStateFlow(false)
}
