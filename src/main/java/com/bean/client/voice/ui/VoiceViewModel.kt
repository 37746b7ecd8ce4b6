package com.bean.client.voice.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.audio.infra.RecordingAudioQualityAnalyzer
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.session.SessionRepository
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.infra.RecordingForegroundControlBus
import com.bean.client.recording.infra.RecordingForegroundControlCommand
import com.bean.client.recording.infra.RecordingForegroundService
import com.bean.client.recording.infra.RecordingLimitAlerter
import com.bean.client.recording.infra.RecordingPauseAlerter
import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.records.domain.AnonymousRecordingPort
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.voice.data.VoiceSampleRecordingRepository
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import com.bean.client.voice.domain.VoiceTranscriptUiLogTracker
import com.bean.client.voice.domain.usecase.GuestPrestartedRealtimeSession
import com.bean.client.voice.domain.usecase.PauseVoiceRecordingUseCase
import com.bean.client.voice.domain.usecase.ResumeVoiceRecordingUseCase
import com.bean.client.voice.domain.usecase.StartVoiceRecordingUseCase
import com.bean.client.voice.domain.usecase.StopVoiceRecordingUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.voice.domain.usecase.GuestRecordingEntryCheckResult
import com.bean.client.voice.domain.usecase.isGuestRecordingLoginRequired
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.feature.voice.R
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import java.util.concurrent.CancellationException
import android.os.SystemClock
import com.bean.client.upload.infra.RecordingNetworkQuality
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.voice.domain.VoiceActiveRecordingBlockReason
import com.bean.client.voice.domain.VoiceActiveRecordingPolicy
import com.bean.client.voice.domain.RecordingRuntimeCallbacks
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionResult
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.audio.infra.RecordingAudioEffectReport
import com.bean.client.audio.infra.RecordingCaptureConfig
import com.bean.client.upload.api.RecordingDebugAudioSettings
import com.bean.client.voice.domain.AsrPreviewWindowReducer
import kotlinx.coroutines.isActive
import com.bean.client.voice.domain.usecase.StartVoiceRecordingResult
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.AsrTranscriptUpdate
import com.bean.client.asr.domain.TranscriptSegmentUi
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield
import com.bean.client.voice.domain.VoiceRecordingLimitEffect
import com.bean.client.voice.domain.VoiceRecordingLimitReducer
import java.util.Locale
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.recording.domain.RecordingPauseCause
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.voice.domain.AsrPreviewWindowEffect
import com.bean.client.voice.domain.AsrPreviewWindowSnapshot
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.voice.domain.VoiceRecordingStopPolicy
import com.bean.client.voice.domain.usecase.StopVoiceRecordingResult
import com.bean.client.upload.infra.WavWriter
import java.io.File

/** 保存 UI 状态并编排录音、上传与 ASR 行为。 */
@HiltViewModel
class VoiceViewModel @Inject constructor(
    application: Application,
    private val recordingCatalogPort: RecordingCatalogPort,
    private val sampleRecordingRepository: VoiceSampleRecordingRepository,
    private val activeRecordingPort: ActiveRecordingPort,
    private val classicRecordingPort: ClassicRecordingPort,
    private val anonymousRecordingPort: AnonymousRecordingPort,
    private val sessionController: RecordingSessionGate,
    private val asrStreamController: RealtimeAsrStream,
    private val offlineAsrController: OfflineAsrEngine,
    private val volcPcmUploadBuffer: PcmPacketBuffer,
    private val recordingOrchestrator: RecordingOrchestrator,
    private val activeRecordingCompletion: VoiceActiveRecordingCompletionCoordinator,
    private val startVoiceRecording: StartVoiceRecordingUseCase,
    private val stopVoiceRecording: StopVoiceRecordingUseCase,
    private val recordingPcmFileStore: RecordingPcmFileStore,
    private val pauseVoiceRecording: PauseVoiceRecordingUseCase,
    private val resumeVoiceRecording: ResumeVoiceRecordingUseCase,
    private val sessionRepository: SessionRepository,
    private val recordingDurationLimitStore: RecordingDurationLimitStore,
) : AndroidViewModel(application) {

    /**
     * Tuning values for throttles, debounces, retry back-offs and the capture rate. All times are
     * in milliseconds.
     */
    companion object {
        /**
         * RMS level at or below which postRecordingAmplitudeUi treats the signal as silent.
         * Crossing this level in either direction forces an immediate amplitude push to the UI.
         */
        private const val AMPLITUDE_SILENCE_THRESHOLD = 0.004f
        /**
         * Smallest amplitude change that skips the 33 ms UI throttle. For example, 0.10 to 0.14
         * (delta 0.04) is pushed at once, while 0.10 to 0.12 (delta 0.02) waits for the interval.
         */
        private const val AMPLITUDE_UI_EPSILON = 0.03f
        /**
         * Same 33 ms as the RMS sampling interval set in recordingCaptureConfig, so at most about
         * 30 throttled amplitude updates per second reach the state.
         */
        private const val AMPLITUDE_UI_MIN_INTERVAL_MS = 33L
        private const val BACKPRESSURE_ERROR_PREFIX = "backpressure:"
        private const val DEFAULT_SERVER_BACKPRESSURE_RETRY_MS = 1000L
        private const val FIRST_RECORDING_EXPERIENCE_CONSUMED_KEY = "has_consumed"
        private const val FIRST_RECORDING_EXPERIENCE_PREFS = "bean_first_recording_experience"
        private const val FIRST_RECORDING_GUIDE_CONSUMED_KEY = "guide_consumed"
        private const val FIRST_RECORDING_SAMPLE_PAGE_SIZE = 20
        private const val MAX_BACKPRESSURE_RETRY_MS = 10000L
        private const val MAX_PACKETS_PER_UPLOAD_PUMP = 4
        /**
         * Together with MAX_BACKPRESSURE_RETRY_MS, this bounds a retry delay parsed from a
         * "backpressure:<ms>" error. A suggested 50 ms becomes 250 ms, and 20,000 ms becomes
         * 10,000 ms.
         */
        private const val MIN_BACKPRESSURE_RETRY_MS = 250L
        private const val MISSING_FRAME_STATUS_MIN_INTERVAL_MS = 30000L
        /**
         * Minimum spacing between two reconnect-budget resets in
         * tryResetReconnectBudgetForLongRunningRecording. It is also the base of the wait computed
         * by reconnectBudgetCooldownMs.
         */
        private const val NO_STREAM_BUDGET_RESET_MIN_INTERVAL_MS = 10000L
        /**
         * Debounce handed to PauseVoiceRecordingUseCase.toggleUserPause, so rapid taps on pause do
         * not flip the state twice.
         */
        private const val PAUSE_DEBOUNCE_MS = 350L
        /**
         * Pause taken after a pump or local-stage pass reaches its packet limit, before that pass
         * asks for another upload round.
         */
        private const val PUMP_BACKLOG_COOLDOWN_MS = 120L
        private const val REALTIME_PARTIAL_UI_CHAR_DELTA = 2
        /**
         * A realtime partial that grows by at most one character and does not end on a boundary
         * character is not published if the last UI sync was less than this long ago.
         */
        private const val REALTIME_PARTIAL_UI_MIN_INTERVAL_MS = 120L
        private const val RECONNECT_RETRY_AFTER_FAILURE_MS = 1200L
        /**
         * Route recovery waits 250 ms after pausing the recorder before stopping it, then 750 ms
         * before restarting it, then 450 ms before the single retry when the first restart fails.
         */
        private const val ROUTE_RECOVER_RESTART_DELAY_MS = 750L
        private const val ROUTE_RECOVER_RETRY_DELAY_MS = 450L
        private const val ROUTE_RECOVER_STOP_DELAY_MS = 250L
        /**
         * Capture rate in Hz shared by the recorder, the quality analyzer, the word counter, the
         * offline engine and the WAV writer. At two bytes per 16-bit sample this gives the 32,000
         * bytes per second that pcmS16LeDurationMs divides by.
         */
        private const val SAMPLE_RATE = 16000
        /**
         * Debounce passed to sessionController.tryBeginStart for both new starts and resumes of an
         * active record.
         */
        private const val START_RESUME_DEBOUNCE_MS = 550L
        private const val SUCCESS_CODE = "10000"
        private const val TAG = "VoiceViewModel"
        /**
         * Period of the elapsed ticker. UI time, the preview window and both limits are
         * re-evaluated at this rate while recording and not paused.
         */
        private const val TICK_MS = 1000L
        /**
         * Delay restarted by each flush request in the init collector. Only the last request of a
         * burst reaches flushTranscriptUiNow.
         */
        private const val TRANSCRIPT_UI_DEBOUNCE_MS = 48L
        /**
         * Minimum gap between two Vosk partial results shown in the live line. Partials arriving
         * sooner are dropped, not queued.
         */
        private const val VOSK_PARTIAL_UI_MIN_INTERVAL_MS = 120L
        private const val KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED = "has_consumed"
        private const val KEY_FIRST_RECORDING_GUIDE_CONSUMED = "guide_consumed"
    }

    /**
     * Builds the client context whose deviceId goes into the guest entry check. checkVoiceEntry
     * calls it on Dispatchers.IO.
     */
    internal val clientContextProvider = ClientContextProvider(application)
    /**
     * Fed every captured chunk by analyzeAudioQuality. Its voiceDetected result moves
     * lastVoiceDetectedAtElapsedMs, which drives the no-voice limit.
     */
    private val audioQualityAnalyzer = RecordingAudioQualityAnalyzer(SAMPLE_RATE)
    /**
     * Posts the notification for each limit alert and auto-stop, whether or not the screen is
     * visible.
     */
    private val recordingLimitAlerter = RecordingLimitAlerter(application)
    private val recordingPauseAlerter = RecordingPauseAlerter(application)
    /**
     * Private preferences with two flags, experience consumed and guide consumed. The
     * first-recording experience is offered only while both are false and the resource switch is
     * on.
     */
    private val firstRecordingExperiencePrefs: SharedPreferences =
        application.getSharedPreferences(FIRST_RECORDING_EXPERIENCE_PREFS, Context.MODE_PRIVATE)
    /**
     * Holds the screen state. Every change goes through update or a direct copy, so collectors of
     * uiState see whole VoiceUiState values.
     */
    internal val _state = MutableStateFlow(VoiceUiState())
    val uiState: StateFlow<VoiceUiState> = _state.asStateFlow()
    /** 当前是否显示全局迷你录音条。 */
    private val _globalMiniBarVisible = MutableStateFlow(false)
    val globalMiniBarVisible: StateFlow<Boolean> = _globalMiniBarVisible.asStateFlow()
    /** 标记当前是否停留在 Voice tab。 */
    private var voiceTabSelected: Boolean = true
    /**
     * Turns ASR full-text, final and offline results into committed segments plus a current live
     * segment. The realtime and offline paths share it, and each new start resets it.
     */
    private val transcriptEngine = VoiceTranscriptEngine()
    /**
     * Combines word counts from transcript text and from the raw PCM. The published
     * recordedWordCount takes its value but never goes below the value already shown.
     */
    private val recordedWordCounter = ClientRecordedWordCounter()
    /**
     * -1 means nothing has been posted yet. postRecordingAmplitudeUi treats that as an edge and
     * pushes the first value without throttling.
     */
    private var lastAmplitudePosted = -1f
    private var lastAmplitudeUiElapsedMs = 0L
    /**
     * Set once a limit auto-stop fires. While set, it blocks further auto-stops and user pause
     * toggles, and it is passed to the limit reducers. resetRecordingLimitState clears it.
     */
    private var autoStopRequested = false
    /**
     * Keys of limit alerts already shown for the current recording. alertRecordingLimitOnce uses
     * the false result of Set.add to suppress repeats, and resetRecordingLimitState clears the
     * set.
     */
    private val firedLimitAlertKeys = mutableSetOf<String>()
    /**
     * This field and the guest fields below are copied from voiceSessionRuntimeState by
     * applyVoiceSessionRuntime. Set them through a VoiceSessionRuntimeReducer result so the two
     * stay in step.
     */
    private var loginSessionAvailable = false
    private var anonymousBindInFlight = false
    private var activeAnonymousRecordId: String? = null
    /**
     * Reducer state of the ASR preview window: where it started, whether it expired and whether
     * its STOP control was sent.
     */
    private var asrPreviewWindowState = AsrPreviewWindowState()
    /**
     * Default limit of 7,200,000 ms (two hours). It applies until snapshotRecordingDurationLimit
     * or a successful start replaces it, and every duration check reads it through
     * currentMaxRecordingDurationMs.
     */
    private var activeMaxRecordingDurationMs = 7_200_000L
    internal var voiceSessionRuntimeState = VoiceSessionRuntimeState()
    /**
     * One buffer slot with DROP_OLDEST, so tryEmit does not suspend and a burst of requests
     * collapses into one pending request. The collectLatest in init restarts its 48 ms delay for
     * each one.
     */
    private val transcriptUiFlushRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Wake-up signal for the upload worker. With one slot and DROP_OLDEST, many chunk arrivals
     * collapse into a single pending pump request.
     */
    internal val volcUploadRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** 避免多条 Volc 上传流水线并发启动并放大占用。 */
    private val volcUploadPumpMutex = Mutex()

    /**
     * Bytes delivered by the recorder since the current session scope began. It is atomic because
     * the recorder callback adds to it, and stopRecording compares it with persisted bytes to
     * decide whether a stop is too short.
     */
    private val capturedAudioByteCount = AtomicLong(0L)
    /**
     * Start second of the live line last published by syncRealtimeTranscriptUi. It is reused for
     * incoming text that continues that line.
     */
    private var realtimePartialStartSec: Int = 0
    /**
     * Live text saved just before a forced reconnect. mergeIncomingAfterWsReset joins it with
     * later full-text results until a result arrives that already starts with it.
     */
    private var frozenBeforeWsReset: String = ""
    /**
     * In-memory copy of the live line last published for realtime ASR. It is read before the UI
     * state when timestamping and sealing.
     */
    private var realtimePartialLine: String = ""
    private var lastVoskPartialUiElapsedMs = 0L
    /**
     * Elapsed time of the last chunk in which voice was detected. The no-voice limit measures
     * silence from here.
     */
    private var lastVoiceDetectedAtElapsedMs = 0L
    /**
     * Start seconds of the segments last published as final. They are handed to
     * buildTranscriptDisplayWithFrozenTimestamps so segments already on screen keep their times.
     */
    private val publishedTranscriptSegmentTimestamps = mutableListOf<Int>()
    private val transcriptUiLogTracker = VoiceTranscriptUiLogTracker(TAG)

    /**
     * Set only by a realtime start that returned a session. Together with
     * guestPendingSessionTypeId, it separates guest local-only recording (null here) from guest
     * realtime recording (set here).
     */
    private var activeRealtimeSession: RealtimeSession? = null
    /**
     * Owner of every per-recording job (ticker, upload worker, reconnects, route recovery, preview
     * expiry). Replacing or cancelling it ends those jobs together.
     */
    private var activeRecordingSessionScope: RecordingSessionScope? = null
    private var asrPreviewWindowExpiryJob: Job? = null
    /**
     * Fresh voice entry requested while a stop was running. The stop job's finally block takes and
     * clears it, then replays it once the completion gate is idle. It is volatile because that
     * block runs on Dispatchers.IO.
     */
    @Volatile
    private var deferredVoiceEntryAfterStop: DeferredVoiceEntry? = null
    private var durationJob: Job? = null
    /**
     * When true, the next realtime text starts a new segment at the timer's current second instead
     * of continuing the live line. It is set after finals, seals and reconnects, and
     * realtimeTimestampForIncomingSegment consumes it.
     */
    private var forceNextRealtimeSegmentStartFromTimer = false
    /**
     * Set by handleForegroundServiceStartFailed. The start pipelines check it before and after
     * opening the recorder so they abandon a start the service could not host.
     */
    private var foregroundServiceStartFailed = false
    private var guestPendingSessionTypeId: Int? = null
    private var guestRealtimeAuthBlocked = false
    private var guestRealtimeUpgradeInFlight = false
    private var guestRecordingLoginPromptRequested = false
    private var lastMissingFrameStatusAtMs = 0L
    private var lastNoStreamBudgetResetAtMs = 0L
    private var lastRealtimeUiSyncAtMs = 0L
    private var lastVolcReconnectSuccessAtMs = 0L
    private var networkRecoveryInFlight = false
    private var networkWasOffline = false
    private var networkWasWeak = false
    /**
     * Realtime session prestarted by the guest entry check. startRecording passes it on only when
     * session type, template and business scope match.
     */
    private var pendingGuestPrestartedSession: GuestPrestartedRealtimeSession? = null
    private var recordingAppInBackground = false
    /**
     * Increases with each new session scope, so log lines can tell one scope from the one that
     * replaced it.
     */
    private var recordingSessionScopeSerial = 0L
    private var recordingStartJob: Job? = null
    private var routeRecoveryInFlight = false
    private var sampleRecordingJob: Job? = null
    private var volcRealtimeUnrecoverable = false
    /**
     * Guards against overlapping reconnects. It is set under synchronized(this) in
     * scheduleVolcReconnect and cleared on every exit path of the reconnect job, including when no
     * scope was available.
     */
    @Volatile
    private var volcReconnectInFlight = false
    /**
     * elapsedRealtime until which uploads wait for server backpressure.
     * applyVolcBackpressureIfNeeded only raises it, and it is reset to 0 when realtime becomes
     * unrecoverable or a stop flushes the queue.
     */
    @Volatile
    private var volcUploadHoldUntilElapsedMs = 0L
    /**
     * Upload worker of the current session. It runs in the recording scope on Dispatchers.IO and
     * is restarted only after it is no longer active.
     */
    private var volcUploadWorkerJob: Job? = null

    /**
     * Starts three collectors that live as long as viewModelScope: the debounced offline
     * transcript flush, foreground-service commands, and login-token changes.
     */
    init {
        // 冷启动即加载分类数据，这样录音按钮可以尽早启用语义分类。
        refreshSessionTypes()
        // collectLatest cancels a pending delay when a newer flush request arrives, so a steady
        // stream of requests flushes only 48 ms after the last one.
        viewModelScope.launch {
            transcriptUiFlushRequests.collectLatest {
                delay(TRANSCRIPT_UI_DEBOUNCE_MS)
                flushTranscriptUiNow()
            }
        }
        viewModelScope.launch {
            // Each command from the foreground-service bus is handed to ForegroundCommandCollector
            // together with this ViewModel.
            RecordingForegroundControlBus.commands.collect(ForegroundCommandCollector(this@VoiceViewModel))
        }
        viewModelScope.launch {
            // Login handling restarts for each new token value. collectLatest cancels handling of
            // an older token when a newer one arrives.
            sessionRepository.accessTokenFlow.collectLatest { token -> handleLoginAvailability(token) }
        }
    }

    /**
     * Routes each VoiceAction to one private handler. Actions with payloads pass on only the
     * fields their handler needs.
     */
    fun dispatch(action: VoiceAction) {
        when (action) {
            is VoiceAction.VoiceTabSelectionChanged -> setVoiceTabSelected(action.selected)
            is VoiceAction.EnterVoiceTab -> resetIdleRecordingUiForFreshEntry(
                prefillLabel = action.prefillLabel,
                templateBinding = action.templateBinding,
                businessScope = action.businessScope
            )
            VoiceAction.CheckActiveRecording -> checkActiveRecording()
            VoiceAction.StartRecording -> startRecording()
            is VoiceAction.ResumeActiveRecording -> resumeActiveRecording(action.recordId)
            VoiceAction.TogglePause -> togglePause()
            // A plain stop uses the default finish source USER_STOP and no auto-finish reason.
            VoiceAction.StopRecording -> stopRecording()
            is VoiceAction.StopRecordingWithScope -> stopRecording(businessScopeAfterStop = action.businessScope)
            VoiceAction.EnterAsrPreview -> enterAsrPreview()
            VoiceAction.ContinueAsrPreview -> continueAsrPreview()
            VoiceAction.LeaveAsrPreview -> leaveAsrPreview()
            VoiceAction.StatusMessageShown -> consumeStatusMessage()
            is VoiceAction.RecordingLimitWarningPromptHandled ->
                consumeRecordingLimitWarningPrompt(action.key)
            is VoiceAction.ConfirmAutoStopEnd -> confirmAutoStopEnd(action.businessScope)
            VoiceAction.AutoStopEndConfirmationFallback -> fallbackAutoStopEndConfirmation()
            VoiceAction.PendingOpenRecordingDetailHandled -> consumePendingOpenRecordingDetail()
            VoiceAction.PendingActiveRecordingHandled -> consumePendingActiveRecording()
            VoiceAction.PendingLoginPromptHandled -> consumePendingLoginPrompt()
            VoiceAction.PendingGuestRecordingLimitPromptHandled ->
                consumePendingGuestRecordingLimitPrompt()
            VoiceAction.AutoStartRecordingHandled -> consumePendingAutoStartRecording()
            is VoiceAction.CompleteActiveRecordingAndOpenDetail ->
                completeActiveRecordingAndOpenDetail(action.recordId)
        }
    }

    /**
     * Records tab selection and recomputes mini-bar visibility. While recording, it re-evaluates
     * the preview window, forcing an attempt only on selection, and reschedules its expiry.
     * Selecting the tab also retries attaching guest realtime after a login.
     */
    private fun setVoiceTabSelected(selected: Boolean) {
        voiceTabSelected = selected
        syncGlobalBarVisibility()
        if (_state.value.recording) {
            evaluateAsrPreviewWindow(elapsedMs = sessionController.elapsedMs(), forceAttempt = selected)
            scheduleAsrPreviewWindowExpiry(if (selected) "voice_tab_selected" else "voice_tab_unselected")
        }
        if (selected) {
            continueGuestRealtimeAfterLogin("tab_enter")
        }
    }

    // Decides whether the voice entry may open; for guests it also runs the entry precheck,
    // which may hand back a prestarted realtime session.
    suspend fun checkVoiceEntry(
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null
    ): VoiceEntryCheckResult {
        val current = _state.value
        // An existing, starting or busy session never blocks entry. Any leftover prestarted guest
        // session is dropped, so a later start cannot pick up a session made for other settings.
        if (current.recording || current.preparing || sessionController.isBusy()) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        // Login state and first-recording mode are read once here, and the branches below depend
        // only on these two values.
        val loginSession = hasLoginSession()
        val firstRecordingMode = shouldUseFirstRecordingExperience()
        // When the policy says the first-recording guide will show, entry opens without any remote
        // check.
        if (VoiceEntryGatePolicy.shouldShowFirstRecordingGuide(loginSession, firstRecordingMode)) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        if (!loginSession) {
            // A guest who still needs to grant the microphone permission, as judged by the policy,
            // enters without the remote precheck, so no realtime session is prestarted for a start
            // that cannot record yet.
            if (VoiceEntryGatePolicy.shouldOpenGuestEntryForMicrophonePermission(
                    hasLoginSession = loginSession,
                    microphonePermissionGranted = hasRecordAudioPermission()
                )
            ) {
                pendingGuestPrestartedSession = null
                return VoiceEntryCheckResult.Allowed
            }
            // The device id for the guest check is read on the IO dispatcher.
            val context = withContext(Dispatchers.IO) { clientContextProvider.newContext() }
            when (
                val result = startVoiceRecording.checkGuestRecordingEntry(
                    deviceId = context.deviceId,
                    appVersion = appVersionName(),
                    sessionTypeId = defaultSessionTypeId(current.selectedTypeId, current.sessionTypes),
                    templateBinding = templateBinding?.normalized(),
                    businessScope = businessScope,
                    prestartRealtime = !firstRecordingMode && !sessionController.isBusy()
                )
            ) {
                is GuestRecordingEntryCheckResult.Allowed -> {
                    // Kept until startRecording, which reuses it only when its session type,
                    // template and scope equal the ones used for the start.
                    pendingGuestPrestartedSession = result.prestartedSession
                }
                is GuestRecordingEntryCheckResult.Blocked -> {
                    pendingGuestPrestartedSession = null
                    // The blocked message comes from the result's string resource. loginRequired
                    // lets the caller offer a login instead of only showing the message.
                    return VoiceEntryCheckResult.Blocked(
                        message = getApplication<Application>().getString(result.messageRes),
                        loginRequired = isGuestRecordingLoginRequired(result.throwable)
                    )
                }
            }
            return VoiceEntryCheckResult.Allowed
        }
        // A logged-in user outside first-recording mode needs no check.
        if (!firstRecordingMode) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        // Logged-in first recording: the server says whether the case experience is already done.
        val completed = runCatching {
            withContext(Dispatchers.IO) {
                sampleRecordingRepository.isCaseExperienceCompleted()
            }
        }.getOrElse { error ->
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=first_recording_remote_gate_failed message=${error.message.orEmpty()}"
            )
            // A failed remote check counts as completed, so the experience is consumed instead of
            // being offered again.
            true
        }
        // Only a completed experience marks both preference flags. An incomplete one leaves the
        // experience available for the next entry.
        consumeFirstRecordingExperienceIfNeeded(active = completed)
        pendingGuestPrestartedSession = null
        return VoiceEntryCheckResult.Allowed
    }

    /**
     * Applies entry context without touching the recording. A blank or whitespace label becomes
     * null, for example "  " becomes null and " Notes " becomes "Notes". A null template or scope
     * keeps the current one.
     */
    private fun setVoiceEntryContext(
        prefillLabel: String?,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?
    ) {
        val normalizedLabel = prefillLabel?.trim()?.ifBlank { null }
        val normalizedTemplate = templateBinding?.normalized()
        _state.update {
            it.copy(
                homePrefillToolLabel = normalizedLabel,
                recordingTemplateBinding = normalizedTemplate ?: it.recordingTemplateBinding,
                recordingBusinessScope = businessScope ?: it.recordingBusinessScope
            )
        }
    }

    /**
     * Prepares the idle screen for a new entry. The default label "" trims to empty and becomes
     * null. The reset is deferred during a stop and reduced to context only while a session is
     * live.
     */
    internal fun resetIdleRecordingUiForFreshEntry(
        prefillLabel: String? = "",
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
    ) {
        val current = _state.value
        // Runs first, so a session gate left busy with nothing on screen does not make the check
        // below treat the screen as busy.
        clearStaleIdleSessionGateIfNeeded("fresh_entry")
        // While a stop is still running, the entry is stored and replayed by the stop job's
        // finally block once the completion gate is idle. Meanwhile its context is applied so the
        // screen already shows the new label and template.
        if (VoiceEntryGatePolicy.shouldDeferFreshEntryUntilStopCompletes(sessionController.stopInFlight)) {
            deferredVoiceEntryAfterStop = DeferredVoiceEntry(prefillLabel, templateBinding, businessScope)
            setVoiceEntryContext(prefillLabel, templateBinding, businessScope)
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=fresh_entry_deferred_until_stop_complete snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        // A recording in progress keeps its transcript and timers. Only the label, template and
        // scope are updated.
        if (current.recording || current.preparing || sessionController.isBusy()) {
            setVoiceEntryContext(prefillLabel, templateBinding, businessScope)
            return
        }
        // Clears every transcript and throttle store before the state copy, so nothing from the
        // previous recording can be republished into the fresh screen.
        transcriptEngine.reset()
        resetRecordedWordCounter()
        resetPublishedTranscriptTimestamps()
        resetRealtimeTranscriptState()
        resetMissingFrameStatusThrottle()
        clearTranscriptUiLogState()
        sessionController.clearPauseCause()
        val initialLabel = prefillLabel?.trim()?.takeIf { it.isNotEmpty() }
        val initialBinding = templateBinding?.normalized()
        // Read once and used both for the phase and for whether the sample recording is kept and
        // loaded.
        val firstRecordingExperienceActive = shouldUseFirstRecordingExperience()
        // Keeps the sample recording and its loading flag only in first-recording mode. Every
        // one-shot request (detail to open, active record, login prompt) is cleared so it cannot
        // fire on the fresh screen.
        _state.update { state ->
            state.copy(
                phase = VoiceRecordingEntryUiPolicy.freshEntryPhase(firstRecordingExperienceActive),
                firstRecordingExperienceActive = firstRecordingExperienceActive,
                firstRecordingGuideActive = false,
                sampleRecording = if (firstRecordingExperienceActive) state.sampleRecording else null,
                sampleRecordingLoading = if (firstRecordingExperienceActive) state.sampleRecordingLoading else false,
                paused = false,
                elapsedMs = 0L,
                amplitude = 0f,
                voiceDetectionEnabled = isVoiceDetectionEnabled(),
                audioQuality = RecordingAudioQuality.initial(),
                transcriptSegments = emptyList(),
                liveTranscriptLine = "",
                recordedWordCount = 0,
                statusMessage = null,
                homePrefillToolLabel = initialLabel,
                recordingTemplateBinding = initialBinding,
                recordingBusinessScope = businessScope,
                pendingOpenRecordingDetail = null,
                pendingActiveRecordingId = null,
                pendingLoginPrompt = false,
            )
        }
        // Starts the sample fetch only when none is loaded or loading.
        if (firstRecordingExperienceActive) {
            loadSampleRecordingForFirstExperience()
        }
        syncGlobalBarVisibility()
        // The runtime reducer returns the idle guest and login flags, and applyVoiceSessionRuntime
        // copies them into the mirrored fields.
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.resetForIdle(voiceSessionRuntimeState))
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=voice_entry_idle_ui_reset prefill=${initialLabel.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * True only when the resource switch is on and neither the experience flag nor the guide flag
     * is set. Setting either flag ends the experience for later entries.
     */
    private fun shouldUseFirstRecordingExperience(): Boolean =
        getApplication<Application>().resources.getBoolean(R.bool.voice_first_recording_entry_enabled) &&
            !firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, false) &&
            !firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, false)

    private fun isFirstRecordingGuideConsumed(): Boolean =
        firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, false)

    /**
     * Sets both flags when active is true, so the experience and its guide are both consumed.
     * apply writes the preferences asynchronously.
     */
    private fun consumeFirstRecordingExperienceIfNeeded(active: Boolean) {
        if (!active) return
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, true)
            .putBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, true)
            .apply()
    }

    /**
     * Runs when the user picks an option on the first-recording entry. It sets only the experience
     * flag and moves the phase to RECORDING. It returns early only when neither the experience
     * flag in state nor the FIRST_RECORDING_ENTRY phase is present.
     */
    fun consumeFirstRecordingEntryForChoice() {
        val current = _state.value
        if (!current.firstRecordingExperienceActive && current.phase != VoiceScreenPhase.FIRST_RECORDING_ENTRY) return
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, true)
            .apply()
        _state.update {
            it.copy(
                phase = VoiceScreenPhase.RECORDING,
            )
        }
    }

    /**
     * Sets only the guide flag, so the guide counts as seen once a recording starts in
     * first-recording mode.
     */
    private fun markFirstRecordingGuideConsumedIfNeeded(active: Boolean) {
        if (!active) return
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, true)
            .apply()
    }

    /**
     * Loads at most one sample at a time. It skips when one is loaded, when the state says
     * loading, or when the previous job is still active.
     */
    private fun loadSampleRecordingForFirstExperience() {
        val current = _state.value
        if (current.sampleRecording != null || current.sampleRecordingLoading) return
        if (sampleRecordingJob?.isActive == true) return
        sampleRecordingJob =
            viewModelScope.launch {
                _state.update {
                    it.copy(
                        sampleRecordingLoading = true,
                    )
                }
                // A failed fetch yields a null sample. The loading flag is cleared either way, so
                // the screen can show that no sample is available.
                val sample = runCatching { sampleRecordingRepository.firstSample(FIRST_RECORDING_SAMPLE_PAGE_SIZE) }.getOrNull()
                _state.update {
                    it.copy(
                        sampleRecording = sample,
                        sampleRecordingLoading = false,
                    )
                }
            }
    }

    /**
     * Opens a sample recording for the first experience. A blank id shows the unavailable message
     * and returns false. Otherwise the entry choice is consumed and the server is told the case
     * experience is complete. The return value is whether that call succeeded.
     */
    suspend fun completeFirstRecordingSampleForOpen(recordId: String): Boolean {
        val safeRecordId = recordId.trim()
        if (safeRecordId.isEmpty()) {
            _state.update {
                it.copy(
                    statusMessage = getApplication<Application>().getString(R.string.voice_first_sample_unavailable),
                )
            }
            return false
        }
        // A second tap while an open is in progress is ignored.
        if (_state.value.sampleRecordingOpening) return false
        consumeFirstRecordingEntryForChoice()
        _state.update {
            it.copy(
                sampleRecordingOpening = true,
                statusMessage = null,
            )
        }
        // The finally block clears sampleRecordingOpening even when the coroutine is cancelled
        // during the IO call.
        val result =
            try {
                withContext(Dispatchers.IO) { runCatching { sampleRecordingRepository.completeCaseExperience(safeRecordId) } }
            } finally {
                _state.update { it.copy(sampleRecordingOpening = false) }
            }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            // runCatching also catches cancellation of the repository call. It is rethrown so that
            // cancellation is not shown to the user as a failed open.
            if (failure is CancellationException) throw failure
            _state.update {
                it.copy(
                    statusMessage = getApplication<Application>().getString(
                        R.string.voice_first_sample_open_failed,
                        userMessage(failure),
                    ),
                )
            }
        }
        return result.isSuccess
    }

    /**
     * These consume functions clear a one-shot request once the screen has acted on it, so
     * collecting the state again does not act twice.
     */
    private fun consumePendingOpenRecordingDetail() {
        _state.update { it.copy(pendingOpenRecordingDetail = null) }
    }

    private fun consumePendingActiveRecording() {
        _state.update { it.copy(pendingActiveRecordingId = null) }
    }

    private fun consumePendingLoginPrompt() {
        _state.update { it.copy(pendingLoginPrompt = false) }
    }

    private fun consumePendingGuestRecordingLimitPrompt() {
        _state.update { it.copy(pendingGuestRecordingLimitPrompt = false) }
    }

    private fun consumePendingAutoStartRecording() {
        _state.update { it.copy(pendingAutoStartRecording = false) }
    }

    /**
     * The mini bar shows only while recording and off the voice tab. It has to be recomputed after
     * any change to recording or to tab selection.
     */
    private fun syncGlobalBarVisibility() {
        _globalMiniBarVisible.value = _state.value.recording && !voiceTabSelected
    }

    /**
     * Ends every job tied to the previous recording, resets the in-flight flags and the captured
     * byte count, then installs a new scope with the next serial. The caller passes the record id,
     * or "pending" before the server assigns one.
     */
    private fun beginRecordingSessionScope(
        recordId: String,
        reason: String,
    ): RecordingSessionScope {
        durationJob?.cancel()
        durationJob = null
        cancelAsrPreviewWindowExpiryJob()
        volcUploadWorkerJob?.cancel()
        volcUploadWorkerJob = null
        networkRecoveryInFlight = false
        volcReconnectInFlight = false
        routeRecoveryInFlight = false
        capturedAudioByteCount.set(0L)
        // The old scope is cancelled, not joined, so the new session can begin at once.
        activeRecordingSessionScope?.cancel("replace_${reason}")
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

    /**
     * Returns the current scope only while it is active. Per-chunk lookups are not logged because
     * they happen for every PCM chunk.
     */
    private fun activeRecordingScopeOrNull(reason: String): RecordingSessionScope? {
        val scope = activeRecordingSessionScope
        if (scope != null && scope.isActive) {
            return scope
        }
        if (reason != "pcm_chunk") {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recording_session_scope_missing reason=$reason snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
        return null
    }

    /**
     * Returns null when there is no active scope. Callers that set an in-flight flag before
     * launching clear it when they get null.
     */
    private fun launchInRecordingScope(
        reason: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job? {
        val scope = activeRecordingScopeOrNull(reason) ?: return null
        return scope.launch(reason, context, block)
    }

    /**
     * The field is cleared before waiting, so code running during the join sees no scope instead
     * of a dying one.
     */
    private suspend fun cancelActiveRecordingScope(reason: String) {
        val scope = activeRecordingSessionScope ?: return
        activeRecordingSessionScope = null
        scope.cancelAndJoin(reason)
    }

    /**
     * Stores the reducer result and copies each mirrored flag into its field. Every guest or login
     * transition from VoiceSessionRuntimeReducer goes through here.
     */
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

    /**
     * Reacts to network quality changes during a realtime recording. OFFLINE routes audio to local
     * staging, WEAK after OFFLINE forces a reconnect, and GOOD after a worse state probes or
     * reconnects. The networkWas* flags remember the last bad state because the previous value may
     * be null.
     */
    private fun onRecordingNetworkChanged(
        previous: RecordingNetworkQuality?,
        current: RecordingNetworkQuality,
    ) {
        val st = _state.value
        RecordingDiagnosticLogger.i(
            TAG,
            "event=network_quality_callback previous=$previous current=$current snapshot=${recordingDiagnosticSnapshot()}",
        )
        // Outside a recording the remembered state is cleared, so the next recording starts
        // without a stale OFFLINE or WEAK.
        if (!st.recording) {
            networkWasOffline = false
            networkWasWeak = false
            networkRecoveryInFlight = false
            return
        }
        // The offline recognizer needs no network.
        if (st.usingOfflineRecognizer) return
        when (current) {
            RecordingNetworkQuality.OFFLINE -> {
                val hadStream = asrStreamController.hasStream()
                // While this flag is set, pumpPcmToVolc stages queued audio locally instead of
                // sending it.
                networkWasOffline = true
                networkWasWeak = false
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=network_offline hadStream=$hadStream snapshot=${recordingDiagnosticSnapshot()}",
                )
                _state.update {
                    it.copy(
                        statusMessage = getApplication<Application>().getString(com.bean.client.core.model.R.string.network_error_generic),
                    )
                }
            }

            RecordingNetworkQuality.WEAK -> {
                val hadStream = asrStreamController.hasStream()
                // Either the remembered flag or the reported previous value marks a recovery from
                // offline.
                val fromOffline = networkWasOffline || previous == RecordingNetworkQuality.OFFLINE
                networkWasOffline = false
                networkWasWeak = true
                if (fromOffline) {
                    // The reconnect budget is refilled only when coming back from offline, so a
                    // reconnect is allowed even if earlier attempts used it up.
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
                // GOOD after GOOD is a repeat report and changes nothing.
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
                // A reconnect is forced only after being offline. Coming back from WEAK, the
                // recovery job first checks whether the stream is still connected and then only
                // flushes.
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

    /**
     * Remembers being in the background so pause alerts go out as notifications, and reschedules
     * the preview expiry.
     */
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
        // Only one recovery job runs at a time, and the flag is cleared in its finally block or
        // when no scope could launch it.
        if (networkRecoveryInFlight) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=network_recovery_skip reason=in_flight snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        networkRecoveryInFlight = true
        // Taken before the delay. A reconnect that succeeded after this moment means the
        // connection has already recovered, so the job does not force another reconnect.
        val recoveryBaseAtMs = SystemClock.elapsedRealtime()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=network_recovery_schedule forceReconnect=$forceReconnect snapshot=${recordingDiagnosticSnapshot()}",
        )
        launchInRecordingScope("network_recovery") {
            try {
                // Short settle time after the quality change before the stream state is read.
                delay(400L)
                val cur = _state.value
                if (cur.recording && !cur.usingOfflineRecognizer && !isGuestLocalOnlyRecording(cur)) {
                    val hasStream = asrStreamController.hasStream()
                    val isConnected = asrStreamController.isConnected()
                    // For example, a recovery scheduled at 10,000 ms with a reconnect success at
                    // 10,250 ms gives alreadyRecovered true.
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
                        // A forced reconnect is requested only when forcing was asked for and no
                        // reconnect has succeeded since scheduling.
                        scheduleVolcReconnect(forceReconnect && !alreadyRecovered)
                    }
                }
                // Clears the offline notice whether or not anything had to be done.
                _state.update { it.copy(statusMessage = null) }
            } finally {
                networkRecoveryInFlight = false
            }
        } ?: run {
            networkRecoveryInFlight = false
        }
    }

    /**
     * Loads session types for the picker. On failure a local fallback list is used. Either way the
     * current selection is kept, or the first item is chosen when nothing is selected. An empty
     * list leaves selectedTypeId null.
     */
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
                    val items = fallbackSessionTypes()
                    val sel = _state.value.selectedTypeId ?: items.firstOrNull()?.id
                    _state.update { s ->
                        s.copy(sessionTypes = items, selectedTypeId = sel)
                    }
                }
        }
    }

    /**
     * Handles the start tap. It checks the microphone permission, claims the session gate with a
     * debounce, switches the screen to RECORDING at once, and then, in a coroutine, picks guest or
     * logged-in mode and starts the realtime pipeline.
     */
    private fun startRecording() {
        // Clears a gate left busy while the screen is idle, so a stale gate does not swallow the
        // tap.
        clearStaleIdleSessionGateIfNeeded("start_click")
        val current = _state.value
        val pendingSession = pendingGuestPrestartedSession
        // A prestarted guest session's type takes precedence, so the start can match it and reuse
        // the session.
        val sessionTypeId = pendingSession?.sessionTypeId ?: defaultSessionTypeId(current.selectedTypeId, current.sessionTypes)
        val templateBinding = current.recordingTemplateBinding?.normalized()
        val businessScope = current.recordingBusinessScope
        // The tap is tracked before any check, so failed starts are also counted as taps.
        BeanAnalytics.track("recording_start_tapped", recordingAnalyticsProperties(sessionTypeId, templateBinding))
        if (!hasRecordAudioPermission()) {
            trackRecordingFailed("mic_permission_denied", sessionTypeId, templateBinding)
            _state.update {
                it.copy(statusMessage = getApplication<Application>().getString(R.string.voice_mic_denied))
            }
            return
        }
        // The start goes ahead only when the session gate accepts it. Otherwise the tap does
        // nothing, which also absorbs repeated taps within the 550 ms debounce.
        if (sessionController.tryBeginStart(current.recording, current.preparing, START_RESUME_DEBOUNCE_MS)) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=start_click sessionTypeId=$sessionTypeId templateBinding=${templateBinding != null} snapshot=${recordingDiagnosticSnapshot()}")
            // Computed before the guide is marked consumed below. Reversing the two calls would
            // read the flag this tap has just set.
            val firstRecordingActive = FirstRecordingGuidePolicy.activateForStart(
                current.firstRecordingExperienceActive,
                isFirstRecordingGuideConsumed(),
            )
            markFirstRecordingGuideConsumedIfNeeded(current.firstRecordingExperienceActive)
            // The phase changes before the asynchronous start, while preparing stays false until
            // startVolcPipeline sets it.
            _state.update {
                it.copy(
                    phase = VoiceScreenPhase.RECORDING,
                    statusMessage = null,
                    selectedTypeId = sessionTypeId,
                    preparing = false,
                    firstRecordingExperienceActive = firstRecordingActive,
                )
            }
            viewModelScope.launch {
                val loggedIn = hasLoginSession()
                // Login is checked again at start time, so a token that arrived after entry turns
                // the start into a logged-in one.
                applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.loginAvailabilityChanged(voiceSessionRuntimeState, loggedIn))
                // Guests may reuse a realtime session prestarted for this exact start; logged-in users drop it.
                val guestPrestartedSession = if (!loggedIn) {
                    consumePendingGuestPrestartedSession(sessionTypeId, templateBinding, businessScope)
                } else {
                    pendingGuestPrestartedSession = null
                    null
                }
                startVolcPipeline(sessionTypeId, startedAsGuest = !loggedIn, templateBinding = templateBinding, businessScope = businessScope, prestartedGuestSession = guestPrestartedSession)
            }
        }
    }

    /**
     * Clears the pending session in every case and returns it only when type, normalized template
     * and scope all equal the start's. For example, a session prestarted for type 3 is dropped
     * when the user starts with type 5.
     */
    private fun consumePendingGuestPrestartedSession(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
    ): GuestPrestartedRealtimeSession? {
        val session = pendingGuestPrestartedSession ?: return null
        pendingGuestPrestartedSession = null
        val normalizedBinding = templateBinding?.normalized()
        return if (
            session.sessionTypeId == sessionTypeId &&
            session.templateBinding == normalizedBinding &&
            session.businessScope == businessScope
        ) {
            session
        } else {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=guest_entry_prestart_drop reason=mismatch pendingSessionTypeId=${session.sessionTypeId} startSessionTypeId=$sessionTypeId pendingTemplate=${session.templateBinding != null} startTemplate=${normalizedBinding != null}",
            )
            null
        }
    }

    /**
     * Builds the common analytics properties. A missing type id is sent as -1, the source is
     * "template" when a binding exists and "manual" otherwise, and template fields are added only
     * when present.
     */
    private fun recordingAnalyticsProperties(
        sessionTypeId: Int?,
        templateBinding: RecordingTemplateBinding?,
    ): Map<String, Any?> {
        val binding = templateBinding?.normalized()
        return buildMap {
            put("session_type_id", sessionTypeId ?: -1)
            put("session_type_name", sessionTypeName(sessionTypeId))
            put("recording_source", if (binding == null) "manual" else "template")
            put("is_first_recording", _state.value.firstRecordingExperienceActive)
            put("network_status", "unknown")
            binding?.templateId?.let { put("template_id", it) }
            binding?.templateCode?.let { put("template_code", it) }
            binding?.cardType?.let { put("recommended_product_type", it) }
            binding?.source?.let { put("source_type", it.lowercase()) }
        }
    }

    /**
     * End-of-recording properties. The error message is trimmed, left out when blank, and cut to
     * 120 characters.
     */
    private fun recordingStopAnalyticsProperties(
        recordId: String,
        durationSeconds: Int,
        finishSource: RealtimeFinishSource,
        frontStatus: String,
        errorMessage: String? = null,
    ): Map<String, Any?> {
        return buildMap {
            put("session_id", recordId)
            put("duration_seconds", durationSeconds)
            put("end_reason", finishSource.wireValue)
            put("interrupted_reason", "none")
            put("front_status", frontStatus)
            errorMessage?.trim()?.takeIf { it.isNotEmpty() }?.let { put("error_message", it.take(120)) }
        }
    }

    /**
     * Failure events carry the start properties plus the reason and a message cut to 120
     * characters. A null message becomes "".
     */
    private fun trackRecordingFailed(
        reason: String,
        sessionTypeId: Int?,
        templateBinding: RecordingTemplateBinding?,
        message: String? = null,
    ) {
        BeanAnalytics.track(
            "recording_failed",
            recordingAnalyticsProperties(sessionTypeId, templateBinding) + mapOf("front_status" to "failed", "failure_reason" to reason, "error_message" to message.orEmpty().take(120)),
        )
    }

    /**
     * Uses the type name, the type code when the name is blank, and "unknown" when no type has
     * that id.
     */
    private fun sessionTypeName(sessionTypeId: Int?): String {
        val type = _state.value.sessionTypes.firstOrNull { it.id == sessionTypeId }
        return type?.typeName?.ifBlank { type.typeCode } ?: "unknown"
    }

    /**
     * Resumes a record still active on the server by starting the realtime pipeline with its id.
     * The plan from VoiceActiveRecordingPolicy decides whether the resume is blocked for the
     * microphone, allowed, or silently refused.
     */
    private fun resumeActiveRecording(recordId: String) {
        val current = _state.value
        val hasPermission = hasRecordAudioPermission()
        val trimmedRecordId = recordId.trim()
        // && evaluates left to right, so the session gate is asked only when permission is granted
        // and the id is not blank.
        val canBeginStart = hasPermission && trimmedRecordId.isNotEmpty() && sessionController.tryBeginStart(current.recording, current.preparing, START_RESUME_DEBOUNCE_MS)
        val plan = VoiceActiveRecordingPolicy.resumePlan(
            recordId = trimmedRecordId,
            hasRecordAudioPermission = hasPermission,
            startAllowed = canBeginStart,
            selectedTypeId = current.selectedTypeId,
            sessionTypeIds = current.sessionTypes.map { it.id },
            fallbackSessionTypeId = fallbackSessionTypes().first().id,
        )
        when {
            plan.blockReason == VoiceActiveRecordingBlockReason.MIC_PERMISSION_DENIED -> {
                _state.update {
                    it.copy(statusMessage = getApplication<Application>().getString(R.string.voice_mic_denied))
                }
                return
            }

            // activeRecordId is set before the pipeline starts, so the screen already refers to
            // the resumed record.
            plan.canResume -> {
                val targetRecordId = plan.recordId
                RecordingDiagnosticLogger.i("VoiceViewModel", "event=resume_active_record_request recordId=${targetRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}")
                _state.update {
                    it.copy(
                        statusMessage = null,
                        firstRecordingExperienceActive = false,
                        activeRecordId = targetRecordId,
                    )
                }
                // Only the session type and the existing id are passed. The pipeline drops
                // template, scope and any prestarted session for existing records.
                startVolcPipeline(plan.sessionTypeId, existingRecordId = targetRecordId)
            }
            else -> Unit
        }
    }

    /**
     * Asks the server for an active record when the policy allows, and stores its id as a one-shot
     * request for the screen to offer a resume.
     */
    private fun checkActiveRecording() {
        clearStaleIdleSessionGateIfNeeded("check_active_record")
        val plan = VoiceActiveRecordingPolicy.checkPlan(
            sessionBusy = sessionController.isBusy(),
            recording = _state.value.recording,
            preparing = _state.value.preparing,
        )
        if (!plan.shouldCheck) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=check_active_record_skip reason=${plan.skipReason?.wireValue ?: "blocked"} snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        viewModelScope.launch {
            val recordId = activeRecordingPort.fetchActiveRecordingId()
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=check_active_record_result recordId=${recordId?.takeLast(8).orEmpty().ifBlank { "-" }} snapshot=${recordingDiagnosticSnapshot()}")
            // A null or blank id means there is nothing to resume and leaves the state unchanged.
            if (!recordId.isNullOrBlank()) {
                _state.update {
                    it.copy(pendingActiveRecordingId = recordId)
                }
            }
        }
    }

    // Releases a session gate left busy while the screen is idle; keeps it while a stop is still running.
    private fun clearStaleIdleSessionGateIfNeeded(reason: String): Boolean {
        val current = _state.value
        if (!sessionController.isBusy()) return false
        if (sessionController.stopInFlight) {
            RecordingDiagnosticLogger.w("VoiceViewModel", "event=stale_idle_session_gate_keep reason=$reason startInFlight=${sessionController.startInFlight} stopInFlight=${sessionController.stopInFlight} snapshot=${recordingDiagnosticSnapshot()}")
            return false
        }
        // The screen counts as idle only when it shows no recording, no preparation and no active
        // record id.
        val visuallyIdle = !current.recording && !current.preparing && current.activeRecordId.isNullOrBlank()
        if (!visuallyIdle) return false
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=stale_idle_session_gate_clear reason=$reason startInFlight=${sessionController.startInFlight} stopInFlight=${sessionController.stopInFlight} snapshot=${recordingDiagnosticSnapshot()}")
        sessionController.clear()
        return true
    }

    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    // Any failure while reading the stored token counts as "not logged in".
    private suspend fun hasLoginSession(): Boolean =
        runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)

    /**
     * Completes a server-active record from outside the recorder and requests its detail page. It
     * holds the external-stop gate for the whole call and releases it in the finally block
     * whatever the result.
     */
    private fun completeActiveRecordingAndOpenDetail(recordId: String?) {
        val plan = VoiceActiveRecordingPolicy.completePlan(
            recordId = recordId.orEmpty(),
            recording = _state.value.recording,
            preparing = _state.value.preparing,
        )
        if (!plan.canComplete) return
        val activeRecordId = plan.recordId
        // False means another stop holds the gate, so this request is dropped.
        if (!sessionController.beginExternalStop()) {
            return
        }
        RecordingDiagnosticLogger.w(
            TAG,
            "event=complete_external_active_start recordId=${activeRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
        )
        _state.update {
            it.copy(
                statusMessage = null,
            )
        }
        viewModelScope.launch {
            try {
                when (val finished = activeRecordingCompletion.complete(activeRecordId)) {
                    is VoiceActiveRecordingCompletionResult.Completed -> {
                        // The stored duration limit for this record is no longer needed once it is
                        // completed.
                        recordingDurationLimitStore.clear(activeRecordId)
                        _state.update {
                            it.copy(
                                statusMessage = getApplication<Application>()
                                    .getString(R.string.voice_session_completed),
                                pendingOpenRecordingDetail = PendingOpenRecordingDetail(activeRecordId, null),
                            )
                        }
                    }

                    is VoiceActiveRecordingCompletionResult.MissingLocalAudio -> {
                        RecordingDiagnosticLogger.w(
                            TAG,
                            "event=complete_external_active_skip_no_local_audio recordId=${activeRecordId.takeLast(8)}",
                        )
                        _state.update {
                            it.copy(
                                statusMessage = getApplication<Application>()
                                    .getString(R.string.voice_active_record_no_local_audio),
                            )
                        }
                    }

                    is VoiceActiveRecordingCompletionResult.Failed -> {
                        _state.update {
                            it.copy(
                                statusMessage = userMessage(finished.error),
                            )
                        }
                    }
                }
            } finally {
                // Releases the gate taken by beginExternalStop, also on failure or cancellation.
                sessionController.finishStop()
                _state.update {
                    it.copy(
                    )
                }
            }
        }
    }

    private fun finishStartGate() {
        sessionController.finishStart()
    }

    private fun resetVolcUploadQueue() {
        volcPcmUploadBuffer.reset()
    }

    /**
     * Wraps the runtime events (system interruption, foreground change, audio route change,
     * network quality) as calls into this ViewModel for RecordingOrchestrator.startRuntime.
     */
    private fun recordingRuntimeCallbacks(): RecordingRuntimeCallbacks =
        RecordingRuntimeCallbacks(
            onSystemInterrupted = { pauseFromSystemInterruption() },
            onSystemInterruptionEnded = { resumeAfterSystemInterruption() },
            onAppForeground = { onAppForegroundForRecording() },
            onAppBackground = { onAppBackgroundForRecording() },
            shouldRecoverRoute = { shouldRecoverCaptureAfterRouteChange() },
            onRecoverRoute = { hint -> recoverCaptureAfterRouteChange(hint) },
            onNetworkQualityChanged = { previous, current ->
                onRecordingNetworkChanged(previous, current)
            },
            diagnosticSnapshot = { recordingDiagnosticSnapshot() },
        )

    /**
     * Builds the single-line state summary appended to diagnostic logs. Ids are cut to their last
     * 8 characters. It calls localAudioBytes and several stream queries, so it is built anew for
     * every log line that uses it.
     */
    internal fun recordingDiagnosticSnapshot(): String {
        val current = _state.value
        val active = current.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }
        val realtimeSession = activeRealtimeSession
        val networkLabel = when {
            networkWasOffline -> "OFFLINE"
            networkWasWeak -> "WEAK"
            else -> "GOOD_OR_UNKNOWN"
        }
        val appState = when {
            current.recording && current.paused -> "PAUSED"
            current.recording -> "RECORDING"
            current.preparing -> "PREPARING"
            else -> current.phase.name
        }
        // With no active record the size is reported as 0.
        val localFileSize = current.activeRecordId?.let { activeId ->
            activeRecordingCompletion.localAudioBytes(activeId)
        } ?: 0L
        return buildString {
            append("recordId=").append(active)
            append(" recording=").append(current.recording)
            append(" paused=").append(current.paused)
            append(" preparing=").append(current.preparing)
            append(" phase=").append(current.phase)
            append(" appState=").append(appState)
            append(" pauseCause=").append(sessionController.pauseCause)
            append(" elapsedMs=").append(current.elapsedMs)
            append(" asrExpired=").append(current.asrPreviewWindowExpired)
            append(" asrTip=").append(current.asrPreviewContinuationTipVisible)
            append(" asrWindowStartMs=").append(asrPreviewWindowState.startElapsedMs)
            append(" asrStopSent=").append(asrPreviewWindowState.stopSent)
            append(" offline=").append(current.usingOfflineRecognizer)
            append(" voiceDetection=").append(current.voiceDetectionEnabled)
            append(" networkType=").append(networkLabel)
            append(" localFileSize=").append(localFileSize)
            append(" mode=pcm")
            append(" guestLocalOnly=").append(isGuestLocalOnlyRecording(current))
            append(" guestSessionType=").append(guestPendingSessionTypeId ?: -1)
            append(" guestUpgrade=").append(guestRealtimeUpgradeInFlight)
            append(" guestAuthBlocked=").append(guestRealtimeAuthBlocked)
            append(" streamPresent=").append(asrStreamController.hasStream())
            append(" streamConnected=").append(asrStreamController.isConnected())
            append(" sentSeq=").append(asrStreamController.sentFrameSequence())
            append(" reconnectExceeded=").append(asrStreamController.reconnectAttemptsExceeded())
            append(" transcriptSegments=").append(current.transcriptSegments.size)
            append(" liveChars=").append(current.liveTranscriptLine.length)
            append(" wordCount=").append(current.recordedWordCount)
            append(" routeRecovering=").append(routeRecoveryInFlight)
            append(" networkWasOffline=").append(networkWasOffline)
            append(" networkWasWeak=").append(networkWasWeak)
            append(" networkRecovering=").append(networkRecoveryInFlight)
            append(" volcReconnectInFlight=").append(volcReconnectInFlight)
            append(" structureRev=").append(current.transcriptStructureRevision)
            append(" realtimeSession=").append(realtimeSession?.sessionId?.takeLast(8).orEmpty().ifBlank { "-" })
        }
    }

    /**
     * Starts the recorder inside the current session scope and returns false when there is none or
     * it fails to start. usingOffline decides at start time where each chunk goes.
     */
    private fun startCurrentPcmRecorder(usingOffline: Boolean): Boolean {
        val scope = activeRecordingScopeOrNull("pcm_recorder") ?: return false
        // For each chunk, the byte count is added first, then audio quality and word count are
        // updated, and then the chunk goes to the offline engine or the realtime path. RMS values
        // and effect reports have their own callbacks.
        return recordingOrchestrator.startRecorder(
            scope = scope,
            sampleRate = SAMPLE_RATE,
            captureConfig = recordingCaptureConfig(),
            onPcmChunk = { chunk ->
                capturedAudioByteCount.addAndGet(chunk.size.toLong())
                analyzeAudioQuality(chunk)
                recordAudioWordCountChunk(chunk)
                if (usingOffline) {
                    feedOfflineAsrChunk(chunk)
                } else {
                    handleRealtimePcmChunk(chunk)
                }
            },
            onRms = { raw ->
                postRecordingAmplitudeUi(raw)
            },
            onAudioEffectReport = { report ->
                handleAudioEffectReport(report)
            },
        )
    }

    /**
     * Every realtime chunk goes to the local PCM file first, so the recording stays complete even
     * when upload is skipped. Guest local-only recordings stop there. A chunk the upload buffer
     * rejects is dropped from realtime, and the stream is told that replay cannot be relied on at
     * finish.
     */
    private fun handleRealtimePcmChunk(chunk: ByteArray) {
        recordingPcmFileStore.append(chunk)
        if (isGuestLocalOnlyRecording()) return
        if (volcPcmUploadBuffer.enqueue(chunk)) {
            requestVolcUpload("pcm_chunk")
        } else {
            asrStreamController.markReplayUnavailableForFinish("pcm_queue_overflow")
            RecordingDiagnosticLogger.w("VoiceViewModel", "event=pcm_queue_overflow_drop_realtime bytes=${chunk.size} snapshot=${recordingDiagnosticSnapshot()}")
        }
    }

    private fun resetAmplitudeUiThrottle() {
        lastAmplitudeUiElapsedMs = 0L
        lastAmplitudePosted = -1f
    }

    /**
     * The detection clock is reset to now. Otherwise the silence before a pause or restart would
     * count toward the no-voice limit.
     */
    private fun resetAudioQuality() {
        audioQualityAnalyzer.reset()
        lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
        _state.update {
            it.copy(
                audioQuality = RecordingAudioQuality.initial()
            )
        }
    }

    /**
     * Clears every per-recording limit store (fired alerts, auto-stop request, pending prompts,
     * background flag), resets the preview window to start at 0 and resets the reducer's limit
     * flags. The start pipelines and the end of a stop call it.
     */
    private fun resetRecordingLimitState() {
        firedLimitAlertKeys.clear()
        resetAsrPreviewWindow(0L)
        autoStopRequested = false
        recordingAppInBackground = false
        _state.update {
            it.copy(
                pendingRecordingLimitWarningPrompt = null,
                pendingAutoStopEndConfirmation = null
            )
        }
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.resetRecordingLimitFlags(voiceSessionRuntimeState))
        lastVoiceDetectedAtElapsedMs = 0L
    }

    /**
     * Records START/PREVIEW as the control to resume with, without sending it, and clears the
     * expired flag. The expiry job is scheduled only while recording, and otherwise any old one is
     * cancelled.
     */
    private fun resetAsrPreviewWindow(startElapsedMs: Long) {
        asrPreviewWindowState = AsrPreviewWindowReducer.reset(startElapsedMs)
        asrStreamController.updateResumeAsrControl(
            action = RealtimeAsrControlAction.START,
            mode = RealtimeAsrControlMode.PREVIEW,
            reason = "RECORDING_STARTED",
            clientElapsedMs = startElapsedMs.coerceAtLeast(0L)
        )
        _state.update {
            it.copy(
                asrPreviewWindowExpired = false
            )
        }
        if (_state.value.recording) {
            scheduleAsrPreviewWindowExpiry("recording_started")
        } else {
            cancelAsrPreviewWindowExpiryJob()
        }
    }

    /**
     * Waits until the 60 s window ends, then evaluates it with a forced attempt. It stops once
     * STOP is sent or the window is not expired, and otherwise evaluates again every 5 s. For
     * example, with the window started at 0 and elapsed at 45,000 ms, the first wait is 15,000 ms.
     */
    private fun scheduleAsrPreviewWindowExpiry(reason: String) {
        cancelAsrPreviewWindowExpiryJob()
        // The offline recognizer has no preview window.
        if (_state.value.usingOfflineRecognizer) return
        val scope = activeRecordingScopeOrNull("asr_preview_window_expiry_$reason") ?: return
        asrPreviewWindowExpiryJob = scope.launch("asr_preview_window_expiry_$reason") {
            while (isActive) {
                val current = _state.value
                // The job ends by itself as soon as recording stops, preparation starts again or
                // the offline recognizer is in use.
                if (!current.recording || current.preparing || current.usingOfflineRecognizer) return@launch
                val elapsedMs = sessionController.elapsedMs()
                // Remaining time of the 60 s ASR preview window.
                val dueInMs = (
                    60_000L -
                        (elapsedMs - asrPreviewWindowState.startElapsedMs)
                    ).coerceAtLeast(0L)
                if (dueInMs > 0L) {
                    delay(dueInMs)
                    continue
                }
                evaluateAsrPreviewWindow(sessionController.elapsedMs(), forceAttempt = true)
                if (asrPreviewWindowState.stopSent || !asrPreviewWindowState.expired) return@launch
                delay(5_000L)
            }
        }
    }

    private fun cancelAsrPreviewWindowExpiryJob() {
        asrPreviewWindowExpiryJob?.cancel()
        asrPreviewWindowExpiryJob = null
    }

    private fun isVoiceDetectionEnabled(): Boolean =
        RecordingDebugAudioSettings.isVoiceDetectionEnabled(getApplication())

    /**
     * 33 ms read chunks and RMS interval. Automatic gain control follows the system
     * speech-enhancement debug switch, and software enhancement follows its own switch.
     */
    private fun recordingCaptureConfig(): RecordingCaptureConfig {
        val systemSpeechEnhancementEnabled = RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(getApplication())
        return RecordingCaptureConfig.maximumSpeechSensitivity(
            readChunkMs = 33,
            rmsSampleIntervalMs = 33L,
            enableAutomaticGainControl = systemSpeechEnhancementEnabled,
            enableSoftwareSpeechEnhancement = RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(getApplication())
        )
    }

    /**
     * Logs when noise suppression or gain control was requested but not enabled. This is checked
     * only when system speech enhancement is switched on.
     */
    private fun handleAudioEffectReport(report: RecordingAudioEffectReport) {
        if (!RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(getApplication())) return
        val unavailableEffects = buildList {
            if (report.noiseSuppressor.requested && !report.noiseSuppressor.enabled) add("NS")
            if (report.automaticGainControl.requested && !report.automaticGainControl.enabled) add("AGC")
        }
        if (unavailableEffects.isNotEmpty()) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=speech_enhancement_effect_unavailable unavailable=${unavailableEffects.joinToString("|")} ${report.logSummary()} snapshot=${recordingDiagnosticSnapshot()}"
            )
        }
    }

    /**
     * The no-voice limit is evaluated for every chunk even when voice detection is off. Only the
     * UI update depends on the setting, and it happens only when the status or voiceDetected
     * changes, to limit state churn.
     */
    private fun analyzeAudioQuality(chunk: ByteArray) {
        val voiceDetectionEnabled = _state.value.voiceDetectionEnabled
        val quality = audioQualityAnalyzer.acceptPcm(chunk)
        val nowElapsedMs = sessionController.elapsedMs()
        if (quality.voiceDetected) {
            lastVoiceDetectedAtElapsedMs = nowElapsedMs
        }
        evaluateNoVoiceLimit(nowElapsedMs)
        if (!voiceDetectionEnabled) return
        if (
            quality.status != _state.value.audioQuality.status ||
            quality.voiceDetected != _state.value.audioQuality.voiceDetected
        ) {
            _state.update { current -> current.copy(audioQuality = quality) }
        }
    }

    /**
     * Pushes the counter only when the audio count changed, never below the value already shown.
     */
    private fun recordAudioWordCountChunk(chunk: ByteArray) {
        val before = recordedWordCounter.count
        val after = recordedWordCounter.recordAudioPcm(chunk, SAMPLE_RATE)
        if (after == before) return
        _state.update { current ->
            current.copy(
                recordedWordCount = after.coerceAtLeast(current.recordedWordCount)
            )
        }
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=recorded_word_count_update reason=audio_pcm source=audio before=$before after=$after textCount=${recordedWordCounter.textCount} audioCount=${recordedWordCounter.audioCount} chunkBytes=${chunk.size} snapshot=${recordingDiagnosticSnapshot()}"
        )
    }

    /** 强制推送振幅 UI 后同步节流起点，避免与随后的节流推送冲突。 */
    private fun stampAmplitudeThrottleFromForcedUi(value: Float) {
        lastAmplitudePosted = value
        lastAmplitudeUiElapsedMs = SystemClock.elapsedRealtime()
    }

    /**
     * 录音 UI 振幅按约 33ms 节流；静音/有声切换或变化较大时立即推送。
     * 录音中每次仍通过 Orchestrator 更新前台振幅。
     */
    private fun postRecordingAmplitudeUi(r: Float) {
        // The foreground notification gets every RMS value while recording. Only the in-app UI is
        // throttled.
        if (_state.value.recording) {
            recordingOrchestrator.updateForegroundAmplitude(r, sessionController.elapsedMs())
        }
        val now = SystemClock.elapsedRealtime()
        val intervalMs = now - lastAmplitudeUiElapsedMs
        // Example with the 0.004 threshold: last 0.10 and new 0.12 arriving after 20 ms is no edge
        // and a 0.02 delta, so it is skipped. A new value of 0.002 crosses into silence and is
        // pushed at once.
        val prevActive = lastAmplitudePosted >= 0f && lastAmplitudePosted > AMPLITUDE_SILENCE_THRESHOLD
        val currActive = r > AMPLITUDE_SILENCE_THRESHOLD
        val edgeThrottle = lastAmplitudePosted < 0f || (currActive != prevActive)
        val deltaUi = kotlin.math.abs(r - lastAmplitudePosted)
        val pushUi = edgeThrottle || deltaUi >= AMPLITUDE_UI_EPSILON
        if (intervalMs >= AMPLITUDE_UI_MIN_INTERVAL_MS || pushUi) {
            lastAmplitudeUiElapsedMs = now
            lastAmplitudePosted = r
            _state.update { it.copy(amplitude = r) }
        }
    }

    /** Vosk 流式结果较密，与实时字幕合并节流，减轻 StateFlow 与录音 UI 重组压力。 */
    private fun postVoskPartialUiThrottled(part: String) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastVoskPartialUiElapsedMs < VOSK_PARTIAL_UI_MIN_INTERVAL_MS) return
        lastVoskPartialUiElapsedMs = now
        logTranscriptUiIfChanged(kind = "vosk_partial_ui", text = part, merged = false)
        val wordsFromAudio = recordWordCountSnapshot(
            segments = _state.value.transcriptSegments,
            liveText = part,
            reason = "vosk_partial"
        )
        // A partial that continues the current live line keeps its start second. Unrelated text
        // starts a new line at the timer's current second.
        _state.update { current ->
            val activeLive = current.liveTranscriptLine.trim()
            val nextLiveSegmentStart = if (
                activeLive.isNotBlank() && transcriptRelatesToPublishedLive(part, activeLive)
            ) {
                current.liveSegmentStartSec
            } else {
                timestampForNewTranscriptSegment()
            }
            current.copy(
                liveTranscriptLine = part,
                liveSegmentStartSec = nextLiveSegmentStart,
                recordedWordCount = wordsFromAudio.coerceAtLeast(current.recordedWordCount)
            )
        }
    }

    /**
     * Starts a realtime recording. It first checks that no recording or stop is running, then
     * resets every per-recording store and begins a session scope. It prepares the local PCM file,
     * opens the recorder before the server call, asks StartVoiceRecordingUseCase for the record,
     * and then binds the file, restores elapsed time and starts the runtime. Every failure path
     * releases the start gate and cancels the scope.
     */
    private fun startVolcPipeline(
        sessionTypeId: Int,
        existingRecordId: String? = null,
        startedAsGuest: Boolean = false,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
        prestartedGuestSession: GuestPrestartedRealtimeSession? = null
    ) {
        // Checked again inside the coroutine, because a recording or stop can begin between this
        // call and the launch.
        if (_state.value.recording || sessionController.stopInFlight) {
            finishStartGate()
            return
        }
        foregroundServiceStartFailed = false
        // The limit is taken from the stored per-record value when resuming, so the foreground
        // service is prepared with it before any server reply.
        snapshotRecordingDurationLimit(existingRecordId)
        recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
        recordingStartJob = viewModelScope.launch {
            if (_state.value.recording || sessionController.stopInFlight) {
                finishStartGate()
                return@launch
            }
            // Set when the foreground service failed to start. The start is abandoned without
            // releasing the gate, which handleForegroundServiceStartFailed releases itself.
            if (foregroundServiceStartFailed) {
                return@launch
            }
            val detectVoiceEnabled = isVoiceDetectionEnabled()
            // The guest hint shows while a guest start prepares. Any earlier connection hint is
            // replaced.
            _state.update {
                it.copy(
                    preparing = true,
                    elapsedMs = 0L,
                    amplitude = 0f,
                    voiceDetectionEnabled = detectVoiceEnabled,
                    audioQuality = RecordingAudioQuality.initial(),
                    statusMessage = null,
                    volcConnectionHint = if (startedAsGuest) {
                        getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_guest_recording_hint)
                    } else {
                        null
                    },
                )
            }
            // Transcript, counters, throttles, limits and the upload queue are all reset before
            // the recorder opens, so the first chunk lands in empty stores.
            transcriptEngine.reset()
            resetRecordedWordCounter()
            resetPublishedTranscriptTimestamps()
            resetRealtimeTranscriptState()
            resetMissingFrameStatusThrottle()
            frozenBeforeWsReset = ""
            volcRealtimeUnrecoverable = false
            clearTranscriptUiLogState()
            resetAmplitudeUiThrottle()
            resetAudioQuality()
            resetRecordingLimitState()
            resetVolcUploadQueue()
            // The runtime reducer records the session type and the guest flag before the server
            // call, so isGuestLocalOnlyRecording works as soon as recording is true.
            applyVoiceSessionRuntime(
                VoiceSessionRuntimeReducer.prepareRealtimeStart(
                    state = voiceSessionRuntimeState,
                    sessionTypeId = sessionTypeId,
                    startedAsGuest = startedAsGuest
                )
            )
            val reuseRequested = !existingRecordId.isNullOrBlank()
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_pipeline_prepare sessionTypeId=$sessionTypeId reuseRequested=$reuseRequested guest=$startedAsGuest voiceDetection=$detectVoiceEnabled snapshot=${recordingDiagnosticSnapshot()}"
            )

            // The scope is keyed by the existing id, or "pending" until the server assigns one,
            // when updateRecordId renames it.
            val sessionScope = beginRecordingSessionScope(existingRecordId ?: "pending", reason = "volc_prepare")
            // A new recording writes under a temporary "pending_<millis>" id. bindRecordId moves
            // it to the server id after a successful start.
            if (!recordingPcmFileStore.prepare(
                    app = getApplication(),
                    recordId = existingRecordId ?: "pending_${System.currentTimeMillis()}"
                )
            ) {
                trackRecordingFailed(
                    reason = "local_pcm_prepare_failed",
                    sessionTypeId = sessionTypeId,
                    templateBinding = templateBinding
                )
                if (startedAsGuest) {
                    applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                }
                _state.update {
                    it.copy(
                        preparing = false,
                        statusMessage = getApplication<Application>().getString(com.bean.client.core.model.R.string.voice_storage_low_wav_blocked)
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    "VoiceViewModel",
                    "event=volc_local_pcm_prepare_failed snapshot=${recordingDiagnosticSnapshot()}"
                )
                cancelActiveRecordingScope("volc_local_pcm_prepare_failed")
                return@launch
            }
            // The recorder opens before the server call, so audio from the first moments is
            // already in the local file and queue when the stream connects.
            if (!startCurrentPcmRecorder(usingOffline = false)) {
                trackRecordingFailed(
                    reason = "recorder_preflight_failed",
                    sessionTypeId = sessionTypeId,
                    templateBinding = templateBinding
                )
                recordingPcmFileStore.deleteSessionFiles()
                if (startedAsGuest) {
                    applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                }
                _state.update {
                    it.copy(
                        preparing = false,
                        statusMessage = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_mic_open_failed)
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    "VoiceViewModel",
                    "event=volc_pipeline_recorder_preflight_failed snapshot=${recordingDiagnosticSnapshot()}"
                )
                cancelActiveRecordingScope("volc_recorder_preflight_failed")
                return@launch
            }
            // The service may fail while the recorder is opening. The recorder is then closed and
            // the scope ended, with no start call made.
            if (foregroundServiceStartFailed) {
                recordingOrchestrator.stopRecorder()
                cancelActiveRecordingScope("foreground_service_start_failed")
                return@launch
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_pcm_recorder_preflight_started snapshot=${recordingDiagnosticSnapshot()}"
            )
            val clientContext = withContext(Dispatchers.IO) {
                loadClientContext()
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=voice_start_device_id deviceId=${clientContext.deviceId} X-Device-Id=${clientContext.deviceId} sessionTypeId=$sessionTypeId reuseRequested=${!existingRecordId.isNullOrBlank()}"
            )
            // Template, business scope and prestarted guest session only apply to a new record.
            when (
                val started = startVoiceRecording(
                    sessionTypeId = sessionTypeId,
                    existingRecordId = existingRecordId,
                    appVersion = appVersionName(),
                    deviceId = clientContext.deviceId,
                    callbacks = volcCallbacks(),
                    startedAsGuest = startedAsGuest,
                    templateBinding = if (existingRecordId.isNullOrBlank()) {
                        templateBinding
                    } else {
                        null
                    },
                    businessScope = if (existingRecordId.isNullOrBlank()) {
                        businessScope
                    } else {
                        null
                    },
                    prestartedGuestSession = if (existingRecordId.isNullOrBlank()) {
                        prestartedGuestSession
                    } else {
                        null
                    },
                    candidateMaxRecordingDurationMs = currentMaxRecordingDurationMs()
                )
            ) {
                is StartVoiceRecordingResult.Failed -> {
                    trackRecordingFailed(
                        reason = "start_failed",
                        sessionTypeId = sessionTypeId,
                        templateBinding = templateBinding,
                        message = started.message ?: started.throwable?.message
                    )
                    recordingOrchestrator.stopRecorder()
                    recordingPcmFileStore.deleteSessionFiles()
                    resetVolcUploadQueue()
                    activeRealtimeSession = null
                    if (startedAsGuest) {
                        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                    }
                    // A login prompt is shown only when all three hold: a guest start, an entry
                    // the result marked as blocked, and a throwable that
                    // isGuestRecordingLoginRequired accepts. In that case error and notice are
                    // both cleared and pendingLoginPrompt is set instead.
                    val guestLoginRequired = startedAsGuest &&
                        started.guestEntryBlocked &&
                        isGuestRecordingLoginRequired(started.throwable)
                    // The message comes from the result's text first, then its string resource,
                    // then the throwable mapped by userMessage, which also covers a null
                    // throwable.
                    val userFacingMessage = started.message
                        ?: started.messageRes?.let { getApplication<Application>().getString(it) }
                        ?: userMessage(started.throwable)
                    _state.update {
                        it.copy(
                            preparing = false,
                            statusMessage = if (guestLoginRequired) null else userFacingMessage,
                            volcConnectionHint = if (guestLoginRequired) {
                                null
                            } else {
                                started.throwable?.message
                            },
                            pendingLoginPrompt = guestLoginRequired
                        )
                    }
                    // The gate is released before the scope is cancelled, so a retry tap is
                    // accepted even while the old scope is still ending.
                    finishStartGate()
                    cancelActiveRecordingScope("volc_start_failed")
                    RecordingDiagnosticLogger.e(
                        "VoiceViewModel",
                        "event=volc_pipeline_start_failed sessionTypeId=$sessionTypeId message=${started.message ?: ""} throwable=${started.throwable?.message ?: ""} snapshot=${recordingDiagnosticSnapshot()}",
                        started.throwable
                    )
                }

                is StartVoiceRecordingResult.Started -> {
                    // The server's limit wins over the local snapshot, and the foreground service
                    // is prepared again with it.
                    activeMaxRecordingDurationMs = started.maxRecordingDurationMs
                    recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
                    // Moves the local PCM file from the temporary id to the server record id. If
                    // this fails, the stream opened by the start is closed and the start is undone
                    // like a failed start.
                    val bound = recordingPcmFileStore.bindRecordId(
                        app = getApplication(),
                        recordId = started.recordId
                    )
                    if (!bound) {
                        trackRecordingFailed(
                            reason = "local_pcm_bind_failed",
                            sessionTypeId = sessionTypeId,
                            templateBinding = templateBinding
                        )
                        recordingOrchestrator.stopRecorder()
                        asrStreamController.close()
                        recordingPcmFileStore.deleteSessionFiles()
                        resetVolcUploadQueue()
                        activeRealtimeSession = null
                        if (startedAsGuest) {
                            applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                        }
                        _state.update {
                            it.copy(
                                preparing = false,
                                statusMessage = getApplication<Application>().getString(com.bean.client.core.model.R.string.voice_storage_low_wav_blocked)
                            )
                        }
                        finishStartGate()
                        RecordingDiagnosticLogger.e(
                            "VoiceViewModel",
                            "event=volc_local_pcm_bind_failed recordId=${started.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                        )
                        cancelActiveRecordingScope("volc_local_pcm_bind_failed")
                        return@launch
                    }
                    // From here the scope's logs carry the real record id instead of "pending".
                    sessionScope.updateRecordId(started.recordId)
                    activeRealtimeSession = started.realtimeSession
                    applyVoiceSessionRuntime(
                        VoiceSessionRuntimeReducer.realtimeStarted(
                            state = voiceSessionRuntimeState,
                            recordId = started.recordId,
                            startedAsGuest = startedAsGuest
                        )
                    )
                    // Tells the user that an existing server session is being continued.
                    if (started.reusedActiveSession) {
                        _state.update {
                            it.copy(
                                statusMessage = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_reused_active_session)
                            )
                        }
                    }
                    // A fresh session restores 0. A reused one restores the largest elapsed time
                    // known locally or on the server, and that value goes to the gate clock.
                    val restoredElapsed = restoredElapsedMsForRealtimeStart(started)
                    if (restoredElapsed > 0L) {
                        sessionController.resetTiming(restoredElapsed)
                    }
                    // The ticker starts only now, so it cannot evaluate limits with the old clock.
                    resetElapsedTicker()
                    val startedProperties = recordingAnalyticsProperties(sessionTypeId, templateBinding) + mapOf(
                        "session_id" to started.recordId,
                        "realtime_session_id" to (started.realtimeSession?.sessionId ?: "none"),
                        "front_status" to "success"
                    )
                    // Both event names are sent with the same properties.
                    BeanAnalytics.track("recording_started", startedProperties)
                    BeanAnalytics.track("recording_start", startedProperties)
                    // The recording is now visible. Transcript and word count are cleared, and the
                    // business scope of the realtime session wins over the entry scope when
                    // present.
                    _state.update {
                        it.copy(
                            phase = VoiceScreenPhase.RECORDING,
                            recording = true,
                            preparing = false,
                            elapsedMs = restoredElapsed,
                            transcriptSegments = emptyList(),
                            liveTranscriptLine = "",
                            recordedWordCount = 0,
                            activeRecordId = started.recordId,
                            recordingBusinessScope = started.realtimeSession?.businessScope
                                ?: it.recordingBusinessScope,
                            pendingLoginPrompt = false,
                            asrPreviewContinuationTipVisible = started.realtimeSession?.previewContinuationTipVisible == true,
                        )
                    }
                    // The window starts at elapsed 0 even for a restored clock. For example,
                    // restoring 90,000 ms means the window is already over and is evaluated just
                    // below instead of at the first tick.
                    resetAsrPreviewWindow(0L)
                    // START for preview is sent only for a fresh, connected stream. A reused
                    // session keeps the window state the server reported.
                    if (started.streamConnected && !started.reusedActiveSession) {
                        startAsrPreviewAtRecordingStart()
                    }

                    // The upload worker starts even without a connection. Its pumps then stage
                    // audio locally and schedule reconnects.
                    startVolcUploadWorker("stream_ready")
                    if (started.streamConnected) {
                        requestVolcUpload(reason = "stream_ready")
                    } else {
                        _state.update {
                            it.copy(
                                volcConnectionHint = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_volc_connect_failed)
                            )
                        }
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=volc_pcm_recorder_started recordId=${started.recordId.takeLast(8)} reused=${started.reusedActiveSession} realtime=${started.realtimeSession != null} snapshot=${recordingDiagnosticSnapshot()}"
                    )
                    if (restoredElapsed >= 60_000L) {
                        evaluateAsrPreviewWindow(restoredElapsed)
                    }
                    // Silence is measured from this point, so any restored time does not count
                    // toward the no-voice limit.
                    lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
                    sessionController.clearPauseCause()
                    recordingOrchestrator.startRuntime(
                        sessionScope,
                        false,
                        currentMaxRecordingDurationMs(),
                        restoredElapsed,
                        recordingRuntimeCallbacks()
                    )
                    // A restored clock may already be past a warning or the maximum, so the limit
                    // is evaluated once before the first tick.
                    if (restoredElapsed > 0L) {
                        evaluateDurationLimit(restoredElapsed)
                    }
                    // The start gate is released only after the runtime runs, so a second start
                    // cannot slip in while this one is incomplete.
                    finishStartGate()
                    syncGlobalBarVisibility()
                    // A start whose stream did not connect continues recording locally, and the
                    // connection fallback runs inside the session scope.
                    if (!started.streamConnected) {
                        launchInRecordingScope("initial_stream_connect_failed_stage") {
                            initialStreamConnectFallback()
                        }
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=volc_pipeline_started recordId=${started.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                    )
                }
            }
        }
    }

    /**
     * 恢复进行中会话时，取本地 PCM 文件、流式帧文件、服务端 durable/ack 序号与过期提示下限中的最大值，
     * 避免计时从 0 重开。
     */
    private fun restoredElapsedMsForRealtimeStart(started: StartVoiceRecordingResult.Started): Long {
        // Only reused sessions with a realtime session restore time. The local file is flushed
        // first so its length counts every written chunk.
        if (!started.reusedActiveSession) return 0L
        val prepared = started.realtimeSession ?: return 0L
        recordingPcmFileStore.flushSync()
        val localPcmMs = pcmS16LeDurationMs(recordingPcmFileStore.pcmFile?.length() ?: 0L)
        val streamFrameMs = pcmS16LeDurationMs(asrStreamController.localPcmFile()?.length() ?: 0L)
        // Example: local PCM of 960,000 bytes gives 30,000 ms, an acknowledged sequence of 200
        // frames gives 40,000 ms, and a visible expiry tip sets a floor of 60,000 ms. The result
        // is 60,000 ms.
        val contiguousMs = (maxOf(
            prepared.contiguousAckSequence,
            prepared.lastDurableSequence,
        ).coerceAtLeast(0L)) * 200L
        // 服务端提示会话已过期时，计时至少从该下限恢复
        val coldResumeFloorMs = if (prepared.previewContinuationTipVisible) {
            60_000L
        } else {
            0L
        }
        val restoredMs = maxOf(localPcmMs, streamFrameMs, contiguousMs, coldResumeFloorMs)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=asr_preview_active_resume_elapsed_restored recordId=${prepared.recordId.takeLast(8)} " +
                "localPcmMs=$localPcmMs frameStoreMs=$streamFrameMs serverFrameMs=$contiguousMs " +
                "serverExpiredHint=${prepared.previewContinuationTipVisible} restoredMs=$restoredMs",
        )
        return restoredMs
    }

    /**
     * Duration of 16-bit mono audio at 16 kHz. For example, 64,000 bytes gives 2,000 ms and 31,999
     * bytes gives 999 ms. Zero or negative lengths give 0.
     */
    private fun pcmS16LeDurationMs(byteCount: Long): Long {
        if (byteCount <= 0L) return 0L
        return ((byteCount * 1000L) / 32_000L).coerceAtLeast(0L)
    }

    /**
     * Starts a recording on the offline Vosk engine. It prepares the model, takes or creates a
     * record id through ClassicRecordingPort, resolves the duration limit for that id, and starts
     * the recorder with chunks routed to the offline engine. There is no streaming connection,
     * upload or preview window on this path.
     */
    private fun startVoskPipeline(
        sessionTypeId: Int,
        existingRecordId: String? = null,
        templateBinding: RecordingTemplateBinding? = _state.value.recordingTemplateBinding,
        businessScope: RecordingBusinessScope? = _state.value.recordingBusinessScope,
    ) {
        if (_state.value.recording || sessionController.stopInFlight) {
            finishStartGate()
            return
        }
        foregroundServiceStartFailed = false
        snapshotRecordingDurationLimit(existingRecordId)
        recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
        recordingStartJob = viewModelScope.launch {
            if (_state.value.recording || sessionController.stopInFlight) {
                finishStartGate()
                return@launch
            }
            if (foregroundServiceStartFailed) return@launch

            val vadOn = isVoiceDetectionEnabled()
            resetAmplitudeUiThrottle()
            lastVoskPartialUiElapsedMs = 0L
            clearTranscriptUiLogState()
            resetRecordingLimitState()
            _state.update {
                it.copy(
                    preparing = true,
                    voiceDetectionEnabled = vadOn,
                    audioQuality = RecordingAudioQuality.initial(),
                    usingOfflineRecognizer = true,
                )
            }
            resetAudioQuality()
            offlineAsrController.resetPcm()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=vosk_pipeline_prepare sessionTypeId=$sessionTypeId reuseRequested=${
                    !existingRecordId.isNullOrBlank()
                } voiceDetection=$vadOn snapshot=${recordingDiagnosticSnapshot()}",
            )

            val prepared = offlineAsrController.prepare(getApplication(), SAMPLE_RATE)
            // A model that is not ready and gave no hint shows the missing-model hint. Otherwise
            // the engine's own hint, possibly null, is shown. In both cases the code goes on to
            // obtain a record id.
            if (!prepared.ready && prepared.hint == null) {
                _state.update {
                    it.copy(
                        recording = false,
                        preparing = false,
                        voskHint = getApplication<Application>().getString(R.string.voice_vosk_model_missing),
                    )
                }
            } else {
                _state.update {
                    it.copy(voskHint = prepared.hint)
                }
            }
            // A given id is reused as is. Without one the server creates a record or returns an
            // active one, and a failure ends the start with the mapped message.
            val (useRecordId, wasReused) = existingRecordId?.let { it to true } ?: run {
                val strategy = classicRecordingPort.obtainRecordIdForRecording(
                    sessionTypeId = sessionTypeId,
                    templateBinding = templateBinding.takeUnless { !existingRecordId.isNullOrBlank() },
                    businessScope = businessScope.takeUnless { !existingRecordId.isNullOrBlank() },
                )
                if (strategy.isFailure) {
                    _state.update {
                        it.copy(
                            recording = false,
                            preparing = false,
                            statusMessage = userMessage(strategy.exceptionOrNull()!!),
                        )
                    }
                    finishStartGate()
                    return@launch
                }
                val outcome = strategy.getOrThrow()
                val reusedActive = outcome.reusedActiveSession
                if (reusedActive) {
                    _state.update {
                        it.copy(
                            statusMessage = getApplication<Application>().getString(R.string.voice_reused_active_session),
                        )
                    }
                }
                outcome.recordId to reusedActive
            }
            // resolveAndBind ties the limit to the final record id and returns it. The foreground
            // service is then prepared again with that limit.
            activeMaxRecordingDurationMs =
                recordingDurationLimitStore.resolveAndBind(useRecordId, wasReused, currentMaxRecordingDurationMs())
            recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
            val sessionScope = beginRecordingSessionScope(useRecordId, reason = "vosk_prepare")

            // The offline path always starts its clock at zero.
            sessionController.resetTiming()
            resetElapsedTicker()
            transcriptEngine.reset()
            resetRecordedWordCounter()
            resetPublishedTranscriptTimestamps()
            resetRealtimeTranscriptState()

            var pcmStarted = startCurrentPcmRecorder(usingOffline = true)
            if (!pcmStarted) {
                cancelActiveRecordingScope("vosk_recorder_failed")
                _state.update {
                    it.copy(
                        recording = false,
                        preparing = false,
                        statusMessage = getApplication<Application>().getString(R.string.voice_mic_open_failed),
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=vosk_pipeline_recorder_failed recordId=${useRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
                )
                return@launch
            }

            _state.update {
                it.copy(
                    phase = VoiceScreenPhase.RECORDING,
                    recording = true,
                    preparing = false,
                    transcriptSegments = emptyList(),
                    liveTranscriptLine = "",
                    activeRecordId = useRecordId,
                    usingOfflineRecognizer = true,
                )
            }
            lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
            sessionController.clearPauseCause()
            recordingOrchestrator.startRuntime(sessionScope, paused = false, currentMaxRecordingDurationMs(), callbacks = recordingRuntimeCallbacks())
            finishStartGate()
            syncGlobalBarVisibility()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=vosk_pipeline_started recordId=${useRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
    }

    /**
     * Passes a chunk to the offline engine. Final text is appended as a display segment at the
     * current second and published. Partials go through the 120 ms throttle. Exceptions are logged
     * so the recorder callback keeps running.
     */
    private fun feedOfflineAsrChunk(chunk: ByteArray) {
        try {
            offlineAsrController.acceptPcmChunk(
                chunk = chunk,
                onFinalText = { segment ->
                    // A final that the engine does not retain leaves the published transcript as it was.
                    if (transcriptEngine.appendFinalSegmentForDisplay(segment.trim(), durationSeconds())) {
                        publishFinalTranscriptSegments()
                    }
                },
                onPartialText = { text -> postVoskPartialUiThrottled(text) },
            )
        } catch (e: Exception) {
            RecordingDiagnosticLogger.e(TAG, "Vosk", e)
        }
    }

    /**
     * Callbacks for the realtime stream, built anew for each start and reconnect. Full-text
     * results are merged with text saved before a reconnect and applied without automatic commits.
     * Partial, final and ghost updates each have their own handler.
     */
    private fun volcCallbacks(): AsrStreamCallbacks = AsrStreamCallbacks(
        onResult = { text ->
            clearVolcConnectionHintIfNeeded("asr_result")
            val merged = mergeIncomingAfterWsReset(text)
            logTranscriptUiIfChanged("realtime_raw_ui", text, merged = false)
            logTranscriptUiIfChanged("realtime_merged_ui", merged, merged = true)
            val startSec = realtimeTimestampForIncomingSegment(_state.value, merged)
            transcriptEngine.applyAsrFullText(
                value = merged,
                wallClockMs = System.currentTimeMillis(),
                recordingDurationSec = startSec,
                allowAutomaticCommit = false,
            )
            syncRealtimeTranscriptUi(kind = "result")
        },
        onError = { message ->
            if (handleGuestRealtimeAuthRequired(message)) {
                // A guest authentication error is fully handled by the login flow. Backpressure
                // and unrecoverable checks are skipped for it.
                return@AsrStreamCallbacks
            }
            handleVolcRealtimeUnrecoverableIfNeeded(message)
            if (!volcRealtimeUnrecoverable) {
                // An error that makes realtime unrecoverable sets no backpressure hold, even when
                // it also matches a backpressure pattern.
                applyVolcBackpressureIfNeeded(message)
            }
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_transport_error message=$message snapshot=${recordingDiagnosticSnapshot()}",
            )
        },
        onAbnormalTransportEnd = {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_transport_abnormal_end snapshot=${recordingDiagnosticSnapshot()}",
            )
            if (guestRealtimeAuthBlocked && isGuestRealtimeAwaitingLogin()) {
                RecordingDiagnosticLogger.w(
                    "VoiceViewModel",
                    "event=asr_transport_reconnect_skip reason=guest_auth_required snapshot=${recordingDiagnosticSnapshot()}",
                )
                // While a guest waits for login, an abnormal end is not reconnected. The reconnect
                // happens from continueGuestRealtimeAfterLogin instead.
                return@AsrStreamCallbacks
            }
            scheduleVolcReconnect(forceReconnect = true)
        },
        onResumeRequired = { reason, missingFrames ->
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_resume_required reason=$reason missingCount=${missingFrames.size} snapshot=${recordingDiagnosticSnapshot()}",
            )
            maybeShowMissingFrameStatus(reason = reason, missingCount = missingFrames.size)
        },
        onPartial = { update ->
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_partial_callback chars=${update.text.length} beginMs=${update.beginMs} endMs=${update.endMs} snapshot=${recordingDiagnosticSnapshot()}",
            )
            applyRealtimePartial(update)
        },
        onFinal = { update ->
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_final_callback chars=${update.text.length} beginMs=${update.beginMs} endMs=${update.endMs} snapshot=${recordingDiagnosticSnapshot()}",
            )
            applyRealtimeFinal(update)
        },
        onGhostPartial = { ghostText ->
            clearVolcConnectionHintIfNeeded("ghost_partial")
            frozenBeforeWsReset = ""
            logTranscriptUiIfChanged("realtime_ghost_ui", ghostText, merged = false)
            applyRealtimeGhostPartial(ghostText)
        },
    )

    /**
     * Empty partials are ignored. Any non-empty partial clears the text saved before a reconnect,
     * because the new stream now supplies the live line itself.
     */
    private fun applyRealtimePartial(update: AsrTranscriptUpdate) {
        val text = update.text.trim()
        if (text.isEmpty()) return
        clearVolcConnectionHintIfNeeded("asr_partial")
        frozenBeforeWsReset = ""
        logTranscriptUiIfChanged("realtime_partial_ui", text, merged = false)
        val startSec = realtimeTimestampForIncomingSegment(_state.value, text)
        applyRealtimeTranscriptSnapshot(text, startSec, kind = "partial")
    }

    /**
     * Commits a final into a segment, then resets the realtime live state and forces the next text
     * to start a new segment from the timer. The flag is set after resetRealtimeTranscriptState
     * because that reset clears it.
     */
    private fun applyRealtimeFinal(update: AsrTranscriptUpdate) {
        val text = update.text.trim()
        if (text.isEmpty()) return
        clearVolcConnectionHintIfNeeded("asr_final")
        frozenBeforeWsReset = ""
        logTranscriptUiIfChanged("realtime_final_ui", text, merged = false)
        val startSec = realtimeTimestampForIncomingSegment(_state.value, text)
        val beforeSegmentCount = transcriptEngine.segments.size
        val committed = commitRealtimeFinalSegment(text, startSec)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=realtime_final_committed chars=${text.length} beginMs=${update.beginMs} " +
                "endMs=${update.endMs} startSec=$startSec committed=$committed " +
                "beforeSegments=$beforeSegmentCount afterSegments=${transcriptEngine.segments.size} " +
                transcriptEngineDiagnosticContext(),
        )
        resetRealtimeTranscriptState()
        forceNextRealtimeSegmentStartFromTimer = true
        publishFinalTranscriptSegments()
        if (!committed) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=realtime_final_no_new_segment chars=${text.length} beginMs=${update.beginMs} " +
                    "endMs=${update.endMs} ${transcriptEngineDiagnosticContext()}",
            )
        }
    }

    /**
     * Tries three ways in order. The final text goes through the engine's final logic, then the
     * partial shown before it, and then whichever of the two is not blank is appended as a display
     * segment. Returns whether any of them produced a segment.
     */
    private fun commitRealtimeFinalSegment(text: String, startSec: Int): Boolean {
        val previousPartial = transcriptEngine.currentSegmentTranscript().trim()
        if (transcriptEngine.applyFinalText(text, startSec)) return true
        if (previousPartial.isNotEmpty() && transcriptEngine.applyFinalText(previousPartial, startSec)) {
            return true
        }
        // Fall back to showing the previous partial (or the final text) as its own segment
        val fallback = previousPartial.ifBlank { text }
        if (fallback.isBlank()) return false
        return transcriptEngine.appendFinalSegmentForDisplay(fallback, startSec)
    }

    /**
     * Handles a partial replayed after a stream reset. Text that is older than or equal to what is
     * shown is dropped. A continuation keeps the current line. Unrelated text clears the current
     * segment and starts a new line at the timer's second.
     */
    private fun applyRealtimeGhostPartial(text: String) {
        val ghost = text.trim()
        if (ghost.isEmpty()) return
        val current = _state.value
        // The in-memory partial is preferred. When it is blank, the live line from the UI state is
        // used.
        val previousLive = realtimePartialLine.ifBlank { current.liveTranscriptLine }.trim()
        val relation = ghostReplayRelation(incoming = ghost, previousLive = previousLive)
        if (relation == GhostReplayRelation.OLDER_OR_DUPLICATE) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=realtime_ghost_replay_suppressed incomingChars=${ghost.length} " +
                    "previousChars=${previousLive.length} ${transcriptLogContext()}",
            )
            return
        }
        val startSec = when (relation) {
            GhostReplayRelation.CONTINUATION -> realtimeTimestampForIncomingSegment(current, ghost)
            GhostReplayRelation.UNRELATED -> {
                forceNextRealtimeSegmentStartFromTimer = false
                transcriptEngine.clearCurrentSegment()
                clearRealtimePublishedLiveState()
                timestampForNewTranscriptSegment()
            }
            GhostReplayRelation.OLDER_OR_DUPLICATE -> return
        }
        applyRealtimeTranscriptSnapshot(ghost, startSec, kind = "ghost_partial")
    }

    /**
     * Compares compacted text against the live line first, then committed plus live text, then
     * committed text alone. Example: committed "abc" and live "de" give visible "abcde". Incoming
     * "abcd" is OLDER_OR_DUPLICATE, "abcdef" is CONTINUATION, and "xyz" is UNRELATED.
     */
    private fun ghostReplayRelation(incoming: String, previousLive: String): GhostReplayRelation {
        val normalizedIncoming = compactTranscriptForReplay(incoming)
        // Text made only of whitespace or ignored characters counts as a duplicate and is never
        // applied.
        if (normalizedIncoming.isEmpty()) return GhostReplayRelation.OLDER_OR_DUPLICATE
        val normalizedLive = compactTranscriptForReplay(previousLive)
        if (normalizedLive.isNotEmpty()) {
            when {
                normalizedLive == normalizedIncoming || normalizedLive.startsWith(normalizedIncoming) ->
                    return GhostReplayRelation.OLDER_OR_DUPLICATE
                normalizedIncoming.startsWith(normalizedLive) ->
                    return GhostReplayRelation.CONTINUATION
            }
        }

        val normalizedVisible = compactTranscriptForReplay(visibleRealtimeTranscript(previousLive))
        if (normalizedVisible.isEmpty()) return GhostReplayRelation.UNRELATED
        if (normalizedVisible == normalizedIncoming || normalizedVisible.startsWith(normalizedIncoming)) {
            return GhostReplayRelation.OLDER_OR_DUPLICATE
        }
        if (normalizedIncoming.startsWith(normalizedVisible)) {
            return GhostReplayRelation.CONTINUATION
        }

        val normalizedCommitted = compactTranscriptForReplay(committedRealtimeTranscript())
        if (normalizedCommitted.isNotEmpty()) {
            if (normalizedCommitted.startsWith(normalizedIncoming)) {
                return GhostReplayRelation.OLDER_OR_DUPLICATE
            }
            if (normalizedIncoming.startsWith(normalizedCommitted)) {
                return GhostReplayRelation.CONTINUATION
            }
        }
        return GhostReplayRelation.UNRELATED
    }

    private fun visibleRealtimeTranscript(previousLive: String): String {
        return committedRealtimeTranscript() + previousLive.trim()
    }

    /**
     * Joins trimmed segment texts without separators, matching the compacted form used for prefix
     * checks.
     */
    private fun committedRealtimeTranscript(): String {
        val builder = StringBuilder()
        transcriptEngine.segments.forEach { builder.append(it.transcript.trim()) }
        return builder.toString()
    }

    /**
     * Applies a full-text snapshot at startSec. The repair call runs before and after the engine
     * update, so a segment that was open or freshly opened without a start time gets startSec. A
     * startSec of 0 leaves start times as they are.
     */
    private fun applyRealtimeTranscriptSnapshot(
        text: String,
        startSec: Int,
        kind: String,
        allowAutomaticCommit: Boolean = false,
    ) {
        if (startSec > 0) {
            transcriptEngine.repairCurrentSegmentStartIfUnset(startSec)
        }
        transcriptEngine.applyAsrFullText(
            value = text,
            wallClockMs = System.currentTimeMillis(),
            recordingDurationSec = startSec,
            allowAutomaticCommit = allowAutomaticCommit,
        )
        if (startSec > 0) {
            transcriptEngine.repairCurrentSegmentStartIfUnset(startSec)
        }
        syncRealtimeTranscriptUi(kind)
    }

    /**
     * Publishes the engine's live segment and the preview of its segments. It returns early when
     * nothing visible changed, and throttles small growth of partials. Finals, ghost partials, the
     * first text after a blank line and text ending on a boundary character are published at once.
     */
    private fun syncRealtimeTranscriptUi(kind: String) {
        val current = _state.value
        val liveTranscript = transcriptEngine.currentSegmentTranscript()
        val forceUiSync = liveTranscript.isNotBlank() && current.liveTranscriptLine.isBlank()
        val previewDisplay = previewPublishedTranscriptDisplay(liveTranscript)
        val nextStartSec = previewDisplay.liveStartSec
        if (liveTranscript == current.liveTranscriptLine &&
            nextStartSec == current.liveSegmentStartSec &&
            previewDisplay.segments == current.transcriptSegments
        ) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        val isBoundary = isTranscriptBoundary(liveTranscript)
        val deltaChars = liveTranscript.length - current.liveTranscriptLine.length
        // For example, "hell" becoming "hello" 50 ms after the last sync is skipped. A shrink
        // (negative delta) or a growth of two or more characters is published. deltaChars of 0
        // covers text or timestamps that changed without changing length.
        if (kind != "final" &&
            kind != "ghost_partial" &&
            !forceUiSync &&
            deltaChars in 0..1 &&
            !isBoundary &&
            now - lastRealtimeUiSyncAtMs < REALTIME_PARTIAL_UI_MIN_INTERVAL_MS
        ) {
            return
        }
        val display = previewPublishedTranscriptDisplay(liveTranscript)
        val publishedLiveStartSec = display.liveStartSec
        val nextWordCount = recordWordCountSnapshot(
            segments = display.segments,
            liveText = liveTranscript,
            reason = "realtime_sync",
        )
        // Sync time and the in-memory partial are updated only when the state is really published,
        // so later comparisons use what the UI shows.
        lastRealtimeUiSyncAtMs = now
        realtimePartialLine = liveTranscript
        realtimePartialStartSec = publishedLiveStartSec
        _state.update {
            it.copy(
                transcriptSegments = display.segments,
                liveTranscriptLine = liveTranscript,
                liveSegmentStartSec = publishedLiveStartSec,
                recordedWordCount = nextWordCount.coerceAtLeast(it.recordedWordCount),
            )
        }
    }

    private fun previewPublishedTranscriptDisplay(live: String): TranscriptDisplay {
        return buildPublishedTranscriptDisplay(live = live, freezeNewSegments = false)
    }

    /**
     * Frozen variant used at stop and for offline flushes. Passing true asks the builder to freeze
     * new segments, while the preview variant passes false.
     */
    private fun freezePublishedTranscriptDisplay(live: String): TranscriptDisplay {
        return buildPublishedTranscriptDisplay(live = live, freezeNewSegments = true)
    }

    /**
     * Combines engine segments, the live text and the timer's current second with the published
     * state and remembered timestamps, so the display keeps times already shown.
     */
    private fun buildPublishedTranscriptDisplay(
        live: String,
        freezeNewSegments: Boolean,
    ): TranscriptDisplay {
        val current = _state.value
        return buildTranscriptDisplayWithFrozenTimestamps(
            rawSegments = transcriptEngine.segments,
            live = live,
            nowSec = timestampForNewTranscriptSegment(),
            currentSegments = current.transcriptSegments,
            currentLiveText = current.liveTranscriptLine,
            currentLiveSec = current.liveSegmentStartSec,
            publishedSegmentTimestamps = publishedTranscriptSegmentTimestamps,
            freezeNewSegments = freezeNewSegments,
        )
    }

    private fun resetPublishedTranscriptTimestamps() {
        publishedTranscriptSegmentTimestamps.clear()
    }

    private fun resetRecordedWordCounter() {
        recordedWordCounter.reset()
    }

    /**
     * Returns the counter's new value and logs only when it changed. Callers still keep the shown
     * count from going down.
     */
    private fun recordWordCountSnapshot(
        segments: List<TranscriptSegmentUi>,
        liveText: String,
        reason: String,
    ): Int {
        val previous = recordedWordCounter.count
        val next = recordedWordCounter.recordSnapshot(segments, liveText)
        if (next != previous) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recorded_word_count_update reason=$reason source=text " +
                    "before=$previous after=$next textCount=${recordedWordCounter.textCount} " +
                    "audioCount=${recordedWordCounter.audioCount} segments=${segments.size} " +
                    "liveChars=${liveText.length} snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
        return next
    }

    /**
     * Clears the live line, its start second, the sync throttle and the forced-new-segment flag.
     * Callers that need the flag set it again afterwards.
     */
    private fun resetRealtimeTranscriptState() {
        realtimePartialLine = ""
        realtimePartialStartSec = 0
        lastRealtimeUiSyncAtMs = 0L
        forceNextRealtimeSegmentStartFromTimer = false
    }

    private fun resetMissingFrameStatusThrottle() {
        lastMissingFrameStatusAtMs = 0L
    }

    /**
     * Shows the missing-frame status at most once per 30,000 ms. The first report after a reset
     * always shows because the last time is 0. For example, reports at 5 s and 20 s show once, and
     * one at 40 s shows again. A count of zero or less is ignored.
     */
    private fun maybeShowMissingFrameStatus(reason: String, missingCount: Int) {
        if (missingCount <= 0) return
        val now = SystemClock.elapsedRealtime()
        if (lastMissingFrameStatusAtMs > 0L &&
            now - lastMissingFrameStatusAtMs < MISSING_FRAME_STATUS_THROTTLE_MS
        ) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=asr_resume_required_status_suppressed reason=$reason missingCount=$missingCount snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        lastMissingFrameStatusAtMs = now
        // A non-blank reason is appended after a full-width colon. A blank reason adds nothing.
        val detail = reason.trim().takeIf { it.isNotEmpty() }?.let { "：$it" }.orEmpty()
        _state.update {
            it.copy(statusMessage = "检测到缺帧，已自动补发 $missingCount 帧$detail")
        }
    }

    /**
     * The forced flag is used up once and starts a new segment at the timer's second after
     * clearing the engine's current segment. Otherwise text related to the current live line keeps
     * its start second, and anything else starts at the timer's second.
     */
    private fun realtimeTimestampForIncomingSegment(current: VoiceUiState, incomingText: String): Int {
        if (forceNextRealtimeSegmentStartFromTimer) {
            forceNextRealtimeSegmentStartFromTimer = false
            transcriptEngine.clearCurrentSegment()
            clearRealtimePublishedLiveState()
            return timestampForNewTranscriptSegment()
        }
        currentRealtimeLiveTimestampOrNull(current, incomingText)?.let { return it }
        return timestampForNewTranscriptSegment()
    }

    /** Start time of the live line: prefer the in-memory partial, else the UI state. */
    private fun currentRealtimeLiveTimestampOrNull(current: VoiceUiState, incomingText: String): Int? {
        val partial = realtimePartialLine.trim()
        if (partial.isNotBlank() && transcriptRelatesToPublishedLive(incomingText, partial)) {
            return realtimePartialStartSec
        }
        val fromUi = current.liveTranscriptLine.trim()
        if (fromUi.isNotBlank() && transcriptRelatesToPublishedLive(incomingText, fromUi)) {
            return current.liveSegmentStartSec
        }
        return null
    }

    private fun clearRealtimePublishedLiveState() {
        realtimePartialLine = ""
        realtimePartialStartSec = 0
    }

    /**
     * Updates the state only when something is shown, so an already clear line causes no emission.
     */
    private fun clearVisibleLiveTranscriptLine() {
        if (_state.value.liveTranscriptLine.isNotBlank() || _state.value.liveSegmentStartSec != 0) {
            _state.update {
                it.copy(liveTranscriptLine = "", liveSegmentStartSec = 0)
            }
        }
    }

    /**
     * Replaces the UI segments with a snapshot of the engine's segments and remembers their
     * timestamps. It clears the live line and bumps transcriptStructureRevision, so collectors can
     * tell a structural change from a live-text edit.
     */
    private fun publishFinalTranscriptSegments() {
        val beforeSegments = _state.value.transcriptSegments.size
        val beforeRev = _state.value.transcriptStructureRevision
        val snapshot = transcriptEngine.segments.toList()
        val recordedWords = recordWordCountSnapshot(snapshot, "", "publish_final")
        publishedTranscriptSegmentTimestamps.clear()
        publishedTranscriptSegmentTimestamps.addAll(snapshot.map { it.timestampSeconds })
        _state.update {
            it.copy(
                transcriptSegments = snapshot,
                liveTranscriptLine = "",
                liveSegmentStartSec = 0,
                recordedWordCount = recordedWords.coerceAtLeast(it.recordedWordCount),
                transcriptStructureRevision = it.transcriptStructureRevision + 1
            )
        }
        clearRealtimePublishedLiveState()
        // Resetting the sync time lets the next partial publish without waiting for the throttle.
        lastRealtimeUiSyncAtMs = 0L
        val afterSegments = snapshot.size
        val afterRev = _state.value.transcriptStructureRevision
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=transcript_segments_published uiSegments=$beforeSegments->$afterSegments structureRev=$beforeRev->$afterRev lastSegmentChars=${snapshot.lastOrNull()?.transcript?.length ?: 0} ${transcriptEngineDiagnosticContext()}"
        )
    }

    /**
     * New segments are stamped with the whole seconds shown in the UI, not with the gate clock.
     */
    private fun timestampForNewTranscriptSegment(): Int {
        return durationSeconds()
    }

    /**
     * True when either compacted text is a prefix of the other. For example, "hello wor" and
     * "hello world" compact to "hellowor" and "helloworld" and are related. Empty text on either
     * side is never related.
     */
    private fun transcriptRelatesToPublishedLive(candidate: String, publishedLive: String): Boolean {
        val candidateCompact = compactTranscriptForReplay(candidate)
        val publishedCompact = compactTranscriptForReplay(publishedLive)
        if (candidateCompact.isEmpty() || publishedCompact.isEmpty()) return false
        return candidateCompact == publishedCompact ||
            candidateCompact.startsWith(publishedCompact) ||
            publishedCompact.startsWith(candidateCompact)
    }

    /**
     * Drops whitespace and the characters in replayIgnoredChars, so spacing and punctuation
     * differences do not break prefix matches.
     */
    private fun compactTranscriptForReplay(text: String): String {
        return text.filterNot { it.isWhitespace() || it in VoiceTranscriptPunctuation.replayIgnoredChars }
    }

    /**
     * Joins text saved before a reconnect with the new stream's full text. Example with saved
     * "hello there": "hello there friend" replaces it and clears the saved text. "there" or
     * "hello" returns "hello there". "bye" gives "hello there bye", with no space when the saved
     * text ends in 。？！ or ；.
     */
    private fun mergeIncomingAfterWsReset(fromAsr: String): String {
        val frozen = frozenBeforeWsReset
        if (frozen.isEmpty()) return fromAsr
        val f = frozen.trim()
        val a = fromAsr.trim()
        // An empty result keeps the saved text exactly as stored, untrimmed.
        if (a.isEmpty()) {
            return frozen
        }
        if (a.startsWith(f)) {
            frozenBeforeWsReset = ""
            return a
        }
        if (f.startsWith(a) || f.endsWith(a)) {
            return f
        }
        val sep = if (f.endsWith("。") || f.endsWith("？") || f.endsWith("！") || f.endsWith("；")) "" else " "
        return "$f$sep$a"
    }

    private fun logTranscriptUiIfChanged(kind: String, text: String, merged: Boolean) {
        transcriptUiLogTracker.logIfChanged(kind, text, merged, transcriptLogContext())
    }

    private fun transcriptLogContext(): String {
        val snapshot = _state.value
        val recordId = snapshot.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }
        return buildString {
            append("recordId=").append(recordId)
            append(" elapsedMs=").append(snapshot.elapsedMs)
            append(" paused=").append(snapshot.paused)
            append(" mode=").append("pcm")
            append(" segments=").append(snapshot.transcriptSegments.size)
            append(" liveChars=").append(snapshot.liveTranscriptLine.length)
        }
    }

    /** 增量 committed 文本排查：引擎与 UI 是否一致、定时掐段是否介入。 */
    private fun transcriptEngineDiagnosticContext(): String = buildString {
        append("engineSegments=").append(transcriptEngine.segments.size)
        append(" engineBufferChars=").append(transcriptEngine.currentTranscript.length)
        append(" engineLiveDeltaChars=").append(transcriptEngine.currentSegmentTranscript().length)
        append(" engineSegStartSec=").append(transcriptEngine.currentSegmentStartSeconds)
        append(" forceNextSeg=").append(forceNextRealtimeSegmentStartFromTimer)
        append(" structureRev=").append(_state.value.transcriptStructureRevision)
        append(" uiSegments=").append(_state.value.transcriptSegments.size)
        append(" uiLiveChars=").append(_state.value.liveTranscriptLine.length)
        append(" publishedTs=").append(publishedTranscriptSegmentTimestamps.size)
    }

    /**
     * True when the last character is in realtimeBoundaryChars. Empty text is never a boundary.
     */
    private fun isTranscriptBoundary(text: String): Boolean {
        val last = text.lastOrNull() ?: return false
        return last in VoiceTranscriptPunctuation.realtimeBoundaryChars
    }

    private fun clearTranscriptUiLogState() {
        transcriptUiLogTracker.clear()
    }

    /**
     * Starts the upload worker once per session scope, on Dispatchers.IO. A worker that is still
     * active is left alone, and without an active scope the stale reference is dropped.
     */
    private fun startVolcUploadWorker(reason: String) {
        if (volcUploadWorkerJob?.isActive == true) {
            return
        }
        if (activeRecordingScopeOrNull("volc_upload_worker_$reason") == null) {
            volcUploadWorkerJob = null
            return
        }
        volcUploadWorkerJob = launchInRecordingScope("volc_upload_worker_$reason", Dispatchers.IO) {
            VolcUploadWorkerJob(reason, this@VoiceViewModel).run()
        }
    }

    /**
     * Signals the running worker to pump. With no worker, nothing is pumped here and, apart from
     * per-chunk calls, only a log line records the request. The offline recognizer and guest
     * local-only recordings do not upload.
     */
    internal fun requestVolcUpload(reason: String) {
        if (_state.value.usingOfflineRecognizer || isGuestLocalOnlyRecording()) {
            return
        }
        if (volcUploadWorkerJob?.isActive == true) {
            val emitted = volcUploadRequests.tryEmit(Unit)
            if (!emitted && reason != "pcm_chunk") {
                RecordingDiagnosticLogger.w(
                    "VoiceViewModel",
                    "event=volc_upload_request_dropped reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
                )
            }
            return
        }
        // Drops a reference to a finished worker so startVolcUploadWorker can start a new one.
        if (volcUploadWorkerJob?.isActive != true) {
            volcUploadWorkerJob = null
        }
        if (reason != "pcm_chunk") {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_upload_request_no_worker reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
            )
        }
    }

    /**
     * All pumps, from the worker and from stop, go through this mutex, so packets are sent one
     * pass at a time in queue order.
     */
    internal suspend fun pumpPcmToVolcSerial(maxPackets: Int = Int.MAX_VALUE) {
        volcUploadPumpMutex.withLock {
            pumpPcmToVolc(maxPackets)
        }
    }

    /**
     * Used at stop and when offline during a reconnect. It stages everything locally once realtime
     * is unrecoverable, and otherwise pumps all queued packets serially.
     */
    private suspend fun flushVolcUploadQueue(reason: String) {
        if (_state.value.usingOfflineRecognizer || isGuestLocalOnlyRecording()) {
            return
        }
        if (volcRealtimeUnrecoverable) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=volc_upload_flush_stage_local reason=realtime_unrecoverable requestReason=$reason snapshot=${recordingDiagnosticSnapshot()}"
            )
            stageQueuedPcmLocally("realtime_unrecoverable_flush", Int.MAX_VALUE)
            return
        }
        pumpPcmToVolcSerial()
    }

    /**
     * Sends queued packets to the stream. Audio is staged locally instead when realtime is
     * unrecoverable or the network is offline, and also when there is no stream during active
     * unpaused recording, in which case a reconnect is scheduled too. Otherwise the queue stays as
     * it is. Each packet waits out any backpressure hold.
     */
    private suspend fun pumpPcmToVolc(maxPackets: Int = Int.MAX_VALUE) {
        if (volcRealtimeUnrecoverable) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pump_pcm_stage_local reason=realtime_unrecoverable snapshot=${recordingDiagnosticSnapshot()}",
            )
            stageQueuedPcmLocally(reason = "realtime_unrecoverable", maxPackets = maxPackets)
            return
        }
        if (networkWasOffline) {
            stageQueuedPcmLocally(reason = "network_offline", maxPackets = maxPackets)
            return
        }
        if (!asrStreamController.hasStream()) {
            val snapshot = _state.value
            val shouldStageLocally =
                snapshot.recording &&
                    !snapshot.paused &&
                    !snapshot.preparing &&
                    !snapshot.usingOfflineRecognizer &&
                    !isGuestLocalOnlyRecording(snapshot)
            if (shouldStageLocally) {
                stageQueuedPcmLocally(reason = "no_stream", maxPackets = maxPackets)
                scheduleVolcReconnect()
            }
            return
        }
        var sentPackets = 0
        delayVolcUploadForBackpressureIfNeeded()
        while (true) {
            // An empty queue ends the pass without asking for another one.
            val packet = volcPcmUploadBuffer.nextPacketOrNull() ?: return
            // A packet that fails to send goes back to the front of the queue, so order is kept
            // for the reconnect. If it cannot be put back, replay at finish is marked unavailable.
            if (!asrStreamController.sendAudio(packet)) {
                if (!volcPcmUploadBuffer.prepend(packet)) {
                    asrStreamController.markReplayUnavailableForFinish("pcm_requeue_failed")
                }
                RecordingDiagnosticLogger.w(
                    tag = TAG,
                    message = "event=pump_pcm_send_failed packetBytes=${packet.size} snapshot=${recordingDiagnosticSnapshot()}",
                )
                scheduleVolcReconnect()
                return
            }
            sentPackets += 1
            // After maxPackets packets, the pass pauses 120 ms and asks for another pass, so a
            // long backlog is sent in slices instead of one blocking loop.
            if (sentPackets >= maxPackets) {
                delay(PUMP_BACKLOG_COOLDOWN_MS)
                break
            }
            // Lets other coroutines run between packets.
            yield()
            delayVolcUploadForBackpressureIfNeeded()
        }
        requestVolcUpload("pump_backlog")
    }

    /**
     * Moves queued packets into the stream's local store without sending them. Failures and packet
     * limits are handled as in pumpPcmToVolc.
     */
    internal suspend fun stageQueuedPcmLocally(
        reason: String,
        maxPackets: Int,
    ) {
        var stagedPackets = 0
        while (true) {
            val packet = volcPcmUploadBuffer.nextPacketOrNull() ?: return
            if (!asrStreamController.stageAudioLocally(packet)) {
                if (!volcPcmUploadBuffer.prepend(packet)) {
                    asrStreamController.markReplayUnavailableForFinish("pcm_local_stage_requeue_failed")
                }
                RecordingDiagnosticLogger.e(
                    tag = TAG,
                    message = "event=local_stage_failed reason=$reason packetBytes=${packet.size} snapshot=${recordingDiagnosticSnapshot()}",
                )
                return
            }
            stagedPackets += 1
            if (stagedPackets >= maxPackets) {
                delay(PUMP_BACKLOG_COOLDOWN_MS)
                break
            }
            yield()
        }
        requestVolcUpload("local_stage_backlog")
    }

    /**
     * Holds uploads for the retry delay found in the error. maxOf keeps the later of the current
     * and the new hold. For example, a 1,000 ms hold requested while 3,000 ms remain keeps the
     * 3,000 ms.
     */
    private fun applyVolcBackpressureIfNeeded(error: String) {
        val retryAfterMs = backpressureRetryAfterMs(error) ?: return
        val holdUntil = SystemClock.elapsedRealtime() + retryAfterMs
        volcUploadHoldUntilElapsedMs = maxOf(volcUploadHoldUntilElapsedMs, holdUntil)
        RecordingDiagnosticLogger.w(
            tag = TAG,
            message = "event=volc_upload_backpressure retryAfterMs=$retryAfterMs holdUntil=$volcUploadHoldUntilElapsedMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        requestVolcUpload(reason = "backpressure")
    }

    /**
     * "backpressure:600" gives 600 and "backpressure:abc" gives 250. A server error whose JSON
     * code is too_many_requests and which mentions backpressure or an exceeded pending limit gives
     * 1,000. Any other error gives null.
     */
    private fun backpressureRetryAfterMs(error: String): Long? {
        if (error.startsWith("backpressure:")) {
            return error.substringAfter("backpressure:").toLongOrNull()?.coerceIn(MIN_BACKPRESSURE_RETRY_MS, MAX_BACKPRESSURE_RETRY_MS)
                ?: MIN_BACKPRESSURE_RETRY_MS
        }
        val lower = error.lowercase()
        if (
            lower.contains("\"code\":\"too_many_requests\"") &&
            (
                lower.contains("backpressure") ||
                    lower.contains("pending payload bytes exceeded") ||
                    lower.contains("pending ledger frames exceeded")
                )
        ) {
            return DEFAULT_SERVER_BACKPRESSURE_RETRY_MS
        }
        return null
    }

    /**
     * Runs once per recording. After the first matching error, uploads stop waiting for
     * backpressure and the user is told realtime cannot recover. The stop job's finally block
     * clears the flag.
     */
    private fun handleVolcRealtimeUnrecoverableIfNeeded(error: String) {
        if (!isVolcRealtimeUnrecoverableError(error) || volcRealtimeUnrecoverable) {
            return
        }
        volcRealtimeUnrecoverable = true
        volcUploadHoldUntilElapsedMs = 0L
        _state.update {
            it.copy(statusMessage = getApplication<Application>().getString(R.string.voice_volc_realtime_unrecoverable))
        }
        RecordingDiagnosticLogger.e(
            tag = TAG,
            message = "event=volc_realtime_unrecoverable message=$error snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * Matching is on lower-cased substrings. A too_many_requests error about pending ledger frames
     * counts here as well as in the backpressure check.
     */
    private fun isVolcRealtimeUnrecoverableError(error: String): Boolean {
        val lower = error.lowercase()
        return lower.contains("replay unavailable") ||
            lower.contains("realtime gateway resume replay unavailable") ||
            (lower.contains("too_many_requests") && lower.contains("pending ledger frames exceeded"))
    }

    /**
     * Waits only for the remaining part of the hold. A hold already in the past returns at once.
     */
    private suspend fun delayVolcUploadForBackpressureIfNeeded() {
        val waitMs = (volcUploadHoldUntilElapsedMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        if (waitMs <= 0L) {
            return
        }
        RecordingDiagnosticLogger.i(
            tag = TAG,
            message = "event=volc_upload_backpressure_wait waitMs=$waitMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        delay(waitMs)
    }

    // Reconnects the realtime ASR stream inside the recording scope; a failed attempt is
    // retried while recording continues and the network is online.
    internal fun scheduleVolcReconnect(
        forceReconnect: Boolean = false,
        afterReconnect: (() -> Unit)? = null,
    ) {
        // Skips a reconnect for guest local-only recording, for a guest waiting for login after an
        // authentication error, and after realtime became unrecoverable.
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
        // Checking and setting the flag inside synchronized(this) lets only one caller go on to
        // launch a reconnect when several call at once.
        val reconnectAlreadyInFlight = synchronized(this) {
            if (volcReconnectInFlight) {
                true
            } else {
                volcReconnectInFlight = true
                false
            }
        }
        if (reconnectAlreadyInFlight) {
            RecordingDiagnosticLogger.i(TAG, "event=reconnect_skip reason=in_flight snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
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
                // While offline, queued audio is staged locally and no connection is attempted.
                // The network-quality handler triggers the reconnect when the network returns.
                if (networkWasOffline) {
                    flushVolcUploadQueue("reconnect_network_offline_stage_local")
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=network_offline snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    volcReconnectInFlight = false
                    return@launchInRecordingScope
                }
                // When the orchestrator reports the network is not ready, the reconnect is retried
                // after 2,500 ms as long as recording continues and the network is neither offline
                // nor unrecoverable.
                if (!recordingOrchestrator.isNetworkReadyForRealtimeReconnect()) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=network_not_ready snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    volcReconnectInFlight = false
                    if (_state.value.recording && !networkWasOffline && !volcRealtimeUnrecoverable) {
                        launchInRecordingScope("reconnect_retry_after_failure") {
                            delay(2500L)
                            scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                        }
                    }
                    return@launchInRecordingScope
                }
                // An unforced request on a healthy stream only triggers an upload and the
                // follow-up action, without reconnecting.
                if (!forceReconnect && asrStreamController.hasStream() && asrStreamController.isConnected()) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=reconnect_skip reason=stream_healthy snapshot=${recordingDiagnosticSnapshot()}",
                    )
                    requestVolcUpload("reconnect_skip_stream_healthy")
                    afterReconnect?.invoke()
                    volcReconnectInFlight = false
                    return@launchInRecordingScope
                }
                // The live text is saved for merging, the next text is forced into a new segment,
                // and the visible live line is cleared, because the new stream starts its text
                // from scratch.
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
                        liveTranscriptLine = "",
                        liveSegmentStartSec = 0,
                    )
                }
                // When the budget is used up, it is refilled at most once every 10 s. Otherwise
                // the reconnect waits out the cooldown and the reconnecting hint is shown.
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
                // immediate follows forceReconnect. The afterConnect block clears a guest
                // authentication block and its hint once the new stream is up.
                val ok = asrStreamController.reconnect(
                    volcCallbacks(),
                    afterConnect = {
                        if (guestRealtimeAuthBlocked) {
                            guestRealtimeAuthBlocked = false
                            _state.update { it.copy(volcConnectionHint = "") }
                            RecordingDiagnosticLogger.i(
                                TAG,
                                "event=guest_realtime_auth_resolved reason=reconnect_success snapshot=${recordingDiagnosticSnapshot()}",
                            )
                        }
                    },
                    immediate = forceReconnect,
                )
                if (!ok) {
                    RecordingDiagnosticLogger.e(TAG, "event=reconnect_failed_return_false snapshot=${recordingDiagnosticSnapshot()}")
                    _state.update {
                        it.copy(
                            volcConnectionHint = getApplication<Application>().getString(R.string.voice_volc_reconnecting),
                        )
                    }
                } else {
                    // The success time lets the network-recovery job see that the connection has
                    // already recovered. The preview window is re-evaluated so a START can go out
                    // on the new stream.
                    lastVolcReconnectSuccessAtMs = SystemClock.elapsedRealtime()
                    clearVolcConnectionHintIfNeeded(reason = "reconnect_success")
                    evaluateAsrPreviewWindow(elapsedMs = sessionController.elapsedMs(), forceAttempt = true)
                    afterReconnect?.invoke()
                }
                volcReconnectInFlight = false
                // A failed reconnect retries every 2,500 ms while recording continues and the
                // network is neither offline nor unrecoverable.
                if (!ok && _state.value.recording && !networkWasOffline && !volcRealtimeUnrecoverable) {
                    launchInRecordingScope("reconnect_retry_after_failure") {
                        delay(2500L)
                        scheduleVolcReconnect(forceReconnect = forceReconnect, afterReconnect = afterReconnect)
                    }
                }
            } catch (t: Throwable) {
                // An exception is treated like a failed reconnect. The hint is shown, the flag is
                // cleared and the same retry applies.
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=reconnect_failed_exception snapshot=${recordingDiagnosticSnapshot()}",
                    t,
                )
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
        // No active scope: the job never ran, so the flag set above is cleared here.
        if (launched == null) {
            volcReconnectInFlight = false
        }
    }

    /**
     * Allows one budget reset per 10,000 ms. For example, the first reset or one 12 s after the
     * previous is allowed, while one 4 s after the previous is refused.
     */
    private fun tryResetReconnectBudgetForLongRunningRecording(reason: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastNoStreamBudgetResetAtMs > 0L &&
            now - lastNoStreamBudgetResetAtMs < NO_STREAM_BUDGET_RESET_MIN_INTERVAL_MS
        ) {
            return false
        }
        lastNoStreamBudgetResetAtMs = now
        RecordingDiagnosticLogger.w(TAG, "event=reconnect_budget_reset reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
        return true
    }

    /**
     * Time left until the next reset is allowed, never less than 1,200 ms. For example, 3,000 ms
     * after a reset gives 7,000 ms and 9,500 ms after gives 1,200. With no reset yet the elapsed
     * time is large, so it gives 1,200.
     */
    private fun reconnectBudgetCooldownMs(): Long {
        val elapsed = SystemClock.elapsedRealtime() - lastNoStreamBudgetResetAtMs
        return (NO_STREAM_BUDGET_RESET_MIN_INTERVAL_MS - elapsed).coerceAtLeast(1_200L)
    }

    /**
     * Clears the connection hint and logs only when a hint is shown.
     */
    private fun clearVolcConnectionHintIfNeeded(reason: String) {
        if (!_state.value.volcConnectionHint.isNullOrBlank()) {
            _state.update { it.copy(volcConnectionHint = null) }
            RecordingDiagnosticLogger.i(TAG, "event=volc_hint_clear reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
    }

  private fun scheduleTranscriptUiFlush() {
    transcriptUiFlushRequests.tryEmit(Unit)
  }

  /**
   * Only the offline recognizer publishes here. It uses the frozen display of the engine's current
   * segment and never lowers the shown word count.
   */
  internal fun flushTranscriptUiNow() {
    if (_state.value.usingOfflineRecognizer) {
      val segmentTranscript = transcriptEngine.currentSegmentTranscript()
      val display = freezePublishedTranscriptDisplay(segmentTranscript)
      val wordCount = recordWordCountSnapshot(
        segments = display.segments,
        liveText = segmentTranscript,
        reason = "offline_flush",
      )
      _state.update {
        it.copy(
          transcriptSegments = display.segments,
          liveTranscriptLine = segmentTranscript,
          liveSegmentStartSec = display.liveStartSec,
          recordedWordCount = wordCount.coerceAtLeast(it.recordedWordCount),
        )
      }
    }
  }

  /**
   * Whole seconds of the elapsed time shown in the UI. For example, 59,999 ms gives 59, and
   * negative values give 0.
   */
  private fun durationSeconds(): Int = (_state.value.elapsedMs / 1000L).toInt().coerceAtLeast(0)

  /**
   * Replaces the ticker with one in the current session scope. Each second it copies the gate
   * clock into the UI and evaluates the preview window and both limits. It skips paused seconds
   * and ends once recording is false.
   */
  private fun resetElapsedTicker() {
    durationJob?.cancel()
    durationJob = launchInRecordingScope("elapsed_ticker") {
      while (isActive) {
        delay(TICK_MS)
        val current = _state.value
        if (!current.recording) break
        if (current.paused) continue
        val elapsedMs = sessionController.elapsedMs()
        _state.update { currentState ->
          currentState.copy(elapsedMs = elapsedMs)
        }
        evaluateAsrPreviewWindow(elapsedMs)
        evaluateDurationLimit(elapsedMs)
        evaluateNoVoiceLimit(elapsedMs)
      }
    }
  }

  /**
   * The reducer takes the current window state, a snapshot of the recording and stream, and both
   * clocks. It returns the next state and the effects to apply, such as sending START or STOP or
   * showing that the window expired.
   */
  private fun evaluateAsrPreviewWindow(elapsedMs: Long, forceAttempt: Boolean = false) {
    val reduction = AsrPreviewWindowReducer.windowTick(
      state = asrPreviewWindowState,
      snapshot = asrPreviewSnapshot(_state.value),
      elapsedMs = elapsedMs,
      nowMs = SystemClock.elapsedRealtime(),
      forceAttempt = forceAttempt,
    )
    asrPreviewWindowState = reduction.state
    applyAsrPreviewEffects(reduction.effects)
  }

  /**
   * Applies the reducer's duration-limit effects for the current elapsed time.
   */
  private fun evaluateDurationLimit(elapsedMs: Long) {
    val reduction = VoiceRecordingLimitReducer.durationTick(
      elapsedMs = elapsedMs,
      firedKeys = firedLimitAlertKeys,
      autoStopRequested = autoStopRequested,
      maxDurationMs = currentMaxRecordingDurationMs(),
    )
    applyRecordingLimitEffects(reduction.effects)
  }

  /**
   * The reducer may move the last-voice marker. A null value keeps the current one.
   */
  private fun evaluateNoVoiceLimit(elapsedMs: Long) {
    val reduction = VoiceRecordingLimitReducer.noVoiceTick(
      elapsedMs = elapsedMs,
      lastVoiceDetectedAtElapsedMs = lastVoiceDetectedAtElapsedMs,
      firedKeys = firedLimitAlertKeys,
      autoStopRequested = autoStopRequested,
    )
    lastVoiceDetectedAtElapsedMs = reduction.lastVoiceDetectedAtElapsedMs ?: lastVoiceDetectedAtElapsedMs
    applyRecordingLimitEffects(reduction.effects)
  }

  /** Host side of [VoiceRecordingLimitEffect]: alerts show once, auto-stop goes through [requestAutoStop]. */
  private fun applyRecordingLimitEffects(effects: List<VoiceRecordingLimitEffect>) {
    // Effects are applied in list order, so an alert listed before an auto-stop shows first.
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
    // Ignored unless a recording is running and not preparing. Otherwise the reducer's
    // max-duration auto-stop effect is applied as if the ticker had reached the limit.
    val current = _state.value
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
    applyRecordingLimitEffects(
      listOf(
        VoiceRecordingLimitReducer.maxDurationAutoStopEffect(currentMaxRecordingDurationMs()),
      ),
    )
  }

  /**
   * Guest recording with no realtime session: audio is only stored locally until login.
   */
  internal fun isGuestLocalOnlyRecording(
    state: VoiceUiState = _state.value,
  ): Boolean =
    state.recording &&
      activeRealtimeSession == null &&
      guestPendingSessionTypeId != null

  /**
   * Guest recording that has a realtime session.
   */
  private fun isGuestRealtimeRecording(
    state: VoiceUiState = _state.value,
  ): Boolean =
    state.recording && activeRealtimeSession != null && guestPendingSessionTypeId != null

  /**
   * Guest realtime recording while no login session is available.
   */
  private fun isGuestRealtimeAwaitingLogin(
    state: VoiceUiState = _state.value,
  ): Boolean =
    isGuestRealtimeRecording(state) && !loginSessionAvailable

  /**
   * Returns true only for an authentication error during guest realtime awaiting login. It then
   * marks authentication as required, refills the reconnect budget for the later attach, and
   * either shows that login is blocked while recording or requests the login prompt, as the policy
   * decides.
   */
  private fun handleGuestRealtimeAuthRequired(message: String): Boolean {
    if (!isGuestRealtimeAwaitingLogin()) return false
    if (!isGuestRealtimeAuthError(message)) return false
    applyVoiceSessionRuntime(
      VoiceSessionRuntimeReducer.guestRealtimeAuthRequired(
        voiceSessionRuntimeState,
      ),
    )
    asrStreamController.resetReconnectBudget()
    if (VoiceGuestRealtimeAuthPolicy.shouldBlockLoginPrompt(
            isRecording = _state.value.recording,
            isGuestRealtimeRecording = isGuestRealtimeRecording(),
        )
    ) {
        showLoginBlockedWhileRecording()
    } else {
        requestGuestLoginPrompt("GRPC_AUTH_REQUIRED")
    }
    RecordingDiagnosticLogger.w(
        tag = "VoiceViewModel",
        message =
            "event=guest_realtime_auth_required message=${message.take(160)} snapshot=${recordingDiagnosticSnapshot()}",
    )
    return true
  }

  /**
   * Shows the blocked-login notice and withdraws any pending login prompt.
   */
  fun showLoginBlockedWhileRecording() {
    val message =
        getApplication<Application>()
            .getString(R.string.voice_guest_login_blocked_while_recording)
    _state.update {
      it.copy(
        statusMessage = message,
        pendingLoginPrompt = false,
      )
    }
    RecordingDiagnosticLogger.i(
        tag = "VoiceViewModel",
        message =
            "event=login_blocked_while_recording message=$message snapshot=${recordingDiagnosticSnapshot()}",
    )
  }

  /**
   * Lower-cased with Locale.ROOT, so matching does not depend on the device language.
   */
  private fun isGuestRealtimeAuthError(message: String): Boolean {
    val normalized = message.lowercase(Locale.ROOT)
    return normalized.contains("jwt is missing") ||
      normalized.contains("unauthenticated") ||
      normalized.contains("authorization") ||
      normalized.contains("x-user-id")
  }

  /**
   * Once a login session exists during guest realtime recording, it marks the session attached,
   * shows a connecting hint and forces a reconnect. On success it re-evaluates the preview window
   * and shows the connected message. It returns early when not logged in, not guest realtime, or
   * no guest session type is stored.
   */
  internal fun continueGuestRealtimeAfterLogin(reason: String) {
    if (!loginSessionAvailable || !isGuestRealtimeRecording()) return
    val sessionTypeId = guestPendingSessionTypeId ?: return
    applyVoiceSessionRuntime(
      VoiceSessionRuntimeReducer.guestRealtimeAttachedAfterLogin(voiceSessionRuntimeState),
    )
    _state.update {
      it.copy(
        statusMessage = null,
        volcConnectionHint = getApplication<Application>().getString(R.string.voice_guest_realtime_connecting),
        pendingLoginPrompt = false,
      )
    }
    asrStreamController.resetReconnectBudget()
    scheduleVolcReconnect(forceReconnect = true) {
      evaluateAsrPreviewWindow(sessionController.elapsedMs(), forceAttempt = true)
      _state.update {
        it.copy(
          statusMessage = getApplication<Application>().getString(R.string.voice_guest_realtime_connected),
          volcConnectionHint = null,
        )
      }
      RecordingDiagnosticLogger.i(
        tag = "VoiceViewModel",
        message = "event=guest_realtime_auth_attached reason=$reason sessionTypeId=$sessionTypeId snapshot=${recordingDiagnosticSnapshot()}",
      )
    }
    RecordingDiagnosticLogger.i(
      tag = "VoiceViewModel",
      message = "event=guest_realtime_auth_attach_requested reason=$reason sessionTypeId=$sessionTypeId snapshot=${recordingDiagnosticSnapshot()}",
    )
  }

    /**
     * Binds the last guest record to the account after login. It prefers a pending detail that
     * still needs binding, else the active anonymous record while not recording. It does nothing
     * without a login, while a bind is running, or while a recording is still completing.
     */
    fun bindPendingAnonymousRecordingAfterLogin(reason: String) {
        if (!loginSessionAvailable || anonymousBindInFlight) return
        if (RecordingCompletionGate.isPending || _state.value.fullAudioCompletionPending) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=anonymous_bind_deferred reason=$reason completionPending=true snapshot=${recordingDiagnosticSnapshot()}"
            )
            return
        }
        // The stopped guest record's detail has usually opened (and its request been handled) by
        // the login: the record id kept in the runtime state is bound then.
        val pendingDetail = _state.value.pendingOpenRecordingDetail
            ?.takeIf { it.anonymousBindRequired && it.recordId.isNotBlank() }
        val recordId = pendingDetail?.recordId ?: activeAnonymousRecordId?.takeIf { !_state.value.recording } ?: return

        // The bind-in-flight flag is set before the request so a second call returns early.
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindStarted(voiceSessionRuntimeState))
        _state.update { it.copy(anonymousBindInProgress = true) }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=anonymous_bind_begin reason=$reason recordId=${recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
        )
        viewModelScope.launch {
            // The bind-finished reducer runs before the outcome is checked, so the in-flight flag
            // is cleared on both success and failure.
            val result = anonymousRecordingPort.bindAnonymousRecord(recordId)
            applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindFinished(voiceSessionRuntimeState))
            result.onSuccess {
                applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindSucceeded(voiceSessionRuntimeState))
                // The detail captured before the request is written back with its binding flag
                // cleared. When the id came from activeAnonymousRecordId, that capture is null and
                // the pending detail request is cleared.
                _state.update {
                    it.copy(
                        statusMessage = getApplication<Application>().getString(R.string.voice_guest_anonymous_bind_success),
                        pendingOpenRecordingDetail = pendingDetail?.copy(anonymousBindRequired = false),
                        pendingLoginPrompt = false,
                        anonymousBindInProgress = false
                    )
                }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=anonymous_bind_success reason=$reason recordId=${recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                )
            }.onFailure { throwable ->
                _state.update {
                    it.copy(
                        statusMessage = userMessage(throwable),
                        pendingLoginPrompt = false,
                        anonymousBindInProgress = false
                    )
                }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=anonymous_bind_failed reason=$reason recordId=${recordId.takeLast(8)} message=${throwable.message.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}",
                    throwable
                )
            }
        }
    }

    /**
     * Shows the login prompt once per recording session. The runtime flag blocks repeats until a
     * reducer resets it.
     */
    private fun requestGuestLoginPrompt(reason: String) {
        if (guestRecordingLoginPromptRequested) return
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.guestLoginPromptRequested(voiceSessionRuntimeState))
        _state.update {
            it.copy(
                statusMessage = getApplication<Application>().getString(R.string.voice_guest_login_required_hint),
                pendingLoginPrompt = true
            )
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=guest_login_prompt reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
        )
    }

    /**
     * Shows each limit alert at most once per recording. The notification is always posted. In the
     * app it becomes a dialog prompt, which clears the status line, or a plain status message.
     */
    private fun alertRecordingLimitOnce(
        key: String,
        title: String,
        foregroundMessage: String,
        notificationMessage: String,
        foregroundDialog: Boolean
    ) {
        if (!firedLimitAlertKeys.add(key)) return
        recordingLimitAlerter.alert(key, title, notificationMessage)
        _state.update {
            if (foregroundDialog) {
                it.copy(
                    statusMessage = null,
                    pendingRecordingLimitWarningPrompt = RecordingLimitWarningPrompt(
                        key = key,
                        title = title,
                        message = foregroundMessage
                    )
                )
            } else {
                it.copy(statusMessage = foregroundMessage)
            }
        }
    }

    /**
     * Starts at most one auto-stop per recording, and only while recording and not preparing. At
     * the maximum duration, capture is frozen and the user must confirm. Any other reason stops at
     * once with AUTO_LIMIT.
     */
    private fun requestAutoStop(
        reason: RealtimeAutoFinishReason,
        title: String,
        foregroundMessage: String,
        notificationMessage: String
    ) {
        val current = _state.value
        if (autoStopRequested || !current.recording || current.preparing) return
        autoStopRequested = true
        // The auto-stop key is recorded as fired, so the matching alert cannot show again later.
        firedLimitAlertKeys += "auto_stop_${reason.wireValue}"
        recordingLimitAlerter.alert("auto_stop_${reason.wireValue}", title, notificationMessage)
        _state.update { it.copy(statusMessage = foregroundMessage, pendingRecordingLimitWarningPrompt = null) }
        if (reason == RealtimeAutoFinishReason.MAX_DURATION_LIMIT) {
            // At the duration limit, freeze capture and ask for confirmation before ending;
            // if freezing fails, stop right away.
            viewModelScope.launch {
                runCatching {
                    // The frozen time never goes past the limit. For example, 7,200,450 ms elapsed
                    // with a 7,200,000 ms limit freezes at 7,200,000.
                    val frozenAtMs = minOf(sessionController.elapsedMs(), currentMaxRecordingDurationMs())
                    sessionController.pause(RecordingPauseCause.SYSTEM)
                    recordingOrchestrator.pauseRecorderCapture()
                    recordingOrchestrator.updateForegroundPaused(true, frozenAtMs)
                    recordingPcmFileStore.flushSync()
                    frozenAtMs
                }.onSuccess { frozenAtMs ->
                    _state.update { current ->
                        if (current.recording && !current.activeRecordId.isNullOrBlank() && autoStopRequested) {
                            current.copy(
                                elapsedMs = frozenAtMs,
                                pendingAutoStopEndConfirmation = PendingAutoStopEndConfirmation(reason)
                            )
                        } else {
                            current
                        }
                    }
                }.onFailure { throwable ->
                    RecordingDiagnosticLogger.e(
                        TAG,
                        "event=auto_stop_capture_freeze_failed reason=${reason.wireValue} message=${throwable.message.orEmpty()}",
                        throwable
                    )
                    stopRecording(finishSource = RealtimeFinishSource.AUTO_LIMIT, autoFinishReason = reason)
                }
            }
            return
        }
        // Any other reason stops right away in a new coroutine.
        viewModelScope.launch {
            stopRecording(
                finishSource = RealtimeFinishSource.AUTO_LIMIT,
                autoFinishReason = reason
            )
        }
    }

    /**
     * Single read point for the limit, so every check sees the value chosen at start.
     */
    private fun currentMaxRecordingDurationMs(): Long = activeMaxRecordingDurationMs

    /**
     * A trimmed, non-blank existing id uses that record's stored limit. A new recording uses the
     * current global limit.
     */
    private fun snapshotRecordingDurationLimit(existingRecordId: String?) {
        activeMaxRecordingDurationMs = existingRecordId
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(recordingDurationLimitStore::maxRecordingMsForExisting)
            ?: recordingDurationLimitStore.currentMaxRecordingMs()
    }

    /**
     * Asks the reducer to start a preview window at elapsedMs. If a send is accepted, it seals the
     * live line so the new window starts on a clean segment, marks the start accepted, clears the
     * expired flag and schedules expiry. Returns whether the effects reported a send.
     */
    private fun startAsrPreviewWindow(reason: String, elapsedMs: Long): Boolean {
        val reduction = AsrPreviewWindowReducer.startRequested(
            state = asrPreviewWindowState,
            snapshot = asrPreviewSnapshot(),
            reason = reason,
            elapsedMs = elapsedMs,
            preserveExpiredOnEnter = false
        )
        asrPreviewWindowState = reduction.state
        val accepted = applyAsrPreviewEffects(reduction.effects)
        if (accepted) {
            sealRealtimeLiveLineBeforePreviewRestart(reason, elapsedMs)
            asrPreviewWindowState = AsrPreviewWindowReducer.startAccepted(
                state = asrPreviewWindowState,
                elapsedMs = elapsedMs
            )
            _state.update { current -> current.copy(asrPreviewWindowExpired = false) }
            scheduleAsrPreviewWindowExpiry(reason)
        }
        return accepted
    }

    private fun startAsrPreviewAtRecordingStart() {
        startAsrPreviewWindow(
            reason = "RECORDING_STARTED",
            elapsedMs = 0L
        )
    }

    private fun sealRealtimeLiveLineBeforePreviewRestart(
        reason: String,
        elapsedMs: Long
    ) {
        sealRealtimeLiveLineAtBoundary(
            reason = reason,
            elapsedMs = elapsedMs,
            logEvent = "asr_preview_live_line_sealed"
        )
    }

    /**
     * 把当前实时草稿封口为 FINAL 展示段。
     * 这里只写端侧展示段，不向服务端补发 ASR final。
     */
    private fun sealRealtimeLiveLineAtBoundary(
        reason: String,
        elapsedMs: Long,
        logEvent: String,
    ) {
        // The in-memory partial wins over the UI line. Blank text seals nothing.
        val current = _state.value
        val text = (realtimePartialLine.takeIf { !it.isBlank() } ?: current.liveTranscriptLine)
            .trim()
        if (text.isBlank()) {
            return
        }
        // Start second fallback: partial start, then UI start, then whole seconds of elapsedMs.
        // For example, both starts at 0 and 42,700 ms elapsed give 42.
        val startSec = realtimePartialStartSec.takeIf { it > 0 }
            ?: current.liveSegmentStartSec.takeIf { it > 0 }
            ?: (elapsedMs / 1_000L).toInt().coerceAtLeast(0)
        val before = transcriptEngine.segments.size
        val committed = transcriptEngine.appendFinalSegmentForDisplay(text, startSec)
        publishFinalTranscriptSegments()
        // Set after publishing, so the next realtime text opens a new segment at the timer's
        // second.
        forceNextRealtimeSegmentStartFromTimer = true
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=$logEvent" +
                " reason=$reason" +
                " committed=$committed" +
                " chars=${text.length}" +
                " startSec=$startSec" +
                " segments=$before->${transcriptEngine.segments.size}" +
                " ${transcriptEngineDiagnosticContext()}",
        )
    }

    /**
     * Sends STOP/OFF, with "CLIENT_WINDOW_EXPIRED" when the reason is blank. Only a delivered send
     * marks the stop accepted and cancels the expiry job.
     */
    private fun stopAsrPreviewWindow(
        reason: String,
        elapsedMs: Long = sessionController.elapsedMs(),
    ) {
        if (!sendAsrControl(
                action = RealtimeAsrControlAction.STOP,
                mode = RealtimeAsrControlMode.OFF,
                reason = reason.ifBlank { "CLIENT_WINDOW_EXPIRED" },
                elapsedMs = elapsedMs,
            )
        ) {
            return
        }
        asrPreviewWindowState = AsrPreviewWindowReducer.stopAccepted(asrPreviewWindowState)
        cancelAsrPreviewWindowExpiryJob()
    }

    /**
     * Handles a manual preview entry. The start request is computed first. If the preview is
     * blocked, only its effects, such as the unavailable notice, are applied and its state is not
     * adopted. No effects means an expired window is kept as it is. Otherwise the request is
     * applied like startAsrPreviewWindow.
     */
    private fun enterAsrPreview() {
        val current = _state.value
        val elapsedMs = sessionController.elapsedMs()
        val requested = AsrPreviewWindowReducer.startRequested(
            state = asrPreviewWindowState,
            snapshot = asrPreviewSnapshot(current),
            reason = "TAB_ENTER",
            elapsedMs = elapsedMs,
            false,
        )
        val blockReason = AsrPreviewWindowReducer.manualBlockReason(asrPreviewSnapshot(current))
        val expired = asrPreviewWindowState.expired
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=enter blockReason=${blockReason ?: "-"} expired=$expired" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
        if (blockReason != null) {
            applyAsrPreviewEffects(requested.effects)
            return
        }
        if (requested.effects.isEmpty()) {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=manual_asr_preview_click action=enter_preserve_expired_state" +
                    " snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        asrPreviewWindowState = requested.state
        val started = applyAsrPreviewEffects(requested.effects)
        if (started) {
            sealRealtimeLiveLineBeforePreviewRestart(
                reason = "TAB_ENTER",
                elapsedMs = elapsedMs,
            )
            asrPreviewWindowState = AsrPreviewWindowReducer.startAccepted(
                state = asrPreviewWindowState,
                elapsedMs = elapsedMs,
            )
            _state.update {
                it.copy(asrPreviewWindowExpired = false)
            }
            scheduleAsrPreviewWindowExpiry("TAB_ENTER")
        } else {
            // The reducer asked to start but no control was sent.
            _state.update { it.copy(statusMessage = "预览启动失败，请稍后重试。") }
        }
    }

    /**
     * manualAsrPreviewBlockReason already shows the unavailable message when the preview is
     * blocked.
     */
    private fun continueAsrPreview() {
        val blockReason = manualAsrPreviewBlockReason()
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=continue blockReason=${blockReason ?: "-"}" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
        if (blockReason != null) {
            return
        }
        val started = startAsrPreviewWindow(
            reason = "CONTINUE_PREVIEW",
            elapsedMs = sessionController.elapsedMs(),
        )
        if (!started) {
            _state.update { it.copy(statusMessage = "预览启动失败，请稍后重试。") }
        }
    }

    /**
     * Only records STOP/OFF as the control to resume with. Nothing is sent on the stream, as the
     * log event name says.
     */
    private fun leaveAsrPreview() {
        val elapsedMs = sessionController.elapsedMs()
        asrStreamController.updateResumeAsrControl(
            action = RealtimeAsrControlAction.STOP,
            mode = RealtimeAsrControlMode.OFF,
            reason = "TAB_LEAVE",
            clientElapsedMs = elapsedMs,
        )
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=leave_control_skipped" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * Returns the reducer's reason for blocking a manual preview change, and shows the unavailable
     * message when there is one.
     */
    private fun manualAsrPreviewBlockReason(): String? {
        val current = _state.value
        val blockReason = AsrPreviewWindowReducer.manualBlockReason(asrPreviewSnapshot(current))
        if (blockReason != null) {
            _state.update { it.copy(statusMessage = "当前无法切换 ASR 预览。") }
        }
        return blockReason
    }

    private fun asrPreviewSnapshot(current: VoiceUiState = _state.value): AsrPreviewWindowSnapshot =
        AsrPreviewWindowSnapshot(
            recording = current.recording,
            preparing = current.preparing,
            usingOfflineRecognizer = current.usingOfflineRecognizer,
            guestLocalOnly = isGuestLocalOnlyRecording(current),
            guestRealtimeAwaitingLogin = isGuestRealtimeAwaitingLogin(current),
            streamReady = asrStreamController.hasStream(),
        )

    /**
     * Applies preview effects in order. It returns true when any START or STOP was delivered, and
     * a delivered STOP also marks the stop accepted and cancels the expiry job.
     */
    private fun applyAsrPreviewEffects(effects: List<AsrPreviewWindowEffect>): Boolean {
        var previewStarted = false
        effects.forEach { effect ->
            when (effect) {
                is AsrPreviewWindowEffect.SendStart -> {
                    val sent = sendAsrControl(
                        action = RealtimeAsrControlAction.START,
                        mode = RealtimeAsrControlMode.PREVIEW,
                        reason = effect.reason,
                        elapsedMs = effect.elapsedMs,
                    )
                    previewStarted = previewStarted || sent
                }
                AsrPreviewWindowEffect.ShowExpired -> _state.update {
                    it.copy(asrPreviewWindowExpired = true)
                }
                AsrPreviewWindowEffect.ShowStartFailed -> _state.update {
                    it.copy(statusMessage = "预览启动失败，请稍后重试。")
                }
                AsrPreviewWindowEffect.ShowUnavailable -> _state.update {
                    it.copy(statusMessage = "当前无法切换 ASR 预览。")
                }
                is AsrPreviewWindowEffect.SendStop -> {
                    val sent = sendAsrControl(
                        action = RealtimeAsrControlAction.STOP,
                        mode = RealtimeAsrControlMode.OFF,
                        reason = effect.reason,
                        elapsedMs = effect.elapsedMs,
                    )
                    if (sent) {
                        asrPreviewWindowState = AsrPreviewWindowReducer.stopAccepted(asrPreviewWindowState)
                        cancelAsrPreviewWindowExpiryJob()
                    }
                    previewStarted = previewStarted || sent
                }
            }
        }
        return previewStarted
    }

    /**
     * Records the control for resume before sending it, so it is kept even if the send fails. The
     * offline recognizer sends nothing and returns false.
     */
    private fun sendAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        elapsedMs: Long,
    ): Boolean {
        if (_state.value.usingOfflineRecognizer) {
            return false
        }
        asrStreamController.updateResumeAsrControl(
            action = action,
            mode = mode,
            reason = reason,
            clientElapsedMs = elapsedMs.coerceAtLeast(0L),
        )
        val sent = asrStreamController.sendAsrControl(
            action = action,
            mode = mode,
            reason = reason,
            clientElapsedMs = elapsedMs.coerceAtLeast(0L),
        )
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=asr_control_ui action=$action mode=$mode reason=$reason sent=$sent" +
                " elapsedMs=$elapsedMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        return sent
    }

    /**
     * Toggles user pause unless an auto-stop is running or awaits confirmation. A null from the
     * use case means the toggle was refused, for example by its debounce. Pausing zeroes amplitude
     * and quality and pauses the stream. Resuming forces a reconnect and restarts the preview
     * window.
     */
    private fun togglePause() {
        val current = _state.value
        if (autoStopRequested || current.pendingAutoStopEndConfirmation != null) {
            return
        }
        val paused = pauseVoiceRecording.toggleUserPause(
            recording = current.recording,
            preparing = current.preparing,
            currentlyPaused = current.paused,
            debounceMs = PAUSE_DEBOUNCE_MS,
        ) ?: return
        _state.update {
            it.copy(
                paused = paused,
                amplitude = if (paused) 0f else it.amplitude,
                audioQuality = if (paused) RecordingAudioQuality.initial() else it.audioQuality,
            )
        }
        // Re-arms the amplitude throttle at 0, so the next real value counts as an edge and shows
        // immediately.
        if (paused) stampAmplitudeThrottleFromForcedUi(0f)
        if (paused) {
            resetAudioQuality()
            sendRealtimePause(reason = "USER_PAUSE")
        } else {
            resumeRealtimeAfterPause(reason = "USER_RESUME", restartAsrPreviewWindow = true)
        }
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=user_toggle_pause paused=$paused snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * 系统音频中断：进入暂停态，与 [togglePause] 共用 pauseVoiceRecording。
     */
    private fun pauseFromSystemInterruption() {
        val current = _state.value
        if (!pauseVoiceRecording.pauseFromSystem(
                recording = current.recording,
                paused = current.paused,
                preparing = current.preparing,
            )
        ) {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=system_pause_skip snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        _state.update {
            it.copy(
                paused = true,
                amplitude = 0f,
                audioQuality = RecordingAudioQuality.initial(),
                statusMessage = getApplication<Application>().getString(R.string.voice_system_interrupted),
            )
        }
        stampAmplitudeThrottleFromForcedUi(0f)
        // The quality reset also moves the last-voice time, so the interruption does not count as
        // silence.
        resetAudioQuality()
        alertRecordingPauseIfBackground(RecordingPauseAlerter.Kind.BackgroundAudioInterruption)
        sendRealtimePause(reason = "SYSTEM_PAUSE")
        RecordingDiagnosticLogger.w(
            "VoiceViewModel",
            "event=system_pause_applied snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * Pauses the realtime stream. The live line is sealed first, so text spoken before the pause
     * is not joined with text after it. The elapsed time is captured before the IO job starts, so
     * the pause carries the moment of the tap.
     */
    private fun sendRealtimePause(reason: String) {
        if (_state.value.usingOfflineRecognizer) return
        if (isGuestLocalOnlyRecording()) return
        if (!asrStreamController.hasStream()) {
            return
        }
        val elapsedMs = sessionController.elapsedMs()
        sealRealtimeLiveLineAtBoundary(
            reason = reason,
            elapsedMs = elapsedMs,
            logEvent = "realtime_pause_live_line_sealed",
        )
        launchInRecordingScope(
            reason = "realtime_pause",
            context = Dispatchers.IO,
        ) {
            val accepted = asrStreamController.pauseStream(
                reason = reason,
                clientElapsedMs = elapsedMs,
            )
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_pause_sent accepted=$accepted reason=$reason elapsedMs=$elapsedMs " +
                    "snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
    }

    /**
     * Resuming needs an existing stream. The forced reconnect runs the follow-up only after it
     * succeeds.
     */
    private fun resumeRealtimeAfterPause(
        reason: String,
        restartAsrPreviewWindow: Boolean = false,
    ) {
        if (_state.value.usingOfflineRecognizer) return
        if (isGuestLocalOnlyRecording()) return
        if (!asrStreamController.hasStream()) return
        scheduleVolcReconnect(
            forceReconnect = true,
            afterReconnect = {
                onRealtimeResumedAfterPause(restartAsrPreviewWindow, reason)
            }
        )
    }

    // Runs once realtime capture has resumed after a pause.
    private fun onRealtimeResumedAfterPause(continuePreview: Boolean, reason: String) {
        if (continuePreview && !startAsrPreviewWindow("CONTINUE_PREVIEW", sessionController.elapsedMs())) {
            _state.update {
                it.copy(statusMessage = "预览启动失败，请稍后重试。")
            }
        }
        requestVolcUpload("resume_after_pause")
        RecordingDiagnosticLogger.i("VoiceViewModel", "event=realtime_resume_after_pause reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
    }

    /**
     * A system resume does not restart the preview window, unlike a user resume.
     */
    private fun resumeAfterSystemInterruption() {
        val now = _state.value
        if (!resumeVoiceRecording.resumeAfterSystem(now.recording, now.paused, now.preparing)) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=system_resume_skip snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        _state.update {
            it.copy(
                paused = false,
                statusMessage = getApplication<Application>().getString(R.string.voice_system_resumed)
            )
        }
        resumeRealtimeAfterPause("SYSTEM_RESUME")
        RecordingDiagnosticLogger.i("VoiceViewModel", "event=system_resume_applied snapshot=${recordingDiagnosticSnapshot()}")
    }

    private fun shouldRecoverCaptureAfterRouteChange(): Boolean =
        canContinueRouteRecovery() && !routeRecoveryInFlight

    /**
     * Route recovery is allowed only while recording, not paused, not preparing, no start or stop
     * in flight, and a recorder exists.
     */
    private fun canContinueRouteRecovery(): Boolean {
        val now = _state.value
        return now.recording &&
            !now.paused &&
            !now.preparing &&
            !sessionController.startInFlight &&
            !sessionController.stopInFlight &&
            recordingOrchestrator.hasRecorder
    }

    // Pauses and releases the recorder, then restarts it so capture follows the new audio route.
    private fun recoverCaptureAfterRouteChange(hint: String?) {
        if (!shouldRecoverCaptureAfterRouteChange()) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_skip hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        routeRecoveryInFlight = true
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=route_recovery_begin hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
        val job = launchInRecordingScope("route_recovery") {
            try {
                recordingOrchestrator.configureRecordingAudioSession("route_recovery_begin")
                _state.update {
                    it.copy(
                        statusMessage = hint ?: getApplication<Application>().getString(R.string.voice_route_switching),
                        amplitude = 0.0f,
                        audioQuality = RecordingAudioQuality.initial()
                    )
                }
                stampAmplitudeThrottleFromForcedUi(0.0f)
                resetAudioQuality()
                alertRecordingPauseIfBackground(RecordingPauseAlerter.Kind.BackgroundRouteChange, hint)
                // The recorder is paused, stopped and restarted with waits in between. The
                // conditions are checked again after each wait, so a pause, stop or new start
                // during recovery ends it early.
                if (recordingOrchestrator.hasRecorder) {
                    recordingOrchestrator.setRecorderPaused(true)
                    delay(ROUTE_RECOVER_STOP_DELAY_MS)
                    if (canContinueRouteRecovery()) {
                        recordingOrchestrator.stopRecorder()
                        delay(ROUTE_RECOVER_RESTART_DELAY_MS)
                        val state = _state.value
                        // Stricter than canContinueRouteRecovery. Any busy gate cancels the
                        // restart.
                        if (state.recording && !state.paused && !state.preparing && !sessionController.isBusy()) {
                            recordingOrchestrator.configureRecordingAudioSession("route_recovery_restart")
                            val restarted = restartCurrentPcmRecorderAfterRouteChange(usingOffline = state.usingOfflineRecognizer)
                            if (restarted) {
                                recordingOrchestrator.configureRecordingAudioSession("route_recovery_success")
                                // Audio queued during the switch is pushed out once capture
                                // resumes.
                                requestVolcUpload("route_recovery_success")
                                recordingOrchestrator.markRouteRecovered()
                                _state.update {
                                    it.copy(
                                        statusMessage = hint ?: getApplication<Application>().getString(R.string.voice_route_switched)
                                    )
                                }
                                RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_success hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
                            } else {
                                _state.update {
                                    it.copy(
                                        statusMessage = getApplication<Application>().getString(R.string.voice_mic_open_failed)
                                    )
                                }
                                RecordingDiagnosticLogger.e("VoiceViewModel", "event=route_recovery_recorder_failed hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
                            }
                        }
                    }
                }
            } finally {
                // The flag is cleared whether recovery succeeded, failed or was cancelled.
                routeRecoveryInFlight = false
                RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_end snapshot=${recordingDiagnosticSnapshot()}")
            }
        }
        // No active scope: nothing ran, so the flag is cleared here.
        if (job == null) {
            routeRecoveryInFlight = false
        }
    }

    /**
     * Tries the restart once more after 450 ms if the first attempt fails, provided recovery may
     * still continue.
     */
    private suspend fun restartCurrentPcmRecorderAfterRouteChange(usingOffline: Boolean): Boolean {
        if (startCurrentPcmRecorder(usingOffline = usingOffline)) return true
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=route_recovery_retry_after_first_failure snapshot=${recordingDiagnosticSnapshot()}")
        recordingOrchestrator.stopRecorder()
        delay(ROUTE_RECOVER_RETRY_DELAY_MS)
        if (!canContinueRouteRecovery()) return false
        recordingOrchestrator.configureRecordingAudioSession("route_recovery_retry")
        return startCurrentPcmRecorder(usingOffline = usingOffline)
    }

    /**
     * Ends the current recording. After guards for missing audio, a pending confirmation and the
     * stop gate, the UI resets at once. An IO job then closes capture, writes the preview WAV,
     * flushes uploads and finishes the record on the server. Its finally block clears all session
     * state and replays any deferred entry.
     */
    private fun stopRecording(
        finishSource: RealtimeFinishSource = RealtimeFinishSource.USER_STOP,
        autoFinishReason: RealtimeAutoFinishReason = RealtimeAutoFinishReason.NONE,
        businessScopeAfterStop: RecordingBusinessScope? = null,
    ) {
        // The new scope is written even when the stop is then refused below.
        businessScopeAfterStop?.let { scope ->
            _state.update { it.copy(recordingBusinessScope = scope) }
        }
        val idleCtl = _state.value
        // Without an active record there is nothing to stop.
        val activeId = idleCtl.activeRecordId ?: return
        // While the duration-limit confirmation is open, only an AUTO_LIMIT stop, as sent by
        // confirmAutoStopEnd, goes ahead.
        if (
            idleCtl.pendingAutoStopEndConfirmation != null &&
            finishSource != RealtimeFinishSource.AUTO_LIMIT
        ) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=stop_ignored_auto_stop_confirmation_pending recordId=${activeId.takeLast(8)} finishSource=${finishSource.wireValue}",
            )
            return
        }
        // When the policy sees too little captured or persisted audio, the recording keeps running
        // and the user is told it is too short.
        val capturedBytes = capturedAudioByteCount.get()
        val persistedBytes = activeRecordingCompletion.localAudioBytes(activeId)
        if (
            VoiceRecordingStopPolicy.shouldKeepRecordingForMissingAudio(
                finishSource = finishSource,
                autoFinishReason = autoFinishReason,
                capturedAudioBytes = capturedBytes,
                persistedLocalAudioBytes = persistedBytes,
            )
        ) {
            _state.update {
                it.copy(
                    statusMessage = getApplication<Application>().getString(R.string.voice_recording_too_short),
                )
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=stop_kept_active reason=no_audio recordId=${activeId.takeLast(8)} capturedBytes=$capturedBytes persistedBytes=$persistedBytes",
            )
            return
        }
        if (!sessionController.tryBeginStop(idleCtl.recording, idleCtl.preparing)) return
        // A guest without a realtime session cannot finish yet. The gate is released, the login
        // prompt is requested and recording continues.
        if (isGuestLocalOnlyRecording(idleCtl)) {
            sessionController.finishStop()
            requestGuestLoginPrompt("STOP_BEFORE_LOGIN")
            return
        }
        // An anonymous record started by this guest while no login exists must be bound to an
        // account after completion.
        val requiresAnonymousBinding =
            guestPendingSessionTypeId != null &&
                activeAnonymousRecordId == activeId &&
                !loginSessionAvailable
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=stop_click recordId=${activeId.takeLast(8)} finishSource=${finishSource.wireValue} autoFinishReason=${autoFinishReason.wireValue} snapshot=${recordingDiagnosticSnapshot()}",
        )
        val realtimeForClient = activeRealtimeSession
        // Each sent realtime frame covers 200 ms of audio.
        val clientElapsedMs =
            if (realtimeForClient != null) {
                // For example, 150 sent frames give 30,000 ms. With 29,000 ms shown and 30,400 ms
                // on the gate clock, the finish uses 30,400. After a SYSTEM pause, such as the
                // freeze at the limit, the UI value replaces the gate clock.
                asrStreamController.sentFrameSequence().coerceAtLeast(0L) * 200L
            } else {
                0L
            }.let { framed ->
                if (sessionController.pauseCause == RecordingPauseCause.SYSTEM) {
                    idleCtl.elapsedMs
                } else {
                    sessionController.elapsedMs()
                }.let { sys -> maxOf(idleCtl.elapsedMs, sys, framed) }
            }
        if (realtimeForClient != null) {
            // The stream reports this elapsed time at finish instead of its own count.
            asrStreamController.overrideClientElapsedForFinish(clientElapsedMs)
        }
        val clientDurationSec = (clientElapsedMs / 1000L).toInt().coerceAtLeast(0)
        VoiceMeetingTrace.trackRealtimeFinishClicked(activeId, realtimeForClient, clientDurationSec, clientElapsedMs, finishSource)
        // Built before the UI reset, because it reads the transcript engine and the published
        // segments that the reset clears.
        val pendingDetail = pendingDetailForStop(activeId, idleCtl.homePrefillToolLabel, clientDurationSec, requiresAnonymousBinding).let {
            // Stopped by the duration limit: the opened detail first tells so.
            if (autoFinishReason != RealtimeAutoFinishReason.MAX_DURATION_LIMIT) it
            else it.copy(autoLimitPromptMessage = getApplication<Application>().getString(R.string.voice_recording_limit_reached_message))
        }
        durationJob?.cancel()
        durationJob = null
        cancelAsrPreviewWindowExpiryJob()
        // A background-policy stop closes the preview window explicitly before the finish.
        if (autoFinishReason == RealtimeAutoFinishReason.BACKGROUND_POLICY) {
            stopAsrPreviewWindow("BACKGROUND_POLICY", clientElapsedMs)
        }
        // Captured now, so the job below works on this recording's scope even if a new one
        // replaces the field.
        val recordingScope = activeRecordingSessionScope
        resetRecordedWordCounter()
        if (requiresAnonymousBinding) {
            // The completion gate stays open until the stop job ends.
            // bindPendingAnonymousRecordingAfterLogin and a deferred fresh entry both wait for it.
            RecordingCompletionGate.begin()
        }
        // The UI is reset at once, before any IO. fullAudioCompletionPending carries the binding
        // flag until the finally block sets it back to false.
        _state.update { ui ->
            ui.copy(
                phase = VoiceScreenPhase.RECORDING,
                recording = false,
                paused = false,
                preparing = false,
                elapsedMs = 0L,
                amplitude = 0f,
                audioQuality = RecordingAudioQuality.initial(),
                transcriptSegments = emptyList(),
                liveTranscriptLine = "",
                recordedWordCount = 0,
                homePrefillToolLabel = null,
                pendingOpenRecordingDetail = pendingDetail,
                fullAudioCompletionPending = requiresAnonymousBinding,
                statusMessage = null,
            )
        }
        // Live-line state is cleared on the main thread together with the UI reset.
        resetRealtimeTranscriptState()
        syncGlobalBarVisibility()
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=stop_detail_open_requested recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size} elapsedMs=$clientElapsedMs",
        )
        // The stop runs on Dispatchers.IO in viewModelScope, not in the recording scope that it
        // cancels itself.
        val stopJob =
            viewModelScope.launch(Dispatchers.IO) {
                var preserveLocalAudioForCompletion = false
                try {
                    recordingOrchestrator.stopRecorder()
                    // Waits for every child job (ticker, uploader, reconnects) to finish, so none
                    // writes after the file is flushed.
                    recordingScope?.cancelAndJoinChildren("stop_recording")
                    // The field is cleared only if no new recording replaced the scope meanwhile.
                    if (activeRecordingSessionScope === recordingScope) {
                        activeRecordingSessionScope = null
                    }
                    durationJob = null
                    // A reference to a worker that has already ended is dropped.
                    volcUploadWorkerJob = volcUploadWorkerJob?.takeIf { it.isActive }
                    networkRecoveryInFlight = false
                    volcReconnectInFlight = false
                    routeRecoveryInFlight = false
                    recordingPcmFileStore.flushSync()
                    // Writes the WAV the detail page plays, from the flushed PCM file, before the
                    // server finish.
                    materializeRecordingPreviewAudio(pendingDetail.localAudioFilePath)
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=stop_local_capture_closed recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size} elapsedMs=$clientElapsedMs",
                    )
                    if (!idleCtl.usingOfflineRecognizer) {
                        // Backpressure holds are dropped, so the final flush does not wait before
                        // finishing.
                        volcUploadHoldUntilElapsedMs = 0L
                        flushVolcUploadQueue("stop_recording")
                    }
                    val finishResult =
                        stopVoiceRecording(
                            recordId = activeId,
                            usingOfflineRecognizer = idleCtl.usingOfflineRecognizer,
                            realtimeSession = realtimeForClient,
                            finishSource = finishSource,
                            autoFinishReason = autoFinishReason,
                            businessScope = idleCtl.recordingBusinessScope,
                            onOfflineFinalText = { text ->
                                transcriptEngine.applyAsrFullText(
                                    value = transcriptEngine.currentTranscript + text,
                                    wallClockMs = System.currentTimeMillis(),
                                    recordingDurationSec = clientDurationSec,
                                )
                            },
                        )
                    when (finishResult) {
                        is StopVoiceRecordingResult.GrpcFinished -> {
                            // Local audio is kept for completion only on a finished result, so the
                            // finally block deletes the session files and the stored limit.
                            preserveLocalAudioForCompletion = true
                            RecordingDiagnosticLogger.i(
                                "VoiceViewModel",
                                "event=stop_result_grpc recordId=${activeId.takeLast(8)} missing=${finishResult.missingFrameCount} localSegments=${pendingDetail.localSegments.size}",
                            )
                        }
                        StopVoiceRecordingResult.LegacyCompleted -> {
                            preserveLocalAudioForCompletion = true
                            RecordingDiagnosticLogger.i(
                                "VoiceViewModel",
                                "event=stop_result_legacy recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size}",
                            )
                        }
                        is StopVoiceRecordingResult.Failed -> {
                            // An error about audio files missing under the audio dir is treated as
                            // completion still running in the background. No error message is
                            // shown for it.
                            val backgroundCompletionPending =
                                NetworkErrorMessages.isAudioFilesMissingUnderAudioDir(finishResult.throwable)
                            BeanAnalytics.track(
                                "recording_failed",
                                recordingStopAnalyticsProperties(
                                    recordId = activeId,
                                    durationSeconds = clientDurationSec,
                                    finishSource = finishSource,
                                    frontStatus = "failed",
                                    errorMessage = finishResult.throwable?.message,
                                ),
                            )
                            BeanAnalytics.track(
                                "recording_end",
                                recordingStopAnalyticsProperties(
                                    recordId = activeId,
                                    durationSeconds = clientDurationSec,
                                    finishSource = finishSource,
                                    frontStatus = "failed",
                                    errorMessage = finishResult.throwable?.message,
                                ),
                            )
                            _state.update { ui ->
                                ui.copy(
                                    phase = VoiceScreenPhase.RECORDING,
                                    statusMessage =
                                        when {
                                            finishResult.messageRes != null ->
                                                getApplication<Application>().getString(finishResult.messageRes)
                                            finishResult.throwable != null && !backgroundCompletionPending ->
                                                userMessage(finishResult.throwable)
                                            else -> null
                                        },
                                )
                            }
                            if (backgroundCompletionPending) {
                                RecordingDiagnosticLogger.w(
                                    "VoiceViewModel",
                                    "event=stop_result_background_completion_pending recordId=${activeId.takeLast(8)} message=${finishResult.throwable?.message.orEmpty()}",
                                    finishResult.throwable,
                                )
                            } else {
                                RecordingDiagnosticLogger.e(
                                    "VoiceViewModel",
                                    "event=stop_result_failed recordId=${activeId.takeLast(8)} message=${finishResult.throwable?.message.orEmpty()} messageRes=${finishResult.messageRes ?: -1}",
                                    finishResult.throwable,
                                )
                            }
                        }
                    }
                } finally {
                    volcRealtimeUnrecoverable = false
                    activeRealtimeSession = null
                    asrStreamController.clearRealtimeSession()
                    asrStreamController.overrideClientElapsedForFinish(null)
                    // On success the stored limit is cleared, the runtime marks the stop complete
                    // and the session files are deleted. Otherwise the store is closed with
                    // closeQuietly and deleteSessionFiles is not called.
                    if (preserveLocalAudioForCompletion) {
                        recordingDurationLimitStore.clear(activeId)
                        applyVoiceSessionRuntime(
                            VoiceSessionRuntimeReducer.stopCompleted(
                                voiceSessionRuntimeState,
                                anonymousBindRequired = requiresAnonymousBinding,
                            ),
                        )
                        recordingPcmFileStore.allowExternalDeleteOnCleanup(true)
                        recordingPcmFileStore.deleteSessionFiles()
                    } else {
                        recordingPcmFileStore.closeQuietly()
                    }
                    // The runtime stops only if no new recording started meanwhile.
                    if (!_state.value.recording) {
                        sessionController.clearPauseCause()
                        recordingOrchestrator.stopRuntime()
                    }
                    sessionController.finishStop()
                    // Taken and cleared together, so the deferred entry runs once.
                    val callbackEntry = deferredVoiceEntryAfterStop
                    deferredVoiceEntryAfterStop = null
                    // Cancels the stopped recording's scope, whose children were already joined
                    // above.
                    recordingScope?.cancel("stop_finally")
                    if (activeRecordingSessionScope === recordingScope) {
                        activeRecordingSessionScope = null
                    }
                    // Clears a preparing flag left while the stop ran, so the screen returns to
                    // the idle recording phase.
                    _state.update {
                        if (it.preparing) {
                            it.copy(
                                phase = VoiceScreenPhase.RECORDING,
                                preparing = false,
                            )
                        } else {
                            it
                        }
                    }
                    syncGlobalBarVisibility()
                    if (callbackEntry != null) {
                        // Home entry waits until the completion gate is idle.
                        viewModelScope.launch {
                            RecordingCompletionGate.awaitIdle()
                            FreshEntryResumeJob(activeId, this@VoiceViewModel, callbackEntry).run()
                        }
                    }
                    if (preserveLocalAudioForCompletion) {
                        val successProps =
                            recordingStopAnalyticsProperties(
                                recordId = activeId,
                                durationSeconds = clientDurationSec,
                                finishSource = finishSource,
                                frontStatus = "success",
                            )
                        BeanAnalytics.track("recording_completed", successProps)
                        BeanAnalytics.track("recording_end", successProps)
                        RecordingDiagnosticLogger.i(
                            "VoiceViewModel",
                            "event=stop_detail_ready recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size}",
                        )
                    }
                    // This undoes the temporary fullAudioCompletionPending set when the UI was
                    // reset.
                    _state.update {
                        it.copy(
                            fullAudioCompletionPending = false,
                        )
                    }
                    // Limit state resets after the stop. stopCompleted is then applied again to
                    // the state that resetRecordingLimitFlags just produced.
                    resetRecordingLimitState()
                    if (preserveLocalAudioForCompletion) {
                        applyVoiceSessionRuntime(
                            VoiceSessionRuntimeReducer.stopCompleted(
                                voiceSessionRuntimeState,
                                anonymousBindRequired = requiresAnonymousBinding,
                            ),
                        )
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=stop_finally recordId=${activeId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
                    )
                }
            }
        if (requiresAnonymousBinding) {
            // The completion gate begun above is ended when the stop job ends, also when it fails
            // or is cancelled.
            stopJob.invokeOnCompletion { cause -> stopRecordingEndedOnError(cause) }
        }
    }

    /**
     * Ends the completion gate begun in stopRecording. It runs from invokeOnCompletion, so it runs
     * after success, failure or cancellation.
     */
    private fun stopRecordingEndedOnError(@Suppress("UNUSED_PARAMETER") e: Throwable?) {
        RecordingCompletionGate.end()
    }

    /**
     * Builds the detail the screen opens right after a stop. It holds the frozen segments plus the
     * live line as a last segment at its start second, the transcript joined by newlines (or the
     * engine's full transcript when none), the local end time, the stop duration and the preview
     * WAV path.
     */
    private fun pendingDetailForStop(
        recordId: String,
        prefill: String?,
        stopDurationSeconds: Int,
        anonymousBindRequired: Boolean,
    ): PendingOpenRecordingDetail {
        val live = freezePublishedTranscriptDisplay(
            live = transcriptEngine.currentSegmentTranscript().trim(),
        )
        val segments =
            live.segments.toMutableList().apply {
                transcriptEngine.currentSegmentTranscript().trim()
                    .takeIf { it.isNotEmpty() }
                    ?.let { add(TranscriptSegmentUi(timestampSeconds = live.liveStartSec, transcript = it)) }
            }
        val segmentedTranscript = segments.joinToString(separator = "\n", transform = TranscriptSegmentUi::transcript)
        val displayTranscript =
            segmentedTranscript.ifBlank { transcriptEngine.currentTranscript.trim() }
        val endedAt = System.currentTimeMillis()
        return PendingOpenRecordingDetail(
            recordId = recordId,
            prefillLabel = prefill,
            localTitle = completedRecordingLocalTitle(completedAtEpochMs = endedAt),
            localCompletedAtEpochMs = endedAt,
            localDurationSeconds = stopDurationSeconds.coerceAtLeast(0),
            localAudioFilePath = recordingPreviewAudioFile(recordId).absolutePath,
            localTranscript = displayTranscript,
            localSegments = segments,
            anonymousBindRequired = anonymousBindRequired,
        )
    }

    /**
     * Characters other than letters, digits, "_" and "-" become "_", so the id is usable in a file
     * name. For example, "ab:c/1" becomes "ab_c_1".
     */
    private fun recordingPreviewAudioFile(recordId: String): File {
        val safeId = recordId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        return File(getApplication<Application>().cacheDir, "recording_preview_$safeId.wav")
    }

    /**
     * Converts the session PCM to a WAV in a ".tmp" file, checks it holds more than a header, and
     * then renames it over the target. A failure removes the temp file and only logs, so the stop
     * continues. An empty or absent PCM file writes nothing.
     */
    private fun materializeRecordingPreviewAudio(targetPath: String) {
        val source = recordingPcmFileStore.pcmFile?.takeIf { it.isFile && it.length() > 0L } ?: return
        val target = File(targetPath)
        val tmp = File(target.parentFile, target.name + ".tmp")
        runCatching {
            target.parentFile?.mkdirs()
            tmp.delete()
            WavWriter.writePcmFileToWav(
                pcmSource = source,
                outFile = tmp,
                sampleRate = SAMPLE_RATE,
            )
            // A valid file must hold more than the 44-byte WAV header.
            check(tmp.isFile && tmp.length() > 44L)
            target.delete()
            check(tmp.renameTo(target))
        }.onSuccess {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=recording_preview_audio_ready recordId=${target.nameWithoutExtension.takeLast(8)} bytes=${target.length()}",
            )
        }.onFailure { cause ->
            tmp.delete()
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=recording_preview_audio_failed target=${target.name} message=${cause.message.orEmpty()}",
            )
        }
    }

    private fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    /**
     * Called when the foreground service failed to start. A running recording with an id is
     * stopped as a system stop. A start still preparing has its recorder, PCM store and runtime
     * torn down directly, the start gate released and the scope and stream closed.
     */
    internal fun handleForegroundServiceStartFailed() {
        val current = _state.value
        if (!current.recording && !current.preparing) {
            return
        }
        foregroundServiceStartFailed = true
        // The start coroutine is cancelled so it cannot continue after the teardown.
        recordingStartJob?.cancel()
        recordingStartJob = null
        val message = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_mic_open_failed)
        RecordingDiagnosticLogger.e(
            "VoiceViewModel",
            "event=foreground_service_start_failed recordId=${current.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }} snapshot=${recordingDiagnosticSnapshot()}",
        )
        // A recording that already has an id is ended through the normal stop path, so it is
        // finished as a system stop. Otherwise, including a start still preparing, the runtime is
        // torn down directly below.
        if (current.recording && !current.activeRecordId.isNullOrBlank()) {
            _state.update { it.copy(statusMessage = message) }
            stopRecording(
                finishSource = RealtimeFinishSource.SYSTEM_STOP,
                autoFinishReason = RealtimeAutoFinishReason.BACKGROUND_POLICY,
            )
            return
        }
        recordingOrchestrator.stopRecorder()
        recordingPcmFileStore.closeQuietly()
        recordingOrchestrator.stopRuntime()
        sessionController.finishStart()
        _state.update { it.copy(statusMessage = message, recording = false, preparing = false) }
        viewModelScope.launch {
            cancelActiveRecordingScope("foreground_service_start_failed")
            runCatching { asrStreamController.close() }
        }
    }

    /**
     * Clears the prompt only when its key matches, so confirming an old prompt cannot remove a
     * newer one.
     */
    private fun consumeRecordingLimitWarningPrompt(key: String) {
        _state.update { state ->
            if (state.pendingRecordingLimitWarningPrompt?.key == key) {
                state.copy(pendingRecordingLimitWarningPrompt = null)
            } else {
                state
            }
        }
    }

    /**
     * Confirms ending at the duration limit. The state reducer applies the confirmation and the
     * given scope, and the stop that follows uses AUTO_LIMIT so the confirmation guard in
     * stopRecording lets it through.
     */
    private fun confirmAutoStopEnd(
        businessScope: RecordingBusinessScope?,
    ) {
        val pending = _state.value.pendingAutoStopEndConfirmation ?: return
        val current = _state.value
        if (!current.recording || current.preparing) {
            return
        }
        _state.update { state ->
            VoiceAutoStopEndConfirmationReducer.confirm(
                state = state,
                businessScope = businessScope,
            )
        }
        viewModelScope.launch {
            stopRecording(
                finishSource = RealtimeFinishSource.AUTO_LIMIT,
                autoFinishReason = pending.reason,
                businessScopeAfterStop = businessScope,
            )
        }
    }

    /**
     * Ends the frozen recording without a chosen business scope.
     */
    private fun fallbackAutoStopEndConfirmation() {
        confirmAutoStopEnd(null)
    }

    /**
     * A null throwable gives the generic network error text. Otherwise NetworkErrorMessages maps
     * the throwable.
     */
    private fun userMessage(t: Throwable?): String =
        if (t == null) {
            getApplication<Application>().getString(com.bean.client.core.model.R.string.network_error_generic)
        } else {
            NetworkErrorMessages.forThrowable(getApplication<Application>(), t)
        }

    /**
     * Falls back to "android-dev" when the version name is blank or cannot be read.
     */
    private fun appVersionName(): String = runCatching {
        val context = getApplication<Application>()
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            .ifBlank { "android-dev" }
    }.getOrDefault("android-dev")

    /**
     * Releases everything tied to the ViewModel: session state, runtime, jobs, scope, recorder,
     * queue, limit and transcript state, the offline engine, and finally the stream.
     */
    override fun onCleared() {
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=viewmodel_cleared snapshot=${recordingDiagnosticSnapshot()}")
        activeRealtimeSession = null
        pendingGuestPrestartedSession = null
        asrStreamController.clearRealtimeSession()
        asrStreamController.overrideClientElapsedForFinish(null)
        volcRealtimeUnrecoverable = false
        sessionController.clear()
        recordingOrchestrator.stopRuntime()
        durationJob?.cancel()
        cancelAsrPreviewWindowExpiryJob()
        volcUploadWorkerJob?.cancel()
        volcUploadWorkerJob = null
        activeRecordingSessionScope?.cancel("viewmodel_cleared")
        activeRecordingSessionScope = null
        networkRecoveryInFlight = false
        volcReconnectInFlight = false
        routeRecoveryInFlight = false
        recordingOrchestrator.stopRecorder()
        resetVolcUploadQueue()
        resetRecordingLimitState()
        resetRealtimeTranscriptState()
        // viewModelScope is cancelled as the ViewModel is cleared, so the stream is closed in a
        // fresh IO scope.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { asrStreamController.close() }
        }
        offlineAsrController.close()
        clearTranscriptUiLogState()
        super.onCleared()
    }
}

/**
 * Minimum gap between two missing-frame status messages. maybeShowMissingFrameStatus reads this
 * file-level value.
 */
private const val MISSING_FRAME_STATUS_THROTTLE_MS = 30_000L
