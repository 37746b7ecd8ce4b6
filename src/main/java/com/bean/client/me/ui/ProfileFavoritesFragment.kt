/*
 * Shows the user's favorites as a paged list with pull-to-refresh, a filter popup, clear-all,
 * swipe-to-remove, debounced text search and press-and-hold voice search. Data flows one way: view
 * model state is collected while the view is STARTED and mapped onto views by render, and user
 * actions go back as view model calls such as setKeyword, selectFilter, refresh, removeFavorite
 * and clearFavorites. Voice search is a state machine spread over several flags: a long press
 * checks login, then microphone permission, then starts the recognizer. Release finishes or
 * cancels the session, and the recognizer callbacks either apply the recognized text or roll back
 * to the text typed before. Everything tied to the view is torn down in onDestroyView before the
 * binding is nulled, which is why async callbacks check _binding instead of using binding.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem
import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.DeliverablesMapper
import com.bean.client.me.R
import com.bean.client.me.data.ProfileFavoriteFilter
import com.bean.client.me.databinding.FragmentProfileFavoritesBinding
import com.bean.client.recording.navigation.FileExploreDetailNavigator
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceWindowBackground
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassSearchPanelBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.refreshFrostedGlassBackground
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * An item can be swiped away only when it carries both a favorite target type and a ref id;
 * getSwipeDirs disables the swipe for any other row.
 */
private fun DeliverableItem.canRemoveFavorite(): Boolean =
    favoriteTargetType() != null && favoriteTargetRefId() != null

@AndroidEntryPoint
class ProfileFavoritesFragment : Hilt_ProfileFavoritesFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws, so code that can run late uses _binding with a null check.
     */
    private var _binding: FragmentProfileFavoritesBinding? = null

    private val binding get() = _binding!!
    internal val viewModel: ProfileFavoritesViewModel by viewModels()
    private lateinit var adapter: ProfileFavoritesAdapter

    /**
     * Created and bound in onViewCreated, disposed and nulled in onDestroyView; while it is null,
     * setSearchBarVisible does nothing.
     */
    private var searchController: LiquidSearchPanelController? = null
    /**
     * Holds the popup that is open, so a second tap on the filter button dismisses it instead of
     * stacking another one.
     */
    private var filterMenuPopup: PopupWindow? = null
    /**
     * The pending debounced keyword update. It is cancelled by each new keystroke, by submitSearch
     * so a late debounce cannot overwrite an explicit submit, and on view destruction.
     */
    private var searchJob: Job? = null
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var fileExploreDetailNavigator: FileExploreDetailNavigator
    /**
     * Set when a detail screen is opened; the next onResume refreshes once and clears it, so
     * changes made on the detail screen show up on return.
     */
    private var refreshFavoritesOnNextResume = false
    /**
     * The last count sent as a fragment result; an equal count is not sent again on later renders.
     */
    private var lastPublishedSummaryCount: Int? = null
    /**
     * voiceSearchActive is true while the recognizer listens, and voiceSearchFinishing is true
     * after release while the final result is pending. Both false means idle; beginVoiceSearch and
     * finishVoiceSearch check these two flags.
     */
    private var voiceSearchActive = false
    private var voiceSearchFinishing = false
    /**
     * Set by the drag-to-cancel gesture and reset at each start; onCompleted reads it to roll back
     * instead of applying the recognized text.
     */
    private var voiceSearchCancelled = false
    /**
     * The input text captured when listening starts, restored on cancel or error.
     * voiceSearchLatestText is the last non-empty transcript, used when the final result comes
     * back blank.
     */
    private var voiceSearchOriginalText = ""
    private var voiceSearchLatestText = ""
    /**
     * voiceSearchAwaitingPermission is true while the RECORD_AUDIO request is open.
     * voiceSearchTouchHeld records whether the finger is still down, because both the permission
     * result and the async login check start listening only if it is.
     */
    private var voiceSearchAwaitingPermission = false
    private var voiceSearchTouchHeld = false
    private var voiceSearchStartedByLongPress = false
    private var voiceSearchAuthCheckJob: Job? = null
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    /**
     * Registered as a property initializer, so registration happens at construction, ahead of any
     * lifecycle state.
     */
    private val recordAudioPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            voiceSearchAwaitingPermission = false
            // A grant after the user has already released does not start listening; the gesture
            // flags are reset instead.
            if (granted && voiceSearchTouchHeld) {
                beginVoiceSearch()
            } else {
                voiceSearchTouchHeld = false
                voiceSearchStartedByLongPress = false
            }
            if (!granted && isAdded) {
                BeanToast.makeText(
                    requireContext(),
                    R.string.profile_favorites_voice_search_permission_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    /**
     * Recognizer callbacks. The session is started with the view lifecycle scope, and these
     * callbacks guard on _binding and isAdded because they may arrive as the view goes away.
     */
    private val voiceSearchCallbacks = object : AppStreamingAsrCallbacks {
        override fun onReady() {
            renderVoiceTranscript("")
        }

        override fun onTranscript(text: String, isFinal: Boolean) {
            // Empty interim results are ignored, so a blank partial does not wipe the text shown
            // so far.
            val next = text.trim()
            if (next.isEmpty()) return
            voiceSearchLatestText = next
            renderVoiceTranscript(next)
            renderVoiceSearchText(next)
        }

        override fun onCompleted(text: String) {
            voiceSearchActive = false
            voiceSearchFinishing = false
            // A blank final text falls back to the last partial. For example, partials ending in
            // "tea" followed by a final "" apply "tea".
            val next = text.trim().ifBlank { voiceSearchLatestText.trim() }
            // The text is applied only when the session was not cancelled, something was
            // recognized and the view still exists. A cancelled session rolls back; an empty,
            // uncancelled one leaves the input as the partials left it.
            if (!voiceSearchCancelled && next.isNotEmpty() && _binding != null) {
                setSearchBarVisible(true, focusInput = false, clearQuery = false)
                renderVoiceSearchText(next)
                viewModel.setKeyword(next)
            } else if (voiceSearchCancelled) {
                restoreVoiceSearchOriginalText()
            }
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
        }

        // Any recognizer error ends the session in the same way as a cancel: it rolls back to the
        // original text and hides the overlay, and the message is shown only if non-blank.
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
        _binding = FragmentProfileFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyGlassSurfaces()
        // The adapter gets three callbacks: load more for paging, open detail for a tap, and
        // remove for its own remove action.
        adapter = ProfileFavoritesAdapter(
            viewModel::loadMore,
            ::openFavoriteDetail,
            viewModel::removeFavorite
        )
        binding.profileFavoritesList.layoutManager = LinearLayoutManager(requireContext())
        binding.profileFavoritesList.adapter = adapter
        BeanListBottomSpacing.install(binding.profileFavoritesList)
        binding.profileFavoritesRefresh.setColorSchemeColors(Color.rgb(182, 66, 208))
        binding.profileFavoritesRefresh.setOnRefreshListener { viewModel.refresh() }
        binding.profileFavoritesBack.setOnClickListener { findNavController().navigateUp() }
        binding.profileFavoritesFilterButton.setOnClickListener { showFilterMenu() }
        binding.profileFavoritesClear.setOnClickListener { showClearConfirm() }
        // Long press marks the finger as held before starting, because the async start path checks
        // that flag. Release clears the hold and finishes with the cancel choice. An external
        // cancel acts only while a session is listening or finishing.
        LiquidSearchPanelController(
            root = binding.root,
            searchButton = binding.profileFavoritesSearchFab,
            panel = binding.profileFavoritesSearchBar,
            scrim = binding.profileFavoritesSearchScrim,
            input = binding.profileFavoritesSearchInput,
            mic = binding.profileFavoritesSearchMic,
            panelAction = binding.profileFavoritesSearchPanelAction,
            stabilizeLayerOrder = ::stabilizeSearchLayerOrder,
            onClearQuery = { viewModel.setKeyword("") },
            onVoiceLongPressStart = {
                voiceSearchTouchHeld = true
                voiceSearchStartedByLongPress = true
                startVoiceSearchFromLongPress()
            },
            onVoiceCancelChanged = ::setVoiceSearchCancelling,
            onVoiceRelease = { cancel: Boolean ->
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                finishVoiceSearch(cancel)
            },
            onCancelActiveVoice = {
                if (voiceSearchActive || voiceSearchFinishing) {
                    finishVoiceSearch(cancelled = true)
                }
            },
            onSubmit = ::submitSearch
        ).also { controller ->
            controller.bind()
            controller.applyImeInsets()
            searchController = controller
        }
        // Debounce: each edit cancels the pending job and schedules a new one. Typing "a", "b",
        // "c" within 350 ms applies only "abc", 350 ms after the last key. The job runs in the
        // view lifecycle scope, so it dies with the view.
        binding.profileFavoritesSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString().orEmpty()
                searchJob?.cancel()
                searchJob = viewLifecycleOwner.lifecycleScope.launch {
                    // Debounce typing before applying the keyword.
                    delay(SEARCH_DEBOUNCE_MS)
                    viewModel.setKeyword(keyword)
                }
            }
        })
        // The action is consumed for the IME search action or an Enter key-down, and submits at
        // once; other actions return false and fall through. The event is null for plain IME
        // actions, hence the safe call.
        binding.profileFavoritesSearchInput.setOnEditorActionListener { _, actionId, event ->
            (actionId == EditorInfo.IME_ACTION_SEARCH || (
                event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
                )).also { if (it) submitSearch() }
        }
        attachSwipeToRemove()
        // Collection runs only while the view is at least STARTED; it stops when the view stops
        // and starts again when it restarts.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    /**
     * Maps one state onto the views and runs for every emission, so each branch sets both the
     * shown and the hidden case.
     */
    internal fun render(state: ProfileFavoritesUiState) {
        adapter.submitList(state.items)
        binding.profileFavoritesTitle.text = state.currentFilterTitle
        binding.profileFavoritesRefresh.isRefreshing = state.refreshing
        // The full-screen spinner appears only while loading with an empty list, and the empty
        // state only when not loading with an empty list; rows already shown stay visible during a
        // load.
        binding.profileFavoritesLoading.visibility = if (state.loading && state.items.isEmpty()) View.VISIBLE else View.GONE
        binding.profileFavoritesLoadingMore.visibility =
            if (state.loadingMore && state.items.isNotEmpty()) View.VISIBLE else View.GONE
        binding.profileFavoritesEmptyState.visibility =
            if (!state.loading && state.items.isEmpty()) View.VISIBLE else View.GONE
        binding.profileFavoritesEmptyLabel.text = getString(
            if (state.keyword.isBlank()) R.string.profile_favorites_empty else R.string.profile_favorites_empty_search
        )
        // Clear is enabled only when there is something to clear and no load or clear is running;
        // it is dimmed to 0.35 alpha otherwise, and showClearConfirm checks isEnabled again.
        binding.profileFavoritesClear.isEnabled = state.clearActionCount > 0 && !state.loading && !state.clearing
        binding.profileFavoritesClear.alpha = if (binding.profileFavoritesClear.isEnabled) 1f else 0.35f
        binding.profileFavoritesFilterButton.isEnabled = !state.loading && state.filters.isNotEmpty()
        // A non-blank keyword in state reopens a collapsed search bar without focus so the active
        // query stays visible; clearQuery defaults to false here.
        if (state.keyword.isNotBlank() && searchController?.expanded != true) {
            setSearchBarVisible(true, focusInput = false)
        }
        state.summaryCount?.let { publishSummaryCount(it) }
        // Status and error messages are one-shot: each is shown, then consumed through the view
        // model.
        state.statusMessage?.let {
            BeanSnackbar.make(binding.root, it, 0).show()
            viewModel.consumeStatusMessage()
        }
        state.errorMessage?.let {
            BeanSnackbar.make(binding.root, it, 1).show()
            viewModel.consumeErrorMessage()
        }
    }

    /**
     * Reports the total count through the activity's fragment manager under a fixed key with a
     * "totalCount" extra, skipping a count equal to the last one sent.
     */
    private fun publishSummaryCount(count: Int) {
        if (lastPublishedSummaryCount == count) return
        lastPublishedSummaryCount = count
        requireActivity().supportFragmentManager.setFragmentResult(
            "com.bean.client.profile.FAVORITES_RESULT",
            bundleOf("totalCount" to count)
        )
    }

    /**
     * Maps the item to a row for the detail navigator and marks a refresh for when this screen
     * resumes.
     */
    internal fun openFavoriteDetail(item: DeliverableItem) {
        val row = DeliverablesMapper.toRow(item)
        refreshFavoritesOnNextResume = true
        startActivity(fileExploreDetailNavigator.createIntent(requireContext(), row))
    }

    /**
     * Acts as a toggle: a popup that is showing is dismissed and nothing else happens.
     */
    private fun showFilterMenu() {
        filterMenuPopup?.takeIf { it.isShowing }?.let {
            it.dismiss()
            return
        }
        val state = viewModel.state.value
        // With no filters in state the menu still offers the All filter. A row is marked selected
        // when its request target type equals the selected one.
        val filters = state.filters.ifEmpty { listOf(ProfileFavoriteFilter.All) }
        val selectedTargetType = state.selectedTargetType
        val menu = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(FILTER_MENU_HORIZONTAL_INSET_DP), dp(FILTER_MENU_VERTICAL_INSET_DP), dp(FILTER_MENU_HORIZONTAL_INSET_DP), dp(FILTER_MENU_VERTICAL_INSET_DP))
            isClickable = true
            isFocusable = true
            applyBeanAppOpaqueSurfaceBackground(cornerRadiusPx = dp(32).toFloat())
        }
        filters.forEach { filter ->
            menu.addView(
                filterMenuRow(filter, filter.favoriteRequestTargetType == selectedTargetType),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(FILTER_MENU_ROW_HEIGHT_DP)
                )
            )
        }
        // Height is the rows plus the top and bottom padding. With 3 filters: 3 × 40 + 20 = 140
        // dp.
        val menuHeight = dp(filters.size.coerceAtLeast(1) * FILTER_MENU_ROW_HEIGHT_DP + FILTER_MENU_HEIGHT_BASE_DP)
        // The popup is focusable, so it takes touches and dismisses on outside touch.
        PopupWindow(menu, dp(FILTER_MENU_WIDTH_DP), menuHeight, true).apply {
            filterMenuPopup = this
            isOutsideTouchable = true
            elevation = dp(18).toFloat()
            applyBeanAppOpaqueSurfaceWindowBackground(menu)
            // The field is cleared only if it still points to this popup, so a late dismiss of an
            // older popup cannot drop the reference to a newer one.
            setOnDismissListener { if (filterMenuPopup === this) filterMenuPopup = null }
            val inset = dp(14)
            // The popup is shifted 14 dp left and 6 − 14 = −8 dp vertically from the filter
            // button's bottom edge.
            showAsDropDown(binding.profileFavoritesFilterButton, -inset, dp(FILTER_MENU_TOP_GAP_DP) - inset)
        }
    }

    /**
     * One filter row: the title takes the remaining width, ellipsized to one line, with a radio
     * mark at the end. A tap dismisses the popup, then selects the filter.
     */
    private fun filterMenuRow(
        filter: ProfileFavoriteFilter,
        selected: Boolean
    ): View {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = filter.title
            foreground = selectableBorderlessItemBackground()
            setOnClickListener {
                filterMenuPopup?.dismiss()
                viewModel.selectFilter(filter)
            }
            addView(
                TextView(requireContext()).apply {
                    text = filter.title
                    includeFontPadding = false
                    gravity = Gravity.CENTER_VERTICAL
                    setTextColor(FILTER_MENU_TEXT_COLOR)
                    textSize = FILTER_MENU_TEXT_SIZE_SP
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            )
            addView(
                filterMenuRadio(selected),
                LinearLayout.LayoutParams(dp(FILTER_MENU_RADIO_SIZE_DP), dp(FILTER_MENU_RADIO_SIZE_DP))
            )
        }
    }

    /**
     * A white circle with a faint outline, plus a 12 dp accent dot centered inside and shown only
     * when selected. It is hidden from accessibility because the row's content description already
     * names the filter.
     */
    private fun filterMenuRadio(selected: Boolean): View {
        return FrameLayout(requireContext()).apply {
            background = radioDrawable(
                fillColor = Color.WHITE,
                strokeColor = Color.argb(26, 0, 0, 0),
                strokeWidthPx = dp(1)
            )
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            addView(
                View(requireContext()).apply {
                    visibility = if (selected) View.VISIBLE else View.GONE
                    background = radioDrawable(Color.rgb(182, 66, 208), 0, 0)
                },
                FrameLayout.LayoutParams(dp(FILTER_MENU_RADIO_INNER_SIZE_DP), dp(FILTER_MENU_RADIO_INNER_SIZE_DP), Gravity.CENTER)
            )
        }
    }

    private fun radioDrawable(fillColor: Int, strokeColor: Int, strokeWidthPx: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(fillColor)
            // The stroke is added only when the width is positive, so the inner dot (width 0) has
            // no outline.
            if (strokeWidthPx > 0) setStroke(strokeWidthPx, strokeColor)
        }
    }

    /**
     * Returns null when the theme does not resolve the attribute, leaving the row without a touch
     * ripple.
     */
    private fun selectableBorderlessItemBackground(): Drawable? {
        val value = TypedValue()
        val resolved = requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            value,
            true
        )
        return if (resolved) ContextCompat.getDrawable(requireContext(), value.resourceId) else null
    }

    /**
     * Returns at once when the button is disabled. Only the confirm button triggers a clear, after
     * dismissing the dialog.
     */
    private fun showClearConfirm() {
        if (!binding.profileFavoritesClear.isEnabled) return
        requireContext().showBeanAppActionDialog(
            title = getString(R.string.profile_favorites_clear_title),
            message = getString(R.string.profile_favorites_clear_message),
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.me_dialog_cancel),
                    role = BeanAppDialogButtonRole.Cancel
                ),
                BeanAppDialogButton(
                    text = getString(R.string.profile_favorites_confirm),
                    role = BeanAppDialogButtonRole.Default,
                    onClick = { dialog ->
                        dialog.dismiss()
                        viewModel.clearFavorites()
                    }
                )
            )
        )
    }

    /**
     * Rows can be swiped left but never dragged.
     */
    @Suppress("DEPRECATION")
    private fun attachSwipeToRemove() {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            // Positions with no item and items that cannot be removed get 0, which disables the
            // swipe for that row.
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val item = adapter.itemAt(viewHolder.bindingAdapterPosition)
                return if (item != null && item.canRemoveFavorite()) {
                    super.getSwipeDirs(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            // The row is redrawn in place before removal is requested, so it returns to its
            // resting spot. It leaves the list only if a later state's list no longer contains it.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.bindingAdapterPosition
                val item = adapter.itemAt(position)
                adapter.notifyItemChanged(position)
                if (item != null) viewModel.removeFavorite(item)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // The drawn offset is clamped so a row slides at most 84 dp left; at density 3
                // that is −252 px.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX.coerceAtLeast(-dp(84).toFloat()),
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        })
            .attachToRecyclerView(binding.profileFavoritesList)
    }

    /**
     * Applies the current input at once, cancelling any pending debounce, and keeps the bar open
     * with focus.
     */
    internal fun submitSearch() {
        searchJob?.cancel()
        viewModel.setKeyword(binding.profileFavoritesSearchInput.text?.toString().orEmpty())
        setSearchBarVisible(true, focusInput = true)
    }

    /**
     * The start is async: the stored-token check runs in a coroutine, and the hold is checked
     * again afterwards because the user may have released during the check.
     */
    private fun startVoiceSearchFromLongPress() {
        if (!voiceSearchTouchHeld || _binding == null) return
        voiceSearchStartedByLongPress = true
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = viewLifecycleOwner.lifecycleScope.launch {
            if (PersonalLexiconVoiceSearchGesturePolicy.shouldPromptLogin(sessionRepository.hasStoredToken())) {
                showVoiceSearchLoginRequiredDialog()
                return@launch
            }
            if (!voiceSearchTouchHeld || _binding == null) {
                voiceSearchStartedByLongPress = false
                return@launch
            }
            beginVoiceSearch()
        }
    }

    /**
     * Clears the gesture flags so the eventual release finishes nothing. A login dialog already
     * showing is reused rather than stacked.
     */
    private fun showVoiceSearchLoginRequiredDialog() {
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        voiceSearchStartedByLongPress = false
        if (!isAdded || _binding == null) return
        voiceSearchLoginRequiredDialog
            ?.takeIf { it.isShowing }
            ?.let { return }
        voiceSearchLoginRequiredDialog = requireContext().showBeanAppActionDialog(
            title = getString(R.string.profile_favorites_voice_search_login_required_title),
            message = getString(R.string.profile_favorites_voice_search_login_required_message),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.profile_favorites_voice_search_login_required_action))
            ),
            onDismiss = { voiceSearchLoginRequiredDialog = null }
        )
    }

    /**
     * Ignored while detached or while a session is listening or finishing. The bar is opened
     * without clearing the query, and the keyboard is hidden so it does not cover the overlay.
     */
    private fun beginVoiceSearch() {
        if (!isAdded || _binding == null || voiceSearchActive || voiceSearchFinishing) return
        setSearchBarVisible(true, focusInput = false, clearQuery = false)
        searchController?.hideKeyboard()
        binding.profileFavoritesSearchInput.clearFocus()
        // Without RECORD_AUDIO this path ends here; the launcher result starts listening later
        // only if the finger is still held.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            voiceSearchAwaitingPermission = true
            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        voiceSearchAwaitingPermission = false
        voiceSearchActive = true
        voiceSearchFinishing = false
        voiceSearchCancelled = false
        voiceSearchLatestText = ""
        // The current input is saved so cancel or error can roll back to it.
        voiceSearchOriginalText = binding.profileFavoritesSearchInput.text?.toString().orEmpty()
        showVoiceSearchVisualState()
        renderVoiceTranscript("")
        binding.profileFavoritesVoiceHint.setText(R.string.profile_favorites_voice_search_hold)
        // A false return means the recognizer did not start; the flags and overlay are undone and
        // a busy toast is shown.
        if (!appStreamingAsrRecognizer.start(viewLifecycleOwner.lifecycleScope, "search_input", voiceSearchCallbacks)) {
            voiceSearchActive = false
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
            BeanToast.makeText(
                requireContext(),
                R.string.profile_favorites_voice_search_busy,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Does nothing when idle. A cancel stops the recognizer and rolls back at once. A normal
     * release enters the finishing state, and the final text arrives through onCompleted.
     */
    private fun finishVoiceSearch(cancelled: Boolean) {
        if (!voiceSearchActive && !voiceSearchFinishing) return
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        if (cancelled) {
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
        // While waiting, the overlay shows the last partial, or the recognizing label if there was
        // none.
        binding.profileFavoritesVoiceTranscript.text = voiceSearchLatestText.ifBlank {
            getString(R.string.profile_favorites_voice_search_recognizing)
        }
        binding.profileFavoritesVoiceHint.setText(R.string.profile_favorites_voice_search_recognizing)
        appStreamingAsrRecognizer.finish()
    }

    /**
     * Called as the finger drags into or out of the cancel zone; the flag it sets is what
     * onCompleted checks.
     */
    internal fun setVoiceSearchCancelling(cancelling: Boolean) {
        voiceSearchCancelled = cancelling
        _binding?.profileFavoritesVoiceHint?.setText(
            if (cancelling) R.string.profile_favorites_voice_search_cancel else R.string.profile_favorites_voice_search_hold
        )
        _binding?.profileFavoritesVoiceWaveformView?.setCancelling(cancelling)
    }

    /**
     * setText runs only when the text differs, because every setText fires the search watcher and
     * schedules another debounced setKeyword. The cursor moves to the end, so for "tea" the
     * selection is 3.
     */
    private fun renderVoiceSearchText(text: String) {
        _binding?.profileFavoritesSearchInput?.let { input ->
            if (input.text?.toString() != text) {
                input.setText(text)
            }
            input.setSelection(text.length)
        }
    }

    /**
     * An empty transcript hides both the text and its tail; the layout request lets the overlay
     * resize to the new text.
     */
    private fun renderVoiceTranscript(text: String) {
        val currentBinding = _binding ?: return
        val display = text.trim()
        val visible = display.isNotEmpty()
        currentBinding.profileFavoritesVoiceTranscript.text = display
        currentBinding.profileFavoritesVoiceTranscript.visibility = if (visible) View.VISIBLE else View.GONE
        currentBinding.profileFavoritesVoiceTranscriptTail.visibility = if (visible) View.VISIBLE else View.GONE
        currentBinding.profileFavoritesVoiceOverlay.requestLayout()
    }

    /**
     * Puts back the pre-session text and applies it as the keyword at once, rather than waiting
     * for the debounce.
     */
    private fun restoreVoiceSearchOriginalText() {
        val currentBinding = _binding ?: return
        if (currentBinding.profileFavoritesSearchInput.text?.toString() != voiceSearchOriginalText) {
            currentBinding.profileFavoritesSearchInput.setText(voiceSearchOriginalText)
        }
        currentBinding.profileFavoritesSearchInput.setSelection(voiceSearchOriginalText.length)
        viewModel.setKeyword(voiceSearchOriginalText)
    }

    /**
     * The overlay is stretched to the full parent and raised above the content. The search bar's
     * elevation comes from the visual policy, and its glass background is refreshed after that
     * change.
     */
    private fun showVoiceSearchVisualState() {
        val currentBinding = _binding ?: return
        currentBinding.profileFavoritesVoiceOverlay.layoutParams = currentBinding.profileFavoritesVoiceOverlay.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        currentBinding.profileFavoritesVoiceOverlay.elevation = dp(32).toFloat()
        currentBinding.profileFavoritesVoiceOverlay.visibility = View.VISIBLE
        currentBinding.profileFavoritesVoiceWaveformView.setCancelling(false)
        currentBinding.profileFavoritesVoiceWaveformView.start()
        currentBinding.profileFavoritesSearchBar.translationZ = dp(
            PersonalLexiconVoiceSearchVisualPolicy.searchPanelTranslationZDp(true)
        ).toFloat()
        currentBinding.profileFavoritesSearchBar.refreshFrostedGlassBackground()
        currentBinding.profileFavoritesVoiceOverlay.bringToFront()
    }

    /**
     * Reverses showVoiceSearchVisualState: stops the waveform, clears the cancel look, hides the
     * overlay and puts the search bar back to its resting elevation.
     */
    private fun hideVoiceOverlay() {
        val currentBinding = _binding ?: return
        currentBinding.profileFavoritesVoiceWaveformView.stop()
        currentBinding.profileFavoritesVoiceWaveformView.setCancelling(false)
        currentBinding.profileFavoritesVoiceOverlay.visibility = View.GONE
        currentBinding.profileFavoritesSearchBar.translationZ = dp(
            PersonalLexiconVoiceSearchVisualPolicy.searchPanelTranslationZDp(false)
        ).toFloat()
        currentBinding.profileFavoritesSearchBar.refreshFrostedGlassBackground()
    }

    /**
     * By default, hiding the bar clears the query and showing it keeps the query.
     */
    private fun setSearchBarVisible(visible: Boolean, focusInput: Boolean, clearQuery: Boolean = !visible) {
        searchController?.setExpanded(visible, focusInput, clearQuery)
    }

    /**
     * Each bringToFront puts that view on top, so the last call wins: the search button ends
     * topmost, then the voice overlay, the search bar and the scrim.
     */
    internal fun stabilizeSearchLayerOrder() {
        binding.profileFavoritesTitle.bringToFront()
        binding.profileFavoritesBack.bringToFront()
        binding.profileFavoritesClear.bringToFront()
        binding.profileFavoritesSearchScrim.bringToFront()
        binding.profileFavoritesSearchBar.bringToFront()
        binding.profileFavoritesVoiceOverlay.bringToFront()
        binding.profileFavoritesSearchFab.bringToFront()
    }

    /**
     * Truncates toward zero: 20 dp at density 2.625 is 52.5, which gives 52 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun showKeyboard(view: View) {
        ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onResume() {
        super.onResume()
        if (refreshFavoritesOnNextResume) {
            refreshFavoritesOnNextResume = false
            viewModel.refresh()
        }
    }

    private fun applyGlassSurfaces() {
        binding.profileFavoritesBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.profileFavoritesClear.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.profileFavoritesSearchFab.applyFrostedGlassGlobalSearchButtonBackground(
            dp(28).toFloat()
        )
        binding.profileFavoritesSearchBar.applyFrostedGlassSearchPanelBackground(
            binding.profileFavoritesSearchInput
        )
    }

    /**
     * Order matters: all work that can touch views is stopped first, then the adapter is detached
     * and the binding nulled. binding must be read before _binding becomes null, and super runs
     * last.
     */
    override fun onDestroyView() {
        searchController?.dispose()
        searchController = null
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
        _binding?.profileFavoritesVoiceWaveformView?.stop()
        searchJob?.cancel()
        filterMenuPopup?.dismiss()
        filterMenuPopup = null
        binding.profileFavoritesList.adapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * The base height is twice the vertical inset (2 × 10 = 20 dp), matching the menu's top and
     * bottom padding, so the rows fill the rest exactly.
     */
    private companion object {
        const val SEARCH_DEBOUNCE_MS = 350L
        const val FILTER_MENU_WIDTH_DP = 250
        const val FILTER_MENU_ROW_HEIGHT_DP = 40
        const val FILTER_MENU_HORIZONTAL_INSET_DP = 16
        const val FILTER_MENU_VERTICAL_INSET_DP = 10
        const val FILTER_MENU_HEIGHT_BASE_DP = FILTER_MENU_VERTICAL_INSET_DP * 2
        const val FILTER_MENU_TOP_GAP_DP = 6
        const val FILTER_MENU_TEXT_SIZE_SP = 17f
        const val FILTER_MENU_RADIO_SIZE_DP = 20
        const val FILTER_MENU_RADIO_INNER_SIZE_DP = 12
        const val FILTER_MENU_TEXT_COLOR = 0xFF1A1A1A.toInt()
    }
}
