/*
 * Hosts the main screen's five tabs as child fragments in one container, drives the custom bottom
 * bar with its round voice button and a draggable voice mini bar, and shows recording-related
 * dialogs. A tap flows from onNavItemTap to switchToTab. For an idle voice entry, switchToTab
 * first runs an asynchronous entry check and an AI-processing authorization. Then
 * switchToTabUnchecked takes the one-shot pending tool, template and resume id and passes them to
 * showTabFragment, which shows, hides, adds or recreates tab fragments in one synchronous
 * transaction. The selected tab, last shown fragment and voice origin tab survive recreation
 * through the instance state. Tracked dialogs and delayed runnables are dismissed or cancelled in
 * onDestroyView before the binding is cleared.
 */
package com.bean.client.ui.main

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bean.client.R
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.ApiConstants
import com.bean.client.databinding.FragmentMainShellBinding
import com.bean.client.databinding.LayoutVoiceMiniBarBinding
import com.bean.client.databinding.WidgetMainBottomNavBinding
import com.bean.client.files.ui.FilesExploreFragment
import com.bean.client.history.ui.HistoryListFragment
import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem
import com.bean.client.home.ui.HomeListFragment
import com.bean.client.home.ui.HomeRecordingTemplateHost
import com.bean.client.me.ui.MeFragment
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.shell.HomeTabHost
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.VoiceTabHost
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonLayout
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanSystemNavigationInsetsPolicy
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyFrostedGlassControlBackground
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.voice.ui.GenerateToolPrefillMapper
import com.bean.client.voice.ui.PendingOpenRecordingDetail
import com.bean.client.voice.ui.VoiceAction
import com.bean.client.voice.ui.VoiceEntryCheckResult
import com.bean.client.voice.ui.VoiceTabFragment
import com.bean.client.voice.ui.VoiceViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Implements the home, voice and template host callbacks so child tabs can ask the shell to switch
 * tabs or open recordings. Every tab change they request goes through switchToTab and its
 * voice-entry checks.
 */
@AndroidEntryPoint
class MainShellFragment :
    Hilt_MainShellFragment(),
    HomeTabHost,
    VoiceTabHost,
    HomeRecordingTemplateHost {

    /**
     * Injected by Hilt, so it is ready before any view callback runs. It is used both for the
     * pending detail after the recording limit and for detail requests from child tabs.
     */
    @Inject
    lateinit var recordingDetailLauncher: RecordingDetailLauncher

    private var _binding: FragmentMainShellBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     * For that reason, delayed callbacks and coroutines test _binding for null before touching
     * views.
     */
    internal val binding get() = _binding!!
    /**
     * Assigned in onCreateView and never cleared, so after onDestroyView it still points at the
     * last view's bottom bar.
     */
    private lateinit var nav: WidgetMainBottomNavBinding

    /**
     * Activity-scoped, so voice state is shared across tab fragment recreation and with anything
     * else in the same activity.
     */
    internal val voiceViewModel: VoiceViewModel by activityViewModels()

    /**
     * Tab the bar shows as selected. It can change even when showTabFragment later returns without
     * committing a transaction.
     */
    private var selectedNavIndex: Int = INDEX_HOME
    /**
     * Index of the tab whose fragment the last committed transaction showed; -1 means none.
     * Setting it to -1 forces showTabFragment past its same-tab fast path and into a full
     * transaction.
     */
    private var lastFragmentIndex: Int = -1
    /**
     * Together with lastNavTapTime and doubleTapMs, detects a second tap on the already selected
     * tab within 450 ms.
     */
    private var lastNavTapIndex: Int = -1
    private var lastNavTapTime: Long = 0L
    private val doubleTapMs = 450L
    /**
     * One-shot inputs for the next voice tab opening, taken and cleared by switchToTabUnchecked.
     * Any non-blank value makes the voice fragment be recreated with it.
     */
    private var pendingVoiceTool: String? = null
    private var pendingVoiceTemplateBinding: RecordingTemplateBinding? = null
    private var pendingResumeRecordId: String? = null
    /**
     * Tab the user was on before entering voice, used for returning there. It is also sent as
     * returnToMainTabIndex when a detail opens after recording.
     */
    private var voiceOriginTabIndex: Int = INDEX_HOME

    /**
     * The in-flight flag drops a second check while one runs. The serial is bumped on every voice
     * check and every switch to a non-voice tab, so a check result that arrives after the user
     * moved on is ignored.
     */
    private var voiceEntryCheckInFlight = false
    private var voiceEntryCheckSerial = 0
    private var aiProcessingAuthorizationDialog: Dialog? = null
    /**
     * Lives on the fragment instance rather than the view, so CheckActiveRecording is dispatched
     * once even when the view is recreated.
     */
    private var recordingResumePromptShown = false
    private var activeRecordingPromptDialog: Dialog? = null
    private var recordingLimitPromptDialog: Dialog? = null
    /**
     * Delayed auto-open posted on binding.root; it is removed on dismiss or view destruction so it
     * cannot fire afterwards.
     */
    private var recordingLimitPromptAutoOpen: Runnable? = null
    /**
     * Record id of the limit prompt now on screen. A repeat request for the same id is ignored
     * while it is set.
     */
    private var recordingLimitPromptRecordId: String? = null
    /**
     * Nullable so the first updateVoiceFabRecordingState call always applies its state, since null
     * never equals true or false. It is reset for each new view.
     */
    private var navVoiceFabRecordingActive: Boolean? = null
    /**
     * True only while the current FAB touch began inside the circular hot area and has not left
     * it.
     */
    private var navVoiceFabTouchEligible = false
    /**
     * Set from the mini bar tap and consumed by applyVoiceTabOpenBehavior on the next voice tab
     * opening.
     */
    private var openExpiredAsrPreviewOnNextVoiceTab = false
    /**
     * Layout bottom margins captured before insets are added, so repeated inset passes recompute
     * from the base instead of stacking.
     */
    private var mainShellBaseBottomMarginPx = 0
    internal var miniBarBinding: LayoutVoiceMiniBarBinding? = null
    internal var miniLastPaused: Boolean? = null
    internal var miniLastWaveLevel: Float? = null
    internal var miniLastElapsedMs: Long = Long.MIN_VALUE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching; the fragment framework adds the root to the container.
        _binding = FragmentMainShellBinding.inflate(inflater, container, false)
        nav = binding.mainBottomNav
        // Composition caching is disabled and an asset delegate that resolves images from
        // resources is installed before the animation file is loaded.
        nav.navRecordActiveWave.setCacheComposition(false)
        nav.navRecordActiveWave.setImageAssetDelegate(
            RecordingWaveImageAssetDelegate(resources),
        )
        nav.navRecordActiveWave.setAnimation("tab_record_active_wave.json")
        miniBarBinding = binding.voiceMiniBar
        // Reset for the new view so the first FAB update and the first touch start from a clean
        // state.
        navVoiceFabRecordingActive = null
        navVoiceFabTouchEligible = false
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each restored index falls back to the current field value when no state was saved. Each
        // is then sanitized, so an unknown value such as -1 becomes the home tab.
        val restoredIndex = sanitizeTabIndex(
            savedInstanceState?.getInt(KEY_SELECTED_NAV_INDEX, selectedNavIndex) ?: selectedNavIndex,
        )
        voiceOriginTabIndex = sanitizeTabIndex(
            savedInstanceState?.getInt(KEY_VOICE_ORIGIN_TAB_INDEX, voiceOriginTabIndex)
                ?: voiceOriginTabIndex,
        )
        val restoredFragmentIndex = sanitizeTabIndex(
            savedInstanceState?.getInt(KEY_LAST_FRAGMENT_INDEX, lastFragmentIndex)
                ?: lastFragmentIndex,
        )

        // Every tab, including the voice FAB, is routed through onNavItemTap so double-tap
        // detection and analytics apply to all of them.
        nav.navTabHome.setOnClickListener { onNavItemTap(INDEX_HOME) }
        nav.navTabHistory.setOnClickListener { onNavItemTap(INDEX_HISTORY) }
        nav.navTabFiles.setOnClickListener { onNavItemTap(INDEX_FILES) }
        nav.navTabMe.setOnClickListener { onNavItemTap(INDEX_ME) }
        nav.navVoiceFab.setOnClickListener { onNavItemTap(INDEX_VOICE) }
        configureShadowlessBottomNavPressFeedback()
        setupVoiceFabPressAnimation()
        installMainShellSystemNavigationInsets()

        selectedNavIndex = restoredIndex
        // When tab fragments were restored by the FragmentManager, lastFragmentIndex ends up as
        // -1. That makes showTabFragment run a full transaction, which re-hides the other tabs and
        // re-shows the restored one. This branch skips the voice-entry check and the pending-value
        // handling.
        lastFragmentIndex = if (hasTabFragments(childFragmentManager)) {
            restoredFragmentIndex
        } else {
            -1
        }
        if (hasTabFragments(childFragmentManager)) {
            lastFragmentIndex = -1
            showTabFragment(restoredIndex)
        } else {
            // With no fragments in the container, the first tab is created through the unchecked
            // path. A restored voice tab is therefore entered without the entry check, though
            // EnterVoiceTab is still dispatched.
            switchToTabUnchecked(restoredIndex)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors start each time the view reaches STARTED and are cancelled when it
            // stops, so no UI updates run while it is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Mini bar visibility, the FAB and mini bar state, and the voice prompts.
                startViewCreatedCollectors(this)
            }
        }
        miniBarBinding?.miniPause?.setOnClickListener {
            voiceViewModel.dispatch(VoiceAction.TogglePause)
        }
        // Captures whether the preview window had expired at tap time, so the voice tab can open
        // the transcript preview. The switch still goes through switchToTab and its checks.
        miniBarBinding?.miniBarCard?.setOnClickListener {
            openExpiredAsrPreviewOnNextVoiceTab = voiceViewModel.uiState.value.asrPreviewWindowExpired
            switchToTab(INDEX_VOICE)
        }
        applyMiniBarChrome()
        setupMiniBarDrag()
        // Runs after the first tab is shown; the view-model answer arrives through state, not as a
        // return value.
        maybePromptRecordingResumeIfNeeded()
    }

    private fun installMainShellSystemNavigationInsets() {
        val mainShellParams = binding.mainShellInner.layoutParams as? ViewGroup.MarginLayoutParams
        // Base margins are read once per view, before the listener is installed, so later inset
        // passes add to the layout values.
        mainShellBaseBottomMarginPx = mainShellParams?.bottomMargin ?: 0
        val miniParams = binding.voiceMiniBar.root.layoutParams as? ViewGroup.MarginLayoutParams
        miniBarBaseBottomMarginPx = miniParams?.bottomMargin ?: 0

        // Each inset pass adds the bottom safe area to the base margins, so the content and the
        // mini bar sit above the system navigation.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bottomInset = BeanSystemNavigationInsetsPolicy.bottomSafeAreaPx(requireContext(), insets)
            // Strip height is the overlap plus the inset. For example, 20 dp at density 2.75 is 55
            // px, and with a 63 px inset the height is 118 px. With no inset the height is 0.
            val systemBackgroundOverlap = if (bottomInset > 0) {
                systemNavigationBackgroundOverlapPx() + bottomInset
            } else {
                0
            }
            binding.mainShellInner.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = mainShellBaseBottomMarginPx + bottomInset
            }
            binding.voiceMiniBar.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = miniBarBaseBottomMarginPx + bottomInset
            }
            binding.systemNavigationBackground.updateLayoutParams<ViewGroup.LayoutParams> {
                height = systemBackgroundOverlap
            }
            // Matches the window's current navigation bar color, is hidden when there is no inset,
            // and is raised so it draws above the content.
            binding.systemNavigationBackground.setBackgroundColor(currentNavigationBarColor())
            binding.systemNavigationBackground.isVisible = bottomInset > 0
            binding.systemNavigationBackground.bringToFront()
            // Returned unconsumed so child views still receive the insets.
            insets
        }
        // Forces an inset pass, so the listener runs even if insets were already dispatched before
        // it was installed.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun currentNavigationBarColor(): Int {
        // Read on every inset pass, so it reflects the latest color set through BeanEdgeToEdge by
        // applyNavSelection.
        return requireActivity().window.navigationBarColor
    }

    private fun systemNavigationBackgroundOverlapPx(): Int {
        // Converts the overlap to pixels, e.g. 20 dp at density 3.0 is 60 px.
        return (SYSTEM_NAVIGATION_BACKGROUND_OVERLAP_DP * resources.displayMetrics.density).roundToInt()
    }

    private fun applyMiniBarChrome() {
        val miniBinding = miniBarBinding ?: return
        // The backdrop is dynamic and re-blurred at most once per 48 ms.
        miniBinding.miniBarCard.applyFrostedGlassControlBackground(
            cornerRadiusPx = dp(MINI_BAR_RADIUS_DP).toFloat(),
            dynamicBackdrop = true,
            minRefreshIntervalMs = MINI_BAR_GLASS_REFRESH_INTERVAL_MS,
        )
        miniBinding.miniBarCard.elevation = dp(MINI_BAR_ELEVATION_DP).toFloat()
    }

    /**
     * Set in installMainShellSystemNavigationInsets and used as the mini bar's base margin for
     * every inset pass.
     */
    private var miniBarBaseBottomMarginPx = 0

    private fun maybePromptRecordingResumeIfNeeded() {
        if (recordingResumePromptShown) {
            return
        }
        // Set before dispatching, so repeated calls never dispatch the check again for this
        // fragment instance.
        recordingResumePromptShown = true
        voiceViewModel.dispatch(VoiceAction.CheckActiveRecording)
    }

    internal fun showActiveRecordingPrompt(recordId: String) {
        // Ignored after the view is gone, for a blank id, or while a resume prompt is already
        // showing, so at most one is on screen.
        if (!isAdded || _binding == null) {
            return
        }
        val normalizedRecordId = recordId.trim()
        if (normalizedRecordId.isEmpty() || activeRecordingPromptDialog?.isShowing == true) {
            return
        }
        // The finish and continue buttons dismiss the dialog themselves before acting. Finish
        // dispatches completion and opens the detail. Continue stores the id as
        // pendingResumeRecordId before switching, which makes shouldCheckVoiceEntry skip the check
        // and makes the voice tab be recreated for that record. Later only dismisses.
        activeRecordingPromptDialog = requireContext().showBeanAppActionDialog(
            message = getString(R.string.recording_resume_message),
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.recording_resume_finish),
                    role = BeanAppDialogButtonRole.Destructive,
                    dismissOnClick = false,
                ) { dialog ->
                    dialog.dismiss()
                    voiceViewModel.dispatch(
                        VoiceAction.CompleteActiveRecordingAndOpenDetail(normalizedRecordId),
                    )
                },
                BeanAppDialogButton(getString(R.string.recording_resume_continue), dismissOnClick = false) { dialog ->
                    dialog.dismiss()
                    pendingResumeRecordId = normalizedRecordId
                    switchToTab(INDEX_VOICE)
                },
                BeanAppDialogButton(
                    text = getString(R.string.recording_resume_later),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
            ),
            buttonLayout = BeanAppDialogButtonLayout.Vertical,
            onDismiss = { activeRecordingPromptDialog = null },
        )
    }

    internal fun showRecordingLimitReachedPrompt(pending: PendingOpenRecordingDetail) {
        if (!isAdded || _binding == null) {
            return
        }
        // A repeat for the record already shown is dropped. A different record replaces the
        // current prompt.
        if (recordingLimitPromptRecordId == pending.recordId) {
            return
        }
        // The replaced dialog's dismiss listener and auto-open runnable compare against
        // recordingLimitPromptDialog. When they run later they see a different dialog and do
        // nothing, so they cannot clear the new prompt's state.
        recordingLimitPromptDialog?.dismiss()
        recordingLimitPromptRecordId = pending.recordId

        // Full-screen translucent dialog that cannot be cancelled by back or an outside tap. It
        // closes only through the auto-open runnable or onDestroyView.
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val panel = layoutInflater.inflate(R.layout.dialog_recording_limit_reached, null)
        val dialogPanel = panel.findViewById<View>(R.id.recording_limit_reached_panel)!!
        panel.findViewById<TextView>(R.id.recording_limit_reached_title)!!
            .setText(com.bean.client.feature.voice.R.string.voice_recording_limit_reached_title)
        panel.findViewById<TextView>(R.id.recording_limit_reached_message)!!.text =
            pending.autoLimitPromptMessage
        // Empty listeners consume taps on the backdrop and the panel so they have no effect.
        panel.setOnClickListener { }
        dialogPanel.setOnClickListener { }
        // Acts only if this dialog is still the current one, then cancels the pending auto-open
        // and clears all prompt state.
        dialog.setOnDismissListener {
            if (recordingLimitPromptDialog !== dialog) {
                return@setOnDismissListener
            }
            recordingLimitPromptAutoOpen?.let { _binding?.root?.removeCallbacks(it) }
            recordingLimitPromptAutoOpen = null
            recordingLimitPromptDialog = null
            recordingLimitPromptRecordId = null
        }
        dialog.setContentView(panel)
        recordingLimitPromptDialog = dialog
        dialog.show()
        dialogPanel.applyFrostedGlassDialogBackground(
            cornerRadiusPx = dp(RECORDING_LIMIT_PANEL_RADIUS_DP).toFloat(),
        )
        // Transparent window background, 30% dim behind, no window animations, centered and
        // filling the screen.
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(RECORDING_LIMIT_DIM_AMOUNT)
            window.attributes = window.attributes.apply { windowAnimations = 0 }
            window.setGravity(Gravity.CENTER)
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        // The dismiss listener is removed before dismissing, so it cannot clear state in the
        // middle of this runnable. The detail is opened only if the view still exists, and the
        // record id is cleared last.
        val autoOpenRunnable = Runnable {
            if (recordingLimitPromptDialog !== dialog) {
                return@Runnable
            }
            recordingLimitPromptAutoOpen = null
            dialog.setOnDismissListener(null)
            dialog.dismiss()
            recordingLimitPromptDialog = null
            if (isAdded && _binding != null) {
                openPendingRecordingDetail(pending)
            }
            recordingLimitPromptRecordId = null
        }
        recordingLimitPromptAutoOpen = autoOpenRunnable
        // Posted on the root view so that removeCallbacks on the same root can cancel it.
        binding.root.postDelayed(autoOpenRunnable, RECORDING_LIMIT_AUTO_OPEN_DELAY_MS)
    }

    internal fun openPendingRecordingDetail(pending: PendingOpenRecordingDetail) {
        if (!isAdded || _binding == null) {
            return
        }
        // Covers the shell in white before launching, then marks the pending detail as handled so
        // it is not opened twice.
        coverRecordingDetailLaunch()
        voiceViewModel.dispatch(VoiceAction.PendingOpenRecordingDetailHandled)
        // Turns the prefill label into a tool name for preselecting the generate tab.
        val toolName = GenerateToolPrefillMapper.homeLabelToToolName(pending.prefillLabel)
        recordingDetailLauncher.openRecordingDetail(
            context = requireContext(),
            args = RecordingDetailRouteArgs(
                recordId = pending.recordId,
                openGenerateTab = true,
                preselectGenerateTool = toolName,
                localTitle = pending.localTitle,
                localCompletedAtEpochMs = pending.localCompletedAtEpochMs,
                localDurationSeconds = pending.localDurationSeconds,
                localAudioFilePath = pending.localAudioFilePath,
                returnToMainTabIndex = voiceOriginTabIndex.takeUnless { it == INDEX_VOICE },
            ),
        )
    }

    private fun coverRecordingDetailLaunch() {
        // Whites out the root's foreground and both system bars for 1500 ms. The delayed clear
        // reads _binding, so it does nothing if the view is already destroyed.
        binding.root.foreground = ColorDrawable(Color.WHITE)
        BeanEdgeToEdge.apply(
            window = requireActivity().window,
            statusBarColor = Color.WHITE,
            navigationBarColor = Color.WHITE,
        )
        binding.root.postDelayed(
            { _binding?.root?.foreground = null },
            RECORDING_DETAIL_LAUNCH_COVER_MS,
        )
    }

    private fun setupMiniBarDrag() {
        val miniBinding = miniBarBinding ?: return
        // These locals are captured by the touch listener, so the drag state is per view and kept
        // between events of one gesture.
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        var downRawX = 0f
        var downRawY = 0f
        var startTranslationX = 0f
        var startTranslationY = 0f
        var dragging = false

        miniBinding.miniBarCard.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downRawX = event.rawX
                    downRawY = event.rawY
                    startTranslationX = view.translationX
                    startTranslationY = view.translationY
                    dragging = false
                    // Stops ancestors from intercepting the gesture, so a drag is not taken over
                    // by a scrolling parent.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    // A move turns into a drag only once either axis passes the touch slop.
                    // Smaller jitter still counts as a tap.
                    if (!dragging && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                        dragging = true
                    }
                    if (dragging) {
                        // Clamps the card inside the mini bar root. For example, with left 24,
                        // right 1056 and parent width 1080, translationX stays within -24..24.
                        val parent = miniBinding.root
                        val minX = -view.left.toFloat()
                        val maxX = (parent.width - view.right).toFloat()
                        val minY = -view.top.toFloat()
                        val maxY = (parent.height - view.bottom).toFloat()
                        view.translationX = (startTranslationX + dx).coerceIn(minX, maxX)
                        view.translationY = (startTranslationY + dy).coerceIn(minY, maxY)
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                    // The listener consumes every event, so the card's click listener runs only
                    // through this performClick, and only when the gesture never became a drag.
                    if (!dragging) {
                        view.performClick()
                    }
                    true
                }
                // A cancelled gesture keeps whatever translation the drag reached.
                MotionEvent.ACTION_CANCEL -> {
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                    true
                }
                else -> false
            }
        }
    }

    private fun setupVoiceFabPressAnimation() {
        // Returning false lets the view's own press and click handling run; returning true
        // swallows the event. A down outside the hot circle is swallowed, so that touch never
        // presses or clicks. A down inside scales the button to 0.96 and passes through. An up
        // passes through, and so clicks, only if the touch began inside, stayed eligible and ended
        // inside. Leaving the circle during a move ends eligibility. Cancel always passes through
        // so the view can clear its press state.
        nav.navVoiceFab.setOnTouchListener { view, event ->
            val insideHot = isVoiceFabTouchInside(view, event.x, event.y)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    navVoiceFabTouchEligible = insideHot
                    if (!insideHot) {
                        resetVoiceFabPressAnimation(view)
                        view.isPressed = false
                        true
                    } else {
                        view.animate().cancel()
                        view.animate()
                            .scaleX(NAV_RECORD_PRESS_SCALE)
                            .scaleY(NAV_RECORD_PRESS_SCALE)
                            .setDuration(NAV_RECORD_PRESS_ANIMATION_MS)
                            .start()
                        false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val eligible = navVoiceFabTouchEligible
                    navVoiceFabTouchEligible = false
                    val shouldConsume = !(eligible && insideHot)
                    resetVoiceFabPressAnimation(view)
                    if (shouldConsume) {
                        view.isPressed = false
                    }
                    shouldConsume
                }
                MotionEvent.ACTION_MOVE -> {
                    when {
                        !navVoiceFabTouchEligible -> true
                        !insideHot -> {
                            navVoiceFabTouchEligible = false
                            resetVoiceFabPressAnimation(view)
                            view.isPressed = false
                            true
                        }
                        else -> false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    navVoiceFabTouchEligible = false
                    resetVoiceFabPressAnimation(view)
                    view.isPressed = false
                    false
                }
                else -> !navVoiceFabTouchEligible
            }
        }
    }

    private fun isVoiceFabTouchInside(view: View, x: Float, y: Float): Boolean {
        // Circle test with the center at (0.5·w, 0.465·h) and a radius of 0.308·min(w, h). For w =
        // h = 200: center (100, 93), radius 61.6. The point (100, 150) gives 57² = 3249 ≤ 3794.56,
        // so it is inside; (100, 160) gives 67² = 4489, so it is outside. A view with no size
        // never hits.
        val boundsSize = minOf(view.width, view.height).toFloat()
        if (boundsSize <= 0f) return false
        val centerX = view.width * NAV_RECORD_HIT_CENTER_X_RATIO
        val centerY = view.height * NAV_RECORD_HIT_CENTER_Y_RATIO
        val radius = boundsSize * NAV_RECORD_HIT_RADIUS_RATIO
        val dx = x - centerX
        val dy = y - centerY
        return dx * dx + dy * dy <= radius * radius
    }

    private fun resetVoiceFabPressAnimation(view: View) {
        // Cancels first, so the reset replaces a press animation that is still running instead of
        // racing it.
        view.animate().cancel()
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(NAV_RECORD_PRESS_ANIMATION_MS)
            .start()
    }

    private fun configureShadowlessBottomNavPressFeedback() {
        // For all four side tabs and the FAB, removes the state-list animator, the foreground and
        // the Z translation, so presses show neither elevation change nor a foreground effect.
        listOf(
            nav.navTabHome,
            nav.navTabHistory,
            nav.navTabFiles,
            nav.navTabMe,
            nav.navVoiceFab,
        ).forEach { tabView ->
            tabView.stateListAnimator = null
            tabView.foreground = null
            tabView.translationZ = 0f
        }
    }

    private fun onNavItemTap(index: Int) {
        val now = SystemClock.elapsedRealtime()
        // The record-click events are tracked on every voice tap, including the second tap of a
        // double tap.
        if (index == INDEX_VOICE) {
            BeanAnalytics.track("bottom_record_click", mapOf("source" to "bottom_nav"))
            if (voiceViewModel.uiState.value.firstRecordingExperienceActive) {
                BeanAnalytics.track("first_record_click", mapOf("source" to "bottom_nav"))
            }
        }
        // Double tap means the same tab was already selected and was last tapped no more than 450
        // ms ago. For example, taps at 1000 ms and 1400 ms on the selected tab form a double tap.
        // The reset then makes a third tap at 1700 ms count as a single tap.
        if (selectedNavIndex == index &&
            lastNavTapIndex == index &&
            now - lastNavTapTime <= doubleTapMs
        ) {
            lastNavTapTime = 0L
            lastNavTapIndex = -1
            onTabBarDoubleTap(index)
            return
        }
        lastNavTapTime = now
        lastNavTapIndex = index
        switchToTab(index)
    }

    private fun onTabBarDoubleTap(index: Int) {
        // Only the four non-voice tabs react. When the tag lookup fails, whatever fragment sits in
        // the container is used.
        if (index == INDEX_HOME || index == INDEX_HISTORY || index == INDEX_FILES || index == INDEX_ME) {
            val tabFragment = childFragmentManager.findFragmentByTag(tabFragmentTag(index))
                ?: childFragmentManager.findFragmentById(R.id.tab_container)
            (tabFragment as? MainTabFragment)?.onTabDoubleTap()
        }
    }

    private fun switchToTab(index: Int) {
        if (index == INDEX_VOICE) {
            // The origin is updated before any check, so it reflects the tab the user actually
            // left.
            voiceOriginTabIndex = MainShellVoiceReturnTabPolicy.originForVoiceEntry(
                currentTabIndex = selectedNavIndex,
                voiceTabIndex = INDEX_VOICE,
                previousOriginTabIndex = voiceOriginTabIndex,
            )
        }
        // The check path opens the voice tab later, asynchronously, if allowed. This call returns
        // without switching.
        if (index == INDEX_VOICE && shouldCheckVoiceEntry()) {
            checkVoiceEntryThenOpen()
            return
        }
        if (index != INDEX_VOICE) {
            // Invalidates any voice check still in flight, so its result cannot pull the user back
            // to voice.
            voiceEntryCheckSerial += 1
        }
        switchToTabUnchecked(index)
    }

    private fun shouldCheckVoiceEntry(): Boolean {
        // Only an idle entry is checked. The check is skipped when the voice fragment is already
        // shown, a resume is pending, or a recording is running, preparing or has an active id.
        if (lastFragmentIndex == INDEX_VOICE) {
            return false
        }
        if (!pendingResumeRecordId.isNullOrBlank()) {
            return false
        }
        val state = voiceViewModel.uiState.value
        return !state.recording &&
            !state.preparing &&
            state.activeRecordId.isNullOrBlank()
    }

    private fun checkVoiceEntryThenOpen() {
        if (voiceEntryCheckInFlight) {
            return
        }
        // Captures the tab the user is on while the check runs. A result is applied only if
        // neither that tab nor the serial changed in the meantime.
        val tapIndex = selectedNavIndex
        val serial = ++voiceEntryCheckSerial
        voiceEntryCheckInFlight = true
        // Runs in the view lifecycle scope, so leaving the view cancels the check. The finally
        // block still clears the in-flight flag.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                when (val result = voiceViewModel.checkVoiceEntry(pendingVoiceTemplateBinding)) {
                    VoiceEntryCheckResult.Allowed -> {
                        if (!isAdded || _binding == null) {
                            return@launch
                        }
                        if (selectedNavIndex != tapIndex || serial != voiceEntryCheckSerial) {
                            return@launch
                        }
                        presentVoiceAuthorizationThenOpen()
                    }
                    is VoiceEntryCheckResult.Blocked -> {
                        if (!isAdded || _binding == null) {
                            return@launch
                        }
                        if (selectedNavIndex != tapIndex || serial != voiceEntryCheckSerial) {
                            return@launch
                        }
                        // A blocked entry drops the pending tool, then either opens login or shows
                        // the message, as the policy chooses.
                        pendingVoiceTool = null
                        handleMainShellLoginNavigation(
                            action = MainShellLoginNavigationPolicy.forVoiceEntryBlocked(
                                loginRequired = result.loginRequired,
                            ),
                            message = result.message,
                        )
                    }
                }
            } finally {
                voiceEntryCheckInFlight = false
            }
        }
    }

    private fun presentVoiceAuthorizationThenOpen() {
        // Only one authorization dialog at a time; a second request while it shows is dropped.
        if (aiProcessingAuthorizationDialog?.isShowing == true) {
            return
        }
        // Declared before assignment so the onDismiss lambda can compare against this exact dialog
        // and leave a newer one's field alone.
        var dialog: Dialog? = null
        dialog = requireContext().presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Recording,
            title = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_title),
            message = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_message),
            declineText = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_decline),
            agreeText = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDecline = {
                pendingVoiceTool = null
                pendingVoiceTemplateBinding = null
                BeanToast.makeText(
                    requireContext(),
                    com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_declined_toast,
                    Toast.LENGTH_SHORT,
                ).show()
            },
            onAgree = { switchToTabUnchecked(INDEX_VOICE) },
            onDismiss = {
                if (aiProcessingAuthorizationDialog === dialog) {
                    aiProcessingAuthorizationDialog = null
                }
            },
        )
        aiProcessingAuthorizationDialog = dialog
    }

    internal fun handleMainShellLoginNavigation(
        action: MainShellLoginNavigationAction,
        message: String? = null,
    ) {
        when (action) {
            MainShellLoginNavigationAction.OPEN_LOGIN -> {
                // Does nothing unless the hosting activity implements RootNavController.
                val host = requireActivity() as? RootNavController ?: return
                host.navigateGlobalToLogin()
            }
            MainShellLoginNavigationAction.SHOW_MESSAGE -> {
                // Blank or null messages show nothing.
                message?.takeIf { it.isNotBlank() }?.let { safeMessage ->
                    BeanToast.makeText(requireContext(), safeMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun switchToTabUnchecked(index: Int) {
        var templateBinding: RecordingTemplateBinding? = null
        // Pending values are taken only when opening voice; switching to another tab leaves them
        // in place for a later voice entry.
        val tool = if (index == INDEX_VOICE) {
            pendingVoiceTool.also { pendingVoiceTool = null }
        } else {
            null
        }
        if (index == INDEX_VOICE) {
            templateBinding = pendingVoiceTemplateBinding
            pendingVoiceTemplateBinding = null
        }
        val resumeRecordId = if (index == INDEX_VOICE) {
            pendingResumeRecordId.also { pendingResumeRecordId = null }
        } else {
            null
        }
        // A voice tab opened with a tool, template or record to resume is created anew.
        val recreateVoiceTab = if (index == INDEX_VOICE) {
            !tool.isNullOrBlank() ||
                templateBinding != null ||
                !resumeRecordId.isNullOrBlank()
        } else {
            false
        }
        if (index == INDEX_VOICE) {
            // Dispatched on every voice entry, before the fragment transaction runs.
            voiceViewModel.dispatch(VoiceAction.EnterVoiceTab(tool, templateBinding))
        }
        showTabFragment(
            index,
            tool,
            resumeRecordId = resumeRecordId,
            voiceTemplateBinding = templateBinding,
            recreateVoiceTab = recreateVoiceTab,
        )
    }

    private fun showTabFragment(
        index: Int,
        voiceTool: String? = null,
        resumeRecordId: String? = null,
        voiceTemplateBinding: RecordingTemplateBinding? = null,
        recreateVoiceTab: Boolean = false,
    ) {
        // Selection, bar styling and analytics are applied before the transaction, so they take
        // effect even when the method returns early below.
        val previousIndex = lastFragmentIndex
        selectedNavIndex = index
        applyNavSelection(index)
        trackTabAnalytics(index, previousIndex)

        val tag = tabFragmentTag(index)
        val existingFragment = childFragmentManager.findFragmentByTag(tag)
        // Fast path: the same tab is already showing and nothing forces recreation, so there is no
        // transaction and only the voice opening behavior is reapplied.
        if (lastFragmentIndex == index && existingFragment != null && !recreateVoiceTab) {
            applyVoiceTabOpenBehavior(index, previousIndex, existingFragment)
            refreshHistoryForTabEntry(index, previousIndex, existingFragment)
            return
        }
        // A commit after state saving would throw, so this returns early. The bar already shows
        // the new selection, while the fragment and lastFragmentIndex stay as they were.
        if (childFragmentManager.isStateSaved) {
            return
        }

        // An existing fragment is reused unless the voice tab must be recreated. In that case a
        // new instance carries the pending arguments.
        val targetFragment = existingFragment?.takeUnless { recreateVoiceTab }
            ?: createTabFragment(index, voiceTool, resumeRecordId, voiceTemplateBinding)
        val transaction = childFragmentManager.beginTransaction()
        // Only fragments in the tab container are touched. The stale voice fragment is removed
        // when recreating. All other tabs are hidden and capped at STARTED, so only the visible
        // tab is resumed.
        childFragmentManager.fragments
            .filter { it.id == R.id.tab_container }
            .forEach { fragment ->
                if (fragment === existingFragment && recreateVoiceTab) {
                    transaction.remove(fragment)
                } else if (fragment === targetFragment) {
                    transaction.show(fragment)
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                } else {
                    transaction.hide(fragment)
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }
        if (!targetFragment.isAdded) {
            // Added with its tag so later lookups by tabFragmentTag find it.
            transaction.add(R.id.tab_container, targetFragment, tag)
        }
        transaction
            .show(targetFragment)
            .setPrimaryNavigationFragment(targetFragment)
            .setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
            .commitNow()
        applyVoiceTabOpenBehavior(index, previousIndex, targetFragment)
        // Entry refresh applies only to a reused fragment, never to a newly created or recreated
        // one.
        if (existingFragment != null && !recreateVoiceTab) {
            refreshHistoryForTabEntry(index, previousIndex, targetFragment)
        }
        lastFragmentIndex = index
    }

    private fun refreshHistoryForTabEntry(
        index: Int,
        previousIndex: Int,
        fragment: Fragment,
    ) {
        // Skips the very first display, where there is no previous tab, and reselection of the
        // same tab.
        if (previousIndex < 0 || previousIndex == index) {
            return
        }
        if (index == INDEX_HISTORY) {
            (fragment as? HistoryListFragment)?.refreshForTabEntry()
        } else {
            (fragment as? MainTabFragment)?.onTabSelected()
        }
    }

    private fun applyVoiceTabOpenBehavior(index: Int, previousIndex: Int, fragment: Fragment) {
        if (index != INDEX_VOICE || fragment !is VoiceTabFragment) {
            return
        }
        // The expired-preview flag is cleared whether or not a preview shows. When it does show,
        // the page reset is skipped.
        if (openExpiredAsrPreviewOnNextVoiceTab) {
            openExpiredAsrPreviewOnNextVoiceTab = false
            if (fragment.showTranscriptPreviewIfAsrWindowExpired()) {
                return
            }
        }
        // The recording page is reset only when arriving from another tab or from nothing (-1).
        if (previousIndex != INDEX_VOICE) {
            fragment.resetRecordingTabOnPageOpen()
        }
    }

    private fun trackTabAnalytics(index: Int, previousIndex: Int) {
        // Reselection is not tracked. The first display, with previous index -1, is tracked. The
        // files tab sends no event.
        if (previousIndex == index) {
            return
        }
        when (index) {
            INDEX_HOME -> {
                BeanAnalytics.track("home_view", mapOf("source" to "main_tab"))
            }
            INDEX_HISTORY -> {
                BeanAnalytics.track("page_viewed", mapOf("page" to "transcript"))
            }
            INDEX_VOICE -> {
                BeanAnalytics.track("page_viewed", mapOf("page" to "recording"))
            }
            INDEX_ME -> {
                BeanAnalytics.track("page_viewed", mapOf("page" to "profile"))
            }
        }
    }

    private fun createTabFragment(
        index: Int,
        voiceTool: String?,
        resumeRecordId: String?,
        voiceTemplateBinding: RecordingTemplateBinding?,
    ): Fragment = when (index) {
        INDEX_HOME -> HomeListFragment()
        INDEX_HISTORY -> HistoryListFragment()
        INDEX_VOICE -> VoiceTabFragment.newInstance(
            voiceTool,
            resumeRecordId = resumeRecordId,
            templateBinding = voiceTemplateBinding,
        )
        INDEX_FILES -> FilesExploreFragment()
        INDEX_ME -> MeFragment()
        else -> HomeListFragment()
    }

    private fun hasTabFragments(fragmentManager: FragmentManager): Boolean {
        // Any fragment in the tab container means the FragmentManager restored earlier tabs.
        return fragmentManager.fragments.any { fragment -> fragment.id == R.id.tab_container }
    }

    /**
     * Tag per index, e.g. "main_shell_tab_2" for the voice tab.
     */
    private fun tabFragmentTag(index: Int): String = "main_shell_tab_$index"

    private fun applyNavSelection(selected: Int) {
        val navRoot = binding.mainBottomNav.root
        val isVoiceTab = selected == INDEX_VOICE
        // The bottom bar is hidden on the voice tab. System bars are white there and transparent
        // on every other tab.
        navRoot.isVisible = !isVoiceTab
        BeanEdgeToEdge.apply(
            requireActivity().window,
            statusBarColor = if (isVoiceTab) Color.WHITE else Color.TRANSPARENT,
            navigationBarColor = if (isVoiceTab) Color.WHITE else Color.TRANSPARENT,
        )

        val inactive = Color.parseColor("#FF999999")
        val active = Color.parseColor("#FF6251FD")

        applyNavSideState(
            active = active,
            inactive = inactive,
            container = nav.navTabHome,
            icon = nav.navIconHome,
            label = nav.navLabelHome,
            indicator = nav.navIndicatorHome,
            selectedState = selected == INDEX_HOME,
            activeIcon = R.drawable.ic_figma_nav_home_active,
            inactiveIcon = R.drawable.ic_figma_nav_home_inactive,
        )
        applyNavSideState(
            active = active,
            inactive = inactive,
            container = nav.navTabHistory,
            icon = nav.navIconHistory,
            label = nav.navLabelHistory,
            indicator = nav.navIndicatorHistory,
            selectedState = selected == INDEX_HISTORY,
            activeIcon = R.drawable.ic_figma_nav_history_active,
            inactiveIcon = R.drawable.ic_figma_nav_history_inactive,
        )
        applyNavSideState(
            active = active,
            inactive = inactive,
            container = nav.navTabFiles,
            icon = nav.navIconFiles,
            label = nav.navLabelFiles,
            indicator = nav.navIndicatorFiles,
            selectedState = selected == INDEX_FILES,
            activeIcon = R.drawable.ic_figma_nav_files_active,
            inactiveIcon = R.drawable.ic_figma_nav_files_inactive,
        )
        applyNavSideState(
            active = active,
            inactive = inactive,
            container = nav.navTabMe,
            icon = nav.navIconMe,
            label = nav.navLabelMe,
            indicator = nav.navIndicatorMe,
            selectedState = selected == INDEX_ME,
            activeIcon = R.drawable.ic_figma_nav_me_active,
            inactiveIcon = R.drawable.ic_figma_nav_me_inactive,
        )

        // The FAB keeps no label or background. Its wave state is refreshed from the current
        // view-model state on every selection.
        nav.navIconVoice.alpha = 1f
        nav.navLabelVoice.isVisible = false
        nav.navVoiceFab.setBackgroundResource(0)
        val voiceState = voiceViewModel.uiState.value
        updateVoiceFabRecordingState(voiceState.recording, voiceState.preparing, voiceState.paused)
        nav.navVoiceFab.alpha = 1f
    }

    private fun applyNavSideState(
        active: Int,
        inactive: Int,
        container: View,
        icon: ImageView,
        label: TextView,
        indicator: View,
        selectedState: Boolean,
        activeIcon: Int,
        inactiveIcon: Int,
    ) {
        // The indicator is always hidden and the label always shown. Selection is shown only
        // through the icon, the label color and typeface, and outline clipping.
        icon.alpha = 1f
        icon.setImageResource(
            if (selectedState) {
                activeIcon
            } else {
                inactiveIcon
            },
        )
        label.setTextColor(
            if (selectedState) {
                active
            } else {
                inactive
            },
        )
        label.typeface = if (selectedState) {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } else {
            Typeface.DEFAULT
        }
        indicator.isVisible = false
        label.isVisible = true
        container.setBackgroundResource(0)
        container.clipToOutline = selectedState
        container.invalidateOutline()
    }

    internal fun updateVoiceFabRecordingState(recording: Boolean, preparing: Boolean, paused: Boolean) {
        // The wave shows while preparing, or while recording and not paused. For example,
        // recording = true and paused = true gives false, so the static icon shows.
        val showWave = preparing || (recording && !paused)
        // Repeated calls with the same visual state return here, so a running animation is not
        // restarted.
        if (navVoiceFabRecordingActive == showWave) return
        navVoiceFabRecordingActive = showWave
        if (showWave) {
            nav.navIconVoice.isVisible = false
            nav.navRecordActiveWave.isVisible = true
            nav.navRecordActiveWave.playAnimation()
        } else {
            nav.navRecordActiveWave.cancelAnimation()
            nav.navRecordActiveWave.progress = 0f
            nav.navRecordActiveWave.isVisible = false
            showVoiceReadyRecordLayer()
        }
    }

    private fun showVoiceReadyRecordLayer() {
        nav.navIconVoice.isVisible = true
        nav.navIconVoice.setImageResource(R.drawable.nav_voice_initial)
    }

    override fun openHomeTab() {
        switchToTab(INDEX_HOME)
    }

    override fun openHistoryTab() {
        switchToTab(INDEX_HISTORY)
    }

    override fun openVoiceOriginTab() {
        // Returns to the tab voice was entered from, using home as the fallback target.
        switchToTab(
            MainShellVoiceReturnTabPolicy.targetTab(
                originTabIndex = voiceOriginTabIndex,
                voiceTabIndex = INDEX_VOICE,
                fallbackTabIndex = INDEX_HOME,
            ),
        )
    }

    fun openMainTab(index: Int) {
        // The voice tab cannot be opened this way. For example, 2 maps to home, 7 is sanitized to
        // home, and 3 stays as files.
        switchToTab(sanitizeTabIndex(index).takeIf { it != INDEX_VOICE } ?: INDEX_HOME)
    }

    fun collapseHomeConversationPlaybackFromGlobalTouch(event: MotionEvent): Boolean {
        val homeFragment = childFragmentManager.findFragmentByTag(tabFragmentTag(INDEX_HOME)) as? HomeListFragment
        val historyFragment = childFragmentManager.findFragmentByTag(tabFragmentTag(INDEX_HISTORY)) as? HistoryListFragment

        // The history tab is asked only if the home tab did not collapse anything. The result is
        // true if either one did.
        return homeFragment?.collapseHomeConversationPlaybackFromGlobalTouch(event) == true ||
            historyFragment?.collapseHistoryPlaybackFromGlobalTouch(event) == true
    }

    fun openVoiceTab(templateBinding: RecordingTemplateBinding? = null) {
        pendingVoiceTool = null
        // Stores a normalized template and clears any tool, so a stale tool cannot reach the new
        // voice tab.
        pendingVoiceTemplateBinding = templateBinding?.normalized()
        switchToTab(INDEX_VOICE)
    }

    override fun openRecordingDetail(
        recordId: String,
        isSampleOrGuide: Boolean,
        loadingVisible: Boolean,
        loginPromptVisible: Boolean,
        defaultTab: String?,
    ) {
        val normalizedRecordId = recordId.trim()
        // A blank id does nothing. A sample or guide recording first switches to home and then
        // opens the detail.
        if (normalizedRecordId.isEmpty()) {
            return
        }
        if (isSampleOrGuide) {
            switchToTab(INDEX_HOME)
        }
        recordingDetailLauncher.openRecordingDetail(
            context = requireContext(),
            args = RecordingDetailRouteArgs(
                recordId = normalizedRecordId,
                isSampleOrGuide = isSampleOrGuide,
                loadingVisible = loadingVisible,
                loginPromptVisible = loginPromptVisible,
                defaultTab = defaultTab,
            ),
        )
    }

    override fun openVoiceTabWithPrefill(toolLabel: String) {
        pendingVoiceTool = toolLabel
        pendingVoiceTemplateBinding = null
        // Clearing the index when voice is already shown stops shouldCheckVoiceEntry from skipping
        // the check. Because the previous index becomes -1, the page reset and analytics also run
        // again.
        if (lastFragmentIndex == INDEX_VOICE) {
            lastFragmentIndex = -1
        }
        switchToTab(INDEX_VOICE)
    }

    override fun openRecordingTemplate(item: HomeRecommendedRecordingSceneItem) {
        pendingVoiceTool = null
        // The template id prefers sceneItemId over id, and the scene title fills both name fields.
        pendingVoiceTemplateBinding = RecordingTemplateBinding(
            source = "HOME_RECOMMENDED_SCENE",
            templateId = (item.sceneItemId ?: item.id)?.toLong(),
            templateName = item.title,
            sceneId = item.sceneGroupId?.toString(),
            sceneName = item.title,
        ).normalized()
        switchToTab(INDEX_VOICE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three indices are read back and sanitized in onViewCreated.
        outState.putInt(KEY_SELECTED_NAV_INDEX, selectedNavIndex)
        outState.putInt(KEY_LAST_FRAGMENT_INDEX, lastFragmentIndex)
        outState.putInt(KEY_VOICE_ORIGIN_TAB_INDEX, voiceOriginTabIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The auto-open runnable is removed while the root still exists. Fields are cleared
        // directly instead of relying on the dialogs' dismiss listeners.
        recordingLimitPromptAutoOpen?.let { _binding?.root?.removeCallbacks(it) }
        recordingLimitPromptAutoOpen = null
        recordingLimitPromptDialog?.dismiss()
        recordingLimitPromptDialog = null
        recordingLimitPromptRecordId = null
        activeRecordingPromptDialog?.dismiss()
        activeRecordingPromptDialog = null
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        nav.navVoiceFab.animate().cancel()
        navVoiceFabTouchEligible = false
        nav.navRecordActiveWave.setImageAssetDelegate(null)
        nav.navRecordActiveWave.cancelAnimation()
        miniBarBinding = null
        super.onDestroyView()
        // Cleared after super, so code that runs during super's view teardown can still use the
        // binding.
        _binding = null
    }

    /**
     * Rounds to whole pixels, e.g. 28 dp at density 3.0 is 84 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    /**
     * Only the five tab indices pass unchanged. Anything else, including -1, maps to home.
     */
    private fun sanitizeTabIndex(index: Int): Int = when (index) {
        INDEX_HOME,
        INDEX_HISTORY,
        INDEX_VOICE,
        INDEX_FILES,
        INDEX_ME,
        -> index
        else -> INDEX_HOME
    }

    companion object {
        private const val KEY_SELECTED_NAV_INDEX = "selected_nav_index"
        private const val KEY_LAST_FRAGMENT_INDEX = "last_fragment_index"
        private const val KEY_VOICE_ORIGIN_TAB_INDEX = "voice_origin_tab_index"
        /**
         * The limit prompt stays up for 3 s before opening the detail.
         */
        private const val RECORDING_LIMIT_AUTO_OPEN_DELAY_MS = 3_000L
        private const val RECORDING_LIMIT_DIM_AMOUNT = 0.3f
        private const val RECORDING_LIMIT_PANEL_RADIUS_DP = 34
        /**
         * These indices appear in the fragment tags and in the saved state, so changing them
         * changes which tab a restored state selects.
         */
        private const val INDEX_HOME = 0
        private const val INDEX_HISTORY = 1
        private const val INDEX_VOICE = 2
        private const val INDEX_FILES = 3
        private const val INDEX_ME = 4
        private const val MINI_BAR_RADIUS_DP = 28
        private const val MINI_BAR_ELEVATION_DP = 10
        private const val MINI_BAR_WAVE_LEVEL_EPS = 0.006f
        private const val MINI_BAR_GLASS_REFRESH_INTERVAL_MS = 48L
        /**
         * Size and position of the FAB hit circle as fractions of the view; see
         * isVoiceFabTouchInside.
         */
        private const val NAV_RECORD_HIT_CENTER_X_RATIO = 0.500f
        private const val NAV_RECORD_HIT_CENTER_Y_RATIO = 0.465f
        private const val NAV_RECORD_HIT_RADIUS_RATIO = 0.308f
        private const val NAV_RECORD_PRESS_ANIMATION_MS = 160L
        private const val NAV_RECORD_PRESS_SCALE = 0.96f
        private const val SYSTEM_NAVIGATION_BACKGROUND_OVERLAP_DP = 20f
        /**
         * How long the white cover stays after a detail launch.
         */
        private const val RECORDING_DETAIL_LAUNCH_COVER_MS = 1_500L
    }
}
