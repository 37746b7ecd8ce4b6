/*
 * Runs the explore tab of the files area: a list of deliverable cards with pull-to-refresh, an
 * inline filter header, a pop-up type menu, a card action menu, a text search panel and a
 * hold-to-talk voice search. onViewCreated builds the adapter, wires the listeners and starts a
 * collector that re-renders the filter views from the view model's state. User actions become
 * analytics events plus view-model calls, and results come back through state or the detail-screen
 * result launcher. Voice search is a state machine kept in boolean fields, moved by touch events,
 * a delayed runnable, a login check, the audio permission result and recognizer callbacks.
 */
package com.bean.client.files.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.remote.ApiConstants
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesExploreBinding
import com.bean.client.files.databinding.ItemFilesExploreHeaderBinding
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.navigation.RecordingShareSheet
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassMenuBackground
import com.bean.client.shell.ui.applyFrostedGlassSearchPanelBackground
import com.bean.client.shell.ui.forwardTouchEventsTo
import com.bean.client.shell.ui.installNativePullRefreshIndicator
import com.bean.client.shell.ui.refreshFrostedGlassBackground
import com.bean.client.shell.ui.setNativePullRefreshElasticTargets
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FilesExploreFragment : Hilt_FilesExploreFragment(), MainTabFragment {

    /**
     * Sizes are in dp and go through dp() before use; the four extra keys are read from the result
     * intent of the explore detail screen.
     */
    private companion object {
        const val EXPLORE_HEADER_BOTTOM_SPACE_DP = 14
        const val EXPLORE_DECORATION_FADE_DISTANCE_DP = 64
        const val SEARCH_PANEL_IME_GAP_DP = 8
        const val FILTER_MENU_EDGE_MARGIN_DP = 10
        const val FILTER_MENU_ANCHOR_GAP_DP = 5
        const val FILTER_MENU_WIDTH_DP = 250
        const val FILTER_MENU_HEIGHT_DP = 145
        const val FILTER_MENU_START_OFFSET_DP = 4
        /**
         * Shared by the show and hide animations: the menu grows from this scale and shrinks back
         * to it, shifted up by the start offset.
         */
        const val FILTER_MENU_START_SCALE = 0.96f
        const val FILTER_MENU_SHOW_DURATION_MS = 180L
        const val FILTER_MENU_HIDE_DURATION_MS = 120L
        /**
         * The finger must stay down this long on a search view before startVoiceSearchRunnable
         * runs; lifting earlier removes the pending runnable, so a quick tap never starts voice
         * input.
         */
        const val VOICE_SEARCH_LONG_PRESS_MS = 300L
        /**
         * submitSearch trims the keyword and keeps at most this many characters, so a pasted
         * 60-character text is searched and shown as its first 50.
         */
        const val EXPLORE_SEARCH_KEYWORD_LIMIT = 50
        const val EXPLORE_DETAIL_FAVORITE_UPDATED_EXTRA = "favorite_updated"
        const val EXPLORE_DETAIL_ASSET_TYPE_EXTRA = "asset_type"
        const val EXPLORE_DETAIL_ASSET_REF_ID_EXTRA = "asset_ref_id"
        const val EXPLORE_DETAIL_FAVORITE_EXTRA = "favorite"
    }

    internal val viewModel: FilesViewModel by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView. Deferred callbacks (posts, animation
     * end actions, coroutines) test it for null before touching views, because the binding getter
     * throws outside that window.
     */
    internal var _binding: FragmentFilesExploreBinding? = null
    internal val binding: FragmentFilesExploreBinding get() = _binding!!
    /**
     * Assigned in onViewCreated before the list is configured; reading it earlier throws.
     */
    internal lateinit var adapter: FilesAdapter
    /**
     * Binding of the header row while the adapter has it bound, or null once that binding is
     * recycled. Filter rendering, menu positioning and the scene-row reset all return early while
     * it is null.
     */
    private var exploreHeaderBinding: ItemFilesExploreHeaderBinding? = null
    private var searchPanelExpanded = false
    private var searchController: LiquidSearchPanelController? = null
    private var filterMenuAnimatingOut = false
    private var aiProcessingAuthorizationDialog: Dialog? = null
    /**
     * Signature of the filter content last rendered into the views. Setting it to null forces the
     * next renderExploreFilterMenu call to rebuild the chips and menu rows.
     */
    private var renderedFilterKey: String? = null
    /**
     * Ids with a retry waiting for authorization or running. retryDeliverable returns early when
     * the id is already present, so repeated taps on one card start only one retry.
     */
    internal val retryingDeliverableIds: MutableSet<String> = mutableSetOf()
    /**
     * Row the action menu was opened for; hideActionMenu clears it, so the share, download and
     * delete buttons do nothing once the menu is hidden.
     */
    private var pendingActionMenuRow: FileDeliverableRow? = null
    /**
     * Blocks overlapping favourite clicks while the stored-session check is suspended; cleared in
     * that coroutine's finally block.
     */
    private var favoriteLoginCheckInFlight = false
    /**
     * Every step that sets voiceSearchActive or voiceSearchFinishing to true sets the other to
     * false, so they are never both true: active means audio is streaming, finishing means
     * finish() was called and the final text is awaited.
     */
    private var voiceSearchActive = false
    private var voiceSearchFinishing = false
    /**
     * Set by the drag check while recording and by a cancelling finish; when the recognizer
     * completes, a cancelled session restores the original text instead of applying the
     * transcript.
     */
    private var voiceSearchCancelled = false
    /**
     * True from ACTION_DOWN until up or cancel. The delayed start, the login check and the
     * permission result each give up if it has turned false meanwhile.
     */
    internal var voiceSearchTouchHeld = false
    /**
     * True once the long-press delay has fired for the current gesture; from then on moves drive
     * the cancel feedback and the up or cancel event ends the session.
     */
    internal var voiceSearchStartedByLongPress = false
    private var voiceSearchAwaitingPermission = false
    /**
     * Set only after a stored login token was found for this gesture; beginVoiceSearch refuses to
     * start without it, including when the permission result calls it.
     */
    internal var voiceSearchAuthGranted = false
    private var voiceSearchAuthCheckJob: Job? = null
    /**
     * Screen y of the finger-down event; the cancellation drag is measured from this value.
     */
    private var voiceDownRawY = 0f
    /**
     * Last non-empty partial transcript, used when the final result arrives blank.
     */
    private var voiceSearchLatestText = ""
    /**
     * Search field text captured when a session starts; written back, and re-sent as the query,
     * when the session is cancelled or fails.
     */
    private var voiceSearchOriginalText = ""
    /**
     * Raised by resetExploreListScrollToTop each time the list is sent back to its top.
     */
    internal var resetExploreScrollAfterNextListCommit = false
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    /**
     * Attaches the voice overlay to the window's decor view when it is shown; uninstall runs after
     * the hide fade and in onDestroyView.
     */
    private val voiceOverlayInstaller = FilesVoiceSearchOverlayInstaller()
    private var pendingVoiceSearchView: View? = null
    /**
     * Posted on the touched view with the long-press delay. It reads pendingVoiceSearchView when
     * it runs, so clearing that field also turns a run that could not be removed into a no-op.
     */
    private val startVoiceSearchRunnable = Runnable {
        pendingVoiceSearchView?.let { startVoiceSearchFromLongPress(it) }
    }
    /**
     * Every return from the detail screen first scrolls the list back to the top, even when no
     * result data comes back. Only a result flagged as favourite-updated passes its asset type,
     * ref id and new state to the view model; absent boolean extras count as false.
     */
    private val exploreDetailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        resetExploreListScrollToTop()
        val data = result.data ?: return@registerForActivityResult
        if (!data.getBooleanExtra(EXPLORE_DETAIL_FAVORITE_UPDATED_EXTRA, false)) return@registerForActivityResult
        viewModel.applyExploreFavoriteResult(
            targetType = data.getStringExtra(EXPLORE_DETAIL_ASSET_TYPE_EXTRA),
            targetRefId = data.getStringExtra(EXPLORE_DETAIL_ASSET_REF_ID_EXTRA),
            favorite = data.getBooleanExtra(EXPLORE_DETAIL_FAVORITE_EXTRA, false),
        )
    }
    /**
     * Runs after the audio permission prompt. Voice input starts only if permission was granted,
     * the finger is still down and the login check passed; otherwise the gesture flags are reset,
     * and the denial toast appears only for an actual denial while the fragment is attached.
     */
    private val recordAudioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        voiceSearchAwaitingPermission = false
        if (granted && voiceSearchTouchHeld && voiceSearchAuthGranted) {
            beginVoiceSearch()
        } else {
            voiceSearchTouchHeld = false
            voiceSearchStartedByLongPress = false
            voiceSearchAuthGranted = false
            if (!granted && isAdded) {
                BeanToast.makeText(requireContext(), R.string.files_voice_search_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var recordingShareRepository: RecordingShareRepository
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer

    /**
     * Recognizer callbacks for one voice session. Partial transcripts update the overlay and the
     * search field live without running a search; completion applies the final text as the query
     * unless the session was cancelled; an error rolls the field and query back to the text
     * captured at start.
     */
    private val voiceSearchCallbacks = object : AppStreamingAsrCallbacks {
        override fun onReady() {
            renderVoiceSearchTranscript("")
        }

        override fun onTranscript(text: String, isFinal: Boolean) {
            // A blank partial is still rendered, clearing the shown text, but it does not
            // overwrite the last non-empty transcript.
            val transcript = text.trim()
            if (transcript.isNotEmpty()) {
                voiceSearchLatestText = transcript
            }
            renderVoiceSearchTranscript(transcript)
            renderVoiceSearchText(transcript)
        }

        override fun onCompleted(text: String) {
            voiceSearchActive = false
            voiceSearchFinishing = false
            // A blank final result falls back to the last non-empty partial: final "" after
            // partial "coffee" searches for "coffee".
            val transcript = text.trim().ifBlank { voiceSearchLatestText.trim() }
            // The final text becomes the query only when the session was not cancelled, the text
            // is non-empty and the view still exists; the panel is opened without focusing the
            // input.
            if (!voiceSearchCancelled && transcript.isNotEmpty() && _binding != null) {
                setSearchPanelExpanded(expanded = true, focusInput = false)
                renderVoiceSearchText(transcript)
                viewModel.setSearchQuery(transcript)
            } else if (voiceSearchCancelled) {
                restoreVoiceSearchOriginalText()
            }
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
        }

        override fun onError(message: String) {
            voiceSearchActive = false
            voiceSearchFinishing = false
            voiceSearchStartedByLongPress = false
            restoreVoiceSearchOriginalText()
            hideVoiceOverlay()
            // The message is shown only while attached and when it has content, since
            // requireContext would throw after detachment.
            if (isAdded && message.isNotBlank()) {
                BeanToast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentFilesExploreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is switched to explore content before the adapter, the loads and the
        // state collector are set up.
        viewModel.setContentMode(FilesContentMode.EXPLORE)
        BeanAnalytics.track(
            eventName = "explore_view",
            properties = mapOf("source" to "files_explore_tab"),
        )
        // Card and generating-card taps both open the detail screen through exploreDetailLauncher
        // so its result is read on return; they differ only in the analytics source, and the
        // generating path also closes the action menu.
        adapter = FilesAdapter(
            displayMode = FilesAdapter.DisplayMode.EXPLORE,
            onItemClick = { row ->
                BeanAnalytics.track(
                    eventName = "template_detail_view",
                    properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_card"),
                )
                exploreDetailLauncher.launch(FileDetailActivity.createExploreIntent(requireContext(), row))
            },
            onGeneratingClick = { row ->
                hideActionMenu()
                BeanAnalytics.track(
                    eventName = "template_detail_view",
                    properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_generating_card"),
                )
                exploreDetailLauncher.launch(FileDetailActivity.createExploreIntent(requireContext(), row))
            },
            onShareClick = {
                BeanToast.makeText(requireContext(), R.string.files_explore_share_unavailable, Toast.LENGTH_SHORT).show()
            },
            onMoreClick = { row, anchor -> showActionMenu(row, anchor) },
            onFavoriteClick = { row ->
                BeanAnalytics.track(
                    eventName = "template_favorite_change",
                    properties = exploreRowAnalyticsProperties(row) + mapOf(
                        "source" to "explore_card",
                        "to_favorite" to (row.item.favorite != true),
                    ),
                )
                handleExploreFavoriteClick(row)
            },
            onRetryClick = { row ->
                BeanAnalytics.track(
                    eventName = "product_regenerate_click",
                    properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_card"),
                )
                retryDeliverable(row)
            },
            onDeleteClick = { row -> showDeleteConfirm(row) },
            onExploreHeaderBound = ::bindExploreHeader,
            onExploreHeaderRecycled = { boundBinding ->
                if (exploreHeaderBinding === boundBinding) {
                    // Cleared only when the recycled binding is the one currently held; if a newer
                    // header was bound first, a late recycle of the old one must not drop the new
                    // reference.
                    exploreHeaderBinding = null
                }
            },
            onExploreFooterShuffleClick = { shuffleExplore(source = "footer_shuffle_button") },
        )

        // Change animations are turned off so a card rebound after a state update redraws in place
        // instead of cross-fading.
        binding.filesList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = this@FilesExploreFragment.adapter
            BeanListBottomSpacing.install(this, bottomSpaceDp = EXPLORE_HEADER_BOTTOM_SPACE_DP)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        // These run after the adapter is attached. setupSearch creates the controller that
        // setSearchPanelExpanded prefers, and stabilizeInteractiveLayerOrder then stacks the
        // overlays above the list.
        setupPagination()
        setupActionMenu()
        setupSearch()
        setupFilterMenu()
        applyGlassSurfaces()
        stabilizeInteractiveLayerOrder()
        // The title chrome is first applied once the list has been laid out, since the scroll
        // offset it uses needs a measured list.
        binding.filesList.doOnLayout {
            updateExploreScrollChrome()
        }

        binding.filesRefresh.setColorSchemeColors(0xFFB642D0.toInt())
        binding.filesRefresh.setDistanceToTriggerSync(dp(72))
        installNativePullRefreshIndicator(
            refreshLayout = binding.filesRefresh,
            indicatorView = binding.filesNativePullRefresh,
        )
        // The list and the three state views are the elastic targets of the pull, so the same pull
        // gesture works whichever of them is showing.
        binding.filesRefresh.setNativePullRefreshElasticTargets(
            binding.filesList,
            binding.filesEmpty,
            binding.filesEmptyFilter,
            binding.filesError,
        )
        // During a pull, chrome animations are stopped and the chrome is forced to its top state
        // only if the list cannot scroll further up; updateExploreScrollChrome returns early while
        // a pull is active. When the pull ends, the chrome is recomputed on the next frame from
        // the real offset, if the view still exists.
        binding.filesRefresh.setNativePullRefreshActiveListener { active ->
            if (active) {
                cancelExploreChromeAnimations()
                if (isExploreListPinnedAtTop()) {
                    applyExploreChromeForScroll(0)
                }
                return@setNativePullRefreshActiveListener
            }

            binding.filesList.post {
                if (_binding != null) {
                    updateExploreScrollChrome()
                }
            }
        }
        binding.filesRefresh.setOnRefreshListener {
            BeanAnalytics.track("explore_refresh_click", mapOf("source" to "pull_refresh"))
            viewModel.refreshFromUserPull()
        }
        // The empty, filtered-empty and error views pass their touches to the refresh layout, so
        // these non-scrolling states can still be pulled to refresh.
        binding.filesEmpty.forwardTouchEventsTo(binding.filesRefresh)
        binding.filesEmptyFilter.forwardTouchEventsTo(binding.filesRefresh)
        binding.filesError.forwardTouchEventsTo(binding.filesRefresh)

        // repeatOnLifecycle restarts this block each time the view reaches STARTED and cancels it
        // on stop, so the loads and the collection run once per start. The loads are launched
        // before collect, which suspends until the block is cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launchOnViewCreatedLoads(this@FilesExploreFragment)
                viewModel.state.collect { state ->
                    renderExploreFilterMenu(state)
                }
            }
        }
        viewModel.refresh()
    }

    /**
     * Checks for a stored login session before changing anything: without one it shows a message
     * chosen by the current favourite state and navigates to login when the activity is a
     * RootNavController; with one it asks the view model to toggle. A failing token lookup counts
     * as no session, and finally clears the in-flight flag even on cancellation.
     */
    private fun handleExploreFavoriteClick(row: FileDeliverableRow) {
        if (favoriteLoginCheckInFlight) return
        favoriteLoginCheckInFlight = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val clickAction = ExploreFavoriteLoginPolicy.resolve(
                    hasStoredLoginSession = runCatching {
                        sessionRepository.hasStoredToken()
                    }.getOrDefault(false),
                )
                // The token check suspends, so the fragment may have detached or lost its view
                // before this point.
                if (!isAdded || _binding == null) return@launch
                when (clickAction) {
                    ExploreFavoriteClickAction.OPEN_LOGIN -> {
                        BeanToast.show(requireContext(), favoriteLoginRequiredMessageRes(row))
                        if (isAdded && _binding != null) {
                            (requireActivity() as? RootNavController)?.navigateGlobalToLogin()
                        }
                    }
                    ExploreFavoriteClickAction.MUTATE_FAVORITE -> viewModel.toggleExploreFavorite(row)
                }
            } finally {
                favoriteLoginCheckInFlight = false
            }
        }
    }

    /**
     * The cancel message is used when the row is currently favourited, the add message otherwise,
     * including when favourite is null.
     */
    private fun favoriteLoginRequiredMessageRes(row: FileDeliverableRow): Int {
        return if (row.item.favorite == true) {
            R.string.files_favorite_cancel_failed
        } else {
            R.string.files_favorite_add_failed
        }
    }

    /**
     * Each scroll callback refreshes the search button's frosted background and the title chrome.
     * Any real movement closes the action and filter menus, and vertical movement also collapses
     * an open search panel.
     */
    private fun setupPagination() {
        binding.filesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                binding.filesSearchButton.refreshFrostedGlassBackground()
                updateExploreScrollChrome()
                if (dx != 0 || dy != 0) {
                    hideActionMenu()
                    hideFilterMenu()
                    if (dy != 0) {
                        collapseSearchPanelForScroll()
                    }
                }
            }
        })
    }

    /**
     * Does nothing until the header is bound. Empty type and scene lists are replaced by a single
     * all entry, while the industry list is used as it is, so an empty one renders no industry
     * chips. The header title is set on every call, even when the option views are kept.
     */
    internal fun renderExploreFilterMenu(state: FilesUiState) {
        val headerBinding = exploreHeaderBinding ?: return
        val filterOptions = state.exploreFilters.ifEmpty { listOf(FilesExploreFilter.all) }
        val industryOptions = state.exploreIndustryOccupations
        val sceneFilters = state.exploreSceneFilters.ifEmpty { listOf(FilesExploreSceneFilter.all) }
        val selectedIndustryIndex = state.selectedExploreIndustryOccupationIndex()
        val selectedIndex = state.filterIndex
        val selectedSceneIndex = state.selectedExploreSceneFilterIndex()
        headerBinding.filesFilterTitle.text = exploreTypeMenuLabel(state.selectedExploreFilter())
        // Sections are joined with "##" and the selection suffix starts with "#", so a change to
        // any rendered option field or to any selected index gives a new key and a rebuild;
        // identical emissions leave the views untouched.
        val nextRenderedKey =
            filterOptions.joinToString("|") { "${it.id}:${it.title}:${it.assetType}:${it.cardType}" } +
                "##" +
                industryOptions.joinToString("|") {
                    "${it.id}:${it.title}:${it.industryOptionId}:${it.occupationOptionId}:${it.virtualAll}"
                } +
                "##" +
                sceneFilters.joinToString("|") {
                    "${it.id}:${it.title}:${it.sceneGroupId}:${it.sceneId}:${it.sceneItemId}:${it.virtualAll}"
                } +
                "#$selectedIndustryIndex:$selectedIndex:$selectedSceneIndex:${state.hasExplicitExploreSceneSelection}"
        if (renderedFilterKey == nextRenderedKey) return

        renderedFilterKey = nextRenderedKey
        renderInlineExploreFilters(
            headerBinding = headerBinding,
            industryOptions = industryOptions,
            sceneFilters = sceneFilters,
            selectedIndustryIndex = selectedIndustryIndex,
            selectedSceneIndex = selectedSceneIndex,
        )
        // The type menu rows are rebuilt together with the inline chips, so selected flags and
        // captured indices always match the rendered state.
        binding.filesFilterTypeOptions.removeAllViews()
        filterOptions.forEachIndexed { index, filter ->
            binding.filesFilterTypeOptions.addView(
                createExploreTypeOptionRow(
                    parent = binding.filesFilterTypeOptions,
                    label = exploreTypeMenuLabel(filter),
                    selected = selectedIndex == index,
                ) {
                    // from_index is the selection when the rows were built; a selection change
                    // alters the key and rebuilds the rows, so it matches the current selection.
                    BeanAnalytics.track(
                        eventName = "explore_product_type_switch",
                        properties = mapOf(
                            "source" to "type_menu",
                            "from_index" to selectedIndex,
                            "to_index" to index,
                            "filter_title" to filter.title,
                        ),
                    )
                    // The scene index is read from the state at click time rather than captured at
                    // render, so the current scene selection is kept when only the type changes.
                    BeanAnalytics.track(
                        eventName = "explore_filter_change",
                        properties = mapOf(
                            "source" to "type_menu",
                            "type_index" to index,
                            "scene_index" to viewModel.state.value.selectedExploreSceneFilterIndex(),
                        ),
                    )
                    hideFilterMenu()
                    viewModel.setExploreFilters(
                        typeIndex = index,
                        sceneIndex = viewModel.state.value.selectedExploreSceneFilterIndex(),
                    )
                },
            )
        }
    }

    /**
     * Replaces every chip in both inline rows. An industry chip sets the industry and scrolls the
     * scene row back to its start, because the scene choices follow the industry; a scene chip
     * only sets the scene.
     */
    private fun renderInlineExploreFilters(
        headerBinding: ItemFilesExploreHeaderBinding,
        industryOptions: List<FilesExploreIndustryOccupationFilter>,
        sceneFilters: List<FilesExploreSceneFilter>,
        selectedIndustryIndex: Int,
        selectedSceneIndex: Int,
    ) {
        headerBinding.filesExploreIndustryFilters.removeAllViews()
        industryOptions.forEachIndexed { index, filter ->
            headerBinding.filesExploreIndustryFilters.addView(
                createIndustryFilterChip(
                    label = filter.title,
                    selected = selectedIndustryIndex == index,
                ) {
                    BeanAnalytics.track(
                        eventName = "explore_filter_change",
                        properties = mapOf("source" to "inline_industry", "filter_title" to filter.title, "filter_index" to index),
                    )
                    viewModel.setExploreIndustryOccupation(index)
                    resetExploreDependentScroll()
                },
            )
        }

        headerBinding.filesExploreSceneFilters.removeAllViews()
        // A scene entry flagged virtualAll shows a fixed label instead of its own title; analytics
        // still record the title.
        sceneFilters.forEachIndexed { index, filter ->
            val label = if (filter.virtualAll) {
                "全部"
            } else {
                filter.title
            }
            headerBinding.filesExploreSceneFilters.addView(
                createSceneFilterChip(
                    label = label,
                    selected = selectedSceneIndex == index,
                ) {
                    BeanAnalytics.track(
                        eventName = "explore_filter_change",
                        properties = mapOf("source" to "inline_scene", "filter_title" to filter.title, "filter_index" to index),
                    )
                    viewModel.setExploreSceneFilter(index)
                },
            )
        }
    }

    /**
     * Industry chips are always bold and differ only in text colour when selected; they are spaced
     * 22dp apart.
     */
    private fun createIndustryFilterChip(
        label: String,
        selected: Boolean,
        onClick: () -> Unit,
    ): TextView {
        return TextView(requireContext()).apply {
            layoutParams = inlineFilterChipLayoutParams(endMarginDp = 22)
            includeFontPadding = false
            minWidth = dp(44)
            gravity = android.view.Gravity.CENTER
            maxLines = 1
            text = label
            textSize = 14F
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(if (selected) 0xFFB642D0.toInt() else 0xFF333333.toInt())
            setOnClickListener { onClick() }
        }
    }

    /**
     * Scene chips switch typeface, text colour and background drawable together on selection, with
     * 12dp side padding and 8dp spacing.
     */
    private fun createSceneFilterChip(
        label: String,
        selected: Boolean,
        onClick: () -> Unit,
    ): TextView {
        return TextView(requireContext()).apply {
            layoutParams = inlineFilterChipLayoutParams(endMarginDp = 8)
            includeFontPadding = false
            minWidth = dp(46)
            gravity = android.view.Gravity.CENTER
            maxLines = 1
            text = label
            textSize = 13F
            typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            setTextColor(if (selected) 0xFFB642D0.toInt() else 0x80000000.toInt())
            setPadding(dp(12), 0, dp(12), 0)
            setBackgroundResource(
                if (selected) {
                    R.drawable.bg_files_explore_scene_chip_selected
                } else {
                    R.drawable.bg_files_explore_scene_chip_unselected
                },
            )
            setOnClickListener { onClick() }
        }
    }

    /**
     * Width wraps the label while height matches the row, so chips of one row share its height.
     */
    private fun inlineFilterChipLayoutParams(endMarginDp: Int): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).apply {
            marginEnd = dp(endMarginDp)
        }
    }

    /**
     * The inner radio dot is visible only on the selected row; the row is inflated without
     * attaching so the caller adds it.
     */
    private fun createExploreTypeOptionRow(
        parent: ViewGroup,
        label: String,
        selected: Boolean,
        onClick: () -> Unit,
    ): View {
        val row = layoutInflater.inflate(R.layout.item_files_explore_type_menu_option, parent, false)
        row.findViewById<TextView>(R.id.explore_type_option_label).text = label
        row.findViewById<View>(R.id.explore_type_option_radio_inner).isVisible = selected
        row.setOnClickListener { onClick() }
        return row
    }

    /**
     * The all-type title is passed in so the policy can label the all filter from a string
     * resource.
     */
    private fun exploreTypeMenuLabel(filter: FilesExploreFilter): String {
        return FilesExploreFilterTitlePolicy.title(
            typeFilter = filter,
            allTypeTitle = getString(R.string.files_filter_type_all),
        )
    }

    /**
     * Buttons, scrim and panel action are made non-focusable so focus cannot settle on them
     * instead of the input. Searches are submitted from the custom IME search listener and from
     * the editor action for IME search or hardware Enter. Finally the long-press handler is
     * installed on the mic, the input and the panel.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupSearch() {
        binding.filesSearchButton.makeNonTextFocusable()
        binding.filesSearchScrim.makeNonTextFocusable()
        binding.filesSearchPanelAction.makeNonTextFocusable()
        installSearchPanelScrollCollapseGesture()
        binding.filesSearch.setOnImeSearchActionListener { submitSearch() }
        // Returns whether it searched, so other editor actions keep their default handling.
        binding.filesSearch.setOnEditorActionListener { _, actionId, event ->
            val doSearch = actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
            if (doSearch) submitSearch()
            doSearch
        }
        // The controller receives submitSearch, a clear callback that empties the query, and a
        // callback that cancels a running or finishing voice session; its expanded-state changes
        // are mirrored into searchPanelExpanded and close both menus.
        searchController = LiquidSearchPanelController(
            binding.root,
            binding.filesSearchButton,
            binding.filesSearchPanel,
            binding.filesSearchScrim,
            binding.filesSearch,
            binding.filesSearchMic,
            binding.filesSearchPanelAction,
            ::submitSearch,
            { viewModel.setSearchQuery("") },
            {},
            { _ -> },
            { _ -> },
            {
                if (voiceSearchActive || voiceSearchFinishing) {
                    finishVoiceSearch(cancel = true)
                }
            },
            stabilizeLayerOrder = ::stabilizeInteractiveLayerOrder,
            onExpandedChanged = { expanded ->
                searchPanelExpanded = expanded
                if (expanded) {
                    hideActionMenu()
                    hideFilterMenu()
                }
            },
            onScrimClick = { setSearchPanelExpanded(false) },
        ).also {
            // Bound with false to match the initial searchPanelExpanded value.
            it.bind(false)
            it.applyImeInsets()
        }
        installVoiceSearchLongPress(binding.filesSearchMic)
        installVoiceSearchLongPress(binding.filesSearch)
        installVoiceSearchLongPress(binding.filesSearchPanel)
    }

    /**
     * The interceptor only watches and returns false, so the list still scrolls normally. The down
     * position lives in this closure; with a slop of 16px, a move of dx 5, dy 20 collapses the
     * panel while dx 30, dy 20 does not. This also covers drags that produce no scroll, such as at
     * the list's edge.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun installSearchPanelScrollCollapseGesture() {
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        var downX = 0f
        var downY = 0f

        // Collapses the expanded search panel once a vertical drag on the list passes the touch slop.
        binding.filesList.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (searchPanelExpanded) {
                            val dx = event.x - downX
                            val dy = event.y - downY
                            if (abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                                collapseSearchPanelForScroll()
                            }
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Targets other than the input become clickable so their own touch handling consumes the down
     * event and the rest of the gesture reaches this listener; the input keeps its own clickable
     * state. System long-click is switched off because the long press is timed by the handler
     * instead.
     */
    private fun installVoiceSearchLongPress(target: View) {
        if (target.id != R.id.files_search) {
            target.isClickable = true
        }
        target.isLongClickable = false
        target.setOnTouchListener { view, event ->
            handleVoiceSearchTouch(view, event)
        }
    }

    /**
     * Before a session starts only the mic consumes touches; the input and panel return false so
     * their normal taps and typing still work, and they claim moves and the final up or cancel
     * only once voice input has begun.
     */
    private fun handleVoiceSearchTouch(view: View, event: MotionEvent): Boolean {
        val consumesMic = view.id == R.id.files_search_mic
        when (event.actionMasked) {
            // Each down discards the previous attempt: the login check and delayed start are
            // cancelled, the gesture flags are reset, and the start runnable is posted on this
            // view with the long-press delay.
            MotionEvent.ACTION_DOWN -> {
                voiceSearchAuthCheckJob?.cancel()
                voiceSearchAuthCheckJob = null
                cancelPendingVoiceSearchStart()
                voiceDownRawY = event.rawY
                voiceSearchCancelled = false
                voiceSearchAuthGranted = false
                voiceSearchTouchHeld = true
                voiceSearchStartedByLongPress = false
                pendingVoiceSearchView = view
                view.postDelayed(startVoiceSearchRunnable, VOICE_SEARCH_LONG_PRESS_MS)
                return consumesMic
            }
            // Once voice input has started, every move updates the cancellation state from the
            // vertical drag and is consumed.
            MotionEvent.ACTION_MOVE -> {
                if (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing) {
                    updateVoiceSearchCancellation(event.rawY)
                    return true
                }
                return consumesMic
            }
            // A quick tap only removes the pending start. For a started session, up commits unless
            // the gesture policy reports a cancelling drag, and a system cancel always discards.
            // The long-press flag stays set while the recognizer is finishing; if the session
            // never got going (for example, still in the login check), it is cleared here.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val shouldFinishVoice = voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing
                cancelPendingVoiceSearchStart()
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                // Releases the interception block set when the long press began, so the list can
                // scroll again.
                view.parent?.requestDisallowInterceptTouchEvent(false)
                if (shouldFinishVoice) {
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        finishVoiceSearch(cancel = !FilesVoiceSearchGesturePolicy.shouldCommit(true, voiceSearchCancelled))
                    } else {
                        finishVoiceSearch(cancel = true)
                    }
                    if (!voiceSearchActive && !voiceSearchFinishing) {
                        voiceSearchStartedByLongPress = false
                    }
                    return true
                }
                return consumesMic
            }
        }
        // Other actions, such as extra pointers, are consumed only by the mic and only while a
        // session is underway.
        return consumesMic && (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing)
    }

    /**
     * Called by the delayed runnable; gives up if the finger was lifted or the view is gone.
     * Parent interception is blocked so the list does not take over the drag, then the stored
     * token is checked in a coroutine: no token (or a failing lookup) releases the parent and
     * shows the login dialog, a token marks auth granted and starts voice input.
     */
    private fun startVoiceSearchFromLongPress(view: View) {
        if (!voiceSearchTouchHeld || _binding == null) return
        pendingVoiceSearchView = null
        voiceSearchStartedByLongPress = true
        view.parent?.requestDisallowInterceptTouchEvent(true)
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = viewLifecycleOwner.lifecycleScope.launch {
            val hasStoredToken = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
            // The finger must still be down after the suspended check; releasing meanwhile ends
            // the attempt silently.
            if (!voiceSearchTouchHeld || _binding == null) return@launch
            if (!hasStoredToken) {
                view.parent?.requestDisallowInterceptTouchEvent(false)
                showVoiceSearchLoginRequiredDialog()
                return@launch
            }
            voiceSearchAuthGranted = true
            beginVoiceSearch()
        }
    }

    /**
     * Removes the runnable from the same view it was posted on and forgets that view.
     */
    private fun cancelPendingVoiceSearchStart() {
        pendingVoiceSearchView?.removeCallbacks(startVoiceSearchRunnable)
        pendingVoiceSearchView = null
    }

    /**
     * The gesture policy decides from the down and current raw y with a 48dp threshold, which is
     * 96px at density 2; the hint text and the waveform style follow the result on every move.
     */
    private fun updateVoiceSearchCancellation(currentRawY: Float) {
        val cancelled = FilesVoiceSearchGesturePolicy.isCancellationDrag(
            downRawY = voiceDownRawY,
            currentRawY = currentRawY,
            thresholdPx = dp(48).toFloat(),
        )
        voiceSearchCancelled = cancelled
        _binding?.filesVoiceHint?.setText(
            if (cancelled) R.string.files_voice_search_cancel else R.string.files_voice_search_hold,
        )
        _binding?.filesVoiceWaveform?.setCancelling(cancelled)
    }

    /**
     * The gesture flags are cleared before the guard, so the gesture ends even when no dialog is
     * shown. Only one dialog exists at a time, and its reference is dropped on dismiss.
     */
    internal fun showVoiceSearchLoginRequiredDialog() {
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        voiceSearchAuthGranted = false
        voiceSearchStartedByLongPress = false
        if (!isAdded || _binding == null || voiceSearchLoginRequiredDialog?.isShowing == true) return
        voiceSearchLoginRequiredDialog = requireContext().showBeanAppActionDialog(
            getString(R.string.files_voice_search_login_required_title),
            getString(R.string.files_voice_search_login_required_message),
            buttons = listOf(
                BeanAppDialogButton(
                    getString(R.string.files_voice_search_login_required_action),
                ),
            ),
            onDismiss = { voiceSearchLoginRequiredDialog = null },
        )
    }

    /**
     * Returns early unless attached, authorised and idle, so repeated calls start at most one
     * session. The panel opens without focusing the input and the keyboard is hidden. Without the
     * audio permission it requests it and returns; the permission result calls back here. A false
     * return from the recognizer rolls the UI back and shows the busy toast.
     */
    internal fun beginVoiceSearch() {
        if (!isAdded || _binding == null || !voiceSearchAuthGranted || voiceSearchActive || voiceSearchFinishing) return
        setSearchPanelExpanded(expanded = true, focusInput = false)
        hideKeyboardOnly()
        binding.filesSearch.clearFocus()
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.RECORD_AUDIO,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            voiceSearchAwaitingPermission = true
            recordAudioPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            return
        }
        voiceSearchAwaitingPermission = false
        voiceSearchActive = true
        voiceSearchFinishing = false
        voiceSearchCancelled = false
        voiceSearchLatestText = ""
        // Captured before any transcript is written into the field, so cancel and error can
        // restore what the user had typed.
        voiceSearchOriginalText = binding.filesSearch.text?.toString().orEmpty()
        renderVoiceSearchTranscript("")
        showVoiceSearchVisualState()
        binding.filesVoiceHint.setText(R.string.files_voice_search_hold)
        if (!appStreamingAsrRecognizer.start(
                scope = viewLifecycleOwner.lifecycleScope,
                scene = "search_input",
                callbacks = voiceSearchCallbacks,
            )
        ) {
            voiceSearchActive = false
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
            BeanToast.makeText(requireContext(), R.string.files_voice_search_busy, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * No-op unless a session is running or finishing. Cancel ends at once: the recognizer is
     * cancelled, text and query are restored and the overlay hides; voiceSearchCancelled is set so
     * a later completion takes the restore branch. Commit moves to finishing, shows the last
     * partial with the recognizing hint and asks the recognizer to finish; the final text arrives
     * through onCompleted.
     */
    private fun finishVoiceSearch(cancel: Boolean) {
        if (!voiceSearchActive && !voiceSearchFinishing) return
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        if (cancel) {
            voiceSearchCancelled = true
            voiceSearchActive = false
            voiceSearchFinishing = false
            voiceSearchStartedByLongPress = false
            appStreamingAsrRecognizer.cancel()
            restoreVoiceSearchOriginalText()
            hideVoiceOverlay()
            return
        }
        voiceSearchActive = false
        voiceSearchFinishing = true
        renderVoiceSearchTranscript(voiceSearchLatestText)
        binding.filesVoiceHint.setText(R.string.files_voice_search_recognizing)
        appStreamingAsrRecognizer.finish()
    }

    /**
     * The text is replaced only when it differs, so an identical transcript does not reset the
     * field; the cursor always moves to the end.
     */
    private fun renderVoiceSearchText(text: String) {
        val searchInput = _binding?.filesSearch ?: return
        if (searchInput.text?.toString() != text) {
            searchInput.setText(text)
        }
        searchInput.setSelection(text.length)
    }

    /**
     * The original text is also sent again as the query, so the result list matches the restored
     * field.
     */
    private fun restoreVoiceSearchOriginalText() {
        val searchInput = _binding?.filesSearch ?: return
        if (searchInput.text?.toString() != voiceSearchOriginalText) {
            searchInput.setText(voiceSearchOriginalText)
        }
        searchInput.setSelection(voiceSearchOriginalText.length)
        viewModel.setSearchQuery(voiceSearchOriginalText)
    }

    /**
     * The overlay is put into the window first. If it was already visible its alpha snaps to 1,
     * otherwise it fades in over 180 ms. It is raised above siblings, the waveform starts in its
     * normal style, and its centre is aligned to the search panel on the next frame, once sizes
     * are known.
     */
    private fun showVoiceSearchVisualState() {
        if (_binding == null) return
        installVoiceOverlayInWindow()
        binding.filesVoiceOverlay.animate().cancel()
        val wasVisible = binding.filesVoiceOverlay.isVisible
        binding.filesVoiceOverlay.isVisible = true
        if (wasVisible) {
            binding.filesVoiceOverlay.alpha = 1f
        } else {
            binding.filesVoiceOverlay.alpha = 0f
            binding.filesVoiceOverlay.animate()
                .alpha(1f)
                .setDuration(180)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
        binding.filesVoiceOverlay.bringToFront()
        binding.filesVoiceWaveform.setCancelling(false)
        binding.filesVoiceWaveform.start()
        binding.filesVoiceOverlay.post { alignVoiceOverlayToSearchPanel() }
    }

    /**
     * Any running fade is cancelled before fading out over 160 ms. The end action uses the binding
     * captured here, hides the overlay, restores alpha 1 for the next show and removes it from the
     * window.
     */
    private fun hideVoiceOverlay() {
        val activeBinding = _binding ?: return
        activeBinding.filesVoiceWaveform.stop()
        activeBinding.filesVoiceWaveform.setCancelling(false)
        renderVoiceSearchTranscript("")
        activeBinding.filesVoiceOverlay.animate().cancel()
        activeBinding.filesVoiceOverlay.animate()
            .alpha(0f)
            .setDuration(160)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                activeBinding.filesVoiceOverlay.isVisible = false
                activeBinding.filesVoiceOverlay.alpha = 1f
                voiceOverlayInstaller.uninstall(activeBinding.filesVoiceOverlay)
            }
            .start()
    }

    /**
     * The transcript and its tail view show only when the trimmed text is non-empty.
     */
    private fun renderVoiceSearchTranscript(text: String) {
        if (_binding == null) return
        val transcript = text.trim()
        binding.filesVoiceTranscript.text = transcript
        val hasTranscript = transcript.isNotEmpty()
        binding.filesVoiceTranscript.isVisible = hasTranscript
        binding.filesVoiceTail.isVisible = hasTranscript
    }

    /**
     * Returns false without a binding or when the decor view is not a ViewGroup; otherwise returns
     * the installer's result.
     */
    private fun installVoiceOverlayInWindow(): Boolean {
        val overlay = _binding?.filesVoiceOverlay ?: return false
        val decorView = requireActivity().window.decorView as? ViewGroup ?: return false
        return voiceOverlayInstaller.install(
            overlay = overlay,
            windowRoot = decorView,
        )
    }

    /**
     * Skips when either view is not yet measured. Converts the panel's vertical centre into
     * overlay coordinates: panel top 300, overlay top 100 and panel height 56 give 300 - 100 + 28
     * = 228.
     */
    private fun alignVoiceOverlayToSearchPanel() {
        val activeBinding = _binding ?: return
        val panel = activeBinding.filesSearchPanel
        val overlay = activeBinding.filesVoiceOverlay
        if (panel.width <= 0 || panel.height <= 0 || overlay.width <= 0 || overlay.height <= 0) {
            return
        }

        val panelLocation = IntArray(2)
        val overlayLocation = IntArray(2)
        panel.getLocationInWindow(panelLocation)
        overlay.getLocationInWindow(overlayLocation)
        overlay.setWaveCenterY(
            panelLocation[1] - overlayLocation[1] + panel.height * 0.5f,
        )
    }

    /**
     * The keyword is written back into the field only if trimming or the limit changed it. An
     * empty keyword clears the query and collapses the panel; a non-empty one keeps the panel open
     * with the input focused.
     */
    internal fun submitSearch() {
        val keyword = binding.filesSearch.text?.toString()
            .orEmpty()
            .trim()
            .take(EXPLORE_SEARCH_KEYWORD_LIMIT)
        if (binding.filesSearch.text?.toString().orEmpty() != keyword) {
            binding.filesSearch.setText(keyword)
            binding.filesSearch.setSelection(keyword.length)
        }
        BeanAnalytics.track(
            eventName = "template_search",
            properties = mapOf(
                "source" to "files_explore",
                "keyword" to keyword,
                "keyword_length" to keyword.length,
            ),
        )
        viewModel.setSearchQuery(keyword)
        setSearchPanelExpanded(expanded = keyword.isNotEmpty(), focusInput = keyword.isNotEmpty())
    }

    /**
     * Only an open panel is collapsed, so scroll callbacks cost nothing while it is closed.
     */
    internal fun collapseSearchPanelForScroll() {
        if (searchPanelExpanded) {
            setSearchPanelExpanded(expanded = false)
        }
    }

    /**
     * When the panel is already in the requested state, only the focus request is honoured.
     * Opening closes both menus; the state flag is updated before the controller is told, and the
     * controller never focuses the input, which is done here afterwards. Without a controller the
     * views are toggled directly and closing hides the keyboard.
     */
    private fun setSearchPanelExpanded(
        expanded: Boolean,
        focusInput: Boolean = expanded,
        clearQuery: Boolean = false,
    ) {
        if (searchPanelExpanded == expanded) {
            if (expanded && focusInput) {
                ensureSearchInputFocused()
            }
            return
        }

        if (expanded) {
            hideActionMenu()
            hideFilterMenu()
        }
        searchPanelExpanded = expanded
        searchController?.setExpanded(expanded = expanded, focusInput = false, clearQuery = clearQuery)
            ?: run {
                binding.filesSearchPanel.isVisible = expanded
                binding.filesSearchScrim.isVisible = expanded
                binding.filesSearchButton.isVisible = !expanded
                stabilizeInteractiveLayerOrder()
                if (!expanded) {
                    hideKeyboardOnly()
                    binding.filesSearch.clearFocus()
                }
            }
        if (expanded && focusInput) {
            ensureSearchInputFocused()
        }
    }

    /**
     * Focus is cleared from the list and the header title first so they cannot keep it. Focus,
     * cursor placement and an input restart are done now and repeated on the next loop turn, and
     * only then is the keyboard requested.
     */
    private fun ensureSearchInputFocused() {
        val searchInput = binding.filesSearch
        binding.filesList.clearFocus()
        exploreHeaderBinding?.let { headerBinding ->
            headerBinding.filesFilterTitleContainer.clearFocus()
        }
        searchInput.isFocusableInTouchMode = true
        searchInput.requestFocus()
        searchInput.requestFocusFromTouch()
        searchInput.setSelection(searchInput.text?.length ?: 0)
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.restartInput(searchInput)
        searchInput.post {
            if (_binding == null) return@post
            searchInput.isFocusableInTouchMode = true
            searchInput.requestFocus()
            searchInput.requestFocusFromTouch()
            searchInput.setSelection(searchInput.text?.length ?: 0)
            imm?.restartInput(searchInput)
            imm?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * A tap on the overlay closes the menu; the empty listener on the menu consumes taps so they
     * do not fall through to the overlay.
     */
    private fun setupFilterMenu() {
        binding.filesFilterMenuOverlay.setOnClickListener { hideFilterMenu() }
        binding.filesFilterMenu.setOnClickListener { }
    }

    /**
     * Runs each time the adapter binds the header. Taps on the title container, the title or the
     * arrow all open the filter menu. The key is reset because the chips must be built into this
     * header's views, even if the filters themselves are unchanged.
     */
    private fun bindExploreHeader(headerBinding: ItemFilesExploreHeaderBinding) {
        exploreHeaderBinding = headerBinding
        val openFilterMenu = View.OnClickListener { showFilterMenu() }
        headerBinding.filesFilterTitleContainer.makeNonTextFocusable()
        headerBinding.filesFilterTitle.makeNonTextFocusable()
        headerBinding.filesFilterArrow.makeNonTextFocusable()
        headerBinding.filesFilterTitleContainer.setOnClickListener(openFilterMenu)
        headerBinding.filesFilterTitle.setOnClickListener(openFilterMenu)
        headerBinding.filesFilterArrow.setOnClickListener(openFilterMenu)
        headerBinding.filesExploreShuffleButton.setOnClickListener {
            shuffleExplore(source = "shuffle_button")
        }
        renderedFilterKey = null
        renderExploreFilterMenu(viewModel.state.value)
    }

    /**
     * Scrolls the scene row back to its start now and again on the next frame, after the chips may
     * have been rebuilt for the new industry; the second scroll runs only if the same header is
     * still bound.
     */
    private fun resetExploreDependentScroll() {
        val headerBinding = exploreHeaderBinding ?: return
        headerBinding.filesExploreSceneScroll?.smoothScrollTo(0, 0)
        headerBinding.filesExploreSceneScroll?.post {
            if (_binding != null && exploreHeaderBinding === headerBinding) {
                headerBinding.filesExploreSceneScroll?.smoothScrollTo(0, 0)
            }
        }
    }

    /**
     * Closes both menus and the search panel, records the given source, asks for a shuffled list
     * and jumps to the first position; the chrome is recomputed on the next frame from the new
     * offset.
     */
    private fun shuffleExplore(source: String) {
        hideActionMenu()
        hideFilterMenu()
        setSearchPanelExpanded(expanded = false)
        BeanAnalytics.track("explore_refresh_click", mapOf("source" to source))
        viewModel.shuffleExplore()
        binding.filesList.scrollToPosition(0)
        binding.filesList.post {
            if (_binding != null) {
                updateExploreScrollChrome()
            }
        }
    }

    /**
     * Scrolls now and once more on the next frame, when pending layout may have changed the
     * position; the repeat runs only if the same binding is still active. Called on resume, on tab
     * selection, on double tap and after every detail result.
     */
    private fun resetExploreListScrollToTop() {
        resetExploreScrollAfterNextListCommit = true
        scrollExploreListToTop()
        val activeBinding = _binding ?: return
        activeBinding.filesList.post {
            if (_binding === activeBinding) {
                scrollExploreListToTop()
                updateExploreScrollChrome()
            }
        }
    }

    /**
     * scrollToPositionWithOffset with offset 0 aligns the first item's top to the list's top,
     * while scrollToPosition only brings it into view; the latter is used when the layout manager
     * is not linear.
     */
    internal fun scrollExploreListToTop() {
        val activeBinding = _binding ?: return
        val layoutManager = activeBinding.filesList.layoutManager as? LinearLayoutManager
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0)
        } else {
            activeBinding.filesList.scrollToPosition(0)
        }
    }

    /**
     * Closes the action menu, the search panel and the keyboard, then rebuilds the menu rows from
     * the current state. The overlay is shown transparent and the menu positioned with fallback
     * sizes; after layout it is repositioned with its real size, given its background and animated
     * in.
     */
    private fun showFilterMenu() {
        hideActionMenu()
        setSearchPanelExpanded(expanded = false)
        hideKeyboardOnly()
        val state = viewModel.state.value
        // Cleared so that a hide animation still running does not hide the newly opened menu in
        // its end action.
        filterMenuAnimatingOut = false
        renderedFilterKey = null
        renderExploreFilterMenu(state)
        stabilizeInteractiveLayerOrder()
        binding.filesFilterMenuOverlay.animate().cancel()
        binding.filesFilterMenu.animate().cancel()
        binding.filesFilterMenuOverlay.alpha = 0f
        binding.filesFilterMenuOverlay.isVisible = true
        positionFilterMenu()
        binding.filesFilterMenu.doOnLayout { menu ->
            positionFilterMenu()
            menu.applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
            animateFilterMenuIn()
        }
    }

    /**
     * Returns while the overlay is hidden, so the per-frame scroll calls do nothing when the menu
     * is closed.
     */
    private fun hideFilterMenu() {
        if (!binding.filesFilterMenuOverlay.isVisible) return

        filterMenuAnimatingOut = true
        binding.filesFilterMenuOverlay.animate().cancel()
        binding.filesFilterMenu.animate().cancel()
        animateFilterMenuOut()
    }

    /**
     * The pivot is the top-left corner, so the menu grows from below its anchor; menu and overlay
     * both run for the show duration.
     */
    private fun animateFilterMenuIn() {
        binding.filesFilterMenu.pivotX = 0f
        binding.filesFilterMenu.pivotY = 0f
        binding.filesFilterMenu.alpha = 0f
        binding.filesFilterMenu.translationY = -dp(FILTER_MENU_START_OFFSET_DP).toFloat()
        binding.filesFilterMenu.scaleX = FILTER_MENU_START_SCALE
        binding.filesFilterMenu.scaleY = FILTER_MENU_START_SCALE
        binding.filesFilterMenu.animate()
            .alpha(1f)
            .translationY(0f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(FILTER_MENU_SHOW_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.35f))
            .start()
        binding.filesFilterMenuOverlay.animate()
            .alpha(1f)
            .setDuration(FILTER_MENU_SHOW_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Mirrors the show animation. The end action restores every property for the next show, but
     * only if the view still exists and no show has started since the hide.
     */
    private fun animateFilterMenuOut() {
        binding.filesFilterMenu.pivotX = 0f
        binding.filesFilterMenu.pivotY = 0f
        binding.filesFilterMenu.animate()
            .alpha(0f)
            .translationY(-dp(FILTER_MENU_START_OFFSET_DP).toFloat())
            .scaleX(FILTER_MENU_START_SCALE)
            .scaleY(FILTER_MENU_START_SCALE)
            .setDuration(FILTER_MENU_HIDE_DURATION_MS)
            .setInterpolator(AccelerateInterpolator(1.2f))
            .withEndAction {
                if (_binding == null || !filterMenuAnimatingOut) return@withEndAction
                binding.filesFilterMenuOverlay.isVisible = false
                binding.filesFilterMenuOverlay.alpha = 1f
                binding.filesFilterMenu.alpha = 1f
                binding.filesFilterMenu.translationY = 0f
                binding.filesFilterMenu.scaleX = 1f
                binding.filesFilterMenu.scaleY = 1f
                filterMenuAnimatingOut = false
            }
            .start()
        binding.filesFilterMenuOverlay.animate()
            .alpha(0f)
            .setDuration(FILTER_MENU_HIDE_DURATION_MS)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    /**
     * The menu goes just below the title container, in root coordinates, 5dp lower, clamped inside
     * 10dp margins. At density 1 with a 360x640 root and a 250x145 menu, maxX = 360 - 250 - 10 =
     * 100, so an anchor at x 150 is pulled back to 100 and one at x 4 is pushed to 10.
     */
    private fun positionFilterMenu() {
        val headerBinding = exploreHeaderBinding ?: return
        val rootLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.root.getLocationOnScreen(rootLocation)
        headerBinding.filesFilterTitleContainer.getLocationOnScreen(anchorLocation)

        val anchorX = anchorLocation[0] - rootLocation[0]
        val anchorY = anchorLocation[1] - rootLocation[1] + headerBinding.filesFilterTitleContainer.height
        val menuWidth = binding.filesFilterMenu.width.takeIf { it > 0 } ?: dp(FILTER_MENU_WIDTH_DP)
        val menuHeight = binding.filesFilterMenu.height.takeIf { it > 0 } ?: dp(FILTER_MENU_HEIGHT_DP)
        val maxX = (binding.root.width - menuWidth - dp(FILTER_MENU_EDGE_MARGIN_DP)).coerceAtLeast(dp(FILTER_MENU_EDGE_MARGIN_DP))
        val maxY = (binding.root.height - menuHeight - dp(FILTER_MENU_EDGE_MARGIN_DP)).coerceAtLeast(dp(FILTER_MENU_EDGE_MARGIN_DP))
        val x = anchorX.coerceIn(dp(FILTER_MENU_EDGE_MARGIN_DP), maxX)
        val y = (anchorY + dp(FILTER_MENU_ANCHOR_GAP_DP)).coerceIn(dp(FILTER_MENU_EDGE_MARGIN_DP), maxY)

        // The menu's parent is expected to be a FrameLayout; the margins set its position.
        val params = binding.filesFilterMenu.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = x
        params.topMargin = y
        binding.filesFilterMenu.layoutParams = params
    }

    /**
     * Each call puts the view on top of its siblings, so the last call ends highest: the filter
     * menu overlay sits above the action menu overlay, the voice overlay, the search controls and
     * the title views.
     */
    internal fun stabilizeInteractiveLayerOrder() {
        binding.filesExploreTitleImage.bringToFront()
        binding.filesExploreTitleDecoration.bringToFront()
        binding.filesSearchScrim.bringToFront()
        binding.filesSearchPanel.bringToFront()
        binding.filesSearchButton.bringToFront()
        binding.filesVoiceOverlay.bringToFront()
        binding.filesActionMenuOverlay.bringToFront()
        binding.filesFilterMenuOverlay.bringToFront()
    }

    /**
     * Skipped during a pull so the pull listener keeps control of the chrome.
     */
    internal fun updateExploreScrollChrome() {
        if (binding.filesRefresh.isNativePullRefreshActive()) return

        applyExploreChromeForScroll(binding.filesList.computeVerticalScrollOffset())
    }

    /**
     * True when the list cannot scroll further up, that is, it rests at its top.
     */
    private fun isExploreListPinnedAtTop(): Boolean {
        return !binding.filesList.canScrollVertically(-1)
    }

    private fun cancelExploreChromeAnimations() {
        binding.filesExploreTitleDecoration.animate().cancel()
        binding.filesExploreTitleImage.animate().cancel()
    }

    /**
     * Every call cancels chrome animations and resets the title image, decoration and content
     * translations to neutral, so the chrome depends only on the current offset.
     */
    private fun applyExploreChromeForScroll(offsetPx: Int) {
        // The title decoration fades out over the first fade distance of list scroll.
        val t = (
            offsetPx.coerceAtLeast(0).toFloat() /
                dp(EXPLORE_DECORATION_FADE_DISTANCE_DP).coerceAtLeast(1).toFloat()
        ).coerceIn(0f, 1f)
        // At density 2 the fade distance is 128px: offset 32 gives t 0.25 and alpha 0.75; offset
        // 200 clamps t to 1, and the decoration becomes INVISIBLE because alpha falls below 0.01.
        val decorationAlpha = 1f - t
        cancelExploreChromeAnimations()
        binding.filesExploreTitleImage.alpha = 1f
        binding.filesExploreTitleImage.translationY = 0f
        binding.filesExploreTitleImage.isVisible = true
        binding.filesExploreTitleDecoration.alpha = decorationAlpha
        binding.filesExploreTitleDecoration.translationY = 0f
        binding.filesExploreTitleDecoration.visibility = if (decorationAlpha > 0.01f) View.VISIBLE else View.INVISIBLE
        binding.filesList.translationY = 0f
        binding.filesContentContainer.translationY = 0f
    }

    /**
     * The button background waits for layout because its shape depends on the measured size; the
     * panel background is given the search input.
     */
    private fun applyGlassSurfaces() {
        binding.filesSearchButton.doOnLayout { button ->
            button.applyFrostedGlassGlobalSearchButtonBackground(dp(28).toFloat())
        }
        binding.filesSearchPanel.applyFrostedGlassSearchPanelBackground(binding.filesSearch)
    }

    /**
     * Turns off both focus modes so taps never move focus onto the view.
     */
    private fun View.makeNonTextFocusable() {
        isFocusable = false
        isFocusableInTouchMode = false
    }

    private fun attachSwipeToDelete() {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            private val activeSwipeOffsets = mutableMapOf<RecyclerView.ViewHolder, Float>()

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ): Int {
                if (viewHolder !is FilesAdapter.ItemVH) return 0
                val row = viewHolder.currentRow() ?: return 0
                if (!row.canDelete) return 0
                return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE

            override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val vh = viewHolder as? FilesAdapter.ItemVH ?: run {
                    adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                    return
                }
                val revealed = direction == ItemTouchHelper.LEFT
                adapter.setItemRevealed(viewHolder.bindingAdapterPosition, revealed)
                vh.itemView.translationX = 0f
                vh.setDeleteRevealed(revealed)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean,
            ) {
                val vh = viewHolder as? FilesAdapter.ItemVH
                if (vh == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    return
                }

                val actionWidth = vh.actionWidth()
                val baseOffset = if (adapter.isItemRevealed(viewHolder.bindingAdapterPosition)) -actionWidth else 0f
                val resolvedOffset = if (isCurrentlyActive) {
                    baseOffset + dX
                } else {
                    activeSwipeOffsets[viewHolder]?.let { offset ->
                        if (offset <= -actionWidth / 2f) -actionWidth else 0f
                    } ?: baseOffset
                }
                val coercedOffset = resolvedOffset.coerceIn(-actionWidth, 0f)
                if (isCurrentlyActive) {
                    activeSwipeOffsets[viewHolder] = coercedOffset
                }
                vh.itemView.translationX = 0f
                vh.setSwipeOffset(coercedOffset)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                val vh = viewHolder as? FilesAdapter.ItemVH
                if (vh != null) {
                    val position = viewHolder.bindingAdapterPosition
                    vh.itemView.translationX = 0f
                    val actionWidth = vh.actionWidth()
                    val releasedOffset = activeSwipeOffsets.remove(viewHolder) ?: vh.swipeOffset()
                    val shouldReveal = releasedOffset <= -actionWidth / 2f
                    adapter.setItemRevealed(position, shouldReveal)
                    vh.setDeleteRevealed(shouldReveal)
                }
                super.clearView(recyclerView, viewHolder)
            }
        }).attachToRecyclerView(binding.filesList)
    }

    /**
     * Closes the action menu and records the click. Only the destructive button records the
     * confirmation and asks the view model to delete the row; the cancel button has no action
     * here.
     */
    private fun showDeleteConfirm(row: FileDeliverableRow) {
        hideActionMenu()
        BeanAnalytics.track(
            eventName = "product_delete_click",
            properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_card"),
        )
        requireContext().showBeanAppActionDialog(
            getString(R.string.files_delete_confirm_title),
            getString(R.string.files_delete_confirm_message),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.files_delete_confirm_cancel), BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(getString(R.string.files_delete_confirm_ok), BeanAppDialogButtonRole.Destructive) { _ ->
                    BeanAnalytics.track(
                        eventName = "product_move_to_recycle_confirm",
                        properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_card"),
                    )
                    viewModel.deleteDeliverable(row)
                },
            ),
        )
    }

    /**
     * Each action reads the pending row before hiding the menu, since hiding clears it; a tap
     * arriving after the menu was hidden finds null and does nothing. The empty listener on the
     * menu keeps taps from reaching the overlay.
     */
    private fun setupActionMenu() {
        binding.filesActionMenuOverlay.setOnClickListener { hideActionMenu() }
        binding.filesActionMenu.setOnClickListener { }
        binding.filesActionShare.setOnClickListener {
            val row = pendingActionMenuRow ?: return@setOnClickListener
            hideActionMenu()
            showShareSheet(row)
        }
        binding.filesActionDownload.setOnClickListener {
            val row = pendingActionMenuRow ?: return@setOnClickListener
            hideActionMenu()
            downloadDeliverable(row)
        }
        binding.filesActionDelete.setOnClickListener {
            val row = pendingActionMenuRow ?: return@setOnClickListener
            hideActionMenu()
            showDeleteConfirm(row)
        }
    }

    /**
     * The menu is kept transparent while it is positioned with fallback sizes; after layout it
     * gets its background, is repositioned with its real size and only then made visible, so it
     * does not flash at the wrong spot.
     */
    private fun showActionMenu(row: FileDeliverableRow, anchor: View) {
        pendingActionMenuRow = row
        hideKeyboardOnly()
        binding.filesActionMenu.animate().cancel()
        binding.filesActionMenu.alpha = 0f
        positionActionMenu(anchor)
        binding.filesActionMenuOverlay.isVisible = true
        binding.filesActionMenuOverlay.bringToFront()
        binding.filesActionMenu.doOnLayout { menu ->
            menu.applyFrostedGlassMenuBackground(dp(28).toFloat())
            positionActionMenu(anchor)
            menu.alpha = 1f
        }
    }

    /**
     * The menu's right edge sits 6dp right of the anchor's right edge and its top 2dp above the
     * anchor, clamped inside 10dp margins. At density 1 with a 360-wide root, a 250-wide menu and
     * an anchor ending at x 340: 340 - 250 + 6 = 96, inside [10, 100], so x is 96.
     */
    private fun positionActionMenu(anchor: View) {
        val rootLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.root.getLocationOnScreen(rootLocation)
        anchor.getLocationOnScreen(anchorLocation)

        val menuWidth = binding.filesActionMenu.width.takeIf { it > 0 } ?: dp(250)
        val menuHeight = binding.filesActionMenu.height.takeIf { it > 0 } ?: dp(132)
        val anchorX = anchorLocation[0] - rootLocation[0]
        val anchorY = anchorLocation[1] - rootLocation[1]
        val anchorRight = anchorX + anchor.width
        val maxX = (binding.root.width - menuWidth - dp(10)).coerceAtLeast(dp(10))
        val maxY = (binding.root.height - menuHeight - dp(10)).coerceAtLeast(dp(10))
        val x = (anchorRight - menuWidth + dp(6)).coerceIn(dp(10), maxX)
        val y = (anchorY - dp(2)).coerceIn(dp(10), maxY)

        val params = binding.filesActionMenu.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = x
        params.topMargin = y
        binding.filesActionMenu.layoutParams = params
    }

    /**
     * Alpha is zeroed as well so the next show starts from hidden.
     */
    private fun hideActionMenu() {
        pendingActionMenuRow = null
        binding.filesActionMenu.alpha = 0f
        binding.filesActionMenuOverlay.isVisible = false
    }

    private fun hideKeyboardOnly() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.filesSearch.windowToken, 0)
    }

    /**
     * A blank record id stops with a toast before any sheet is shown. A blank row title falls back
     * to the generic share title, and the share body embeds that title. Settings and password
     * callbacks go straight to the repository; onCreate builds the share with a source type
     * derived from card type, MIME type and file name.
     */
    private fun showShareSheet(row: FileDeliverableRow) {
        BeanAnalytics.track(
            eventName = "share_entry_click",
            properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_action_menu"),
        )
        val recordId = row.item.recordId?.trim().orEmpty()
        if (recordId.isBlank()) {
            BeanToast.makeText(requireContext(), R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        val shareTitle = row.title.ifBlank { getString(R.string.file_detail_share) }
        val shareBody = getString(R.string.files_share_body, shareTitle)
        RecordingShareSheet.show(
            activity = requireActivity(),
            title = shareTitle,
            summary = shareBody,
            updateShareSettings = { shareRecordId, options ->
                recordingShareRepository.updateShareSettings(shareRecordId, options)
            },
            ensureSharePassword = { shareRecordId ->
                recordingShareRepository.ensureSharePassword(shareRecordId)
            },
            onCreate = { target, options ->
                RecordingShareCreator.create(
                    recordingShareRepository,
                    RecordingShareCreator.sourceTypeForDeliverable(
                        row.item.cardType,
                        row.item.mimeType,
                        row.item.fileName,
                    ),
                    recordId,
                    target,
                    row.item.deliverableId,
                    shareTitle,
                    shareBody,
                    options = options,
                )
            },
        )
    }

    /**
     * Returns quietly when detached. The download runs in the view lifecycle scope, so it is
     * cancelled when the view is destroyed; it receives the context captured here.
     */
    private fun downloadDeliverable(row: FileDeliverableRow) {
        BeanAnalytics.track(
            eventName = "product_download_click",
            properties = exploreRowAnalyticsProperties(row) + mapOf("source" to "explore_action_menu"),
        )
        val context = context ?: return
        BeanToast.makeText(context, R.string.file_detail_export_preparing, Toast.LENGTH_SHORT).show()
        viewLifecycleOwner.lifecycleScope.launch {
            DeliverableDownload(row, this@FilesExploreFragment, context).run()
        }
    }

    /**
     * PNG files are sent with a generic binary type and a raw-URI clip, other files with their own
     * MIME type and a resolver-based clip. The share URI is preferred over the plain URI, read
     * permission is granted to the receiver, and a failed chooser launch shows the export-failed
     * toast.
     */
    internal fun showNativeExportPanel(exportedFile: DeliverableExportedFile, chooserTitle: String) {
        val context = requireContext()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            val png = exportedFile.mimeType.equals("image/png", ignoreCase = true)
            val shareUri = exportedFile.shareUri ?: exportedFile.uri
            type = if (png) "application/octet-stream" else exportedFile.mimeType
            putExtra(Intent.EXTRA_STREAM, shareUri)
            putExtra(Intent.EXTRA_TITLE, exportedFile.fileName)
            clipData = if (png) {
                ClipData.newRawUri(exportedFile.fileName, shareUri)
            } else {
                ClipData.newUri(context.contentResolver, exportedFile.fileName, shareUri)
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        runCatching {
            startActivity(Intent.createChooser(shareIntent, chooserTitle))
        }.onFailure {
            BeanToast.makeText(context, R.string.file_detail_export_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The product is truncated: 14dp at density 2.75 is 38.5, giving 38px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Every resume sends the list back to the top.
     */
    override fun onResume() {
        super.onResume()
        resetExploreListScrollToTop()
    }

    /**
     * Selecting the tab resets the scroll and reloads; a double tap does the same and also records
     * a refresh event.
     */
    override fun onTabSelected() {
        resetExploreListScrollToTop()
        viewModel.refresh()
    }

    override fun onTabDoubleTap() {
        BeanAnalytics.track("explore_refresh_click", mapOf("source" to "tab_double_tap"))
        resetExploreListScrollToTop()
        viewModel.refresh()
    }

    /**
     * Missing ids and template fields become empty strings and a missing template id becomes -1,
     * so every event carries the same keys.
     */
    private fun exploreRowAnalyticsProperties(row: FileDeliverableRow): Map<String, Any> {
        val template = row.item.recordingTemplateBinding
        return mapOf(
            "deliverable_id" to row.item.deliverableId.orEmpty(),
            "record_id" to row.item.recordId.orEmpty(),
            "product_type" to row.item.cardType.orEmpty(),
            "template_id" to (template?.templateId ?: -1L),
            "template_code" to template?.templateCode.orEmpty(),
            "template_name" to template?.templateName.orEmpty(),
        )
    }

    /**
     * Proceeds only for rows showing the failed status label, with non-blank id and card type and
     * retryable set to true. The id is reserved before the authorization prompt and released on
     * decline or after the retry ends; a returned dialog is kept so onDestroyView can dismiss it.
     */
    private fun retryDeliverable(row: FileDeliverableRow) {
        // The status is compared with a fixed label string, so rows in any other state are
        // ignored.
        if (row.statusLabel != "生成失败") return

        val deliverableId = row.item.deliverableId?.trim().orEmpty()
        val cardType = row.item.cardType?.trim().orEmpty()
        if (deliverableId.isBlank() || cardType.isBlank()) return
        if (row.item.retryable != true) return
        if (!retryingDeliverableIds.add(deliverableId)) return

        requireContext().presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            title = getString(R.string.file_detail_ai_processing_authorization_title),
            message = getString(R.string.file_detail_ai_processing_authorization_message),
            declineText = getString(R.string.file_detail_ai_processing_authorization_decline),
            agreeText = getString(R.string.file_detail_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDecline = {
                retryingDeliverableIds.remove(deliverableId)
                BeanToast.makeText(
                    requireContext(),
                    R.string.file_detail_ai_processing_authorization_declined_toast,
                    Toast.LENGTH_SHORT,
                ).show()
            },
            onAgree = {
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // finally releases the id even when the retry throws or the scope is
                        // cancelled with the view.
                        viewModel.retryDeliverable(row)
                    } finally {
                        retryingDeliverableIds.remove(deliverableId)
                    }
                }
            },
            onDismiss = { aiProcessingAuthorizationDialog = null },
        )?.let { aiProcessingAuthorizationDialog = it }
    }

    /**
     * Voice input is stopped first: pending start and login check cancelled, dialog dismissed,
     * recognizer cancelled and every voice flag cleared. Then view-side work is torn down while
     * the binding is still readable, and the header and main bindings are nulled last, just before
     * super.
     */
    override fun onDestroyView() {
        searchController?.dispose()
        searchController = null
        cancelPendingVoiceSearchStart()
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = null
        voiceSearchLoginRequiredDialog?.dismiss()
        voiceSearchLoginRequiredDialog = null
        appStreamingAsrRecognizer.cancel()
        voiceSearchActive = false
        voiceSearchFinishing = false
        voiceSearchTouchHeld = false
        voiceSearchStartedByLongPress = false
        voiceSearchAwaitingPermission = false
        voiceSearchAuthGranted = false
        cancelExploreChromeAnimations()
        binding.filesVoiceWaveform.stop()
        binding.filesVoiceOverlay.animate().cancel()
        binding.filesVoiceOverlay.alpha = 1f
        binding.filesVoiceOverlay.isVisible = false
        // The overlay may have been put into the activity's decor view, which outlives this view,
        // so it is taken out here.
        voiceOverlayInstaller.uninstall(binding.filesVoiceOverlay)
        binding.filesRefresh.setNativePullRefreshActiveListener(null)
        pendingActionMenuRow = null
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        // Cleared because retries launched in the view lifecycle scope are cancelled with the
        // view.
        retryingDeliverableIds.clear()
        searchPanelExpanded = false
        filterMenuAnimatingOut = false
        exploreHeaderBinding = null
        _binding = null
        super.onDestroyView()
    }
}
