/*
 * Runs the recording tab: a first-recording entry with a sample card, a live recording panel with
 * timer, audio-quality row and waveform, and a transcript preview list. It renders VoiceUiState
 * from an activity-scoped VoiceViewModel and sends user intents back as VoiceAction dispatches.
 * Starting or resuming a recording goes through a fixed chain: the AI-processing authorization
 * dialog, then microphone, Bluetooth-connect and notification permissions, and finally a
 * StartRecording or ResumeActiveRecording action. A resume id read once from the arguments,
 * together with an in-flight flag, carries a resume request across onResume calls and permission
 * callbacks. Dialogs and main-looper runnables are held in fields so that onDestroyView can tear
 * them down without running their user-cancel paths.
 */
package com.bean.client.voice.ui

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.audio.infra.RecordingAudioQualityStatus
import com.bean.client.data.remote.ApiConstants
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.feature.voice.databinding.FragmentVoiceBinding
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.records.list.RecordListItem
import com.bean.client.shell.VoiceTabHost
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded as presentAuthorizationDialog
import com.bean.client.shell.permissions.NotificationPermissionPolicy
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.FrostedGlassShape
import com.bean.client.shell.ui.applyFrostedGlassBackground
import com.bean.client.shell.ui.applyFrostedGlassButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassLiquidButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.clearFrostedGlassBackground
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.voice.data.VoiceFirstRecordingSampleDisplayPolicy
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 录音 Tab：首次录音入口、录音面板与转写预览。
 */
@AndroidEntryPoint
class VoiceTabFragment : Hilt_VoiceTabFragment() {

    /**
     * Holds the dp sizes used by the layout helpers, the lift-animation and tip-rotation timings,
     * the transcript log sampling cadence, and the argument keys that newInstance writes and
     * onViewCreated reads back.
     */
    companion object {
        private const val TAG = "VoiceTabFragment"
        private const val RECORDING_TAB_WIDTH_DP = 68
        private const val RECORDING_TAB_HEIGHT_DP = 40
        private const val PREVIEW_TAB_WIDTH_DP = 84
        private const val PREVIEW_TAB_HEIGHT_DP = 40
        private const val PREVIEW_TAB_GAP_DP = 20
        private const val PREVIEW_CONTROL_TRANSLATION_X_DP = 8
        private const val PREVIEW_LIFT_START_OFFSET_DP = 32
        private const val PREVIEW_LIFT_DURATION_MS = 260L
        private const val TRANSCRIPT_PREVIEW_TOP_GAP_DP = 23
        private const val TRANSCRIPT_PREVIEW_BOTTOM_GAP_DP = 24
        private const val REGULAR_FONT_WEIGHT = 400
        private const val EMPHASIS_FONT_WEIGHT = 550
        /**
         * Delay between tip changes in scheduleOverflowCarousel; each run of the runnable shows
         * the next message and posts itself again after this many milliseconds.
         */
        private const val OVERFLOW_INTERVAL_MS = 3000L
        /**
         * Sampling rules for logTranscriptListUpdateSampled: besides the first three calls and
         * every submit_list, every 50th call is logged, as is any call made at least 10 seconds
         * after the last logged one.
         */
        private const val TRANSCRIPT_UPDATE_LOG_EVERY = 50L
        private const val TRANSCRIPT_UPDATE_LOG_MIN_INTERVAL_MS = 10_000L
        /**
         * Written only when the prefill tool is non-blank, so a missing key and a blank value
         * reach EnterVoiceTab the same way, as null.
         */
        private const val ARG_PREFILL_TOOL = "prefill_tool"
        /** 进入录音 Tab 时待续录的记录 id */
        private const val ARG_RESUME_RECORD_ID = "resume_record_id"
        /**
         * One key per optional field of RecordingTemplateBinding. A missing string key reads back
         * as null; the id key needs a containsKey check because getLong returns 0 when the key is
         * absent.
         */
        private const val ARG_TEMPLATE_SOURCE = "recording_template_source"
        private const val ARG_TEMPLATE_ID = "recording_template_id"
        private const val ARG_TEMPLATE_CODE = "recording_template_code"
        private const val ARG_TEMPLATE_NAME = "recording_template_name"
        private const val ARG_TEMPLATE_CARD_TYPE = "recording_template_card_type"
        private const val ARG_TEMPLATE_SCENE_ID = "recording_template_scene_id"
        private const val ARG_TEMPLATE_SCENE_NAME = "recording_template_scene_name"
        private const val ARG_TEMPLATE_DELIVERABLE_ID = "recording_template_deliverable_id"
        /**
         * Business scope keys; the customer id is written and read only when it is greater than
         * zero.
         */
        private const val ARG_BUSINESS_SCOPE_TYPE = "recording_business_scope_type"
        private const val ARG_BUSINESS_SCOPE_CUSTOMER_ID = "recording_business_scope_customer_id"

        /**
         * 在 [onViewCreated] 中用 [VoiceAction.EnterVoiceTab] 预填预设。
         */
        fun newInstance(
            prefillTool: String?,
            resumeRecordId: String? = null,
            templateBinding: RecordingTemplateBinding? = null,
            businessScope: RecordingBusinessScope? = null,
        ): VoiceTabFragment =
            VoiceTabFragment().apply {
                // Blank prefill tools and blank resume ids are skipped here, so the readers in
                // onViewCreated see them as absent rather than as empty strings.
                arguments = Bundle().apply {
                    if (!prefillTool.isNullOrBlank()) {
                        putString(ARG_PREFILL_TOOL, prefillTool)
                    }
                    if (!resumeRecordId.isNullOrBlank()) {
                        putString(ARG_RESUME_RECORD_ID, resumeRecordId)
                    }
                    // Template and scope go through the Bundle extension functions at the end of
                    // the class, which normalize the values and leave out null or blank fields.
                    templateBinding?.let { putRecordingTemplateBinding(it) }
                    businessScope?.let { putRecordingBusinessScope(it) }
                }
            }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Code that can run after teardown
     * (posted runnables, dialog callbacks, permission prompts) reads this field directly instead
     * of going through binding.
     */
    private var _binding: FragmentVoiceBinding? = null
    /**
     * Throws when the view is gone; it must only be used while the view exists.
     */
    internal val binding get() = _binding!!
    /**
     * Scoped to the host activity, so the state outlives this fragment's view and is shared with
     * any other fragment of the same activity that asks for it the same way.
     */
    internal val viewModel: VoiceViewModel by activityViewModels()
    /**
     * Created in onViewCreated before it is attached to the list. renderTranscriptRows and
     * scrollTranscriptToBottom read it, so neither may run before onViewCreated.
     */
    private lateinit var transcriptAdapter: TranscriptSegmentsAdapter
    /** 已 post 底部对齐且尚未执行，避免重复排队。 */
    private var pendingTranscriptBottomScroll = false
    /**
     * Set when a drag starts and cleared at the next idle state. While it is true, every automatic
     * scroll to the bottom is skipped, so the list never moves under the user's finger.
     */
    private var userScrollingTranscript = false
    /**
     * Decides whether new transcript rows pin the list to its bottom. The scroll listener sets it
     * to false when a drag ends away from the bottom. Entering preview, the continue tip and a
     * page reset turn it back to true.
     */
    internal var followLatestTranscript = true
    /**
     * Toggled by the guide expand button. It sets the guide card height, the body line count, the
     * expand icon and the waveform layout.
     */
    internal var firstRecordingGuideExpanded = false

    /**
     * 上次写入窗口的沉浸状态；相同时跳过重复应用。
     */
    private var recordingWindowBarsApplied: Boolean? = null
    /**
     * True between onResume and onPause. The auto-start and resume checks read it, and the
     * authorization accept path stops if the tab was left while the dialog was open.
     */
    internal var voiceTabSelected = false
    internal var lastRenderedElapsedMs: Long = Long.MIN_VALUE
    /**
     * Only one authorization dialog is kept; while it is showing, further requests are ignored.
     */
    private var aiProcessingAuthorizationDialog: Dialog? = null
    private var recordingEndConfirmationDialog: Dialog? = null
    /**
     * Advanced by VoiceAutoStopEndConfirmationPresentationGate.begin and markClosing. It is reset
     * to a fresh state in onDestroyView, so a new view starts with no presentation in progress.
     */
    internal var autoStopEndConfirmationPresentation = VoiceAutoStopEndConfirmationPresentationState()
    /**
     * Set to true once the user confirms the auto-stop end. The dismiss listener then does not
     * treat the dismissal as a cancel and does not run the fallback.
     */
    internal var autoStopEndConfirmationSubmitting = false
    private var recordingLimitWarningDialog: Dialog? = null
    /**
     * Key of the limit prompt on screen. Asking again with the same key while the dialog is
     * showing does nothing.
     */
    private var recordingLimitWarningDialogKey: String? = null
    /**
     * Ease-out for the preview lift. A factor above 1 makes the slowdown near the end stronger
     * than the default interpolator does.
     */
    private val previewLiftInterpolator = DecelerateInterpolator(1.35f)

    /**
     * Both handlers post to the main thread. Their runnables are kept in fields so they can be
     * removed before rescheduling and again in onDestroyView.
     */
    private val introHandler = Handler(Looper.getMainLooper())
    private var introRunnable: Runnable? = null
    private val overflowHandler = Handler(Looper.getMainLooper())
    private var overflowRunnable: Runnable? = null
    /**
     * Record to resume. It is taken from the arguments in onViewCreated, kept while the user is in
     * authorization or permission prompts, and cleared by consumePendingResumeRecordId, a decline,
     * a cancel or teardown.
     */
    private var pendingResumeRecordId: String? = null
    /** 续录启动流程进行中，避免重复发起续录。 */
    private var resumeLaunchInFlight = false

    /**
     * The two faces of the recording panel. RECORDING shows the header metrics and waveform;
     * TRANSCRIPT_PREVIEW shows the transcript list, the empty hint and the continuation tip.
     */
    internal enum class RecordingDisplayMode {
        RECORDING,
        TRANSCRIPT_PREVIEW,
    }

    /**
     * Changed only through setRecordingDisplayMode, resetRecordingTabOnPageOpen and
     * showTranscriptPreviewIfAsrWindowExpired. Each of them re-renders when a view exists.
     */
    private var recordingDisplayMode = RecordingDisplayMode.RECORDING

    /**
     * These caches start as null, so any first value compares as different and gets rendered.
     */
    internal var lastVoiceDetectionRendered: Boolean? = null
    internal var lastAudioQualityStatusRendered: RecordingAudioQualityStatus? = null
    internal var lastWordCountRendered: Int? = null
    internal var lastVolcHintRendered: String? = null
    internal var lastVoskHintRendered: String? = null
    internal var lastPausedRendered: Boolean? = null
    internal var lastObservedRecordingUi: Boolean? = null

    /**
     * Snapshot of the transcript built by transcriptUiKey. The full key includes the live text.
     * The structure key only records whether a live line exists, so a change from "ab" to "abc"
     * with the same segments gives different keys but equal structure keys, and
     * renderTranscriptRows can then patch the row in place.
     */
    internal data class TranscriptUiKey(
        val segmentCount: Int,
        val lastTimestampSec: Int,
        val lastBodyHash: Int,
        val liveLine: String,
        val liveSegmentStartSec: Int,
        val paused: Boolean,
        val transcriptStructureRevision: Int,
    ) {
        /**
         * 结构键不含实时一句的文字内容，只记录是否存在实时一句；
         * 实时文字变化不算结构变化。
         */
        val structureKey: TranscriptUiStructureKey
            get() = TranscriptUiStructureKey(
                segmentCount = segmentCount,
                lastTimestampSec = lastTimestampSec,
                lastBodyHash = lastBodyHash,
                hasLiveLine = liveLine.isNotBlank(),
                liveSegmentStartSec = liveSegmentStartSec,
                paused = paused,
                transcriptStructureRevision = transcriptStructureRevision,
            )
    }

    /**
     * Compared by data-class equality. Any difference in count, last timestamp, last body hash,
     * live-line presence, live start, pause state or revision forces a full list submit.
     */
    internal data class TranscriptUiStructureKey(
        val segmentCount: Int,
        val lastTimestampSec: Int,
        val lastBodyHash: Int,
        val hasLiveLine: Boolean,
        val liveSegmentStartSec: Int,
        val paused: Boolean,
        val transcriptStructureRevision: Int,
    )

    /**
     * renderTranscriptRows reads this as the previous key but does not update it itself.
     */
    internal var lastTranscriptUiKey: TranscriptUiKey? = null
    /**
     * Sampling state for transcript logs. The counter counts every call, including calls that are
     * not logged; the timestamp moves only when a line is written.
     */
    private var lastTranscriptUpdateLogAtMs = 0L
    private var transcriptUpdateLogCount = 0L
    internal var lastRecordingPrepCombo: Triple<Boolean, Boolean, Boolean>? = null

    /**
     * On grant, the overlay is hidden and the whole chain starts again with the pending resume id,
     * so the Bluetooth and notification checks still run. On denial, the overlay is shown again
     * and the pending id is kept for another try.
     */
    private val micPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                hideMicPermissionPrompt()
                startWithRequiredPermissions(resumeRecordId = consumePendingResumeRecordId())
            } else {
                showMicPermissionPrompt()
            }
        }

    /**
     * A denial is only reported. The chain continues with skipBluetooth set to true, so the same
     * request is not asked again before the notification check and the start.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) {
                BeanSnackbar.make(binding.root, R.string.voice_bluetooth_denied, 0).show()
            }
            startWithRequiredPermissions(true, consumePendingResumeRecordId())
        }

    /**
     * If the permission is granted, or is found to be held anyway, the recording starts directly.
     * Otherwise the resume request is dropped and nothing is started.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted || hasPostNotificationsPermission()) {
                startAfterPermissions(consumePendingResumeRecordId())
                return@registerForActivityResult
            }
            resumeLaunchInFlight = false
            pendingResumeRecordId = null
            BeanSnackbar.make(binding.root, R.string.voice_notification_denied, 0).show()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Typography is applied right after inflation, so every TextView has its weight before the
        // first render.
        _binding = FragmentVoiceBinding.inflate(inflater, container, false)
        applyVoiceTypography()
        return binding.root
    }

    /**
     * The selected flag and the dispatch come before the start checks because both checks read
     * voiceTabSelected. The resume check runs before the fresh auto-start check. Window bars are
     * applied again because onPause restored the defaults and reset the cached bar state to false.
     */
    override fun onResume() {
        super.onResume()
        voiceTabSelected = true
        viewModel.dispatch(VoiceAction.VoiceTabSelectionChanged(true))
        maybeStartPendingResumeRecording()
        maybeStartPendingRecording()
        _binding?.let { b ->
            applyVoiceWindowBars(
                recording = b.recordingPanel.visibility == View.VISIBLE,
                firstRecordingExperience =
                    b.firstRecordingEntryPanel.visibility == View.VISIBLE &&
                        viewModel.uiState.value.firstRecordingExperienceActive,
            )
        }
    }

    /**
     * The default bars are restored before super.onPause, so other screens never inherit the
     * immersive bars of this tab.
     */
    override fun onPause() {
        voiceTabSelected = false
        viewModel.dispatch(VoiceAction.VoiceTabSelectionChanged(false))
        restoreDefaultWindowBars()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Template, scope and resume id come from the fragment arguments. The resume id is removed
        // from the arguments as it is read, so it is used at most once.
        val templateBinding = recordingTemplateBinding(arguments)
        val businessScope = recordingBusinessScope(arguments)
        pendingResumeRecordId = consumeResumeRecordIdArgument(savedInstanceState != null)
        // EnterVoiceTab is sent on every view creation with the prefill tool, template and scope
        // from the arguments.
        viewModel.dispatch(
            VoiceAction.EnterVoiceTab(
                arguments?.getString(ARG_PREFILL_TOOL),
                templateBinding,
                businessScope,
            ),
        )
        // With a resume pending, the auto-start request is reported as handled before any onResume
        // reaches maybeStartPendingRecording.
        if (!pendingResumeRecordId.isNullOrBlank()) {
            viewModel.dispatch(VoiceAction.AutoStartRecordingHandled)
        }
        transcriptAdapter = TranscriptSegmentsAdapter()
        binding.transcriptSegmentsViewport.clipChildren = true
        binding.transcriptSegmentsViewport.clipToPadding = true
        applyGlassSurfaces()
        binding.transcriptSegments.layoutManager = LinearLayoutManager(requireContext())
        BeanListBottomSpacing.install(binding.transcriptSegments)
        binding.transcriptSegments.clipChildren = true
        binding.transcriptSegments.clipToPadding = true
        // Without an item animator, rewriting the live row in place shows up at once, with no
        // change animation.
        binding.transcriptSegments.itemAnimator = null
        binding.transcriptSegments.adapter = transcriptAdapter
        // When a drag settles, following the latest row turns on or off depending on whether the
        // list can still scroll down. When a programmatic scroll settles short of the bottom while
        // following is on, another bottom scroll is scheduled.
        binding.transcriptSegments.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> userScrollingTranscript = true
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val wasUserScroll = userScrollingTranscript
                            userScrollingTranscript = false
                            val atLatest = !recyclerView.canScrollVertically(1)
                            if (wasUserScroll) {
                                followLatestTranscript = atLatest
                            } else if (followLatestTranscript && !atLatest) {
                                // 列表量完内容高度后再补一次，保证最新文字贴底。
                                scheduleTranscriptBottomScroll(false)
                            }
                        }
                    }
                }
            },
        )
        // The cast is soft: if the parent is not a VoiceTabHost, the click does nothing.
        binding.btnFirstRecordingBack.setOnClickListener {
            (parentFragment as? VoiceTabHost)?.openVoiceOriginTab()
        }
        binding.btnMicPermissionDismiss.setOnClickListener {
            // 用户取消权限提示时释放续录标记。
            resumeLaunchInFlight = false
            pendingResumeRecordId = null
            hideMicPermissionPrompt()
        }
        // Hides the overlay and makes a runtime RECORD_AUDIO request; micPermissionLauncher
        // handles the result.
        binding.btnMicPermissionSettings.setOnClickListener {
            binding.micPermissionOverlay.visibility = View.GONE
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
        // The card reacts only to taps released in its lower half; the button reacts to any tap.
        // Both go through the authorization and permission chain without a resume id.
        binding.firstRecordingRecordCard.setLowerHalfClickListener {
            startRecordingAfterAIProcessingAuthorization()
        }
        binding.firstRecordingRecordButton.setOnClickListener {
            startRecordingAfterAIProcessingAuthorization()
        }
        binding.firstRecordingSampleCard.setLowerHalfClickListener {
            openFirstRecordingSample()
        }
        binding.firstRecordingSampleButton.setOnClickListener { openFirstRecordingSample() }
        binding.firstRecordingSampleDurationPill.setOnClickListener { openFirstRecordingSample() }
        // Re-renders the mode without animation so the guide card, text lines and waveform follow
        // the new expanded flag.
        binding.firstRecordingGuideExpandButton.setOnClickListener {
            firstRecordingGuideExpanded = !firstRecordingGuideExpanded
            renderRecordingDisplayMode()
        }
        binding.btnRecordingBack.setOnClickListener {
            (parentFragment as? VoiceTabHost)?.openVoiceOriginTab()
        }
        binding.btnPause.setOnClickListener { viewModel.dispatch(VoiceAction.TogglePause) }
        // A boolean resource decides between a confirmation dialog and an immediate stop.
        binding.btnEnd.setOnClickListener {
            if (resources.getBoolean(R.bool.voice_end_confirmation_enabled)) showRecordingEndConfirmation()
            else viewModel.dispatch(VoiceAction.StopRecording)
        }
        // The mode is switched first, with the lift animation if it really changes.
        // EnterAsrPreview is sent only while the preview window is still open; once it has
        // expired, only the continuation tip appears.
        binding.btnEnterPreview.setOnClickListener {
            followLatestTranscript = true
            setRecordingDisplayMode(RecordingDisplayMode.TRANSCRIPT_PREVIEW)
            if (viewModel.uiState.value.asrPreviewWindowExpired) return@setOnClickListener
            viewModel.dispatch(VoiceAction.EnterAsrPreview)
        }
        binding.btnLeavePreview.setOnClickListener {
            setRecordingDisplayMode(RecordingDisplayMode.RECORDING)
            viewModel.dispatch(VoiceAction.LeaveAsrPreview)
        }
        // Shared by the tip and its CTA button. An expired window sends ContinueAsrPreview, an
        // open one sends EnterAsrPreview, and the list then scrolls smoothly to the newest row.
        val continuePreviewListener = View.OnClickListener {
            followLatestTranscript = true
            setRecordingDisplayMode(RecordingDisplayMode.TRANSCRIPT_PREVIEW)
            val action = if (viewModel.uiState.value.asrPreviewWindowExpired) {
                VoiceAction.ContinueAsrPreview
            } else {
                VoiceAction.EnterAsrPreview
            }
            viewModel.dispatch(action)
            scheduleTranscriptBottomScroll(animated = true)
        }
        binding.transcriptOverflowTip.setOnClickListener(continuePreviewListener)
        binding.transcriptOverflowCta.setOnClickListener(continuePreviewListener)

        // Collection is tied to the view lifecycle. It is cancelled when the view stops and
        // started again when it starts, and ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectUiState()
            }
        }
    }

    /**
     * Normalizes the resume id: " r1 " becomes "r1", and a blank id counts as a fresh recording,
     * which also consumes the first-recording entry choice. If the user declines, an in-flight
     * resume is released. If the user accepts after leaving a tab that had to stay selected, only
     * the in-flight flag is cleared, so the pending id survives for the next onResume. Otherwise
     * the permission chain runs.
     */
    internal fun startRecordingAfterAIProcessingAuthorization(
        resumeRecordId: String? = null,
        requireVoiceTabSelected: Boolean = false,
    ) {
        val trimmedResumeRecordId = resumeRecordId?.trim()?.takeIf(String::isNotEmpty)
        if (trimmedResumeRecordId == null) {
            viewModel.consumeFirstRecordingEntryForChoice()
        }
        presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Recording,
            declinedAction = {
                if (trimmedResumeRecordId != null) {
                    resumeLaunchInFlight = false
                    if (pendingResumeRecordId == trimmedResumeRecordId) pendingResumeRecordId = null
                }
            },
        ) {
            if (requireVoiceTabSelected && !voiceTabSelected) {
                resumeLaunchInFlight = false
                return@presentAIProcessingAuthorizationIfNeeded
            }
            if (trimmedResumeRecordId != null && pendingResumeRecordId == trimmedResumeRecordId) {
                pendingResumeRecordId = null
            }
            startWithRequiredPermissions(resumeRecordId = trimmedResumeRecordId)
        }
    }

    /**
     * 自动开录请求就绪且录音 Tab 已选中时，先确认 AI 处理授权再开录。
     */
    private fun maybeStartPendingRecording() {
        // Reads a single snapshot of the state; the policy decides using that snapshot and the
        // selection flag.
        val s = viewModel.uiState.value
        if (!VoiceAutoStartPolicy.shouldStart(s, voiceTabSelected)) return
        viewModel.dispatch(VoiceAction.AutoStartRecordingHandled)
        startRecordingAfterAIProcessingAuthorization(requireVoiceTabSelected = true)
    }

    /**
     * 存在待续录记录时：授权与权限完成后派发 [VoiceAction.ResumeActiveRecording]。
     */
    private fun maybeStartPendingResumeRecording() {
        // The discard check runs first, so a pending id that the state rules out is dropped before
        // any launch. The in-flight flag is set before the dialog appears, so another onResume
        // during the dialog cannot start a second resume.
        val pendingId = pendingResumeRecordId
        val s = viewModel.uiState.value
        if (VoiceAutoStartPolicy.shouldDiscardPendingResume(s, pendingId)) {
            pendingResumeRecordId = null
            resumeLaunchInFlight = false
            return
        }
        if (!VoiceAutoStartPolicy.shouldResume(s, pendingId, voiceTabSelected, resumeLaunchInFlight)) {
            return
        }
        resumeLaunchInFlight = true
        viewModel.dispatch(VoiceAction.AutoStartRecordingHandled)
        startRecordingAfterAIProcessingAuthorization(pendingId, requireVoiceTabSelected = true)
    }

    /**
     * Returns null without arguments. The policy also receives whether the fragment was restored
     * from saved state. The key is removed in every case, so a later recreation of the view cannot
     * pick up the same resume again.
     */
    private fun consumeResumeRecordIdArgument(restoredFragment: Boolean): String? {
        val args = arguments ?: return null
        val requestId =
            VoiceAutoStartPolicy.pendingResumeRecordId(
                args.getString(ARG_RESUME_RECORD_ID),
                restoredFragment,
            )
        args.remove(ARG_RESUME_RECORD_ID)
        return requestId
    }

    /**
     * Ignores the call while an earlier dialog is showing. presentedDialog is captured by
     * onDismiss and compared by identity, so a late dismiss of an older dialog cannot clear the
     * field for a newer one. On decline, the caller's action runs first; then, if neither the
     * entry panel nor the recording panel is visible, or there is no view, the host returns to the
     * origin tab, and a toast is shown.
     */
    private fun presentAIProcessingAuthorizationIfNeeded(
        source: AIProcessingAuthorizationSource,
        declinedAction: () -> Unit = {},
        acceptedAction: () -> Unit,
    ) {
        val existingDialog = aiProcessingAuthorizationDialog
        if (existingDialog?.isShowing == true) return
        var presentedDialog: Dialog? = null
        presentedDialog =
            requireContext().presentAuthorizationDialog(
                source = source,
                title = getString(R.string.voice_ai_processing_authorization_title),
                message = getString(R.string.voice_ai_processing_authorization_message),
                declineText = getString(R.string.voice_ai_processing_authorization_decline),
                agreeText = getString(R.string.voice_ai_processing_authorization_agree),
                privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
                onDecline = {
                    declinedAction()
                    val hasRecordingEntry =
                        _binding?.let { b ->
                            b.firstRecordingEntryPanel.visibility == View.VISIBLE ||
                                b.recordingPanel.visibility == View.VISIBLE
                        } ?: false
                    if (!hasRecordingEntry) {
                        (parentFragment as? VoiceTabHost)?.openVoiceOriginTab()
                    }
                    BeanToast.makeText(
                        requireContext(),
                        R.string.voice_ai_processing_authorization_declined_toast,
                        Toast.LENGTH_SHORT,
                    ).show()
                },
                onAgree = acceptedAction,
                onDismiss = {
                    if (aiProcessingAuthorizationDialog === presentedDialog) {
                        aiProcessingAuthorizationDialog = null
                    }
                },
            )
        aiProcessingAuthorizationDialog = presentedDialog
    }

    /**
     * A paused recording shows the play icon with the resume label; a running one shows the pause
     * icon and label.
     */
    internal fun updatePauseFabIcon(paused: Boolean) {
        binding.btnPause.setImageResource(
            if (paused) R.drawable.ic_voice_play else R.drawable.ic_voice_pause_recording,
        )
        binding.labelPause.text = getString(if (paused) R.string.voice_resume else R.string.voice_pause)
    }

    /**
     * A sample counts as available only with a non-blank record id; without one, the card is
     * hidden and the icon reset. The title and duration come from
     * VoiceFirstRecordingSampleDisplayPolicy with string-resource fallbacks. The card, button and
     * duration pill are disabled while the sample is being opened, which blocks a double open.
     */
    internal fun renderFirstRecordingSample(sample: RecordListItem?, loading: Boolean, opening: Boolean) {
        val available = sample?.recordId?.trim()?.isNotEmpty() == true
        binding.firstRecordingSampleCard.visibility = if (available) View.VISIBLE else View.GONE
        if (!available) {
            binding.firstRecordingSampleIcon.setImageResource(R.drawable.ic_voice_first_sample)
            return
        }
        val durationText = VoiceFirstRecordingSampleDisplayPolicy.durationText(
            sample?.durationText,
            sample?.durationSeconds,
            getString(R.string.voice_first_sample_default_duration),
        )
        binding.firstRecordingSampleTitle.text = VoiceFirstRecordingSampleDisplayPolicy.title(
            sample?.title,
            getString(R.string.voice_recording_tab),
        )
        binding.firstRecordingSampleDescription.setText(R.string.voice_first_sample_description)
        binding.firstRecordingSampleDurationPill.visibility = View.VISIBLE
        binding.firstRecordingSampleDurationText.text = durationText
        bindFirstRecordingSampleIcon(sample?.iconUrl)
        val enabled = available && !opening
        binding.firstRecordingSampleCard.isEnabled = enabled
        binding.firstRecordingSampleButton.isEnabled = enabled
        binding.firstRecordingSampleDurationPill.isEnabled = enabled
        binding.firstRecordingSampleCard.alpha = if (!available && !loading) 0.58f else 1f
    }

    /**
     * A blank URL falls back to the bundled icon. Otherwise Coil loads the image into the view
     * with headers built for that URL, shows the bundled icon as placeholder and on error, and
     * does not crossfade.
     */
    private fun bindFirstRecordingSampleIcon(iconUrl: String?) {
        val url = iconUrl?.trim()?.takeIf { it.isNotEmpty() }
        if (url == null) {
            binding.firstRecordingSampleIcon.setImageResource(R.drawable.ic_voice_first_sample)
            return
        }
        val iconView = binding.firstRecordingSampleIcon
        val imageLoader = Coil.imageLoader(iconView.context)
        val request = ImageRequest.Builder(iconView.context)
            .data(url)
            .target(iconView)
            .headers(
                OssRequestHeaders.coilHeadersForUrl(
                    binding.firstRecordingSampleIcon.context,
                    url,
                    "voice_first_recording_sample_icon",
                ),
            )
            .placeholder(R.drawable.ic_voice_first_sample)
            .error(R.drawable.ic_voice_first_sample)
            .crossfade(false)
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * The same key while the dialog is showing does nothing. Any other prompt replaces the current
     * one. The dialog cannot be cancelled, so the confirm button, which reports the key as
     * handled, is the only way out. onDismiss clears the fields only if they still hold this
     * prompt's key, so a late callback from a replaced dialog leaves the newer one tracked.
     */
    internal fun showRecordingLimitWarningPrompt(prompt: RecordingLimitWarningPrompt) {
        if (recordingLimitWarningDialogKey == prompt.key && recordingLimitWarningDialog?.isShowing == true) {
            return
        }
        dismissRecordingLimitWarningPrompt()
        recordingLimitWarningDialogKey = prompt.key
        recordingLimitWarningDialog = requireContext().showBeanAppActionDialog(
            title = prompt.title,
            message = prompt.message,
            buttons = listOf(
                BeanAppDialogButton(
                    getString(R.string.voice_recording_limit_confirm),
                    onClick = {
                        viewModel.dispatch(VoiceAction.RecordingLimitWarningPromptHandled(prompt.key))
                    },
                ),
            ),
            cancelable = false,
            canceledOnTouchOutside = false,
            onDismiss = {
                if (recordingLimitWarningDialogKey == prompt.key) {
                    recordingLimitWarningDialogKey = null
                    recordingLimitWarningDialog = null
                }
            },
        )
    }

    /**
     * The fields are cleared before dismiss, so the dialog's own onDismiss sees another key and
     * changes nothing.
     */
    internal fun dismissRecordingLimitWarningPrompt() {
        val dialog = recordingLimitWarningDialog ?: return
        recordingLimitWarningDialog = null
        recordingLimitWarningDialogKey = null
        dialog.dismiss()
    }

    /**
     * A missing id shows a snackbar. Otherwise the suspend call runs in the view's scope, and the
     * detail opens only when it returns true. The loading and login flags are read after the call,
     * so they reflect the state it left behind.
     */
    private fun openFirstRecordingSample() {
        val recordId = viewModel.uiState.value.sampleRecording?.recordId?.trim().orEmpty()
        if (recordId.isEmpty()) {
            BeanSnackbar.make(binding.root, R.string.voice_first_sample_unavailable, 0).show()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.completeFirstRecordingSampleForOpen(recordId)) {
                val sample = viewModel.uiState.value.sampleRecording
                (parentFragment as? VoiceTabHost)?.openRecordingDetail(
                    recordId,
                    true,
                    sample != null && sample.loadingVisible,
                    sample != null && sample.loginPromptVisible,
                )
            }
        }
    }

    /**
     * A showing dialog blocks a second one, and the host may skip confirmation entirely. The
     * host's scoped dialog is preferred, then its plain dialog, and this fragment's own dialog is
     * used only when neither exists. In the scoped callback, (" visit ", 0) stops with scope type
     * "visit" and no customer id, and a blank type stops without a scope.
     */
    private fun showRecordingEndConfirmation() {
        if (recordingEndConfirmationDialog?.isShowing == true) return
        val host = parentFragment as? VoiceTabHost
        if (host != null && host.shouldSkipRecordingEndConfirmation()) {
            viewModel.dispatch(VoiceAction.StopRecording)
            return
        }
        val hostDialog =
            host?.showRecordingEndConfirmationWithScope { recordBizType, customerId ->
                val scopeType = recordBizType?.trim()?.takeIf { it.isNotEmpty() }
                if (scopeType == null) {
                    viewModel.dispatch(VoiceAction.StopRecording)
                } else {
                    viewModel.dispatch(
                        VoiceAction.StopRecordingWithScope(
                            RecordingBusinessScope(scopeType, customerId?.takeIf { it > 0L }),
                        ),
                    )
                }
            } ?: host?.showRecordingEndConfirmation { viewModel.dispatch(VoiceAction.StopRecording) }
        // A host dialog is tracked and released on dismiss only if it is still the tracked one.
        if (hostDialog != null) {
            recordingEndConfirmationDialog = hostDialog
            hostDialog.setOnDismissListener {
                if (recordingEndConfirmationDialog === hostDialog) {
                    recordingEndConfirmationDialog = null
                }
            }
            return
        }
        recordingEndConfirmationDialog = requireContext().showBeanAppActionDialog(
            title = getString(R.string.voice_end_confirmation_title),
            message = getString(R.string.voice_end_confirmation_message),
            buttons = listOf(
                BeanAppDialogButton(
                    getString(R.string.voice_end_confirmation_cancel),
                    BeanAppDialogButtonRole.Cancel,
                ),
                BeanAppDialogButton(
                    getString(R.string.voice_end_confirmation_confirm),
                    onClick = { viewModel.dispatch(VoiceAction.StopRecording) },
                ),
            ),
            cancelable = false,
            canceledOnTouchOutside = false,
            onDismiss = { recordingEndConfirmationDialog = null },
        )
    }

    /**
     * Nothing happens when the gate returns null. Each path that ends the recording first marks
     * the presentation closing and sets submitting, so the later dismiss is not read as a cancel.
     * When no dialog can be shown, the fallback action is sent at once. The dismiss listener marks
     * closing only for an unconfirmed close and then checks whether the fallback is still needed.
     */
    internal fun showAutoStopEndConfirmation(pending: PendingAutoStopEndConfirmation) {
        val nextPresentation = VoiceAutoStopEndConfirmationPresentationGate.begin(
            autoStopEndConfirmationPresentation,
            pending,
            recordingEndConfirmationDialog?.isShowing == true,
        ) ?: return
        autoStopEndConfirmationPresentation = nextPresentation
        autoStopEndConfirmationSubmitting = false
        RecordingDiagnosticLogger.d(
            TAG,
            "event=auto_stop_end_confirmation reason=${pending.reason.wireValue}",
        )
        val host = parentFragment as? VoiceTabHost
        if (host != null && host.shouldSkipRecordingEndConfirmation()) {
            autoStopEndConfirmationPresentation = autoStopEndConfirmationPresentation.markClosing()
            autoStopEndConfirmationSubmitting = true
            viewModel.dispatch(VoiceAction.ConfirmAutoStopEnd())
            return
        }
        val dialog =
            host?.showRecordingEndConfirmationWithScope { recordBizType, customerId ->
                autoStopEndConfirmationPresentation = autoStopEndConfirmationPresentation.markClosing()
                autoStopEndConfirmationSubmitting = true
                val scopeType = recordBizType?.trim()?.takeIf { it.isNotEmpty() }
                val scope = scopeType?.let { RecordingBusinessScope(it, customerId?.takeIf { id -> id > 0L }) }
                viewModel.dispatch(VoiceAction.ConfirmAutoStopEnd(scope))
            } ?: host?.showRecordingEndConfirmation {
                autoStopEndConfirmationPresentation = autoStopEndConfirmationPresentation.markClosing()
                autoStopEndConfirmationSubmitting = true
                viewModel.dispatch(VoiceAction.ConfirmAutoStopEnd())
            }
        if (dialog == null) {
            autoStopEndConfirmationPresentation = autoStopEndConfirmationPresentation.markClosing()
            viewModel.dispatch(VoiceAction.AutoStopEndConfirmationFallback)
            return
        }
        recordingEndConfirmationDialog = dialog
        dialog.setOnDismissListener {
            if (!autoStopEndConfirmationSubmitting) {
                autoStopEndConfirmationPresentation = autoStopEndConfirmationPresentation.markClosing()
            }
            if (recordingEndConfirmationDialog === dialog) {
                recordingEndConfirmationDialog = null
            }
            // 未确认就关闭时回退到自动结束流程；有视图时延后到下一帧再判断。
            val fallbackIfUnconfirmed: () -> Unit = {
                if (
                    !autoStopEndConfirmationSubmitting &&
                    viewModel.uiState.value.pendingAutoStopEndConfirmation != null
                ) {
                    viewModel.dispatch(VoiceAction.AutoStopEndConfirmationFallback)
                }
            }
            val root = _binding?.root
            if (root != null) {
                root.post { fallbackIfUnconfirmed() }
            } else {
                fallbackIfUnconfirmed()
            }
        }
    }

    /**
     * Immersive bars are used while recording or during the first-recording experience. The cached
     * value skips repeat calls, and restoreDefaultWindowBars resets it to false.
     */
    internal fun applyVoiceWindowBars(recording: Boolean, firstRecordingExperience: Boolean = false) {
        val immersive = recording || firstRecordingExperience
        if (recordingWindowBarsApplied == immersive) return
        BeanEdgeToEdge.apply(requireActivity().window, immersive, immersive)
        recordingWindowBarsApplied = immersive
    }

    private fun restoreDefaultWindowBars() {
        BeanEdgeToEdge.apply(requireActivity().window)
        recordingWindowBarsApplied = false
    }

    /**
     * The lift animation is requested only when the mode actually changes, so tapping the tab that
     * is already selected re-renders without animating.
     */
    internal fun setRecordingDisplayMode(mode: RecordingDisplayMode) {
        val changed = recordingDisplayMode != mode
        recordingDisplayMode = mode
        renderRecordingDisplayMode(changed)
    }

    /**
     * Called by the host when the page opens. The mode and follow flag change even without a view,
     * and the next render uses them. LeaveAsrPreview is sent only when preview was actually
     * active.
     */
    fun resetRecordingTabOnPageOpen() {
        val leavingPreview = recordingDisplayMode != RecordingDisplayMode.RECORDING
        followLatestTranscript = true
        recordingDisplayMode = RecordingDisplayMode.RECORDING
        if (_binding != null) {
            renderRecordingDisplayMode()
        }
        if (leavingPreview) {
            viewModel.dispatch(VoiceAction.LeaveAsrPreview)
        }
    }

    /**
     * Asks the tip policy as if preview were shown. When it agrees, preview mode is forced without
     * animation, the list is scheduled to scroll to the bottom, and true is returned; otherwise
     * nothing changes.
     */
    fun showTranscriptPreviewIfAsrWindowExpired(): Boolean {
        val state = viewModel.uiState.value
        if (!VoicePreviewContinuationTipPolicy.shouldShow(true, state)) return false
        followLatestTranscript = true
        recordingDisplayMode = RecordingDisplayMode.TRANSCRIPT_PREVIEW
        if (_binding != null) {
            renderRecordingDisplayMode()
            scheduleTranscriptBottomScroll(false)
        }
        return true
    }

    /**
     * The normalized id is stored first, because each step may hand control to a prompt or
     * launcher whose callback picks the id up again later. Each ensure step either runs the next
     * step at once or waits; only the last step consumes the id.
     */
    private fun startWithRequiredPermissions(
        skipBluetooth: Boolean = false,
        resumeRecordId: String? = null,
    ) {
        pendingResumeRecordId = resumeRecordId?.trim()?.takeIf { it.isNotEmpty() }
        ensureMicThen {
            if (skipBluetooth) {
                ensureNotificationThen {
                    startAfterPermissions(consumePendingResumeRecordId())
                }
            } else {
                ensureBluetoothThen {
                    ensureNotificationThen {
                        startAfterPermissions(consumePendingResumeRecordId())
                    }
                }
            }
        }
    }

    /**
     * When the policy defers, the id is kept pending and the in-flight flag cleared, so a later
     * maybeStartPendingResumeRecording can launch it again. Otherwise a non-empty id resumes that
     * record and an empty one starts a new recording.
     */
    private fun startAfterPermissions(resumeRecordId: String?) {
        val id = resumeRecordId?.trim().orEmpty()
        // 策略要求暂缓时保留续录 id，不派发启动类 Action。
        if (VoiceAutoStartPolicy.shouldDeferResumeAfterPermissions(id, voiceTabSelected)) {
            pendingResumeRecordId = id
            resumeLaunchInFlight = false
            return
        }
        resumeLaunchInFlight = false
        if (id.isNotEmpty()) {
            viewModel.dispatch(VoiceAction.ResumeActiveRecording(id))
        } else {
            viewModel.dispatch(VoiceAction.StartRecording)
        }
    }

    /**
     * Returns the pending id and clears it in one step, so each id reaches at most one start.
     */
    private fun consumePendingResumeRecordId(): String? =
        pendingResumeRecordId.also { pendingResumeRecordId = null }

    /**
     * Without the permission, the in-app overlay is shown instead of the system request. Its
     * settings button launches the request, and the pending id waits until then.
     */
    private fun ensureMicThen(block: () -> Unit) {
        if (
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            block()
        } else {
            showMicPermissionPrompt()
        }
    }

    /**
     * Below Android 12 (API 31) BLUETOOTH_CONNECT is not a runtime permission, so the chain
     * continues without asking.
     */
    private fun ensureBluetoothThen(block: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            block()
            return
        }
        if (
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            block()
            return
        }
        bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * NotificationPermissionPolicy decides from the SDK level and the current grant; when no
     * request is needed, the chain goes on at once.
     */
    private fun ensureNotificationThen(block: () -> Unit) {
        if (!NotificationPermissionPolicy.shouldRequestRuntimePermission(
                Build.VERSION.SDK_INT,
                hasPostNotificationsPermission(),
            )
        ) {
            block()
            return
        }
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun hasPostNotificationsPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Resume state is cleared and the dialogs are dismissed before the view goes away, so no
     * callback works on a destroyed view. The handler runnables are removed, and the binding is
     * nulled only after super.onDestroyView.
     */
    override fun onDestroyView() {
        resumeLaunchInFlight = false
        pendingResumeRecordId = null
        dismissRecordingLimitWarningPrompt()
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        // The dismiss listener is removed before the dialog is dismissed during teardown, so that
        // dismiss does not count as a user cancel. The presentation state is then reset and the
        // flag cleared for the next view.
        autoStopEndConfirmationSubmitting = true
        recordingEndConfirmationDialog?.setOnDismissListener(null)
        recordingEndConfirmationDialog?.dismiss()
        recordingEndConfirmationDialog = null
        autoStopEndConfirmationPresentation = VoiceAutoStopEndConfirmationPresentationState()
        autoStopEndConfirmationSubmitting = false
        introRunnable?.let { introHandler.removeCallbacks(it) }
        introRunnable = null
        overflowRunnable?.let { overflowHandler.removeCallbacks(it) }
        overflowRunnable = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * Does nothing without a view. It switches both entry icons to their flame variants and raises
     * the overlay above its siblings so it is drawn on top.
     */
    private fun showMicPermissionPrompt() {
        val b = _binding ?: return
        b.firstRecordingRecordIcon.setImageResource(R.drawable.ic_voice_first_flame_record)
        b.firstRecordingSampleIcon.setImageResource(R.drawable.ic_voice_first_flame_sample)
        b.micPermissionOverlay.visibility = View.VISIBLE
        b.micPermissionOverlay.bringToFront()
    }

    /**
     * Restores the mic and sample icons that showMicPermissionPrompt replaced.
     */
    internal fun hideMicPermissionPrompt() {
        val b = _binding ?: return
        b.micPermissionOverlay.visibility = View.GONE
        b.firstRecordingRecordIcon.setImageResource(R.drawable.ic_voice_first_mic)
        b.firstRecordingSampleIcon.setImageResource(R.drawable.ic_voice_first_sample)
    }

    /** 只有在视图下半部分抬起手指时才触发点击。 */
    private fun View.setLowerHalfClickListener(onClick: () -> Unit) {
        // Touches in the lower half return true, so the listener keeps receiving the gesture. For
        // a view 200 px tall, y = 120 is at or below the 100 px mark and counts as lower half. A
        // finger released there calls performClick, which keeps accessibility click handling, and
        // then the callback. Releases in the upper half and cancels return false and start
        // nothing.
        isClickable = true
        isFocusable = true
        setOnTouchListener { view, event ->
            val touchedLowerHalf = event.y >= view.height / 2f
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    if (touchedLowerHalf) {
                        view.performClick()
                        onClick()
                        true
                    } else {
                        false
                    }
                }
                MotionEvent.ACTION_CANCEL -> false
                else -> touchedLowerHalf
            }
        }
    }

    /**
     * The recording back button is stripped to a bare icon: no background, tint, foreground, state
     * animator, elevation or outline clipping. The tip, the guide button and the permission panel
     * get frosted-glass backgrounds of different radii.
     */
    private fun applyGlassSurfaces() {
        binding.btnFirstRecordingBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.btnRecordingBack.clearFrostedGlassBackground()
        binding.btnRecordingBack.background = ColorDrawable(Color.TRANSPARENT)
        binding.btnRecordingBack.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        binding.btnRecordingBack.foreground = null
        binding.btnRecordingBack.stateListAnimator = null
        binding.btnRecordingBack.elevation = 0f
        binding.btnRecordingBack.translationZ = 0f
        binding.btnRecordingBack.clipToOutline = false
        binding.firstRecordingGuideExpandButton.applyFrostedGlassButtonBackground(
            dp(12).toFloat(),
            FrostedGlassShape.Oval,
        )
        binding.transcriptOverflowTip.applyFrostedGlassBackground(
            dp(24).toFloat(),
            FrostedGlassShape.RoundedRect,
            dp(2).toFloat(),
            Color.argb(10, 0, 0, 0),
            0,
            0f,
        )
        // The tip has a much wider end padding (104dp) than start padding (16dp).
        binding.transcriptOverflowTip.setPadding(dp(16), 0, dp(104), 0)
        binding.micPermissionPanel.applyFrostedGlassBackground(
            dp(34).toFloat(),
            FrostedGlassShape.RoundedRect,
            dp(30).toFloat(),
        )
    }

    /** 按展开状态调整首次引导卡片高度、正文行数与展开按钮。 */
    private fun applyFirstRecordingGuideLayout(visible: Boolean) {
        // Does nothing while the guide is hidden. Card height and body line count come from
        // FirstRecordingGuidePolicy for the current expanded flag, and the icon and its content
        // description switch to match.
        if (!visible) return
        val guideParams = binding.firstRecordingGuideCard.layoutParams as? ConstraintLayout.LayoutParams
        guideParams?.let {
            it.height = dp(FirstRecordingGuidePolicy.cardHeightDp(firstRecordingGuideExpanded))
            binding.firstRecordingGuideCard.layoutParams = it
        }
        binding.firstRecordingGuideBody.maxLines =
            FirstRecordingGuidePolicy.bodyMaxLines(firstRecordingGuideExpanded)
        binding.firstRecordingGuideExpandButton.setImageResource(
            if (firstRecordingGuideExpanded) R.drawable.ic_voice_guide_collapse
            else R.drawable.ic_voice_guide_expand,
        )
        binding.firstRecordingGuideExpandButton.contentDescription = getString(
            if (firstRecordingGuideExpanded) {
                R.string.voice_first_recording_guide_collapse_cd
            } else {
                R.string.voice_first_recording_guide_expand_cd
            },
        )
    }

    /** 引导收起时音浪降低高度并留出左右边距。 */
    private fun applyRecordingWaveLayout(
        firstRecordingGuide: Boolean,
        firstRecordingGuideExpanded: Boolean,
    ) {
        (binding.recordingWave.layoutParams as? ConstraintLayout.LayoutParams)?.let { waveParams ->
            if (firstRecordingGuide && !firstRecordingGuideExpanded) {
                // A width of 0 together with start and end constraints makes the waveform fill the
                // space between its side margins. The collapsed guide layout is 104dp tall at
                // 434dp from the top with 20dp margins; the other layout is 154dp tall at 349dp
                // with no margins.
                waveParams.width = 0
                waveParams.height = dp(104)
                waveParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                waveParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.topMargin = dp(434)
                waveParams.marginStart = dp(20)
                waveParams.marginEnd = dp(20)
            } else {
                // 其余情况使用全宽音浪。
                waveParams.width = 0
                waveParams.height = dp(154)
                waveParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                waveParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                waveParams.topMargin = dp(349)
                waveParams.marginStart = 0
                waveParams.marginEnd = 0
            }
            binding.recordingWave.layoutParams = waveParams
        }
    }

    /**
     * The lift animates only when requested, in preview mode, with the panel visible and already
     * measured (width > 0). The start pose is set before the views change visibility, and the
     * animation plays last. The header metrics show only in recording mode with a visible panel.
     * The waveform follows the guide policy while the guide is active, is hidden in preview and is
     * shown otherwise. Tip rotation is always stopped here.
     */
    internal fun renderRecordingDisplayMode(animatePreviewLift: Boolean = false) {
        val previewMode = recordingDisplayMode == RecordingDisplayMode.TRANSCRIPT_PREVIEW
        val shouldAnimatePreviewLift =
            animatePreviewLift &&
                previewMode &&
                binding.recordingPanel.visibility == View.VISIBLE &&
                binding.recordingPanel.width > 0
        if (shouldAnimatePreviewLift) {
            preparePreviewLiftTransition()
        } else if (!previewMode) {
            // 回到录音页时，旧动画或其隐藏位姿不能继续控制这些 View。
            resetPreviewLiftTransition()
        }
        binding.recordingModeTitle.setText(R.string.voice_recording_title)
        applyRecordingModeLayout(preview = previewMode)
        applyPreviewControlLayout(preview = previewMode)
        val showHeaderMetrics = !previewMode && binding.recordingPanel.visibility == View.VISIBLE
        val firstRecordingGuideActive =
            viewModel.uiState.value.firstRecordingGuideActive &&
                binding.recordingPanel.visibility == View.VISIBLE
        val showFirstRecordingGuide = FirstRecordingGuidePolicy.shouldShowGuide(
            firstRecordingGuideActive,
            previewMode,
        )
        val renderedState = viewModel.uiState.value
        binding.recordingTimer.visibility = View.VISIBLE
        val headerMetricsVisibility = if (showHeaderMetrics) View.VISIBLE else View.GONE
        binding.wordCountPill.visibility = headerMetricsVisibility
        binding.audioQualityRow.visibility = headerMetricsVisibility
        binding.networkStatusCard.visibility = headerMetricsVisibility
        binding.privacyStatusCard.visibility = headerMetricsVisibility
        binding.statusDividerOne.visibility = headerMetricsVisibility
        binding.statusDividerTwo.visibility = headerMetricsVisibility
        binding.transcriptSegmentsViewport.visibility =
            if (previewMode) View.VISIBLE else View.GONE
        binding.transcriptSegments.visibility = if (previewMode) View.VISIBLE else View.GONE
        updateTranscriptEmptyHint(renderedState)
        binding.firstRecordingGuideCard.visibility =
            if (showFirstRecordingGuide) View.VISIBLE else View.GONE
        applyFirstRecordingGuideLayout(showFirstRecordingGuide)
        // Guide state comes first: with the guide active, the policy decides the waveform even in
        // preview mode.
        val showRecordingWave =
            when {
                firstRecordingGuideActive ->
                    FirstRecordingGuidePolicy.shouldShowVoiceprint(
                        true,
                        firstRecordingGuideExpanded,
                        previewMode,
                    )
                previewMode -> false
                else -> true
            }
        binding.recordingWave.visibility = if (showRecordingWave) View.VISIBLE else View.GONE
        applyRecordingWaveLayout(
            firstRecordingGuide = firstRecordingGuideActive,
            firstRecordingGuideExpanded = firstRecordingGuideExpanded,
        )
        val showOverflowTip = VoicePreviewContinuationTipPolicy.shouldShow(previewMode, renderedState)
        binding.transcriptOverflowTip.text = previewTipText()
        binding.transcriptOverflowTip.visibility = if (showOverflowTip) View.VISIBLE else View.GONE
        binding.transcriptOverflowCta.visibility =
            if (showOverflowTip) View.VISIBLE else View.GONE
        renderSegmentButton(binding.btnLeavePreview, selected = !previewMode)
        renderSegmentButton(binding.btnEnterPreview, selected = previewMode)
        updateAudioQualityStatus(
            renderedState.voiceDetectionEnabled,
            renderedState.audioQuality.status,
        )
        scheduleOverflowCarousel(false)
        if (previewMode && followLatestTranscript) {
            scheduleTranscriptBottomScroll(false)
        }
        if (shouldAnimatePreviewLift) {
            playPreviewLiftTransition()
        }
    }

    /**
     * Cancels running animations, then places each view fully transparent and 32dp below its final
     * position.
     */
    private fun preparePreviewLiftTransition() {
        previewLiftViews().forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.translationY = dp(PREVIEW_LIFT_START_OFFSET_DP).toFloat()
        }
    }

    /**
     * Posting waits until the new layout is in place. Views that ended up hidden are set straight
     * to their final pose, so none of them stays transparent or offset.
     */
    private fun playPreviewLiftTransition() {
        // 在下一帧布局后播放上移淡入动画。
        binding.recordingPanel.post {
            previewLiftViews().forEach { view ->
                if (view.visibility == View.VISIBLE) {
                    view.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(PREVIEW_LIFT_DURATION_MS)
                        .setInterpolator(previewLiftInterpolator)
                        .start()
                } else {
                    view.alpha = 1f
                    view.translationY = 0f
                }
            }
        }
    }

    /**
     * Cancels animations and returns each view to full opacity and no offset.
     */
    private fun resetPreviewLiftTransition() {
        previewLiftViews().forEach { view ->
            view.animate().cancel()
            view.alpha = 1f
            view.translationY = 0f
        }
    }

    private fun previewLiftViews(): List<View> =
        listOf(
            binding.transcriptSegmentsViewport,
            binding.transcriptOverflowTip,
            binding.transcriptOverflowCta,
        )

    /**
     * The selected tab gets the liquid-glass background, a 4dp elevation and the emphasis weight.
     * The other tab loses its background and elevation and uses the regular weight. Both keep
     * black text.
     */
    private fun renderSegmentButton(view: TextView, selected: Boolean) {
        view.isSelected = selected
        if (selected) {
            view.applyFrostedGlassLiquidButtonBackground(dp(20).toFloat())
            view.elevation = dp(4).toFloat()
        } else {
            view.clearFrostedGlassBackground()
            view.background = null
            view.elevation = 0f
        }
        view.translationZ = 0f
        view.typeface = if (selected) emphasisTypeface() else regularTypeface()
        view.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
    }

    /**
     * In preview, the title sits 22dp from the start and is centered vertically on the timer row;
     * the timer sits 143dp from the top and 106dp from the start at 24sp. In recording mode, both
     * are centered horizontally, the title at 158dp and the timer at 202dp and 40sp. In preview,
     * the transcript viewport fills the space from 23dp under the header barrier to 24dp above the
     * tip.
     */
    private fun applyRecordingModeLayout(preview: Boolean) {
        val modeTitleParams = binding.recordingModeTitle.layoutParams as? ConstraintLayout.LayoutParams
        modeTitleParams?.let {
            it.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            if (preview) {
                it.topToTop = binding.recordingTimer.id
                it.bottomToBottom = binding.recordingTimer.id
                it.topToBottom = ConstraintLayout.LayoutParams.UNSET
                it.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                it.topMargin = 0
                it.bottomMargin = 0
            } else {
                it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                it.topToBottom = ConstraintLayout.LayoutParams.UNSET
                it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                it.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                it.topMargin = dp(158)
                it.bottomMargin = 0
            }
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = if (preview) {
                ConstraintLayout.LayoutParams.UNSET
            } else {
                ConstraintLayout.LayoutParams.PARENT_ID
            }
            it.marginStart = if (preview) dp(22) else 0
            it.marginEnd = 0
            binding.recordingModeTitle.layoutParams = it
        }
        binding.recordingModeTitle.gravity = if (preview) Gravity.START else Gravity.CENTER
        binding.recordingModeTitle.textSize = if (preview) 16f else 20f
        binding.recordingModeTitle.typeface = emphasisTypeface()
        val timerParams = binding.recordingTimer.layoutParams as? ConstraintLayout.LayoutParams
        timerParams?.let {
            it.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToBottom = ConstraintLayout.LayoutParams.UNSET
            it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            it.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = if (preview) {
                ConstraintLayout.LayoutParams.UNSET
            } else {
                ConstraintLayout.LayoutParams.PARENT_ID
            }
            it.topMargin = dp(if (preview) 143 else 202)
            it.marginStart = if (preview) dp(106) else 0
            it.marginEnd = 0
            binding.recordingTimer.layoutParams = it
        }
        binding.recordingTimer.gravity =
            if (preview) Gravity.START else Gravity.CENTER
        binding.recordingTimer.textSize = if (preview) 24f else 40f
        binding.recordingTimer.typeface = emphasisTypeface()
        val transcriptParams =
            binding.transcriptSegmentsViewport.layoutParams as? ConstraintLayout.LayoutParams
        transcriptParams?.let {
            if (preview) {
                it.topToTop = ConstraintLayout.LayoutParams.UNSET
                it.topToBottom = binding.recordingHeaderBottomBarrier.id
                it.topMargin = dp(TRANSCRIPT_PREVIEW_TOP_GAP_DP)
                it.bottomToTop = binding.transcriptOverflowTip.id
                it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                it.bottomMargin = dp(TRANSCRIPT_PREVIEW_BOTTOM_GAP_DP)
            } else {
                it.topToTop = ConstraintLayout.LayoutParams.UNSET
                it.topToBottom = binding.recordingModeTitle.id
                it.topMargin = dp(30)
            }
            binding.transcriptSegmentsViewport.layoutParams = it
        }
    }

    /**
     * The recursive regular pass must come first, because it sets every TextView and would
     * overwrite the emphasis weight given to the listed views afterwards.
     */
    private fun applyVoiceTypography() {
        applyTypefaceRecursively(binding.root, regularTypeface())
        listOf(
            binding.firstRecordingEntryTitle,
            binding.firstRecordingRecordEyebrow,
            binding.firstRecordingRecordTitle,
            binding.firstRecordingSampleEyebrow,
            binding.firstRecordingSampleTitle,
            binding.micPermissionTitle,
            binding.btnMicPermissionDismiss,
            binding.btnMicPermissionSettings,
            binding.btnLeavePreview,
            binding.btnEnterPreview,
            binding.recordingModeTitle,
            binding.recordingTimer,
            binding.wordCountValue,
            binding.transcriptEmptyHint,
            binding.firstRecordingGuideTitle,
            binding.labelPause,
            binding.labelEnd,
            binding.transcriptOverflowCta,
        ).forEach { it.typeface = emphasisTypeface() }
    }

    private fun applyTypefaceRecursively(view: View, typeface: Typeface) {
        if (view is TextView) view.typeface = typeface
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                applyTypefaceRecursively(view.getChildAt(index), typeface)
            }
        }
    }

    private fun regularTypeface(): Typeface =
        Typeface.create(Typeface.SANS_SERIF, REGULAR_FONT_WEIGHT, false)

    private fun emphasisTypeface(): Typeface =
        Typeface.create(Typeface.SANS_SERIF, EMPHASIS_FONT_WEIGHT, false)

    private fun applyPreviewControlLayout(preview: Boolean) {
        // 预览分组整体右移固定偏移。
        binding.previewControls.translationX = dp(PREVIEW_CONTROL_TRANSLATION_X_DP).toFloat()
        (binding.btnLeavePreview.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = dp(RECORDING_TAB_WIDTH_DP)
            params.height = dp(RECORDING_TAB_HEIGHT_DP)
            binding.btnLeavePreview.layoutParams = params
        }
        (binding.previewTabGap.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = dp(PREVIEW_TAB_GAP_DP)
            binding.previewTabGap.layoutParams = params
        }
        (binding.btnEnterPreview.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = dp(PREVIEW_TAB_WIDTH_DP)
            params.height = dp(PREVIEW_TAB_HEIGHT_DP)
            binding.btnEnterPreview.layoutParams = params
        }
    }

    /**
     * Truncates toward zero: at density 2.625, 20dp gives 52.5 and becomes 52 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * For example, 3,725,000 ms is 3,725 s and gives "01:02:05". Negative times give "00:00:00".
     * Hours are not capped, since padStart only pads, so 100 hours prints as "100:00:00".
     */
    internal fun formatRecordingHeaderDurationMs(elapsedMs: Long): String {
        val totalSec = (elapsedMs / 1000L).toInt().coerceAtLeast(0)
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
    }

    /**
     * The row is shown only in recording mode with the panel visible; otherwise it is hidden and
     * nothing else is updated. Each of the four statuses has its own text and color, and the label
     * is dimmed to 0.62 alpha when voice detection is off.
     */
    internal fun updateAudioQualityStatus(
        enabled: Boolean,
        status: RecordingAudioQualityStatus,
    ) {
        val shouldShow = recordingDisplayMode == RecordingDisplayMode.RECORDING &&
            binding.recordingPanel.visibility == View.VISIBLE

        binding.audioQualityRow.visibility = if (shouldShow) View.VISIBLE else View.GONE

        if (!shouldShow) {
            return
        }

        val statusTextRes = when (status) {
            RecordingAudioQualityStatus.VOICE_CLEAR -> R.string.voice_audio_quality_clear
            RecordingAudioQualityStatus.VOICE_LOW -> R.string.voice_audio_quality_low
            RecordingAudioQualityStatus.ENVIRONMENT_NOISY -> R.string.voice_audio_quality_noisy
            RecordingAudioQualityStatus.NO_VOICE -> R.string.voice_audio_quality_no_voice
        }
        val statusColor = when (status) {
            RecordingAudioQualityStatus.VOICE_CLEAR -> Color.BLACK
            RecordingAudioQualityStatus.VOICE_LOW -> Color.rgb(0xB7, 0x79, 0x1F)
            RecordingAudioQualityStatus.ENVIRONMENT_NOISY -> Color.rgb(0xD9, 0x2D, 0x20)
            RecordingAudioQualityStatus.NO_VOICE -> Color.rgb(0x66, 0x66, 0x66)
        }

        binding.audioQualityLabel.alpha = if (enabled) 1f else 0.62f
        binding.audioQualityIcon.setImageResource(
            RecordingLiveMetricIconPolicy.voiceQualityIcon(status),
        )
        binding.audioQualityStatus.setText(statusTextRes)
        binding.audioQualityStatus.setTextColor(statusColor)
    }

    /**
     * Cancels any pending intro runnable and hides the intro banner.
     */
    internal fun scheduleIntroCarousel() {
        introRunnable?.let { introHandler.removeCallbacks(it) }
        introRunnable = null
        binding.introBanner.visibility = View.GONE
    }

    /**
     * Uses the same policy as renderRecordingDisplayMode, sets the tip back to its first text, and
     * stops any rotation.
     */
    internal fun updateTranscriptOverflowTip(state: VoiceUiState) {
        val showTip = VoicePreviewContinuationTipPolicy.shouldShow(
            recordingDisplayMode == RecordingDisplayMode.TRANSCRIPT_PREVIEW,
            state,
        )
        binding.transcriptOverflowTip.text = previewTipText()
        binding.transcriptOverflowTip.visibility = if (showTip) View.VISIBLE else View.GONE
        binding.transcriptOverflowCta.visibility = if (showTip) View.VISIBLE else View.GONE
        scheduleOverflowCarousel(false)
    }

    private fun previewTipText(): String = getString(R.string.voice_overflow_tip_1)

    /**
     * Any earlier rotation is always cancelled first; only show = true continues. Rotation starts
     * from the tip currently shown, or from index 0 if it is not in the list, and wraps around:
     * with 3 tips, index 2 goes to 0. The runnable stops posting itself once the fragment is
     * detached, the view is gone, or the tip is hidden.
     */
    internal fun scheduleOverflowCarousel(show: Boolean) {
        overflowRunnable?.let { overflowHandler.removeCallbacks(it) }
        overflowRunnable = null
        if (!show) return
        val tips = resources.getStringArray(R.array.voice_overflow_tip_messages)
        if (tips.isEmpty()) return
        var idx = tips.indexOf(binding.transcriptOverflowTip.text.toString()).takeIf { it >= 0 } ?: 0
        binding.transcriptOverflowTip.text = tips[idx]
        val r = object : Runnable {
            override fun run() {
                if (!isAdded || view == null) return
                if (binding.transcriptOverflowTip.visibility != View.VISIBLE) return
                idx = (idx + 1) % tips.size
                binding.transcriptOverflowTip.text = tips[idx]
                overflowHandler.postDelayed(this, OVERFLOW_INTERVAL_MS)
            }
        }
        overflowRunnable = r
        overflowHandler.postDelayed(r, OVERFLOW_INTERVAL_MS)
    }

    /**
     * 跟随最新且用户未在拖动时，列表更新后滚到底部。
     */
    private fun maybeScrollTranscriptToBottom() {
        if (!followLatestTranscript || userScrollingTranscript) return
        scheduleTranscriptBottomScroll(animated = true)
    }

    /**
     * At most one scroll is queued at a time. The post checks that the binding still holds the
     * same list and that following is still on. One frame later, a second instant scroll runs if
     * the list has settled and still has room below, for example after rows grew during layout.
     */
    private fun scheduleTranscriptBottomScroll(animated: Boolean) {
        if (pendingTranscriptBottomScroll) return
        val rv = _binding?.transcriptSegments ?: return
        pendingTranscriptBottomScroll = true
        rv.post {
            pendingTranscriptBottomScroll = false
            // post 可能在视图销毁后才执行，需确认 binding 仍指向同一列表。
            val current = _binding?.transcriptSegments ?: return@post
            if (current !== rv || !followLatestTranscript || userScrollingTranscript) return@post
            scrollTranscriptToBottom(animated)
            // 下一帧布局完成后若仍未到底再补一次。
            rv.postOnAnimation {
                val latest = _binding?.transcriptSegments ?: return@postOnAnimation
                if (
                    latest !== rv ||
                    !followLatestTranscript ||
                    userScrollingTranscript ||
                    rv.scrollState != RecyclerView.SCROLL_STATE_IDLE
                ) return@postOnAnimation
                if (rv.canScrollVertically(1)) scrollTranscriptToBottom(animated = false)
            }
        }
    }

    /**
     * An animated scroll on a measured, visible list moves by the pixels left: range 2000, extent
     * 800 and offset 900 give 300. With nothing left, it smooth-scrolls to the last position. A
     * hidden or unmeasured list jumps straight to the last row.
     */
    private fun scrollTranscriptToBottom(animated: Boolean = false) {
        val last = transcriptAdapter.itemCount - 1
        if (last < 0) return
        if (
            animated &&
            binding.transcriptSegments.visibility == View.VISIBLE &&
            binding.transcriptSegments.width > 0
        ) {
            val remaining = binding.transcriptSegments.computeVerticalScrollRange() -
                binding.transcriptSegments.computeVerticalScrollExtent() -
                binding.transcriptSegments.computeVerticalScrollOffset()
            if (remaining > 0) binding.transcriptSegments.smoothScrollBy(0, remaining)
            else binding.transcriptSegments.smoothScrollToPosition(last)
            return
        }
        binding.transcriptSegments.scrollToPosition(last)
    }

    /**
     * 结构未变且存在实时一句时，仅原地更新末尾“实时一句”，避免整表 [androidx.recyclerview.widget.DiffUtil] 比较；
     * 否则走 [TranscriptSegmentsAdapter.submitList]。
     */
    internal fun renderTranscriptRows(state: VoiceUiState, trKey: TranscriptUiKey) {
        updateTranscriptEmptyHint(state)
        val prev = lastTranscriptUiKey
        val structureUnchanged = prev != null && prev.structureKey == trKey.structureKey
        if (
            structureUnchanged &&
            prev != null &&
            prev.segmentCount == trKey.segmentCount &&
            prev.transcriptStructureRevision == trKey.transcriptStructureRevision &&
            state.liveTranscriptLine.isNotBlank()
        ) {
            // If the adapter cannot patch the trailing live row, it returns false and the code
            // falls through to a full rebuild and submit.
            if (
                transcriptAdapter.updateTrailingLiveLine(
                    state.liveSegmentStartSec,
                    state.liveTranscriptLine,
                    state.paused,
                )
            ) {
                logTranscriptListUpdateSampled(
                    mode = "in_place_live",
                    message =
                        "segments=${trKey.segmentCount} " +
                            "revision=${trKey.transcriptStructureRevision} " +
                            "liveChars=${state.liveTranscriptLine.length} " +
                            "adapterItems=${transcriptAdapter.itemCount}",
                )
                maybeScrollTranscriptToBottom()
                return
            }
        }
        val rows =
            buildVoiceTranscriptRows(
                segments = state.transcriptSegments,
                liveLine = state.liveTranscriptLine,
                liveSegmentStartSec = state.liveSegmentStartSec,
                paused = state.paused,
            )
        logTranscriptListUpdateSampled(
            mode = "submit_list",
            message =
                "segments=${trKey.segmentCount} " +
                    "revision=${trKey.transcriptStructureRevision} " +
                    "completedRows=${state.transcriptSegments.size} " +
                    "hasLive=${state.liveTranscriptLine.isNotBlank()} " +
                    "liveChars=${state.liveTranscriptLine.length} " +
                    "rowCount=${rows.size} " +
                    "prevSegments=${prev?.segmentCount ?: -1} " +
                    "prevRevision=${prev?.transcriptStructureRevision ?: -1} " +
                    "structureUnchanged=$structureUnchanged",
        )
        // The callback runs once the new list is committed, so the bottom scroll sees the final
        // item count.
        transcriptAdapter.submitList(rows) { maybeScrollTranscriptToBottom() }
    }

    /**
     * The empty hint appears only in preview mode. VoiceTranscriptEmptyHintPolicy decides from the
     * completed segment count and the live text.
     */
    private fun updateTranscriptEmptyHint(state: VoiceUiState) {
        val visible = recordingDisplayMode == RecordingDisplayMode.TRANSCRIPT_PREVIEW
        binding.transcriptEmptyHint.visibility =
            if (
                VoiceTranscriptEmptyHintPolicy.shouldShow(
                    visible,
                    state.transcriptSegments.size,
                    state.liveTranscriptLine,
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * With the rules in the constants, calls 1 to 3 are logged, then calls 50, 100 and so on, plus
     * any call made 10 s after the last logged one. submit_list calls are always logged.
     */
    private fun logTranscriptListUpdateSampled(mode: String, message: String) {
        transcriptUpdateLogCount += 1L
        val nowMs = SystemClock.elapsedRealtime()
        val forceLog =
            mode == "submit_list" ||
                transcriptUpdateLogCount <= 3L ||
                transcriptUpdateLogCount % TRANSCRIPT_UPDATE_LOG_EVERY == 0L ||
                nowMs - lastTranscriptUpdateLogAtMs >= TRANSCRIPT_UPDATE_LOG_MIN_INTERVAL_MS
        if (!forceLog) return
        lastTranscriptUpdateLogAtMs = nowMs
        RecordingDiagnosticLogger.i(
            TAG,
            "event=transcript_list_update mode=$mode sampledCount=$transcriptUpdateLogCount $message",
        )
    }

    /**
     * Completed rows keep their list index. A live row is added only when its text is non-blank
     * and takes the next index: 3 segments plus a live line give completed rows 0 to 2 and a live
     * row with index 3.
     */
    private fun buildVoiceTranscriptRows(
        segments: List<TranscriptSegmentUi>,
        liveLine: String,
        liveSegmentStartSec: Int,
        paused: Boolean,
    ): List<VoiceTranscriptRow> =
        buildList {
            segments.forEachIndexed { index, value ->
                add(VoiceTranscriptRow.Completed(value, index))
            }
            if (liveLine.isNotBlank()) {
                add(
                    VoiceTranscriptRow.Live(
                        segments.size,
                        liveSegmentStartSec,
                        liveLine,
                        paused,
                    ),
                )
            }
        }

    /**
     * Only the last segment's timestamp and text hash stand for the completed rows. An empty list
     * gives timestamp Int.MIN_VALUE and hash 0, because Kotlin's hashCode on a null receiver
     * returns 0.
     */
    internal fun transcriptUiKey(
        segments: List<TranscriptSegmentUi>,
        liveLine: String,
        liveSegmentStartSec: Int,
        paused: Boolean,
        transcriptStructureRevision: Int,
    ): TranscriptUiKey {
        val last = segments.lastOrNull()
        return TranscriptUiKey(
            segmentCount = segments.size,
            lastTimestampSec = last?.timestampSeconds ?: Int.MIN_VALUE,
            lastBodyHash = last?.transcript.hashCode(),
            liveLine = liveLine,
            liveSegmentStartSec = liveSegmentStartSec,
            paused = paused,
            transcriptStructureRevision = transcriptStructureRevision,
        )
    }

    /**
     * Any non-null bundle produces a binding, even one without template keys; normalized() then
     * returns the final value, which may be null. The template id is read only when its key
     * exists, since getLong would return 0.
     */
    private fun recordingTemplateBinding(bundle: Bundle?): RecordingTemplateBinding? {
        if (bundle == null) return null
        return RecordingTemplateBinding(
            source = bundle.getString(ARG_TEMPLATE_SOURCE).orEmpty(),
            templateId =
                bundle.getLong(ARG_TEMPLATE_ID).takeIf { bundle.containsKey(ARG_TEMPLATE_ID) },
            templateCode = bundle.getString(ARG_TEMPLATE_CODE),
            templateName = bundle.getString(ARG_TEMPLATE_NAME),
            cardType = bundle.getString(ARG_TEMPLATE_CARD_TYPE),
            sceneId = bundle.getString(ARG_TEMPLATE_SCENE_ID),
            sceneName = bundle.getString(ARG_TEMPLATE_SCENE_NAME),
            deliverableId = bundle.getString(ARG_TEMPLATE_DELIVERABLE_ID),
        ).normalized()
    }

    /**
     * A missing or blank scope type means no scope at all. The customer id is kept only when its
     * key exists and its value is greater than zero.
     */
    private fun recordingBusinessScope(bundle: Bundle?): RecordingBusinessScope? {
        if (bundle == null) return null
        val scopeType =
            bundle.getString(ARG_BUSINESS_SCOPE_TYPE)
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: return null
        val customerId =
            bundle.getLong(ARG_BUSINESS_SCOPE_CUSTOMER_ID)
                .takeIf { bundle.containsKey(ARG_BUSINESS_SCOPE_CUSTOMER_ID) && it > 0L }
        return RecordingBusinessScope(
            recordBizType = scopeType,
            customerId = customerId,
        )
    }

    /**
     * Nothing is written when normalization gives null. Only the non-null fields of the normalized
     * binding are written, matching the null checks in recordingTemplateBinding.
     */
    private fun Bundle.putRecordingTemplateBinding(binding: RecordingTemplateBinding) {
        binding.normalized()?.let { template ->
            putString(ARG_TEMPLATE_SOURCE, template.source)
            template.templateId?.let { putLong(ARG_TEMPLATE_ID, it) }
            template.templateCode?.let { putString(ARG_TEMPLATE_CODE, it) }
            template.templateName?.let { putString(ARG_TEMPLATE_NAME, it) }
            template.cardType?.let { putString(ARG_TEMPLATE_CARD_TYPE, it) }
            template.sceneId?.let { putString(ARG_TEMPLATE_SCENE_ID, it) }
            template.sceneName?.let { putString(ARG_TEMPLATE_SCENE_NAME, it) }
            template.deliverableId?.let { putString(ARG_TEMPLATE_DELIVERABLE_ID, it) }
        }
    }

    /**
     * Mirrors recordingBusinessScope: a blank type is not written, and a customer id of zero or
     * less is dropped.
     */
    private fun Bundle.putRecordingBusinessScope(scope: RecordingBusinessScope) {
        scope.recordBizType.trim().takeIf { it.isNotEmpty() }?.let { putString(ARG_BUSINESS_SCOPE_TYPE, it) }
        scope.customerId
            ?.takeIf { it > 0L }
            ?.let { putLong(ARG_BUSINESS_SCOPE_CUSTOMER_ID, it) }
    }
}
