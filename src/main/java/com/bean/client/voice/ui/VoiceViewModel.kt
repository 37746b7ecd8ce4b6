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

    companion object {
        private const val AMPLITUDE_SILENCE_THRESHOLD = 0.004f
        private const val AMPLITUDE_UI_EPSILON = 0.03f
        /**
         * 33 ms between amplitude UI updates is about 30 updates per second.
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
        private const val MIN_BACKPRESSURE_RETRY_MS = 250L
        private const val MISSING_FRAME_STATUS_MIN_INTERVAL_MS = 30000L
        private const val NO_STREAM_BUDGET_RESET_MIN_INTERVAL_MS = 10000L
        private const val PAUSE_DEBOUNCE_MS = 350L
        private const val PUMP_BACKLOG_COOLDOWN_MS = 120L
        private const val REALTIME_PARTIAL_UI_CHAR_DELTA = 2
        private const val REALTIME_PARTIAL_UI_MIN_INTERVAL_MS = 120L
        private const val RECONNECT_RETRY_AFTER_FAILURE_MS = 1200L
        private const val ROUTE_RECOVER_RESTART_DELAY_MS = 750L
        private const val ROUTE_RECOVER_RETRY_DELAY_MS = 450L
        private const val ROUTE_RECOVER_STOP_DELAY_MS = 250L
        /**
         * 16000 samples per second, passed to the audio quality analyzer.
         */
        private const val SAMPLE_RATE = 16000
        private const val START_RESUME_DEBOUNCE_MS = 550L
        private const val SUCCESS_CODE = "10000"
        private const val TAG = "VoiceViewModel"
        private const val TICK_MS = 1000L
        private const val TRANSCRIPT_UI_DEBOUNCE_MS = 48L
        private const val VOSK_PARTIAL_UI_MIN_INTERVAL_MS = 120L
    }

    private val clientContextProvider = ClientContextProvider(application)
    private val audioQualityAnalyzer = RecordingAudioQualityAnalyzer(SAMPLE_RATE)
    private val recordingLimitAlerter = RecordingLimitAlerter(application)
    private val recordingPauseAlerter = RecordingPauseAlerter(application)
    /**
     * MODE_PRIVATE keeps this file readable only by this app.
     */
    private val firstRecordingExperiencePrefs: SharedPreferences =
        application.getSharedPreferences(FIRST_RECORDING_EXPERIENCE_PREFS, Context.MODE_PRIVATE)
    private val _state = MutableStateFlow(VoiceUiState())
    /**
     * Read-only view; all updates go through _state.
     */
    val uiState: StateFlow<VoiceUiState> = _state.asStateFlow()
    /** 当前是否显示全局迷你录音条。 */
    private val _globalMiniBarVisible = MutableStateFlow(false)
    val globalMiniBarVisible: StateFlow<Boolean> = _globalMiniBarVisible.asStateFlow()
    /** 标记当前是否停留在 Voice tab。 */
    private var voiceTabSelected: Boolean = true
    private val transcriptEngine = VoiceTranscriptEngine()
    private val recordedWordCounter = ClientRecordedWordCounter()
    private var lastAmplitudePosted = -1f
    private var lastAmplitudeUiElapsedMs = 0L
    private var autoStopRequested = false
    private val firedLimitAlertKeys = mutableSetOf<String>()
    private var loginSessionAvailable = false
    private var anonymousBindInFlight = false
    private var activeAnonymousRecordId: String? = null
    private var asrPreviewWindowState = AsrPreviewWindowState()
    /**
     * Default recording cap: 7,200,000 ms = 2 hours.
     */
    private var activeMaxRecordingDurationMs = 7_200_000L
    private var voiceSessionRuntimeState = VoiceSessionRuntimeState()
    /**
     * One-slot buffer with DROP_OLDEST means tryEmit never suspends and never fails; a burst of
     * flush requests collapses into one pending signal instead of queueing.
     */
    private val transcriptUiFlushRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Same coalescing as the transcript flush: any number of upload requests made before the
     * collector runs leave at most one pending wake-up.
     */
    private val volcUploadRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** 避免多条 Volc 上传流水线并发启动并放大占用。 */
    private val volcUploadPumpMutex = Mutex()

    /**
     * Atomic so increments and reads of the captured byte total are never torn or lost.
     */
    private val capturedAudioByteCount = AtomicLong(0L)
    private var realtimePartialStartSec: Int = 0
    private var frozenBeforeWsReset: String = ""
    private var realtimePartialLine: String = ""
    private var lastVoskPartialUiElapsedMs = 0L
    private var lastVoiceDetectedAtElapsedMs = 0L
    private val publishedTranscriptSegmentTimestamps = mutableListOf<Int>()
    private val transcriptUiLogTracker = VoiceTranscriptUiLogTracker(TAG)

    private var activeRealtimeSession: RealtimeSession? = null
    private var activeRecordingSessionScope: RecordingSessionScope? = null
    private var asrPreviewWindowExpiryJob: Job? = null
    /**
     * Volatile so a value written on one thread is seen by reads on other threads.
     */
    @Volatile
    private var deferredVoiceEntryAfterStop: DeferredVoiceEntry? = null
    private var durationJob: Job? = null
    private var forceNextRealtimeSegmentStartFromTimer = false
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
    private var pendingGuestPrestartedSession: GuestPrestartedRealtimeSession? = null
    private var recordingAppInBackground = false
    private var recordingSessionScopeSerial = 0L
    private var recordingStartJob: Job? = null
    private var routeRecoveryInFlight = false
    private var sampleRecordingJob: Job? = null
    private var volcRealtimeUnrecoverable = false
    private var volcReconnectInFlight = false
    /**
     * Volatile for the same cross-thread visibility; holds an elapsed-time deadline in ms.
     */
    @Volatile
    private var volcUploadHoldUntilElapsedMs = 0L
    private var volcUploadWorkerJob: Job? = null

    init {
        // 冷启动即加载分类数据，这样录音按钮可以尽早启用语义分类。
        refreshSessionTypes()
        viewModelScope.launch {
            // collectLatest cancels the pending delay when a new request arrives, so a burst is
            // dispatched once, 48 ms after its last request; requests arriving faster than every
            // 48 ms keep postponing the dispatch.
            transcriptUiFlushRequests.collectLatest {
                delay(TRANSCRIPT_UI_DEBOUNCE_MS)
                dispatchTranscriptState()
            }
        }
        viewModelScope.launch {
            RecordingForegroundControlBus.commands.collect { command ->
                when (command) {
                    // Order matters: a live recording is stopped first; only without one does an
                    // existing record id decide between finishing the completion and just keeping
                    // the foreground service alive.
                    RecordingForegroundControlCommand.STOP_AND_UPLOAD -> {
                        // A blank record id counts as no record, so it falls through to discarding
                        // local files.
                        val existingRecordId = voiceSessionRuntimeState.activeRecordId?.takeIf { it.isNotBlank() }
                        if (_state.value.recordingState.isRecording) {
                            // triggerUpload is false here, so this stop does not start the upload
                            // itself.
                            safeStopRecording(triggerUpload = false)
                        } else if (existingRecordId != null) {
                            // Completion is requested only when no upload is scheduled yet, so a
                            // repeated command does not schedule a second one.
                            if (!voiceSessionRuntimeState.uploadScheduled) {
                                requestRecordingCompletionIfUploadStarted()
                            } else {
                                // An upload is already scheduled, so the service is kept running
                                // for it instead of being stopped.
                                ensureForegroundService()
                            }
                        } else {
                            // Nothing is recording and no record exists, so local files are
                            // dropped and the service is stopped before the mini bar is re-synced
                            // from state.
                            discardLocalRecordingFiles()
                            RecordingForegroundService.stop(getApplication())
                            syncGlobalMiniBarVisibilityFromState()
                        }
                    }
                }
            }
        }
        viewModelScope.launch {
            // collectLatest drops the handling of an older token once a newer one arrives.
            sessionRepository.accessTokenFlow.collectLatest { token ->
                if (token.isNullOrBlank()) return@collectLatest
                // A valid token ends anonymous mode: the anonymous record is forgotten and any
                // bind in progress is no longer tracked.
                activeAnonymousRecordId = null
                anonymousBindInFlight = false
                // The trial is offered again and the duration cap is restored from
                // activeMaxRecordingDurationMs, replacing any value set while anonymous.
                _state.value = _state.value.copy(
                    anonymousTrialAvailable = true,
                    anonymousTrialUsed = false,
                    maxRecordingDurationMs = activeMaxRecordingDurationMs,
                )
                // Marks that the realtime session must reconnect now that authentication has
                // changed.
                sessionController.setPostAuthReconnectPending(true)
            }
        }
    }
}
