package com.bean.client.me.ui

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bean.client.analytics.BeanAnalytics
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.R
import com.bean.client.me.databinding.FragmentPersonalLexiconBinding
import com.bean.client.me.domain.PersonalLexiconEntry
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.applyBeanImeAwareDialogPanel
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassSearchPanelBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.refreshFrostedGlassBackground
import com.bean.client.shell.ui.showBeanAppActionDialog

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PersonalLexiconFragment : Hilt_PersonalLexiconFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView. Code that can run after the view is
     * gone, such as recognizer callbacks and coroutines, checks this field instead of calling
     * requireBinding, which would throw.
     */
    private var _binding: FragmentPersonalLexiconBinding? = null
    /**
     * Scoped to this fragment, so the list state survives view recreation and configuration
     * changes.
     */
    internal val viewModel: PersonalLexiconViewModel by viewModels()
    @Inject
    lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer

    @Inject
    lateinit var sessionRepository: SessionRepository

    private lateinit var adapter: PersonalLexiconAdapter
    private var searchController: LiquidSearchPanelController? = null
    /**
     * Last count sent as a fragment result. It starts null so the first count is always sent, and
     * later repeats of the same count are skipped.
     */
    private var lastPublishedSummaryCount: Int? = null
    /**
     * Set by the list's touch guard once a gesture locks horizontally. While set, the refresh
     * listener only stops the spinner and render keeps it hidden.
     */
    internal var suppressRefreshForGesture = false
    /**
     * True while the current touch has locked to the horizontal axis; render hides the refresh
     * spinner while it is set.
     */
    internal var horizontalSwipeInProgress = false
    /**
     * True while the finger is down on the mic. The login check and the permission result only go
     * on to start recognition if this is still true when they complete.
     */
    private var voiceSearchTouchHeld = false
    private var voiceSearchStartedByLongPress = false
    /**
     * True while the recognizer is streaming. Together with voiceSearchFinishing it blocks a
     * second start and lets finishVoiceSearch act.
     */
    private var voiceSearchActive = false
    /**
     * True after finish() was requested and before onCompleted or onError arrives; a cancel is
     * still accepted in this state.
     */
    private var voiceSearchFinishing = false
    /**
     * Set while the finger is in the cancel position or after a cancelling release. onCompleted
     * then restores the old query instead of applying the result.
     */
    private var voiceSearchCancelled = false
    /**
     * True while the system permission prompt is open; release and destroy clear it.
     */
    private var voiceSearchAwaitingPermission = false
    /**
     * Query text captured when recognition starts, written back on cancel or error.
     */
    private var voiceSearchOriginalText = ""
    /**
     * Latest non-blank partial transcript, used when the final result comes back blank.
     */
    private var voiceSearchLatestText = ""
    /**
     * Pending login-token check; replaced on each long press and cancelled in onDestroyView.
     */
    private var voiceSearchAuthCheckJob: Job? = null
    /**
     * Held so a second prompt is not stacked on an open one and so onDestroyView can dismiss it.
     */
    private var voiceSearchLoginRequiredDialog: Dialog? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val recordAudioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        voiceSearchAwaitingPermission = false
        // Recognition starts only if the finger is still down. A release while the system prompt
        // was open drops the attempt.
        if (granted && voiceSearchTouchHeld) {
            beginVoiceSearch()
        } else {
            voiceSearchTouchHeld = false
            voiceSearchStartedByLongPress = false
        }
        // isAdded guards requireContext, since the result can arrive after the fragment is
        // detached.
        if (!granted && isAdded) {
            BeanToast.makeText(requireContext(), R.string.personal_lexicon_voice_search_permission_denied, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Debounce job for typed queries. It is cancelled by each new edit, by submitSearch and in
     * onDestroyView.
     */
    private var searchJob: Job? = null
    /**
     * Receives the recognizer's events. Every helper it calls returns early once the view is gone,
     * so events that arrive late do no harm.
     */
    private val voiceSearchCallbacks = object : AppStreamingAsrCallbacks {
        override fun onReady() {
            // Clears any transcript left from the previous session when the recognizer reports it
            // is ready.
            renderVoiceTranscript("")
        }

        // Blank partials are ignored so a pause in speech does not wipe the shown text. Writing
        // into the search input also fires its TextWatcher, so partials reach the view model
        // through the same 300 ms debounce as typing.
        override fun onTranscript(text: String, isFinal: Boolean) {
            val normalized = text.trim()
            if (normalized.isEmpty()) return
            voiceSearchLatestText = normalized
            renderVoiceTranscript(normalized)
            renderVoiceSearchText(normalized)
        }

        // Settles the session: it clears the active and finishing flags, hides the overlay, and
        // applies, restores or leaves the query.
        override fun onCompleted(text: String) {
            voiceSearchActive = false
            voiceSearchFinishing = false
            // A blank final result falls back to the last partial: onCompleted("  ") after the
            // partial "green tea" applies "green tea".
            val finalText = text.trim().ifBlank { voiceSearchLatestText.trim() }
            // Applied only when not cancelled, not empty and the view is alive. An empty,
            // uncancelled result leaves the input as the partials left it.
            if (!voiceSearchCancelled && finalText.isNotEmpty() && _binding != null) {
                // Expands the panel without focusing the input, so the keyboard stays down, and
                // keeps the existing query text.
                setSearchPanelVisible(expanded = true, focusInput = false, clearQuery = false)
                renderVoiceSearchText(finalText)
                viewModel.setKeyword(finalText)
            } else if (voiceSearchCancelled) {
                restoreVoiceSearchOriginalText()
            }
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
        }

        // Any recognizer failure undoes the voice edit by restoring the captured query. The
        // message is shown only if it has text.
        override fun onError(message: String) {
            voiceSearchActive = false
            voiceSearchFinishing = false
            voiceSearchStartedByLongPress = false
            restoreVoiceSearchOriginalText()
            hideVoiceOverlay()
            if (isAdded && message.isNotBlank()) {
                BeanToast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        _binding = FragmentPersonalLexiconBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * Order matters here: the adapter must exist before the state collector starts, because render
     * calls adapter.submitList on the lateinit field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on each view creation, so returning from the back stack logs it again.
        BeanAnalytics.track(
            "personal_vocab_entry_viewed",
            mapOf("source" to "personal_lexicon_page")
        )
        applyGlassSurfaces()
        // Row callbacks open the editor, ask to confirm a delete, or request the next page.
        adapter = PersonalLexiconAdapter(
            onEdit = { entry -> showEditor(entry) },
            onDelete = { entry -> confirmDelete(entry) },
            onLoadMore = { viewModel.loadMore() },
        )
        requireBinding().personalLexiconTable.layoutManager = LinearLayoutManager(requireContext())
        requireBinding().personalLexiconTable.adapter = adapter
        // Adds bottom spacing to the list, installed on the same RecyclerView the touch helpers
        // attach to.
        BeanListBottomSpacing.install(requireBinding().personalLexiconTable)
        // The gesture guard is attached before the ItemTouchHelper, so it sees each touch first.
        attachSwipeRefreshGestureGuard()
        attachSwipeToDelete()
        // Tints the pull-to-refresh spinner.
        requireBinding().personalLexiconRefreshControl.setColorSchemeColors(
            Color.rgb(82, 59, 217),
        )
        requireBinding().personalLexiconBack.setOnClickListener { findNavController().navigateUp() }
        // A null entry opens the editor in add mode.
        requireBinding().personalLexiconAdd.setOnClickListener { showEditor(null) }
        // The controller owns expand/collapse, keyboard and mic gestures for the search panel, and
        // calls back into this fragment for query and voice changes.
        searchController =
            LiquidSearchPanelController(
                root = requireBinding().root,
                searchButton = requireBinding().personalLexiconSearchFab,
                panel = requireBinding().personalLexiconSearchBar,
                scrim = requireBinding().personalLexiconSearchScrim,
                input = requireBinding().personalLexiconSearchInput,
                mic = requireBinding().personalLexiconSearchMic,
                panelAction = requireBinding().personalLexiconSearchPanelAction,
                stabilizeLayerOrder = ::stabilizeInteractiveLayerOrder,
                onClearQuery = { viewModel.setKeyword("") },
                onVoiceLongPressStart = {
                    voiceSearchTouchHeld = true
                    voiceSearchStartedByLongPress = true
                    startVoiceSearchFromLongPress()
                },
                onVoiceCancelChanged = ::setVoiceSearchCancelling,
                onVoiceRelease = { cancelled ->
                    voiceSearchTouchHeld = false
                    voiceSearchAwaitingPermission = false
                    finishVoiceSearch(cancelled)
                },
                onCancelActiveVoice = {
                    if (voiceSearchActive || voiceSearchFinishing) finishVoiceSearch(cancel = true)
                },
                onSubmit = ::submitSearch,
            ).also { controller ->
                controller.bind()
                controller.applyImeInsets()
            }
        // While a horizontal swipe is in progress the pull is undone by stopping the spinner
        // instead of reloading.
        requireBinding().personalLexiconRefreshControl.setOnRefreshListener {
            if (suppressRefreshForGesture) {
                requireBinding().personalLexiconRefreshControl.isRefreshing = false
            } else {
                viewModel.refresh()
            }
        }
        // Chips only send the filter; their look is updated by render from the resulting state.
        requireBinding().personalLexiconFilterAll.setOnClickListener {
            viewModel.setFilter(PersonalLexiconFilter.ALL)
        }
        requireBinding().personalLexiconFilterManual.setOnClickListener {
            viewModel.setFilter(PersonalLexiconFilter.MANUAL)
        }
        requireBinding().personalLexiconFilterAi.setOnClickListener {
            viewModel.setFilter(PersonalLexiconFilter.AI_ANALYSIS)
        }
        requireBinding().personalLexiconFilterCorrection.setOnClickListener {
            viewModel.setFilter(PersonalLexiconFilter.CORRECTION)
        }
        requireBinding().personalLexiconSearchInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) = Unit

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) = Unit

                // Each edit cancels the pending job and schedules a new one, so typing "cat"
                // quickly sends a single setKeyword("cat") 300 ms after the last key. The job runs
                // in the view's lifecycle scope and dies with the view.
                override fun afterTextChanged(editable: Editable?) {
                    searchJob?.cancel()
                    searchJob =
                        viewLifecycleOwner.lifecycleScope.launch {
                            delay(300)
                            viewModel.setKeyword(editable?.toString().orEmpty())
                        }
                }
            },
        )
        // Submits on the search IME action or on Enter key-down and returns true only then, so
        // other actions keep their default handling.
        requireBinding().personalLexiconSearchInput.setOnEditorActionListener { _, actionId, event ->
            val shouldSubmit =
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (shouldSubmit) {
                submitSearch()
            }
            shouldSubmit
        }
        // Collects only while the view is at least STARTED, so no rendering happens while the view
        // is stopped, and collection restarts on the next start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collectLatest { state ->
                    render(state)
                }
            }
        }
    }

    /**
     * Teardown order: stop the controller, jobs, dialog and recognizer, reset every gesture and
     * voice flag, then unhook the adapter while the binding still exists, and only then drop the
     * binding.
     */
    override fun onDestroyView() {
        searchController?.dispose()
        searchController = null
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = null
        voiceSearchLoginRequiredDialog?.dismiss()
        voiceSearchLoginRequiredDialog = null
        // Stops any running recognition so its callbacks do not outlive this view.
        appStreamingAsrRecognizer.cancel()
        voiceSearchActive = false
        voiceSearchFinishing = false
        voiceSearchTouchHeld = false
        voiceSearchStartedByLongPress = false
        voiceSearchAwaitingPermission = false
        horizontalSwipeInProgress = false
        suppressRefreshForGesture = false
        // Uses _binding with a safe call so the waveform is stopped only while the binding is
        // still present.
        _binding?.personalLexiconVoiceWaveformView?.stop()
        searchJob?.cancel()
        // Unsets the adapter so the RecyclerView unregisters from it before the binding is
        // dropped.
        requireBinding().personalLexiconTable.adapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Gives the top buttons, the search button and the search panel their frosted backgrounds,
     * with corner radii converted from dp.
     */
    private fun applyGlassSurfaces() {
        requireBinding().personalLexiconBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        requireBinding().personalLexiconAdd.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        requireBinding().personalLexiconSearchFab.applyFrostedGlassGlobalSearchButtonBackground(
            cornerRadiusPx = dp(28).toFloat(),
        )
        requireBinding().run {
            personalLexiconSearchBar.applyFrostedGlassSearchPanelBackground(personalLexiconSearchInput)
        }
    }

    /**
     * Redraws the whole screen from one state value. It is safe to call repeatedly with the same
     * state, except that each one-shot message is shown once and then consumed.
     */
    internal fun render(state: PersonalLexiconUiState) {
        adapter.submitList(state.entries)
        requireBinding().personalLexiconTitle.text =
            getString(R.string.personal_lexicon_title_count, state.totalCount)
        // During a first load with no rows the count is not published, so a placeholder zero from
        // an empty loading state is never sent. Example: loading=true, entries empty, totalCount 0
        // is skipped; loading=true with 12 rows already shown publishes the count.
        if (!state.loading || state.entries.isNotEmpty()) {
            publishSummaryCount(state.totalCount)
        }
        // Shows the spinner only for a refresh that is not overlapping a sideways row swipe.
        requireBinding().personalLexiconRefreshControl.isRefreshing =
            state.refreshing && !horizontalSwipeInProgress && !suppressRefreshForGesture
        // The centered loader appears only for a load with nothing to show yet; with rows present
        // the list stays visible.
        requireBinding().personalLexiconLoadingIndicator.visibility =
            if (state.loading && state.entries.isEmpty()) View.VISIBLE else View.GONE
        requireBinding().personalLexiconEmptyState.visibility =
            if (!state.loading && state.entries.isEmpty()) View.VISIBLE else View.GONE
        // The empty label switches to the no-results text when a keyword is set.
        requireBinding().personalLexiconEmptyLabel.text =
            getString(
                if (state.keyword.isEmpty()) {
                    R.string.personal_lexicon_empty
                } else {
                    R.string.personal_lexicon_empty_search
                },
            )
        // Blocks new entries while a create, update or delete is running, and dims the button to
        // show it.
        requireBinding().personalLexiconAdd.isEnabled = !state.mutating
        requireBinding().personalLexiconAdd.alpha = if (state.mutating) 0.45f else 1.0f
        updateFilterChips(state.filter)
        // Keeps the search panel open whenever a non-ALL filter is active, or a keyword is set
        // while the input also has text. This only ever expands the panel, never collapses it, and
        // does not focus the input.
        if (
            state.filter != PersonalLexiconFilter.ALL ||
            (state.keyword.isNotEmpty() && !requireBinding().personalLexiconSearchInput.text.isNullOrBlank())
        ) {
            if (searchController?.expanded != true) setSearchPanelVisible(expanded = true, focusInput = false)
        }
        // Each message is consumed right after it is shown, so the next emission does not show it
        // again.
        state.statusMessage?.let {
            BeanSnackbar.make(requireBinding().root, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeStatusMessage()
        }
        state.errorMessage?.let {
            BeanSnackbar.make(requireBinding().root, it, Toast.LENGTH_LONG).show()
            viewModel.consumeErrorMessage()
        }
    }

    /**
     * Negative counts are clamped to 0 and repeats are skipped. Counts 5, 5, 7 produce two
     * results, 5 and 7. The result is posted on the activity's fragment manager under a fixed key,
     * so a listener registered there with that key receives it.
     */
    private fun publishSummaryCount(totalCount: Int) {
        val normalized = totalCount.coerceAtLeast(0)
        if (lastPublishedSummaryCount == normalized) return
        lastPublishedSummaryCount = normalized
        requireActivity().supportFragmentManager.setFragmentResult(
            "com.bean.client.me.PERSONAL_LEXICON_RESULT",
            bundleOf("totalCount" to normalized),
        )
    }

    /**
     * Cancels the debounce so the keyword is applied now and not again 300 ms later, then keeps
     * the panel open with focus in the input.
     */
    internal fun submitSearch() {
        searchJob?.cancel()
        viewModel.setKeyword(requireBinding().personalLexiconSearchInput.text?.toString().orEmpty())
        setSearchPanelVisible(expanded = true, focusInput = true)
    }

    /**
     * Returns early if the finger was already lifted or the view is gone. The token check
     * suspends, so after it the held flag and the binding are checked again before starting.
     */
    private fun startVoiceSearchFromLongPress() {
        if (!voiceSearchTouchHeld || _binding == null) return
        voiceSearchStartedByLongPress = true
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob =
            viewLifecycleOwner.lifecycleScope.launch {
                val hasLoginToken = sessionRepository.hasStoredToken()
                // The policy decides from the stored-token check whether to show the login prompt
                // instead of listening.
                if (PersonalLexiconVoiceSearchGesturePolicy.shouldPromptLogin(hasLoginToken)) {
                    showVoiceSearchLoginRequiredDialog()
                    return@launch
                }
                if (voiceSearchTouchHeld && _binding != null) {
                    beginVoiceSearch()
                } else {
                    voiceSearchStartedByLongPress = false
                }
            }
    }

    /**
     * Clears the gesture flags first, so a later release or permission result starts nothing while
     * the prompt is up.
     */
    private fun showVoiceSearchLoginRequiredDialog() {
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        voiceSearchStartedByLongPress = false
        if (!isAdded || _binding == null) return
        // Only one prompt at a time: a second long press while it is showing does nothing.
        if (voiceSearchLoginRequiredDialog?.isShowing == true) return
        voiceSearchLoginRequiredDialog =
            requireContext().showBeanAppActionDialog(
                title = getString(R.string.personal_lexicon_voice_search_login_required_title),
                message = getString(R.string.personal_lexicon_voice_search_login_required_message),
                buttons = listOf(
                    BeanAppDialogButton(getString(R.string.personal_lexicon_voice_search_login_required_action)),
                ),
                onDismiss = {
                    if (voiceSearchLoginRequiredDialog != null) {
                        voiceSearchLoginRequiredDialog = null
                    }
                },
            )
    }

    /**
     * Refuses to start when detached, when the view is gone, or while a session is active or
     * finishing. On a missing permission it returns after launching the prompt, and the launcher
     * callback calls back in here if the finger is still down.
     */
    private fun beginVoiceSearch() {
        if (!isAdded || _binding == null || voiceSearchActive || voiceSearchFinishing) return
        // Expands the panel without clearing the query, and drops the keyboard and input focus so
        // the overlay owns the screen.
        setSearchPanelVisible(expanded = true, focusInput = false, clearQuery = false)
        searchController?.hideKeyboard()
        requireBinding().personalLexiconSearchInput.clearFocus()
        val permissionGranted =
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        if (!permissionGranted) {
            voiceSearchAwaitingPermission = true
            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }

        // From here the session is live: flags reset and the current query is captured for
        // restoring, only after the permission is known to be granted.
        voiceSearchAwaitingPermission = false
        voiceSearchActive = true
        voiceSearchFinishing = false
        voiceSearchCancelled = false
        voiceSearchLatestText = ""
        voiceSearchOriginalText = requireBinding().personalLexiconSearchInput.text?.toString().orEmpty()

        showVoiceSearchVisualState()
        renderVoiceTranscript("")
        requireBinding().personalLexiconVoiceHint.setText(R.string.personal_lexicon_voice_search_hold)
        // The scene tag "search_input" and the view lifecycle scope are passed to the recognizer
        // together with the shared callbacks object.
        val started = appStreamingAsrRecognizer.start(
            scope = viewLifecycleOwner.lifecycleScope,
            scene = "search_input",
            callbacks = voiceSearchCallbacks,
        )
        // A refused start undoes the active flag and overlay and tells the user the recognizer is
        // busy.
        if (!started) {
            voiceSearchActive = false
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
            BeanToast.makeText(requireContext(), R.string.personal_lexicon_voice_search_busy, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Does nothing unless a session is active or finishing. Cancel ends everything at once and
     * marks the session cancelled, so a late onCompleted restores instead of applying. A normal
     * release moves to the finishing state and waits for onCompleted or onError.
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
        // Shows the last partial while the final result is pending, or the recognizing text if
        // nothing has been heard yet.
        requireBinding().personalLexiconVoiceTranscript.text =
            voiceSearchLatestText.ifBlank {
                getString(R.string.personal_lexicon_voice_search_recognizing)
            }
        requireBinding().personalLexiconVoiceHint.setText(R.string.personal_lexicon_voice_search_recognizing)
        appStreamingAsrRecognizer.finish()
    }

    /**
     * Sets the text only when it differs, so equal text neither moves the cursor needlessly nor
     * fires the TextWatcher. The caret is always placed at the end.
     */
    private fun renderVoiceSearchText(text: String) {
        val binding = _binding ?: return
        val input = binding.personalLexiconSearchInput
        if (input.text?.toString() != text) {
            input.setText(text)
        }
        input.setSelection(text.length)
    }

    /**
     * The transcript and its tail view are shown only for non-blank text. requestLayout makes the
     * overlay re-measure for the new text length.
     */
    private fun renderVoiceTranscript(text: String) {
        val binding = _binding ?: return
        val normalized = text.trim()
        val visible = normalized.isNotEmpty()
        binding.personalLexiconVoiceTranscript.text = normalized
        binding.personalLexiconVoiceTranscript.visibility = if (visible) View.VISIBLE else View.GONE
        binding.personalLexiconVoiceTranscriptTail.visibility = if (visible) View.VISIBLE else View.GONE
        binding.personalLexiconVoiceOverlay.requestLayout()
    }

    /**
     * Puts the captured query back and sets the keyword directly, so the list matches the restored
     * text at once instead of after the 300 ms debounce.
     */
    private fun restoreVoiceSearchOriginalText() {
        val binding = _binding ?: return
        if (binding.personalLexiconSearchInput.text?.toString() != voiceSearchOriginalText) {
            binding.personalLexiconSearchInput.setText(voiceSearchOriginalText)
        }
        binding.personalLexiconSearchInput.setSelection(voiceSearchOriginalText.length)
        viewModel.setKeyword(voiceSearchOriginalText)
    }

    /**
     * Stretches the overlay to fill its parent, lifts it to 32 dp elevation, starts the waveform,
     * raises the search panel by the policy's height and refreshes its glass so the blur matches
     * the new layering.
     */
    private fun showVoiceSearchVisualState() {
        val binding = _binding ?: return
        binding.personalLexiconVoiceOverlay.updateLayoutParams<ViewGroup.LayoutParams> {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        binding.personalLexiconVoiceOverlay.elevation = dp(32).toFloat()
        binding.personalLexiconVoiceOverlay.visibility = View.VISIBLE
        binding.personalLexiconVoiceWaveformView.setCancelling(false)
        binding.personalLexiconVoiceWaveformView.start()
        binding.personalLexiconSearchBar.translationZ =
            dp(PersonalLexiconVoiceSearchVisualPolicy.searchPanelTranslationZDp(voiceSearchVisible = true)).toFloat()
        binding.personalLexiconSearchBar.refreshFrostedGlassBackground()
        // Brought to the front last, so the overlay covers everything drawn before, including the
        // search button, until stabilizeInteractiveLayerOrder runs again.
        binding.personalLexiconVoiceOverlay.bringToFront()
    }

    /**
     * Reverses showVoiceSearchVisualState: stops the waveform, resets its cancel look, hides the
     * overlay and restores the panel's lower height.
     */
    private fun hideVoiceOverlay() {
        val binding = _binding ?: return
        binding.personalLexiconVoiceWaveformView.stop()
        binding.personalLexiconVoiceWaveformView.setCancelling(false)
        binding.personalLexiconVoiceOverlay.visibility = View.GONE
        binding.personalLexiconSearchBar.translationZ =
            dp(PersonalLexiconVoiceSearchVisualPolicy.searchPanelTranslationZDp(voiceSearchVisible = false)).toFloat()
        binding.personalLexiconSearchBar.refreshFrostedGlassBackground()
    }

    /**
     * Called as the finger moves in and out of the cancel position; it swaps the hint text and the
     * waveform's cancel look along with the flag.
     */
    internal fun setVoiceSearchCancelling(cancelling: Boolean) {
        voiceSearchCancelled = cancelling
        _binding?.let { binding ->
            binding.personalLexiconVoiceHint.setText(
                if (cancelling) R.string.personal_lexicon_voice_search_cancel
                else R.string.personal_lexicon_voice_search_hold,
            )
            binding.personalLexiconVoiceWaveformView.setCancelling(cancelling)
        }
    }

    /**
     * clearQuery defaults to the opposite of expanded, so collapsing clears the query and
     * expanding keeps it unless told otherwise.
     */
    private fun setSearchPanelVisible(expanded: Boolean, focusInput: Boolean, clearQuery: Boolean = !expanded) {
        searchController?.setExpanded(expanded = expanded, focusInput = focusInput, clearQuery = clearQuery)
    }

    /**
     * Each bringToFront puts that view above the previous ones, so the final stack, bottom to top,
     * is title, back, add, scrim, search panel, voice overlay, search button.
     */
    internal fun stabilizeInteractiveLayerOrder() {
        requireBinding().personalLexiconTitle.bringToFront()
        requireBinding().personalLexiconBack.bringToFront()
        requireBinding().personalLexiconAdd.bringToFront()
        requireBinding().personalLexiconSearchScrim.bringToFront()
        requireBinding().personalLexiconSearchBar.bringToFront()
        requireBinding().personalLexiconVoiceOverlay.bringToFront()
        requireBinding().personalLexiconSearchFab.bringToFront()
    }

    /**
     * Styles every chip from the one selected filter: background, text color and bold weight only
     * for the selected chip.
     */
    private fun updateFilterChips(selected: PersonalLexiconFilter) {
        listOf(
            PersonalLexiconFilter.ALL to requireBinding().personalLexiconFilterAll,
            PersonalLexiconFilter.MANUAL to requireBinding().personalLexiconFilterManual,
            PersonalLexiconFilter.AI_ANALYSIS to requireBinding().personalLexiconFilterAi,
            PersonalLexiconFilter.CORRECTION to requireBinding().personalLexiconFilterCorrection,
        ).forEach { (filter, view) ->
            val isSelected = filter == selected
            view.setBackgroundResource(
                if (isSelected) {
                    R.drawable.bg_personal_lexicon_filter_selected
                } else {
                    R.drawable.bg_personal_lexicon_filter_unselected
                },
            )
            view.setTextColor(
                if (isSelected) Color.WHITE else Color.parseColor("#B3000000"),
            )
            view.setTypeface(
                Typeface.create(
                    Typeface.DEFAULT,
                    if (isSelected) Typeface.BOLD else Typeface.NORMAL,
                ),
            )
        }
    }

    /**
     * A null entry means add mode, and only edits are logged. The dialog is built in code as a
     * full-screen transparent window holding a tinted backdrop that dismisses on tap, with a
     * centered 300 dp panel.
     */
    private fun showEditor(entry: PersonalLexiconEntry?) {
        entry?.let {
            // Edited entries without an id are logged with -1.
            BeanAnalytics.track(
                "personal_vocab_entry_viewed",
                mapOf(
                    "source" to "personal_lexicon_editor",
                    "entry_id" to (it.id ?: -1L),
                    "source_type" to it.sourceType.orEmpty(),
                ),
            )
        }
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        // The window is set up before the content, again after setContentView, and twice more with
        // a full-screen layout around show, so the backdrop fills the screen.
        dialog.configureOverlayDialogWindow(false)
        val root = FrameLayout(requireContext())
        root.setBackgroundColor(0x294D4C62)
        // Children are not clipped, so the panel's shadow at 16 dp elevation can draw outside its
        // bounds.
        root.clipChildren = false
        root.clipToPadding = false
        root.isClickable = true
        root.setOnClickListener { dialog.dismiss() }
        val dialogView = LinearLayout(requireContext())
        dialogView.orientation = LinearLayout.VERTICAL
        dialogView.clipChildren = false
        dialogView.clipToPadding = false
        dialogView.setPadding(dp(16), dp(20), dp(16), dp(20))
        dialogView.elevation = dp(16).toFloat()
        dialogView.applyFrostedGlassDialogBackground(cornerRadiusPx = dp(34).toFloat())
        dialogView.isClickable = true
        // Swallow taps on the panel so they don't reach the dismissing backdrop.
        dialogView.setOnClickListener { }
        val title = dialogTitle(
            getString(
                if (entry == null) R.string.personal_lexicon_add_title else R.string.personal_lexicon_edit_title,
            ),
        )
        lateinit var input: EditText
        lateinit var inputFrame: FrameLayout
        lateinit var dialogButtonRow: LinearLayout
        input = EditText(requireContext())
        input.background = null
        input.hint = getString(R.string.personal_lexicon_word_hint)
        input.setText(entry?.displayWord().orEmpty())
        input.setTextColor(Color.BLACK)
        input.setHintTextColor(Color.parseColor("#66000000"))
        input.textSize = 16f
        // Multi-line input capped at two lines. Typed text is limited to 100 characters, and the
        // confirm button checks the trimmed length again.
        input.isSingleLine = false
        input.minLines = 1
        input.maxLines = 2
        input.gravity = Gravity.TOP or Gravity.START
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.filters = arrayOf(InputFilter.LengthFilter(100))
        // The 48 dp end padding leaves room for the 40 dp clear button with its 6 dp margin (46
        // dp), so text never runs under it.
        input.setPadding(dp(16), dp(12), dp(48), dp(8))
        // Puts the caret after the prefilled word when editing.
        input.setSelection(input.text?.length ?: 0)
        val clearButton = ImageButton(requireContext())
        clearButton.background = null
        clearButton.setImageResource(R.drawable.ic_personal_lexicon_clear)
        clearButton.contentDescription = getString(android.R.string.cancel)
        clearButton.setOnClickListener { input.text?.clear() }
        inputFrame = FrameLayout(requireContext())
        inputFrame.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_personal_lexicon_dialog_input)
        inputFrame.addView(input, FrameLayout.LayoutParams(-1, -1))
        inputFrame.addView(
            clearButton,
            FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER_VERTICAL or Gravity.END).apply {
                rightMargin = dp(6)
            },
        )
        // Re-checks the line count on every edit so the frame grows to two lines or shrinks back.
        input.doAfterTextChanged {
            updatePersonalLexiconInputHeight(input, inputFrame, dialogView, root)
        }
        dialogButtonRow = LinearLayout(requireContext())
        dialogButtonRow.orientation = LinearLayout.HORIZONTAL
        val cancelBtn = dialogButton(getString(R.string.me_dialog_cancel))
        val confirmBtn = dialogButton(getString(R.string.me_dialog_confirm))
        cancelBtn.setOnClickListener { dialog.dismiss() }
        // Trims before validating, so "  tea " is saved as "tea" and whitespace-only input gets
        // the word-required message. Creates or updates based on the editor mode, then closes.
        confirmBtn.setOnClickListener {
            val word = input.text?.toString().orEmpty().trim()
            if (word.isEmpty()) {
                BeanSnackbar.make(requireBinding().root, R.string.personal_lexicon_word_required, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (word.length > 100) {
                BeanSnackbar.make(requireBinding().root, R.string.personal_lexicon_word_too_long, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (entry == null) viewModel.createEntry(word) else viewModel.updateEntry(entry, word)
            dialog.dismiss()
        }
        dialogButtonRow.addView(
            cancelBtn,
            LinearLayout.LayoutParams(0, dp(48), 1f).apply {
                marginEnd = dp(5)
            },
        )
        dialogButtonRow.addView(
            confirmBtn,
            LinearLayout.LayoutParams(0, dp(48), 1f).apply {
                marginStart = dp(5)
            },
        )
        // Panel stack: a 22 dp title, a 48 dp input frame 22 dp below it, and a 48 dp button row
        // 18 dp below that.
        dialogView.addView(title, LinearLayout.LayoutParams(-1, dp(22)))
        dialogView.addView(
            inputFrame,
            LinearLayout.LayoutParams(-1, dp(48)).apply {
                topMargin = dp(22)
            },
        )
        dialogView.addView(
            dialogButtonRow,
            LinearLayout.LayoutParams(-1, dp(48)).apply {
                topMargin = dp(18)
            },
        )
        // Fixed 300 dp wide, height wrapping its content (-2), centered on the backdrop.
        root.addView(
            dialogView,
            FrameLayout.LayoutParams(dp(300), -2, Gravity.CENTER),
        )
        dialog.setContentView(root)
        dialog.configureOverlayDialogWindow(false)
        // Focus is taken as soon as the dialog shows. Sizing and the keyboard are posted so the
        // input has been laid out and its lineCount is real before the frame height is picked.
        dialog.setOnShowListener {
            dialog.configureOverlayDialogWindow(true)
            input.requestFocus()
            input.post {
                updatePersonalLexiconInputHeight(input, inputFrame, dialogView, root)
                dialogView.requestLayout()
                root.requestLayout()
                showKeyboard(input)
            }
        }
        dialog.show()
        dialog.configureOverlayDialogWindow(true)
        // Lets the shared helper adjust the panel for the on-screen keyboard.
        root.applyBeanImeAwareDialogPanel(dialogView)
    }

    // Grows the input frame to two lines once the word wraps, and shrinks it back otherwise.
    internal fun updatePersonalLexiconInputHeight(
        input: EditText,
        inputFrame: FrameLayout,
        dialogView: LinearLayout,
        root: FrameLayout,
    ) {
        // More than one line picks 70 dp, otherwise 48 dp. At density 2.0 that is 140 px versus 96
        // px. The early return keeps ordinary keystrokes from causing layout passes.
        val targetHeight =
            dp(
                if (input.lineCount > 1) EDITOR_INPUT_TWO_LINE_HEIGHT_DP else EDITOR_INPUT_SINGLE_LINE_HEIGHT_DP,
            )
        val currentHeight = inputFrame.layoutParams?.height
        if (currentHeight == targetHeight) return
        (inputFrame.layoutParams as LinearLayout.LayoutParams).height = targetHeight
        // Reassigning the same params object makes the frame request layout. The panel and
        // backdrop are then asked to re-measure around the new height.
        inputFrame.layoutParams = inputFrame.layoutParams
        dialogView.requestLayout()
        root.requestLayout()
    }

    /**
     * Makes the dialog window transparent, removes the dim behind it and turns off window
     * animations; with matchParent it also stretches the window to the full screen.
     */
    private fun Dialog.configureOverlayDialogWindow(matchParent: Boolean) {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply { windowAnimations = 0 }
            if (matchParent) {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    /**
     * Builds the dialog title: 16 sp medium black text, vertically centered, with font padding
     * removed.
     */
    private fun dialogTitle(text: String): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setTextColor(Color.BLACK)
            textSize = 16f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    /**
     * Builds the 14 sp grey body text, with 2 dp of extra line spacing.
     */
    private fun dialogDescription(text: String): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setLineSpacing(dp(2).toFloat(), 1f)
            setTextColor(Color.parseColor("#80000000"))
            textSize = 14f
        }
    }

    /**
     * Builds a centered 14 sp clickable text button on the dialog button drawable, with the
     * theme's borderless ripple drawn as a foreground.
     */
    private fun dialogButton(text: String): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_personal_lexicon_dialog_button)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setTextColor(Color.BLACK)
            textSize = 14f
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            isClickable = true
            isFocusable = true
            foreground = selectableItemBackgroundBorderless()
        }
    }

    /**
     * Builds the same kind of backdrop-and-panel window as the editor, with a title, a message
     * naming the word, and cancel and delete buttons.
     */
    private fun confirmDelete(entry: PersonalLexiconEntry) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.configureOverlayDialogWindow(false)
        val root = FrameLayout(requireContext())
        root.setBackgroundColor(0x294D4C62)
        root.isClickable = true
        root.isFocusable = true
        root.setOnClickListener { dialog.dismiss() }
        val dialogView = LinearLayout(requireContext())
        dialogView.orientation = LinearLayout.VERTICAL
        dialogView.setPadding(dp(16), dp(20), dp(16), dp(16))
        dialogView.elevation = dp(16).toFloat()
        dialogView.applyFrostedGlassDialogBackground(cornerRadiusPx = dp(34).toFloat())
        dialogView.isClickable = true
        dialogView.isFocusable = true
        // Swallow taps on the panel so they don't reach the dismissing backdrop.
        dialogView.setOnClickListener { }
        dialogView.addView(
            dialogTitle(getString(R.string.personal_lexicon_delete_confirm_title)),
            LinearLayout.LayoutParams(-1, dp(22)),
        )
        // The confirm message formats in the entry's displayed word.
        dialogView.addView(
            dialogDescription(
                getString(R.string.personal_lexicon_delete_confirm_message, entry.displayWord()),
            ),
            LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = dp(10)
            },
        )
        val actions = LinearLayout(requireContext())
        actions.orientation = LinearLayout.HORIZONTAL
        val cancelBtn = dialogButton(getString(R.string.me_dialog_cancel))
        val deleteBtn = dialogButton(getString(R.string.personal_lexicon_delete))
        deleteBtn.setTextColor(Color.parseColor("#FFFF3B30"))
        cancelBtn.setOnClickListener { dialog.dismiss() }
        // Closes the dialog first, then asks the view model to delete the entry.
        deleteBtn.setOnClickListener {
            dialog.dismiss()
            viewModel.deleteEntry(entry)
        }
        actions.addView(
            cancelBtn,
            LinearLayout.LayoutParams(0, dp(48), 1f).apply {
                marginEnd = dp(5)
            },
        )
        actions.addView(
            deleteBtn,
            LinearLayout.LayoutParams(0, dp(48), 1f).apply {
                marginStart = dp(5)
            },
        )
        dialogView.addView(
            actions,
            LinearLayout.LayoutParams(-1, dp(48)).apply {
                topMargin = dp(14)
            },
        )
        root.addView(
            dialogView,
            FrameLayout.LayoutParams(dp(300), -2, Gravity.CENTER),
        )
        dialog.setContentView(root)
        dialog.configureOverlayDialogWindow(false)
        dialog.setOnShowListener { dialog.configureOverlayDialogWindow(true) }
        dialog.show()
        dialog.configureOverlayDialogWindow(true)
    }

    /**
     * Row swipes never remove a row. With infinite swipe and fling thresholds, a drag only slides
     * the row between closed (0) and open (-revealDistance), and the row settles open or closed on
     * release. The open or closed state is stored in the adapter by position.
     */
    private fun attachSwipeToDelete() {
        ItemTouchHelper(
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                // Last offset drawn while the finger was down, used to decide where the row settles.
                private val activeSwipeOffsets =
                    mutableMapOf<RecyclerView.ViewHolder, Float>()

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder,
                ): Boolean = false

                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                ): Int {
                    // Only lexicon entry rows can be swiped; any other view holder returns 0 and
                    // stays put.
                    if (viewHolder !is PersonalLexiconAdapter.PersonalLexiconViewHolder) return 0
                    return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                }

                // Infinite escape velocity means no fling counts as a finished swipe.
                override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

                // Infinite threshold means no drag distance counts as a finished swipe.
                override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE

                // Moves the row's content through setSwipeOffset while itemView itself stays at
                // translationX 0. Example with revealDistance 200 px: the snap threshold is -70
                // px; a drag last drawn at -90 settles at -200, one at -50 settles at 0.
                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean,
                ) {
                    val holder = viewHolder as? PersonalLexiconAdapter.PersonalLexiconViewHolder
                    if (holder == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        return
                    }
                    // A row that is already open starts from -revealDistance, so dragging right
                    // closes it from there.
                    val revealDistance = holder.revealDistance()
                    val baseOffset =
                        if (adapter.isItemRevealed(viewHolder.bindingAdapterPosition)) {
                            -revealDistance
                        } else {
                            0f
                        }
                    val nextOffset =
                        if (isCurrentlyActive) {
                            // While the finger is down the row follows the drag from its starting
                            // offset; the release animation's dX is ignored and the row snaps by
                            // its last held offset.
                            baseOffset + dX
                        } else {
                            val pendingOffset = activeSwipeOffsets[viewHolder]
                            if (pendingOffset == null) {
                                baseOffset
                            } else if (pendingOffset <= -revealDistance * SWIPE_REVEAL_THRESHOLD) {
                                -revealDistance
                            } else {
                                0f
                            }
                        }
                    // Clamping stops an open row from going further left and a closed row from
                    // moving right. Open at -200 dragged +250 gives 50, clamped to 0.
                    val clampedOffset = nextOffset.coerceIn(-revealDistance, 0f)
                    if (isCurrentlyActive) {
                        activeSwipeOffsets[viewHolder] = clampedOffset
                    }
                    holder.itemView.translationX = 0f
                    holder.setSwipeOffset(clampedOffset)
                }

                // Runs when the gesture ends. It makes the last held offset, or the holder's
                // current offset, final and stores the result in the adapter. A holder that no
                // longer has a position only drops its stored offset.
                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    val holder = viewHolder as? PersonalLexiconAdapter.PersonalLexiconViewHolder
                    if (holder != null) {
                        val position = viewHolder.bindingAdapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            activeSwipeOffsets.remove(viewHolder)
                        } else {
                            holder.itemView.translationX = 0f
                            val revealDistance = holder.revealDistance()
                            val pendingOffset = activeSwipeOffsets.remove(viewHolder) ?: holder.swipeOffset()
                            val shouldRevealDelete = pendingOffset <= -revealDistance * SWIPE_REVEAL_THRESHOLD
                            adapter.setItemRevealed(position, shouldRevealDelete)
                            holder.setDeleteRevealed(shouldRevealDelete, animate = true)
                        }
                    }
                    super.clearView(recyclerView, viewHolder)
                }

                // A left swipe marks the row open and any other direction marks it closed. Holders
                // without a position or of another type are only rebound when they still have a
                // position.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val holder = viewHolder as? PersonalLexiconAdapter.PersonalLexiconViewHolder
                    val position = viewHolder.bindingAdapterPosition
                    if (holder == null || position == RecyclerView.NO_POSITION) {
                        if (position != RecyclerView.NO_POSITION) {
                            adapter.notifyItemChanged(position)
                        }
                        return
                    }
                    val shouldReveal = direction == ItemTouchHelper.LEFT
                    adapter.setItemRevealed(position, shouldReveal)
                    holder.itemView.translationX = 0f
                    holder.setDeleteRevealed(shouldReveal, animate = true)
                }
            },
        ).attachToRecyclerView(requireBinding().personalLexiconTable)
    }

    // Keeps pull-to-refresh from firing while a row is being swiped sideways.
    private fun attachSwipeRefreshGestureGuard() {
        // Start point and locked axis are per-touch state captured by the listener and reset on
        // every ACTION_DOWN.
        var gestureStartX = 0f
        var gestureStartY = 0f
        var lockedAxis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED

        requireBinding().personalLexiconTable.addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(
                    recyclerView: RecyclerView,
                    event: MotionEvent,
                ): Boolean {
                    when (event.actionMasked) {
                        // Each new touch clears the previous gesture's flags.
                        MotionEvent.ACTION_DOWN -> {
                            gestureStartX = event.x
                            gestureStartY = event.y
                            lockedAxis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                            horizontalSwipeInProgress = false
                            suppressRefreshForGesture = false
                        }

                        // The first move past the touch slop locks the axis for the rest of the
                        // gesture. A horizontal lock suppresses refresh and stops a spinner the
                        // pull may already have started.
                        MotionEvent.ACTION_MOVE -> {
                            lockedAxis =
                                if (lockedAxis != PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED) {
                                    lockedAxis
                                } else {
                                    PersonalLexiconSwipeRefreshGesturePolicy.resolveAxis(
                                        deltaX = event.x - gestureStartX,
                                        deltaY = event.y - gestureStartY,
                                        touchSlopPx = android.view.ViewConfiguration.get(recyclerView.context).scaledTouchSlop,
                                    )
                                }
                            horizontalSwipeInProgress =
                                lockedAxis == PersonalLexiconSwipeRefreshGesturePolicy.Axis.HORIZONTAL
                            if (horizontalSwipeInProgress) {
                                suppressRefreshForGesture = true
                                requireBinding().personalLexiconRefreshControl.isRefreshing = false
                            }
                        }

                        // Lifting or cancelling the touch clears the flags, so a later pull
                        // refreshes normally.
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL,
                            -> {
                            horizontalSwipeInProgress = false
                            suppressRefreshForGesture = false
                            lockedAxis = PersonalLexiconSwipeRefreshGesturePolicy.Axis.UNDECIDED
                        }
                    }
                    // Never intercepts: it only watches, so the RecyclerView and ItemTouchHelper
                    // still receive every event.
                    return false
                }

                override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) = Unit

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
            }
        )
    }

    /**
     * Resolves the theme's borderless ripple attribute to a resource id, then loads the drawable.
     */
    private fun selectableItemBackgroundBorderless(): Drawable? {
        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            outValue,
            true,
        )
        return ContextCompat.getDrawable(requireContext(), outValue.resourceId)
    }

    private fun showKeyboard(view: View) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Throws if called outside the view's lifetime; code that may run late reads _binding instead.
     */
    internal fun requireBinding(): FragmentPersonalLexiconBinding =
        _binding!!

    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()

    private companion object {
        // Share of the reveal distance a released row must have been dragged left to stay open.
        const val SWIPE_REVEAL_THRESHOLD = 0.35f
        // Editor input frame heights in dp for one line and for two lines.
        const val EDITOR_INPUT_SINGLE_LINE_HEIGHT_DP = 48
        const val EDITOR_INPUT_TWO_LINE_HEIGHT_DP = 70
    }
}
