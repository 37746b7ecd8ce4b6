/*
 * Shows the user's generated deliverables as a scrolling list of cards and runs the overlays drawn
 * over that list: a search panel with hold-to-talk voice input, a time and type filter bottom
 * sheet, a per-card action menu, a delete confirmation, and export and share flows. onViewCreated
 * wires the listeners, collects view-model flows while the view is STARTED and asks for a first
 * refresh. renderState turns each FilesUiState into visibility and text. The overlays are siblings
 * whose z-order stabilizeInteractiveLayerOrder keeps fixed. Voice search is a state machine over
 * several boolean flags, changed by touch handlers, the permission launcher and recognizer
 * callbacks, and onDestroyView cancels jobs, dismisses dialogs and resets those flags before
 * dropping the binding.
 */
package com.bean.client.files.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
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
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.deliverableType
import com.bean.client.deliverables.exportUrl
import com.bean.client.deliverables.menuExportFormats
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.navigation.FileDetailNavigator
import com.bean.client.recording.navigation.RecordingShareSheet
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyBeanAppDialogInputStyle
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassSearchPanelBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.installDraggableBottomSheet
import com.bean.client.shell.ui.installNativePullRefreshIndicator
import com.bean.client.shell.ui.refreshFrostedGlassBackground
import com.bean.client.shell.ui.resetDraggableBottomSheet
import com.bean.client.shell.ui.setNativePullRefreshElasticTargets
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.collections.listOf
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements MainTabFragment so that a double tap on the tab refreshes the list. Hilt field
 * injection fills the lateinit collaborators before any lifecycle method here uses them.
 */
@AndroidEntryPoint
class FilesListFragment : Hilt_FilesListFragment(), MainTabFragment {

    /**
     * Selects which option group the filter sheet shows. showFilterSheet picks it from the pending
     * type filter, and the two segment buttons switch it.
     */
    private enum class FilterPanelMode {
        TIME,
        TYPE,
    }


    /**
     * The order of steps matters here. The adapter must exist before it is attached to the list
     * and before renderState can submit to it. The setup calls read binding, which onCreateView
     * creates. The refresh comes last so that the first state arrives after every view is wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts the shared view model into deliverables mode before the refresh at the end of this
        // method, so that the first load already uses this mode.
        viewModel.setContentMode(FilesContentMode.DELIVERABLES)
        // Rows whose status label equals the failure literal open an explanatory dialog instead of
        // the detail screen; retryDeliverable checks the same literal. Retry taps log analytics
        // tagged files_card before handing off.
        adapter = FilesAdapter(
            onItemClick = {
                if (it.statusLabel == "生成失败") showDeliverableStatusDialog(it) else openFileDetail(it)
            },
            onGeneratingClick = { row ->
                hideActionMenu()
                openFileDetail(row)
            },
            onShareClick = { row ->
                showShareSheet(row)
            },
            onMoreClick = { row, anchor ->
                showActionMenu(row, anchor)
            },
            onRetryClick = { row ->
                BeanAnalytics.track(
                    "product_regenerate_click",
                    fileRowAnalyticsProperties(row) + mapOf("source" to "files_card")
                )
                retryDeliverable(row)
            },
            onDeleteClick = { row ->
                showDeleteConfirm(row)
            }
        )
        binding.filesList.layoutManager = LinearLayoutManager(requireContext())
        binding.filesList.adapter = adapter
        BeanListBottomSpacing.install(binding.filesList)
        (binding.filesList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Runs before the other setup calls, so the list and the filter title views can never take
        // focus, and with it the keyboard, away from the search field.
        suppressNonTextKeyboardFocus()
        attachSwipeToDelete()
        setupPagination()
        setupCardScrollScaling()
        setupSearch()
        setupFilterSheet()
        setupFilterTitleTouchFallback()
        setupDeleteConfirm()
        setupActionMenu()
        setupBackButton()
        applyGlassSurfaces()
        binding.filesRefresh.setColorSchemeColors(Color.parseColor("#B642D0"))
        // The pull distance that triggers a refresh is 72 dp, converted to pixels by dp().
        binding.filesRefresh.setDistanceToTriggerSync(dp(72))
        installNativePullRefreshIndicator(binding.filesRefresh, binding.filesNativePullRefresh)
        // Each of the four views that renderState may show in the content area is registered as an
        // elastic target of the pull indicator.
        binding.filesRefresh.setNativePullRefreshElasticTargets(
            binding.filesList,
            binding.filesEmpty,
            binding.filesEmptyFilter,
            binding.filesError
        )
        binding.filesRefresh.setOnRefreshListener { viewModel.refresh() }

        // repeatOnLifecycle starts collection each time the view reaches STARTED and cancels it
        // when the view stops. collectFilesFlows receives this coroutine scope and the fragment,
        // so its collectors only run between start and stop.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectFilesFlows(this, this@FilesListFragment)
            }
        }
        // Initial load. Later loads come from pull-to-refresh, a tab double tap or results from
        // the detail screen.
        viewModel.refresh()
    }

    /**
     * Derives a few flags from the state and then drives every content-area view from them. The
     * full-screen loader shows only while nothing is loaded, and the pull spinner shows when items
     * already exist. The plain empty view needs an empty store with no keyword. The filter-empty
     * view covers a keyword or an active filter that matched nothing.
     */
    internal fun renderState(state: FilesUiState) {
        val displayedRows = state.displayedRows()
        val globalEmpty = state.items.isEmpty()
        // The keyword is trimmed, so a query made only of spaces counts as no search: "  " gives
        // hasSearchKeyword false.
        val keyword = state.searchQuery.trim()
        val hasSearchKeyword = keyword.isNotEmpty()
        val searchNoResult = hasSearchKeyword && displayedRows.isEmpty()
        // A keyword takes precedence over filters. When a keyword and a filter together match
        // nothing, only searchNoResult is true, and the search wording with the keyword is shown.
        val filterNoResult = !hasSearchKeyword && state.hasActiveFilter() && displayedRows.isEmpty()
        binding.filesFilterTitle.text = titleFor(state.timeFilterIndex, state.filterIndex)
        // Example: a refresh with items on screen sets isRefreshing true and keeps filesLoading
        // gone. A first load with an empty list does the opposite.
        binding.filesRefresh.isRefreshing = state.loading && !globalEmpty
        binding.filesLoading.visibility = if (state.loading && globalEmpty) View.VISIBLE else View.GONE
        binding.filesLoadingMore.visibility = if (state.loadingMore) View.VISIBLE else View.GONE
        binding.filesError.visibility = if (state.errorMessage == null) View.GONE else View.VISIBLE
        binding.filesError.text = state.errorMessage
        // The delete error is shown once: it is toasted and then cleared in the view model, so a
        // later emission of the same state does not toast again.
        state.deleteError?.let {
            BeanToast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            viewModel.consumeDeleteError()
        }
        binding.filesEmpty.visibility = if (!state.loading && state.errorMessage == null && globalEmpty && !hasSearchKeyword) View.VISIBLE else View.GONE
        binding.filesEmptyFilter.visibility = if (!state.loading && state.errorMessage == null && (searchNoResult || filterNoResult)) View.VISIBLE else View.GONE
        if (searchNoResult) {
            binding.filesEmptyFilterTitle.text = getString(R.string.files_search_no_result_title, keyword)
            binding.filesEmptyFilterDesc.text = getString(R.string.files_search_no_result_desc)
            binding.filesEmptyFilterDesc.visibility = View.VISIBLE
        } else {
            binding.filesEmptyFilterTitle.text = getString(R.string.files_no_match)
            binding.filesEmptyFilterDesc.visibility = View.GONE
        }
        binding.filesList.visibility = if (state.errorMessage == null && displayedRows.isNotEmpty()) View.VISIBLE else View.GONE
        // Card scaling is redone after the diff is applied and is posted one more frame, so it
        // runs after the list has laid out the new children. _binding is read again because the
        // callback can arrive after onDestroyView.
        adapter.submitList(displayedRows) {
            _binding?.filesList?.post { _binding?.filesList?.let(::updateCardScrollScaling) }
        }
    }

    /**
     * Besides paging, this scroll listener refreshes the search button's frosted backdrop, closes
     * the action menu on any movement and updates card scaling for every scroll frame.
     */
    private fun setupPagination() {
        binding.filesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                binding.filesSearchButton.refreshFrostedGlassBackground()
                if (dx != 0 || dy != 0) hideActionMenu()
                updateCardScrollScaling(recyclerView)
                // Only downward scrolls (dy greater than 0) can trigger paging. Upward scrolls and
                // an empty adapter return early.
                if (dy <= 0) return
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val total = lm.itemCount
                if (total == 0) return
                // Loads the next page once the last visible position is within the final three
                // items. With 20 items, any position of 17 or more calls loadMore, and the call
                // repeats on each scroll event while that stays true.
                if (lm.findLastVisibleItemPosition() >= total - 3) viewModel.loadMore()
            }
        })
    }

    /**
     * A newly attached child is scaled on the next frame, once it has a position. A detached child
     * is reset to identity, so a recycled view does not carry its old scale, alpha or elevation
     * into its next position.
     */
    private fun setupCardScrollScaling() {
        binding.filesList.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                binding.filesList.post { updateCardScrollScaling(binding.filesList) }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                view.scaleX = 1f
                view.scaleY = 1f
                view.alpha = 1f
                view.translationZ = 0f
            }
        })
        // If the list already has a valid layout, scaling runs at once. Otherwise a one-shot
        // layout listener removes itself and scales after the first layout.
        if (binding.filesList.isLaidOut && !binding.filesList.isLayoutRequested) {
            updateCardScrollScaling(binding.filesList)
        } else {
            binding.filesList.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateCardScrollScaling(view as RecyclerView)
                }
            })
        }
    }

    // Shrinks, fades and lowers item cards the further they sit from the list's vertical center.
    private fun updateCardScrollScaling(recyclerView: RecyclerView) {
        // The band between the top and bottom padding is the visible area. midpoint is its centre
        // and maxDistance is half its height, and the height is clamped to at least 1 px so the
        // division below never divides by zero.
        val topLimit = recyclerView.paddingTop.toFloat()
        val bottomLimit = (recyclerView.height - recyclerView.paddingBottom).toFloat()
        val midpoint = topLimit + (bottomLimit - topLimit).coerceAtLeast(1f) / 2f
        val maxDistance = midpoint - topLimit
        for (index in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(index)
            val vh = recyclerView.getChildViewHolder(child)
            // Holders that are not ItemVH are reset to identity instead of being scaled, so they
            // always draw at full size.
            if (vh !is FilesAdapter.ItemVH) {
                child.scaleX = 1f
                child.scaleY = 1f
                child.alpha = 1f
                child.translationZ = 0f
                continue
            }
            val childCenter = (child.top + child.bottom) / 2f
            // Worked example: a 1000 px band with no padding has midpoint 500 and maxDistance 500.
            // A card centred at 750 gets ratio 0.5, scale 1 − 0.038·0.5 = 0.981, alpha 1 −
            // 0.06·0.5 = 0.97 and a translationZ of 4 dp. Cards at the band edge or beyond clamp
            // to ratio 1.
            val distanceRatio = (abs(childCenter - midpoint) / maxDistance).coerceIn(0f, 1f)
            val scale = 1f - CARD_SCROLL_MAX_SHRINK * distanceRatio
            // The pivot is set to the card centre, so the card shrinks evenly toward its middle.
            child.pivotX = child.width / 2f
            child.pivotY = child.height / 2f
            child.scaleX = scale
            child.scaleY = scale
            child.alpha = 1f - CARD_SCROLL_MAX_ALPHA_LOSS * distanceRatio
            child.translationZ = dp(8) * (1f - distanceRatio)
        }
    }

    /**
     * Search is submitted two ways: through the field's IME search listener, and through an
     * editor-action listener that also accepts a hardware Enter key. Both only expand the panel,
     * because filtering already follows every text change through setSearchQuery.
     */
    private fun setupSearch() {
        makeNonTextFocusable(binding.filesSearchButton)
        makeNonTextFocusable(binding.filesSearchScrim)
        makeNonTextFocusable(binding.filesSearchPanelAction)
        binding.filesSearch.setOnImeSearchActionListener { submitSearch() }
        // Returns submitted, so only the search action or Enter is consumed and any other IME
        // action gets its default handling.
        binding.filesSearch.setOnEditorActionListener { _, actionId, event ->
            val submitted = actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER)
            if (submitted) submitSearch()
            submitted
        }
        binding.filesSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit, including setText calls made by voice search, pushes the query to the
            // view model, so results update as the user types.
            override fun afterTextChanged(s: Editable?) { viewModel.setSearchQuery(s?.toString().orEmpty()) }
        })
        // The controller handles the panel's expanded state and IME insets. One positional
        // callback clears the query, and another cancels a voice search that is running or
        // finishing. Expansion changes are mirrored into searchPanelExpanded and close the action
        // menu.
        searchController = LiquidSearchPanelController(binding.root, binding.filesSearchButton, binding.filesSearchPanel, binding.filesSearchScrim, binding.filesSearch, binding.filesSearchMic, binding.filesSearchPanelAction, ::submitSearch, { viewModel.setSearchQuery("") }, {}, {}, {}, { if (voiceSearchActive || voiceSearchFinishing) finishVoiceSearch(cancel = true) }, stabilizeLayerOrder = ::stabilizeInteractiveLayerOrder, onExpandedChanged = { expanded ->
            searchPanelExpanded = expanded
            if (expanded) hideActionMenu()
        }, onScrimClick = { setSearchPanelExpanded(expanded = false) }).also { controller ->
            controller.bind(false)
            // Starts collapsed through bind(false), which matches the initial searchPanelExpanded
            // value, and then applies IME insets.
            controller.applyImeInsets()
        }
        // The same hold-to-talk handler goes on the mic, the text field and the panel, so a long
        // press on any of them can start voice search.
        installVoiceSearchLongPress(binding.filesSearchMic)
        installVoiceSearchLongPress(binding.filesSearch)
        installVoiceSearchLongPress(binding.filesSearchPanel)
    }

    /**
     * Submitting only opens or refocuses the panel, because the text watcher has already applied
     * the query.
     */
    internal fun submitSearch() {
        setSearchPanelExpanded(true)
    }

    /**
     * If the panel is already in the requested state, this only refocuses an open panel. Otherwise
     * it records the new state and hands off to the controller when one exists, or else toggles
     * the views itself. focusInput defaults to expanded, and voice search passes false so the
     * keyboard stays down.
     */
    private fun setSearchPanelExpanded(expanded: Boolean, focusInput: Boolean = expanded, clearQuery: Boolean = false) {
        if (searchPanelExpanded == expanded) {
            if (expanded && focusInput) {
                searchController?.focusInput() ?: ensureSearchInputFocused()
            }
            return
        }
        if (expanded) hideActionMenu()
        searchPanelExpanded = expanded
        // The early return skips the manual path below, which runs only while searchController is
        // null.
        searchController?.let { controller ->
            controller.setExpanded(expanded, focusInput, clearQuery)
            return
        }
        binding.filesSearchPanel.visibility = if (expanded) View.VISIBLE else View.GONE
        binding.filesSearchScrim.visibility = if (expanded) View.VISIBLE else View.GONE
        binding.filesSearchButton.visibility = if (expanded) View.GONE else View.VISIBLE
        stabilizeInteractiveLayerOrder()
        if (expanded && focusInput) ensureSearchInputFocused()
        if (!expanded) {
            hideKeyboardOnly()
            binding.filesSearch.clearFocus()
        }
    }

    /**
     * Focus is requested now and again on the next frame, each time with restartInput, so the
     * request is repeated once the current frame has been processed. showSoftInput is called only
     * in the posted pass.
     */
    private fun ensureSearchInputFocused() {
        val input = binding.filesSearch
        // Setting focusable-in-touch-mode first lets requestFocus succeed in touch mode. The
        // cursor is then placed after the existing text.
        fun focusInputFromUserGesture(placeCursor: Boolean) {
            input.isFocusableInTouchMode = true
            input.requestFocus()
            input.requestFocusFromTouch()
            if (placeCursor) input.setSelection(input.text?.length ?: 0)
        }
        // Clears focus from the list and the filter title before the field asks for it, so neither
        // of them keeps it.
        binding.filesList.clearFocus()
        binding.filesFilterTitleContainer.clearFocus()
        focusInputFromUserGesture(placeCursor = true)
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.restartInput(input)
        input.post {
            // The posted block can run after onDestroyView, so it returns when the binding is
            // gone.
            if (_binding == null) return@post
            focusInputFromUserGesture(placeCursor = true)
            imm?.restartInput(input)
            @Suppress("DEPRECATION")
            imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Hides the IME using the search field's window token and leaves focus unchanged. Callers that
     * also need to drop focus call clearFocus themselves.
     */
    private fun hideKeyboardOnly() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.filesSearch.windowToken, 0)
    }

    /**
     * The list blocks focus for all its descendants, so tapping a card never takes focus away from
     * the search field.
     */
    private fun suppressNonTextKeyboardFocus() {
        binding.filesList.isFocusable = false
        binding.filesList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        makeNonTextFocusable(binding.filesFilterTitleContainer)
        makeNonTextFocusable(binding.filesFilterTitle)
        makeNonTextFocusable(binding.filesFilterArrow)
        makeNonTextFocusable(binding.filesBackButton)
    }

    private fun makeNonTextFocusable(view: View) {
        view.isFocusable = false
        view.isFocusableInTouchMode = false
    }

    /**
     * Can be called repeatedly. It reapplies the frosted background and calls setPadding only when
     * the top padding differs, so calling it on every reveal and again after layout does not
     * request extra layouts.
     */
    internal fun prepareFilterSheetChrome() {
        val sheet = binding.filesFilterSheet
        sheet.applyFrostedGlassDialogBackground(dp(26).toFloat())
        val topPadding = dp(FILTER_SHEET_BRAND_HEADER_HEIGHT_DP)
        if (sheet.paddingTop != topPadding) {
            sheet.setPadding(
                sheet.paddingLeft,
                topPadding,
                sheet.paddingRight,
                sheet.paddingBottom
            )
        }
    }

    /**
     * Choices made in the sheet go into pendingTimeFilter and pendingTypeFilter, and reach the
     * view model only through the confirm button. Closing the sheet any other way drops them.
     */
    private fun setupFilterSheet() {
        val openFilter = View.OnClickListener { showFilterSheet() }
        binding.filesFilterTitleContainer.setOnClickListener(openFilter)
        binding.filesFilterTitle.setOnClickListener(openFilter)
        binding.filesFilterArrow.setOnClickListener(openFilter)
        binding.filesFilterOverlay.setOnClickListener { hideFilterSheet() }
        // The sheet's empty click listener consumes taps, so they do not fall through to the
        // overlay, whose click closes the sheet.
        binding.filesFilterSheet.setOnClickListener { }
        binding.filesFilterClose.applyBeanAppDialogCloseIconStyle()
        // A drag dismissal detected by installDraggableBottomSheet goes through the same
        // hideFilterSheet path as the close button and the scrim.
        binding.filesFilterSheet.installDraggableBottomSheet(
            dragHandle = binding.filesFilterHandle,
            container = binding.filesFilterOverlay,
            scrim = binding.filesFilterOverlay
        ) {
            hideFilterSheet()
        }
        prepareFilterSheetChrome()
        binding.filesFilterClose.setOnClickListener { hideFilterSheet() }
        binding.filesFilterModeTime.setOnClickListener { setFilterPanelMode(FilterPanelMode.TIME) }
        binding.filesFilterModeType.setOnClickListener { setFilterPanelMode(FilterPanelMode.TYPE) }
        binding.filesFilterConfirm.setOnClickListener {
            viewModel.setFilters(pendingTimeFilter, pendingTypeFilter)
            hideFilterSheet()
        }
        // The index mapping here must match titleFor and updateFilterSheet: time 0 is all, 1 week
        // and 2 month; type 0 is all, 1 infographic and 3 PPT. titleFor also handles type 2, but
        // the sheet has no option for it.
        filterOption(binding.filterTimeAll.root, R.string.files_filter_time_all) { pendingTimeFilter = 0 }
        filterOption(binding.filterTimeWeek.root, R.string.files_filter_time_week) { pendingTimeFilter = 1 }
        filterOption(binding.filterTimeMonth.root, R.string.files_filter_time_month) { pendingTimeFilter = 2 }
        filterOption(binding.filterAll.root, R.string.files_filter_type_all) { pendingTypeFilter = 0 }
        filterOption(binding.filterPpt.root, R.string.files_filter_ppt) { pendingTypeFilter = 3 }
        filterOption(binding.filterInfographic.root, R.string.files_filter_infographic) { pendingTypeFilter = 1 }
        stabilizeInteractiveLayerOrder()
    }

    /**
     * A touch listener on the refresh layout opens the filter sheet when both the down and the up
     * fall inside the filter title's on-screen bounds. This covers taps that reach the refresh
     * layout instead of the title. A gesture that starts elsewhere is not claimed.
     */
    private fun setupFilterTitleTouchFallback() {
        val touchBounds = Rect()
        binding.filesRefresh.setOnTouchListener { _, event ->
            val containerVisible = binding.filesFilterTitleContainer.isShown
            val startedOnFilterTitle = containerVisible && binding.filesFilterTitleContainer.getGlobalVisibleRect(touchBounds) &&
                touchBounds.contains(event.rawX.toInt(), event.rawY.toInt())
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    filterTitleFallbackDown = startedOnFilterTitle
                    startedOnFilterTitle
                }
                MotionEvent.ACTION_UP -> {
                    val shouldOpenFilter = filterTitleFallbackDown && startedOnFilterTitle
                    filterTitleFallbackDown = false
                    if (shouldOpenFilter) showFilterSheet()
                    shouldOpenFilter
                }
                MotionEvent.ACTION_MOVE -> filterTitleFallbackDown
                // Cancel reports whether the gesture had been claimed and then clears the flag.
                MotionEvent.ACTION_CANCEL -> filterTitleFallbackDown.also { filterTitleFallbackDown = false }
                else -> false
            }
        }
    }

    /**
     * The reveal is guarded by a token. Each show and each hide increments filterSheetRevealToken,
     * so a deferred layout callback from an earlier open does nothing if the sheet was closed or
     * reopened in between.
     */
    private fun showFilterSheet() {
        // Reopening is allowed while the sheet is animating out. Clearing filterSheetAnimatingOut
        // below makes the out animation's end action leave the overlay visible.
        if (binding.filesFilterOverlay.isVisible && !filterSheetAnimatingOut) return

        val revealToken = ++filterSheetRevealToken
        hideActionMenu()
        val state = viewModel.state.value
        pendingTimeFilter = state.timeFilterIndex
        pendingTypeFilter = state.filterIndex
        // Opens on the type tab when a type filter is active, and on the time tab otherwise.
        filterPanelMode =
            if (pendingTypeFilter == 0) {
                FilterPanelMode.TIME
            } else {
                FilterPanelMode.TYPE
            }
        stabilizeInteractiveLayerOrder()
        filterSheetAnimatingOut = false
        binding.filesFilterOverlay.animate().cancel()
        binding.filesFilterSheet.animate().cancel()
        prepareFilterSheetChrome()
        // The overlay is made visible while fully transparent, so the sheet can be measured before
        // animateFilterSheetIn sets its start position.
        binding.filesFilterSheet.alpha = 0f
        binding.filesFilterOverlay.alpha = 0f
        binding.filesFilterOverlay.isVisible = true
        updateFilterSheet()

        val sheet = binding.filesFilterSheet
        // The animation needs the real sheet height for its pivot and start offset, so it waits
        // for a layout when the sheet does not yet have a valid one.
        if (sheet.isLaidOut && !sheet.isLayoutRequested) {
            if (revealToken == filterSheetRevealToken && binding.filesFilterOverlay.isVisible && !filterSheetAnimatingOut) {
                prepareFilterSheetChrome()
                animateFilterSheetIn()
            }
            return
        }

        sheet.addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    changedView: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    changedView.removeOnLayoutChangeListener(this)
                    if (revealToken == filterSheetRevealToken &&
                        binding.filesFilterOverlay.isVisible &&
                        !filterSheetAnimatingOut
                    ) {
                        prepareFilterSheetChrome()
                        animateFilterSheetIn()
                    }
                }
            },
        )
    }

    /**
     * bringToFront is applied in order, so each later call ends above the earlier ones. From
     * bottom to top: filter title, back button, search scrim, search panel, search button, action
     * menu, voice overlay, filter sheet, delete confirmation.
     */
    internal fun stabilizeInteractiveLayerOrder() {
        binding.filesFilterTitleContainer.bringToFront()
        binding.filesBackButton.bringToFront()
        binding.filesSearchScrim.bringToFront()
        binding.filesSearchPanel.bringToFront()
        binding.filesSearchButton.bringToFront()
        binding.filesActionMenuOverlay.bringToFront()
        binding.filesVoiceOverlay.bringToFront()
        binding.filesFilterOverlay.bringToFront()
        binding.filesDeleteConfirmOverlay.bringToFront()
    }

    /**
     * Bumping the token cancels any pending reveal. The animating-out flag tells the end action
     * that this hide still owns the overlay.
     */
    private fun hideFilterSheet() {
        if (!binding.filesFilterOverlay.isVisible) return

        filterSheetRevealToken++
        filterSheetAnimatingOut = true
        binding.filesFilterOverlay.animate().cancel()
        binding.filesFilterSheet.animate().cancel()
        animateFilterSheetOut()
    }

    /**
     * The sheet grows from its bottom edge. It starts below by filterSheetHiddenTranslation at a
     * vertical scale of 0.985, then decelerates to rest over 260 ms while the overlay fades in
     * over the same time.
     */
    internal fun animateFilterSheetIn() {
        binding.filesFilterSheet.apply {
            pivotY = height.toFloat()
            translationY = filterSheetHiddenTranslation()
            scaleY = FILTER_SHEET_START_SCALE
            animate()
                .alpha(1f)
                .translationY(0f)
                .scaleY(1f)
                .setDuration(FILTER_SHEET_SHOW_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.35f))
                .start()
        }
        binding.filesFilterOverlay.animate()
            .alpha(1f)
            .setDuration(FILTER_SHEET_SHOW_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Runs the reverse motion over 220 ms with accelerating curves. The sheet's own alpha is not
     * animated here, only the overlay's.
     */
    private fun animateFilterSheetOut() {
        binding.filesFilterSheet.apply {
            pivotY = height.toFloat()
            animate()
                .translationY(filterSheetHiddenTranslation())
                .scaleY(FILTER_SHEET_START_SCALE)
                .setDuration(FILTER_SHEET_HIDE_DURATION_MS)
                .setInterpolator(AccelerateInterpolator(1.2f))
                .withEndAction {
                    // The end action may run after the view is destroyed, or after a reopen has
                    // cleared the flag, and in both cases it skips cleanup. Otherwise it hides the
                    // overlay, restores its alpha for the next open and resets the drag state
                    // using the 450 dp sheet height.
                    val currentBinding = _binding ?: return@withEndAction
                    if (!filterSheetAnimatingOut) return@withEndAction
                    currentBinding.filesFilterOverlay.isVisible = false
                    currentBinding.filesFilterOverlay.alpha = 1f
                    currentBinding.filesFilterSheet.resetDraggableBottomSheet(dp(FILTER_SHEET_HEIGHT_DP))
                    filterSheetAnimatingOut = false
                }
                .start()
        }
        binding.filesFilterOverlay.animate()
            .alpha(0f)
            .setDuration(FILTER_SHEET_HIDE_DURATION_MS)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    /**
     * Returns the distance that puts the sheet's top below the overlay's bottom plus 24 dp, and
     * never less than the sheet's height. Example at density 2: overlay 1600, sheet top 700,
     * height 900 gives 1600 − 700 + 48 = 948, which is above 900, so 948. A height of zero before
     * layout falls back to the root height or 450 dp.
     */
    private fun filterSheetHiddenTranslation(): Float {
        val overlayHeight = binding.filesFilterOverlay.height.takeIf { it > 0 } ?: binding.root.height
        val sheetHeight = binding.filesFilterSheet.height.takeIf { it > 0 } ?: dp(FILTER_SHEET_HEIGHT_DP)
        return (overlayHeight - binding.filesFilterSheet.top + dp(FILTER_SHEET_HIDDEN_EXTRA_DP)).toFloat().coerceAtLeast(sheetHeight.toFloat())
    }

    private fun setFilterPanelMode(mode: FilterPanelMode) {
        filterPanelMode = mode
        updateFilterSheet()
    }

    /**
     * Sets each option's label once. On a tap it runs the option's setter and then redraws the
     * whole sheet, so the previous choice is deselected.
     */
    private fun filterOption(root: View, @StringRes labelRes: Int, onClick: () -> Unit) {
        root.findViewById<TextView>(R.id.filter_option_label).setText(labelRes)
        root.setOnClickListener {
            onClick()
            updateFilterSheet()
        }
    }

    /**
     * Renders the pending state only. It shows one option group, highlights the active segment and
     * marks the selected option in each group.
     */
    private fun updateFilterSheet() {
        val timeMode = filterPanelMode == FilterPanelMode.TIME
        binding.filesFilterTimeOptions.isVisible = timeMode
        binding.filesFilterTypeOptions.isVisible = !timeMode

        binding.filesFilterModeTime.setBackgroundResource(
            if (timeMode) R.drawable.bg_files_filter_segment_selected else 0,
        )
        binding.filesFilterModeType.setBackgroundResource(
            if (timeMode) 0 else R.drawable.bg_files_filter_segment_selected,
        )

        binding.filterTimeAll.root.bindOptionSelected(pendingTimeFilter == 0)
        binding.filterTimeWeek.root.bindOptionSelected(pendingTimeFilter == 1)
        binding.filterTimeMonth.root.bindOptionSelected(pendingTimeFilter == 2)

        binding.filterAll.root.bindOptionSelected(pendingTypeFilter == 0)
        binding.filterPpt.root.bindOptionSelected(pendingTypeFilter == 3)
        binding.filterInfographic.root.bindOptionSelected(pendingTypeFilter == 1)
    }

    /**
     * A selected option gets the highlight background and shows its inner radio dot. Resource 0
     * clears the background.
     */
    private fun View.bindOptionSelected(selected: Boolean) {
        setBackgroundResource(if (selected) R.drawable.bg_files_filter_option_selected else 0)
        findViewById<View>(R.id.filter_option_radio_inner).isVisible = selected
    }

    /**
     * Confirm reads pendingDeleteRow, which showDeleteConfirm sets and hideDeleteConfirm clears,
     * so a tap after the dialog has closed deletes nothing. Cancel, the scrim and confirm all end
     * in hideDeleteConfirm.
     */
    private fun setupDeleteConfirm() {
        binding.filesDeleteConfirmOverlay.setOnClickListener { hideDeleteConfirm() }
        binding.filesDeleteConfirmDialog.setOnClickListener { }
        binding.filesDeleteConfirmCancel.setOnClickListener { hideDeleteConfirm() }
        binding.filesDeleteConfirmOk.setOnClickListener {
            pendingDeleteRow?.let { row ->
                BeanAnalytics.track(
                    "product_move_to_recycle_confirm",
                    fileRowAnalyticsProperties(row) + mapOf("source" to "files_delete_dialog"),
                )
                viewModel.deleteDeliverable(row)
            }
            hideDeleteConfirm()
        }
    }

    /**
     * Logs the click, remembers the row and shows the overlay. The frosted background needs the
     * final size, so it is applied at once if the dialog is laid out, or once after its next
     * layout.
     */
    private fun showDeleteConfirm(row: FileDeliverableRow) {
        hideActionMenu()
        BeanAnalytics.track(
            "product_delete_click",
            fileRowAnalyticsProperties(row) + mapOf("source" to "files_list"),
        )
        pendingDeleteRow = row
        binding.filesDeleteConfirmOverlay.isVisible = true
        val dialog = binding.filesDeleteConfirmDialog
        if (dialog.isLaidOut && !dialog.isLayoutRequested) {
            dialog.applyFrostedGlassDialogBackground(dp(34).toFloat())
            return
        }
        dialog.addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    v.applyFrostedGlassDialogBackground(dp(34).toFloat())
                }
            },
        )
    }

    /**
     * A tap outside the menu closes it. The menu's empty listener keeps taps on its padding from
     * reaching the overlay.
     */
    private fun setupActionMenu() {
        binding.filesActionMenuOverlay.setOnClickListener { hideActionMenu() }
        binding.filesActionMenu.setOnClickListener {}
    }

    /**
     * The rows are rebuilt for the tapped card, and the menu is positioned while invisible using a
     * size estimate. Once the real size is known it is positioned again and only then made
     * visible, so it never shows at the estimated spot.
     */
    private fun showActionMenu(row: FileDeliverableRow, anchor: View) {
        pendingActionMenuRow = row
        bindActionMenuRows(row)
        hideKeyboardOnly()

        binding.filesActionMenu.animate().cancel()
        binding.filesActionMenu.alpha = 0f
        positionActionMenu(anchor)
        binding.filesActionMenuOverlay.isVisible = true
        // Lifts the menu overlay above every other layer until stabilizeInteractiveLayerOrder runs
        // again.
        binding.filesActionMenuOverlay.bringToFront()

        val menu = binding.filesActionMenu
        if (menu.isLaidOut && !menu.isLayoutRequested) {
            menu.applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
            positionActionMenu(anchor)
            menu.alpha = 1f
            return
        }

        menu.addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    v.applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
                    positionActionMenu(anchor)
                    v.alpha = 1f
                }
            },
        )
    }

    /**
     * Converts the anchor's screen position into root coordinates. It places the menu's right edge
     * 6 dp right of the anchor's and its top 2 dp above the anchor, at least 10 dp inside the
     * root. Example at density 1: root width 400, menu 250, anchor right 380 gives left 136,
     * inside [10, 140].
     */
    private fun positionActionMenu(anchor: View) {
        val rootLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.root.getLocationOnScreen(rootLocation)
        anchor.getLocationOnScreen(anchorLocation)

        val menu = binding.filesActionMenu
        // Before the first layout the width and height are 0, so 250 dp and a height computed from
        // the row count are used instead.
        val menuWidth = menu.width.takeIf { it > 0 } ?: dp(250)
        val menuHeight = menu.height.takeIf { it > 0 } ?: actionMenuHeightFallback()
        val anchorLeft = anchorLocation[0] - rootLocation[0]
        val anchorTop = anchorLocation[1] - rootLocation[1]
        val anchorRight = anchorLeft + anchor.width
        val minMargin = dp(10)
        val maxLeft = (binding.root.width - menuWidth - minMargin).coerceAtLeast(minMargin)
        val maxTop = (binding.root.height - menuHeight - minMargin).coerceAtLeast(minMargin)
        val left = (anchorRight - menuWidth + dp(6)).coerceIn(minMargin, maxLeft)
        val top = (anchorTop - dp(2)).coerceIn(minMargin, maxTop)

        val params = menu.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = left
        params.topMargin = top
        menu.layoutParams = params
    }

    /**
     * Sets alpha to 0 as well as hiding the overlay, so the next show starts invisible until the
     * menu has been repositioned.
     */
    private fun hideActionMenu() {
        pendingActionMenuRow = null
        binding.filesActionMenu.alpha = 0f
        binding.filesActionMenuOverlay.isVisible = false
    }

    /**
     * Each action becomes a 40 dp row. The height is reset to wrap content, so the menu measures
     * to the current row count.
     */
    private fun bindActionMenuRows(row: FileDeliverableRow) {
        val actions = buildFileActionMenuActions(row)
        binding.filesActionMenu.removeAllViews()
        actions.forEach { action ->
            binding.filesActionMenu.addView(
                fileActionMenuRow(action),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(40),
                ),
            )
        }
        val menu = binding.filesActionMenu
        val params = menu.layoutParams as FrameLayout.LayoutParams
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        menu.layoutParams = params
    }

    /**
     * Order of entries: one export row per format from menuExportFormats, then rename, then view
     * original recording, and delete, in the danger colour, only when row.canDelete is true.
     * actionMenuHeightFallback also calls this to count the rows.
     */
    private fun buildFileActionMenuActions(row: FileDeliverableRow): List<FileActionMenuAction> =
        buildList {
            for (format in row.item.menuExportFormats()) {
                add(
                    FileActionMenuAction(
                        iconRes = exportMenuIcon(row.item, format),
                        label = exportMenuTitle(row.item, format),
                        textColor = Color.BLACK,
                        onClick = { downloadDeliverable(row, format) },
                    ),
                )
            }
            add(
                FileActionMenuAction(
                    iconRes = R.drawable.ic_files_menu_rename,
                    label = getString(R.string.file_detail_rename),
                    textColor = Color.BLACK,
                    onClick = { showEditTitleDialog(row) },
                ),
            )
            add(
                FileActionMenuAction(
                    iconRes = R.drawable.ic_files_menu_recording,
                    label = getString(R.string.file_detail_view_original_recording),
                    textColor = Color.BLACK,
                    onClick = { openSourceRecording(row) },
                ),
            )
            if (row.canDelete) {
                add(
                    FileActionMenuAction(
                        iconRes = R.drawable.ic_files_menu_trash,
                        label = getString(R.string.file_detail_delete),
                        textColor = ContextCompat.getColor(requireContext(), R.color.files_danger),
                        onClick = { showDeleteConfirm(row) },
                    ),
                )
            }
        }

    /**
     * Builds the row in code. The label doubles as the content description, and the icon is
     * excluded from accessibility so the label is read only once. A tap hides the menu before
     * running the action, so a dialog or the share chooser opens with the menu already closed.
     */
    private fun fileActionMenuRow(action: FileActionMenuAction): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = action.label
            foreground = selectableBorderlessItemBackground()
            setOnClickListener {
                hideActionMenu()
                action.onClick()
            }
            val icon = ImageView(requireContext()).apply {
                setImageResource(action.iconRes)
                imageTintList = ColorStateList.valueOf(action.textColor)
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            addView(icon, LinearLayout.LayoutParams(dp(18), dp(18)))
            val text = TextView(requireContext()).apply {
                text = action.label
                includeFontPadding = false
                setTextColor(action.textColor)
                textSize = 16f
                maxLines = 1
            }
            addView(
                text,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    marginStart = dp(14)
                },
            )
        }

    /**
     * Allows 40 dp per row plus 12 dp. With no pending row, 4 rows are assumed: dp(4·40 + 12) =
     * dp(172).
     */
    private fun actionMenuHeightFallback(): Int {
        val actionCount = pendingActionMenuRow?.let { buildFileActionMenuActions(it).size } ?: 4
        return dp(actionCount * 40 + 12)
    }

    /**
     * Launches the detail screen for a result, so it can report regeneration, deletion or a title
     * change back through fileDetailLauncher.
     */
    private fun openFileDetail(row: FileDeliverableRow) {
        fileDetailLauncher.launch(fileDetailNavigator.createIntent(requireContext(), row))
    }

    /**
     * The server's error text is used when present. When it is blank, the message depends on
     * whether retryable is true, and null counts as not retryable.
     */
    private fun showDeliverableStatusDialog(row: FileDeliverableRow) {
        val errorMessage = row.item.errorMessage?.trim().orEmpty()
        val message = errorMessage.ifEmpty {
            if (row.item.retryable == true) {
                getString(R.string.files_deliverable_failed_retryable_message)
            } else {
                getString(R.string.files_deliverable_failed_non_retryable_message)
            }
        }

        requireContext().showBeanAppActionDialog(
            title = getString(R.string.files_deliverable_failed_title),
            message = message,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.files_deliverable_failed_acknowledge),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
            ),
        )
    }

    /**
     * Retries only failed rows that have a non-blank id and card type and retryable equal to true.
     * retryingDeliverableIds blocks double taps, because add returns false for an id that is
     * already in flight. The id is released after the retry coroutine, on decline, or when
     * onDestroyView clears the set.
     */
    private fun retryDeliverable(row: FileDeliverableRow) {
        if (row.statusLabel != "生成失败") return
        val deliverableId = row.item.deliverableId?.trim().orEmpty()
        val cardType = row.item.cardType?.trim().orEmpty()
        if (deliverableId.isBlank() || cardType.isBlank() || row.item.retryable != true) return
        if (!retryingDeliverableIds.add(deliverableId)) return
        val dialog = requireContext().presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            title = getString(R.string.file_detail_ai_processing_authorization_title),
            message = getString(R.string.file_detail_ai_processing_authorization_message),
            declineText = getString(R.string.file_detail_ai_processing_authorization_decline),
            agreeText = getString(R.string.file_detail_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onAgree = {
                viewLifecycleOwner.lifecycleScope.launch {
                    // The finally block releases the id even when the retry throws or the view
                    // lifecycle cancels the coroutine.
                    try {
                        retryDeliverableOnFragment(row, deliverableId)
                    } finally {
                        retryingDeliverableIds.remove(deliverableId)
                    }
                }
            },
            onDecline = {
                retryingDeliverableIds.remove(deliverableId)
                BeanToast.makeText(requireContext(), R.string.file_detail_ai_processing_authorization_declined_toast, Toast.LENGTH_SHORT).show()
            },
            onDismiss = {
                aiProcessingAuthorizationDialog = null
            },
        )
        // Only a dialog that was actually returned is stored, so onDestroyView can dismiss it.
        // onDismiss clears the reference.
        if (dialog != null) aiProcessingAuthorizationDialog = dialog
    }

    /**
     * Does nothing for rows without a deliverable id. The input is prefilled with the current
     * title, with the cursor at the end, and wraps to two lines. OK passes the raw text, which may
     * be empty, to updateDeliverableTitle.
     */
    private fun showEditTitleDialog(row: FileDeliverableRow) {
        val deliverableId = row.item.deliverableId?.trim()
        if (deliverableId.isNullOrBlank()) return

        val context = requireContext()
        val inputView = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = false
            maxLines = 2
            setText(row.title)
            setSelection(text?.length ?: 0)
            setHint(R.string.file_detail_edit_title_hint)
            applyBeanAppDialogInputStyle(false, 2)
        }
        context.showBeanAppActionDialog(
            title = getString(R.string.file_detail_edit_title),
            contentView = inputView,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(android.R.string.cancel),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
                BeanAppDialogButton(
                    text = getString(android.R.string.ok),
                    onClick = {
                        viewModel.updateDeliverableTitle(row, inputView.text?.toString().orEmpty())
                    },
                ),
            ),
        )
    }

    /**
     * One entry of the action menu. textColor is used for both the label and the icon tint.
     */
    private data class FileActionMenuAction(
        val iconRes: Int,
        val label: String,
        val textColor: Int,
        val onClick: () -> Unit,
    )

    /**
     * Analytics fire before validation, so a row without a record id is still counted. Sharing
     * needs the source recording id, and a blank title falls back to the generic share string. The
     * sheet calls onCreate with the chosen target and options, and RecordingShareCreator derives
     * the source type from the card type, MIME type and file name.
     */
    private fun showShareSheet(row: FileDeliverableRow) {
        BeanAnalytics.track(
            "share_entry_click",
            fileRowAnalyticsProperties(row) + mapOf("source" to "files_action_menu"),
        )
        val recordingId = row.item.recordId?.trim().orEmpty()
        if (recordingId.isBlank()) {
            BeanToast.makeText(requireContext(), R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        val title = row.title.ifBlank { getString(R.string.file_detail_share) }
        val bodyText = getString(R.string.files_share_body, title)
        RecordingShareSheet.show(
            activity = requireActivity(),
            title = title,
            summary = bodyText,
            updateShareSettings = { shareId, options -> recordingShareRepository.updateShareSettings(shareId, options) },
            ensureSharePassword = { shareId -> recordingShareRepository.ensureSharePassword(shareId) },
            onCreate = { target, options ->
                RecordingShareCreator.create(
                    shareGateway = recordingShareRepository,
                    sourceType = RecordingShareCreator.sourceTypeForDeliverable(
                        cardType = row.item.cardType,
                        mimeType = row.item.mimeType,
                        fileName = row.item.fileName,
                    ),
                    recordId = recordingId,
                    target = target,
                    deliverableId = row.item.deliverableId,
                    titleFallback = title,
                    bodyFallback = bodyText,
                    options = options,
                )
            },
        )
    }

    /**
     * A row without a record id gets a toast instead of a navigation.
     */
    private fun openSourceRecording(row: FileDeliverableRow) {
        val recordId = row.item.recordId?.trim().orEmpty()
        if (recordId.isBlank()) {
            BeanToast.makeText(requireContext(), R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            RecordingDetailActivity.intent(
                requireContext(),
                recordId = recordId,
            ),
        )
    }

    /**
     * Only one export runs at a time, because a new request cancels the previous job. It resolves
     * a URL, derives the file name and MIME type, downloads, and then opens the system share
     * chooser. CancellationException is rethrown so that cancellation propagates, and any other
     * failure becomes a toast, shown only while the view exists.
     */
    private fun downloadDeliverable(
        row: FileDeliverableRow,
        format: DeliverableExportFormat = DeliverableExportFormat.Primary,
    ) {
        BeanAnalytics.track(
            "product_download_click",
            fileRowAnalyticsProperties(row) + mapOf(
                "source" to "files_action_menu",
                "export_format" to format.analyticsValue(),
            ),
        )
        // The context captured here is used after the suspension points, so the toasts do not need
        // requireContext on a fragment that may have detached.
        val context = context ?: return
        BeanToast.makeText(context, R.string.file_detail_export_preparing, Toast.LENGTH_SHORT).show()
        deliverableExportJob?.cancel()
        deliverableExportJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resource = resolveDeliverableExportResource(row, format)
                val filename = deliverableExportFileName(
                    title = row.title,
                    item = resource.item,
                    format = format,
                    url = resource.url,
                )
                val mimeType = deliverableExportMimeType(resource.item, format, filename)
                val file = downloadDeliverableExport(
                    context = context,
                    url = resource.url,
                    fileName = filename,
                    mimeType = mimeType,
                    source = "files_list_download",
                )
                if (_binding != null) {
                    BeanToast.makeText(context, R.string.file_detail_download_started, Toast.LENGTH_SHORT).show()
                    showNativeExportPanel(file, exportMenuTitle(resource.item, format))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                if (_binding != null) {
                    BeanToast.makeText(context, R.string.file_detail_export_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Asks the view model for a fresh item when the row has no export URL yet.
    private suspend fun resolveDeliverableExportResource(
        row: FileDeliverableRow,
        format: DeliverableExportFormat,
    ): DeliverableExportResource {
        var item = row.item
        var url = item.exportUrl(format).trim()
        if (url.isBlank()) {
            val id = item.deliverableId?.trim().orEmpty()
            // require throws IllegalArgumentException. downloadDeliverable catches it and shows
            // the export-failed toast.
            require(id.isNotBlank()) { "Missing deliverableId for export" }
            // getOrThrow rethrows the view model's failure into the same catch.
            item = viewModel.resolveDeliverableExportItem(item).getOrThrow()
            url = item.exportUrl(format).trim()
        }
        // Only absolute http or https URLs pass. A relative path or any other scheme fails here.
        require(url.startsWith("http://") || url.startsWith("https://")) { "Missing export URL for $format" }
        return DeliverableExportResource(item = item, url = url)
    }

    /**
     * PNG files are shared as application/octet-stream, with a raw-URI clip and the file name as
     * their title. Other types keep their MIME type and get a clip built through the content
     * resolver. The clip together with FLAG_GRANT_READ_URI_PERMISSION grants the receiving app
     * read access, and shareUri is preferred over uri when it is set.
     */
    private fun showNativeExportPanel(exportedFile: DeliverableExportedFile, chooserTitle: String) {
        val context = requireContext()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            val isPng = exportedFile.mimeType.equals("image/png", ignoreCase = true)
            val shareUri = exportedFile.shareUri ?: exportedFile.uri
            val shareTitle = exportedFile.fileName.trim().ifBlank { chooserTitle }
            type = if (isPng) "application/octet-stream" else exportedFile.mimeType
            putExtra(Intent.EXTRA_STREAM, shareUri)
            putExtra(Intent.EXTRA_TITLE, if (isPng) shareTitle else chooserTitle)
            clipData = if (isPng) {
                ClipData.newRawUri(shareTitle, shareUri)
            } else {
                ClipData.newUri(context.contentResolver, exportedFile.fileName, shareUri)
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // If starting the chooser throws, the user gets the export-failed toast instead.
        runCatching {
            startActivity(Intent.createChooser(shareIntent, chooserTitle))
        }.onFailure {
            BeanToast.makeText(context, R.string.file_detail_export_failed, 0).show()
        }
    }

    /**
     * The primary format is labelled by the item's own deliverable type. The explicit PDF and HTML
     * formats have fixed labels.
     */
    private fun exportMenuTitle(item: DeliverableItem, format: DeliverableExportFormat): String {
        return when (format) {
            DeliverableExportFormat.Primary -> when (item.deliverableType()) {
                DeliverableType.Ppt -> getString(R.string.file_detail_export_ppt)
                DeliverableType.Pdf -> getString(R.string.file_detail_export_pdf)
                DeliverableType.Infographic -> getString(R.string.file_detail_export_png)
                DeliverableType.Unknown -> getString(R.string.file_detail_export)
            }
            DeliverableExportFormat.Pdf -> getString(R.string.file_detail_export_pdf)
            DeliverableExportFormat.Html -> getString(R.string.file_detail_export_html)
        }
    }

    /**
     * Icons follow the same mapping as exportMenuTitle, so each row's icon and label always agree.
     */
    private fun exportMenuIcon(item: DeliverableItem, format: DeliverableExportFormat): Int {
        return when (format) {
            DeliverableExportFormat.Primary -> when (item.deliverableType()) {
                DeliverableType.Ppt -> R.drawable.ic_files_menu_export_ppt
                DeliverableType.Pdf -> R.drawable.ic_files_menu_export_pdf
                DeliverableType.Infographic -> R.drawable.ic_files_menu_export_png
                DeliverableType.Unknown -> R.drawable.ic_files_menu_export_doc
            }
            DeliverableExportFormat.Pdf -> R.drawable.ic_files_menu_export_pdf
            DeliverableExportFormat.Html -> R.drawable.ic_files_menu_export_html
        }
    }

    /**
     * Gives fixed lowercase values for the export_format analytics property.
     */
    private fun DeliverableExportFormat.analyticsValue(): String {
        return when (this) {
            DeliverableExportFormat.Primary -> "primary"
            DeliverableExportFormat.Pdf -> "pdf"
            DeliverableExportFormat.Html -> "html"
        }
    }

    /**
     * Resolves the theme's borderless selectable background. It returns null when the attribute
     * has no resource, and the row then has no foreground.
     */
    private fun selectableBorderlessItemBackground() =
        TypedValue().let {
            requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, it, true)
            it.resourceId.takeIf { id -> id != 0 }?.let { id -> ContextCompat.getDrawable(requireContext(), id) }
        }

    /**
     * Clearing the pending row makes a late tap on confirm do nothing.
     */
    private fun hideDeleteConfirm() {
        pendingDeleteRow = null
        binding.filesDeleteConfirmOverlay.visibility = View.GONE
    }

    /**
     * Makes targets other than the text field clickable, so they receive the whole touch sequence,
     * while the field keeps its own handling. The system long click is turned off because
     * startVoiceSearchRunnable times the hold instead.
     */
    private fun installVoiceSearchLongPress(view: View) {
        if (view.id != R.id.files_search) {
            view.isClickable = true
        }
        view.isLongClickable = false
        view.setOnTouchListener { touchedView, event -> handleVoiceSearchTouch(touchedView, event) }
    }

    /**
     * DOWN resets the flags and schedules startVoiceSearchRunnable after the hold delay, and a
     * release before that removes it, so a short tap behaves normally. Before voice starts only
     * the mic consumes events, so the field and the panel keep their own taps, editing and
     * scrolling. Once voice has started, every event is consumed.
     */
    private fun handleVoiceSearchTouch(view: View, event: MotionEvent): Boolean {
        val isMicTarget = view.id == R.id.files_search_mic
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new DOWN abandons any auth check or pending start left over from an earlier
                // gesture.
                voiceSearchAuthCheckJob?.cancel()
                voiceSearchAuthCheckJob = null
                cancelPendingVoiceSearchStart()
                voiceDownRawY = event.rawY
                voiceSearchCancelled = false
                voiceSearchAuthGranted = false
                voiceSearchTouchHeld = true
                voiceSearchStartedByLongPress = false
                pendingVoiceSearchView = view
                // The view is remembered so that cancelPendingVoiceSearchStart removes the
                // callback from the same view it was posted on.
                view.postDelayed(startVoiceSearchRunnable, VoiceSearchLongPressDelayMs)
                isMicTarget
            }
            MotionEvent.ACTION_MOVE -> {
                if (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing) {
                    updateVoiceSearchCancellation(event.rawY)
                    true
                } else {
                    isMicTarget
                }
            }
            MotionEvent.ACTION_UP -> {
                val shouldFinish = voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing
                cancelPendingVoiceSearchStart()
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                // Parent interception was disallowed when voice started, and it is allowed again
                // on release.
                view.parent?.requestDisallowInterceptTouchEvent(false)
                if (shouldFinish) {
                    // Lifting the finger commits unless the drag reached the cancel zone, as
                    // decided by FilesVoiceSearchGesturePolicy.shouldCommit.
                    finishVoiceSearch(cancel = !FilesVoiceSearchGesturePolicy.shouldCommit(true, voiceSearchCancelled))
                    // The long-press flag is cleared here only if no recognition is still running
                    // or finishing. Otherwise onCompleted or onError clears it.
                    if (!voiceSearchActive && !voiceSearchFinishing) {
                        voiceSearchStartedByLongPress = false
                    }
                    true
                } else {
                    isMicTarget
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                val shouldFinish = voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing
                cancelPendingVoiceSearchStart()
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                view.parent?.requestDisallowInterceptTouchEvent(false)
                if (shouldFinish) {
                    // A cancelled gesture, such as one a parent takes over, always discards the
                    // transcript.
                    finishVoiceSearch(cancel = true)
                    if (!voiceSearchActive && !voiceSearchFinishing) {
                        voiceSearchStartedByLongPress = false
                    }
                    true
                } else {
                    isMicTarget
                }
            }
            else -> isMicTarget && (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing)
        }
    }

    /**
     * Runs from the delayed runnable and is ignored if the finger has already lifted. It marks the
     * press as started, stops parents from taking over the drag, and continues in a coroutine that
     * replaces any previous auth check.
     */
    private fun startVoiceSearchFromLongPress(view: View) {
        if (!voiceSearchTouchHeld || _binding == null) return
        pendingVoiceSearchView = null
        voiceSearchStartedByLongPress = true
        view.parent?.requestDisallowInterceptTouchEvent(true)
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = viewLifecycleOwner.lifecycleScope.launch {
            // Checked again after the coroutine starts. The finger may have lifted or the view may
            // have been destroyed in between.
            if (!isAdded || _binding == null || !voiceSearchTouchHeld || !voiceSearchStartedByLongPress) return@launch
            completeVoiceSearchFromLongPress(view)
        }
    }

    /**
     * Removes the scheduled start from the view it was posted on and forgets that view.
     */
    private fun cancelPendingVoiceSearchStart() {
        pendingVoiceSearchView?.removeCallbacks(startVoiceSearchRunnable)
        pendingVoiceSearchView = null
    }

    /**
     * FilesVoiceSearchGesturePolicy decides cancellation from the vertical travel since DOWN, with
     * a 48 dp threshold. The hint text and the waveform's cancelling mode follow each update.
     */
    private fun updateVoiceSearchCancellation(currentRawY: Float) {
        val nextCancelled = FilesVoiceSearchGesturePolicy.isCancellationDrag(
            voiceDownRawY,
            currentRawY,
            dp(48).toFloat(),
        )
        voiceSearchCancelled = nextCancelled
        _binding?.filesVoiceHint?.setText(
            if (nextCancelled) R.string.files_voice_search_cancel else R.string.files_voice_search_hold,
        )
        _binding?.filesVoiceWaveform?.setCancelling(nextCancelled)
    }

    /**
     * Resets the hold flags first, so the in-flight gesture cannot start recording, even when the
     * view is gone. Only one dialog shows at a time, and its dismiss callback clears the
     * reference.
     */
    internal fun showVoiceSearchLoginRequiredDialog() {
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        voiceSearchAuthGranted = false
        voiceSearchStartedByLongPress = false
        if (!isAdded || _binding == null) return
        voiceSearchLoginRequiredDialog?.takeIf { it.isShowing }?.let { return }
        voiceSearchLoginRequiredDialog = requireContext().showBeanAppActionDialog(
            title = getString(R.string.files_voice_search_login_required_title),
            message = getString(R.string.files_voice_search_login_required_message),
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.files_voice_search_login_required_action),
                ),
            ),
        ) {
            voiceSearchLoginRequiredDialog = null
        }
    }

    /**
     * Requires a live view, authorisation granted for this hold, and no session that is active or
     * finishing. It opens the panel without focusing the field, so the keyboard stays down.
     * Without RECORD_AUDIO it requests the permission and returns, and the launcher calls back
     * here while the finger is still held.
     */
    internal fun beginVoiceSearch() {
        if (!isAdded || _binding == null || !voiceSearchAuthGranted || voiceSearchActive || voiceSearchFinishing) return
        setSearchPanelExpanded(true, false)
        hideKeyboardOnly()
        binding.filesSearch.clearFocus()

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
        // Saves the current text, so that cancel or error can put it back.
        voiceSearchOriginalText = binding.filesSearch.text?.toString().orEmpty()
        renderVoiceSearchTranscript("")

        showVoiceSearchVisualState()
        binding.filesVoiceHint.setText(R.string.files_voice_search_hold)
        // If the recognizer refuses to start, the session state is rolled back, the overlay hides
        // and a busy toast is shown.
        if (!appStreamingAsrRecognizer.start(viewLifecycleOwner.lifecycleScope, "search_input", voiceSearchCallbacks)) {
            voiceSearchActive = false
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
            BeanToast.makeText(requireContext(), R.string.files_voice_search_busy, 0).show()
        }
    }

    /**
     * Does nothing unless recognition is active or finishing. Cancel resets the session flags,
     * cancels the recognizer and restores the earlier query at once. Commit moves to the finishing
     * state, shows the latest partial text and asks the recognizer to finish, and onCompleted
     * later delivers the final text.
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
     * Fades out over 160 ms, then hides the overlay, restores its alpha for the next show and
     * detaches it through the installer. The end action uses the binding captured at the start.
     */
    private fun hideVoiceOverlay() {
        val viewBinding = _binding ?: return
        viewBinding.filesVoiceWaveform.stop()
        viewBinding.filesVoiceWaveform.setCancelling(false)
        renderVoiceSearchTranscript("")
        viewBinding.filesVoiceOverlay.animate().cancel()
        viewBinding.filesVoiceOverlay.animate()
            .alpha(0f)
            .setDuration(160)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                viewBinding.filesVoiceOverlay.visibility = View.GONE
                viewBinding.filesVoiceOverlay.alpha = 1f
                voiceOverlayInstaller.uninstall(viewBinding.filesVoiceOverlay)
            }
            .start()
    }

    /**
     * Empty or whitespace text hides both the transcript and its tail view.
     */
    private fun renderVoiceSearchTranscript(text: String) {
        val viewBinding = _binding ?: return
        val displayText = text.trim()
        viewBinding.filesVoiceTranscript.text = displayText
        val hasText = displayText.isNotEmpty()
        viewBinding.filesVoiceTranscript.visibility = if (hasText) View.VISIBLE else View.GONE
        viewBinding.filesVoiceTail.visibility = if (hasText) View.VISIBLE else View.GONE
    }

    /**
     * Writing the original text also triggers the text watcher. setSearchQuery is called directly
     * as well, so the query still matches when renderVoiceSearchText skipped setText because the
     * text was unchanged.
     */
    private fun restoreVoiceSearchOriginalText() {
        if (_binding == null) return
        renderVoiceSearchText(voiceSearchOriginalText)
        viewModel.setSearchQuery(voiceSearchOriginalText)
    }

    /**
     * Hands the overlay and the activity's decor view to the installer. It fades in over 180 ms
     * only if it was hidden, and then centres the wave on the search panel once the overlay has
     * been laid out.
     */
    private fun showVoiceSearchVisualState() {
        val activeBinding = _binding ?: return
        installVoiceOverlayInWindow()
        activeBinding.filesVoiceOverlay.animate().cancel()
        val wasVisible = activeBinding.filesVoiceOverlay.visibility == View.VISIBLE
        activeBinding.filesVoiceOverlay.visibility = View.VISIBLE
        if (wasVisible) {
            activeBinding.filesVoiceOverlay.alpha = 1f
        } else {
            activeBinding.filesVoiceOverlay.alpha = 0f
            activeBinding.filesVoiceOverlay.animate()
                .alpha(1f)
                .setDuration(180L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
        activeBinding.filesVoiceOverlay.bringToFront()
        activeBinding.filesVoiceWaveform.setCancelling(false)
        activeBinding.filesVoiceWaveform.start()
        activeBinding.filesVoiceOverlay.post { alignVoiceOverlayToSearchPanel() }
    }

    private fun installVoiceOverlayInWindow(): Boolean {
        val activeBinding = _binding ?: return false
        val decor = requireActivity().window.decorView as? ViewGroup ?: return false
        return voiceOverlayInstaller.install(activeBinding.filesVoiceOverlay, decor)
    }

    /**
     * Compares the window coordinates of both views. Example: panel top 300, overlay top 0 and
     * panel height 120 give a wave centre of 300 − 0 + 60 = 360. Skipped until both views are
     * measured.
     */
    private fun alignVoiceOverlayToSearchPanel() {
        val activeBinding = _binding ?: return
        val searchRoot = activeBinding.filesSearchPanel
        val overlay = activeBinding.filesVoiceOverlay
        if (searchRoot.width <= 0 || searchRoot.height <= 0 || overlay.width <= 0 || overlay.height <= 0) return
        val rootLocation = IntArray(2)
        val overlayLocation = IntArray(2)
        searchRoot.getLocationInWindow(rootLocation)
        overlay.getLocationInWindow(overlayLocation)
        overlay.setWaveCenterY(rootLocation[1] - overlayLocation[1] + searchRoot.height * 0.5f)
    }

    private fun applyGlassSurfaces() {
        binding.filesBackButton.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        // The search button's background is applied after layout, because it needs the button's
        // measured size.
        binding.filesSearchButton.doOnLayout {
            it.applyFrostedGlassGlobalSearchButtonBackground(dp(28).toFloat())
        }
        binding.filesSearchPanel.applyFrostedGlassSearchPanelBackground(binding.filesSearch)
    }

    /**
     * When FilesListActivity hosts the page, a back button is shown, and the filter title and
     * content are moved down to 118 dp and 178 dp to make room for it. As a tab, the button stays
     * hidden.
     */
    private fun setupBackButton() {
        val isPushedPage = activity is FilesListActivity
        binding.filesBackButton.isVisible = isPushedPage
        if (isPushedPage) {
            (binding.filesFilterTitleContainer.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                params.topMargin = dp(118)
                binding.filesFilterTitleContainer.layoutParams = params
            }
            binding.filesRefresh.setPadding(
                binding.filesRefresh.paddingLeft,
                dp(178),
                binding.filesRefresh.paddingRight,
                binding.filesRefresh.paddingBottom,
            )
        }
        binding.filesBackButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Keyed on (time, type) pairs that use the same indices as the filter sheet. Any other
     * combination falls back to the all-files title.
     */
    private fun titleFor(timeFilter: Int, typeFilter: Int): String = when (timeFilter to typeFilter) {
        0 to 0 ->
            getString(R.string.files_title_all)
        0 to 1 ->
            getString(R.string.files_title_type_infographic)
        0 to 2 ->
            getString(R.string.files_title_type_pdf)
        0 to 3 ->
            getString(R.string.files_title_type_ppt)
        1 to 0 ->
            getString(R.string.files_title_time_week)
        1 to 1 ->
            getString(R.string.files_title_week_type_infographic)
        1 to 2 ->
            getString(R.string.files_title_week_type_pdf)
        1 to 3 ->
            getString(R.string.files_title_week_type_ppt)
        2 to 0 ->
            getString(R.string.files_title_time_month)
        2 to 1 ->
            getString(R.string.files_title_month_type_infographic)
        2 to 2 ->
            getString(R.string.files_title_month_type_pdf)
        2 to 3 ->
            getString(R.string.files_title_month_type_ppt)
        else -> getString(R.string.files_title_all)
    }

    /**
     * Skips setText when the text is unchanged, which avoids an extra text-watcher callback, and
     * always moves the cursor to the end.
     */
    private fun renderVoiceSearchText(text: String) {
        val activeBinding = _binding ?: return
        activeBinding.filesSearch.apply {
            if (this.text?.toString() != text) {
                setText(text)
            }
            setSelection(text.length)
        }
    }

    /**
     * Left swipes are decided per gesture: the touch listener records at DOWN whether the press
     * fell outside the search panel, and getMovementFlags reads that value. A finished swipe only
     * calls notifyItemChanged for that position, which rebinds the card.
     */
    private fun attachSwipeToDelete() {
        // Swipes that start on the search panel are ignored.
        val swipeEnabledAtTouchDown = Ref.BooleanRef()
        binding.filesList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    swipeEnabledAtTouchDown.element = !binding.filesSearchPanel.containsRawPoint(e)
                }
                // Never intercepts touches and only observes DOWN.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
        })
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int =
                makeMovementFlags(0, if (swipeEnabledAtTouchDown.element) ItemTouchHelper.LEFT else 0)

            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean = false

            override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                binding.filesList.adapter?.notifyItemChanged(vh.bindingAdapterPosition)
            }
        }).attachToRecyclerView(binding.filesList)
    }

    /**
     * Hit test in screen coordinates, where the left and top edges are inside and the right and
     * bottom edges are outside. A hidden or unmeasured view never contains a point.
     */
    internal fun View.containsRawPoint(event: MotionEvent): Boolean {
        if (!isShown || width <= 0 || height <= 0) return false
        val location = IntArray(2)
        getLocationOnScreen(location)
        return event.rawX >= location[0] &&
            event.rawX < location[0] + width &&
            event.rawY >= location[1] &&
            event.rawY < location[1] + height
    }

    /**
     * A double tap on the tab reloads the list from the first page.
     */
    override fun onTabDoubleTap() {
        viewModel.refresh()
    }

    /**
     * Builds the shared analytics payload. Nulls become empty strings, and the extension is the
     * text after the last dot, for example "a.b.pdf" gives "pdf" and a name without a dot gives
     * "".
     */
    private fun fileRowAnalyticsProperties(row: FileDeliverableRow): Map<String, Any> = mapOf(
        "deliverable_id" to row.item.deliverableId.orEmpty(),
        "record_id" to row.item.recordId.orEmpty(),
        "product_type" to row.item.cardType.orEmpty(),
        "file_extension" to row.item.fileName.orEmpty().substringAfterLast('.', ""),
    )

    /**
     * Tears down everything tied to the view before dropping the binding: the search controller,
     * the pending long press, the auth job, both dialogs, the recognizer and voice flags, the
     * retry guard, the export job, and the voice overlay installed in the window.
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
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        retryingDeliverableIds.clear()
        deliverableExportJob?.cancel()
        deliverableExportJob = null
        _binding?.let { activeBinding ->
            activeBinding.filesVoiceWaveform.stop()
            activeBinding.filesVoiceOverlay.animate().cancel()
            activeBinding.filesVoiceOverlay.alpha = 1f
            activeBinding.filesVoiceOverlay.visibility = View.GONE
            voiceOverlayInstaller.uninstall(activeBinding.filesVoiceOverlay)
        }
        // _binding is nulled before super, so posted callbacks that check _binding skip their
        // work.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Truncates toward zero: at density 2.625, dp(10) is 26.25, which becomes 26.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    private companion object {
        /**
         * Limits for card scaling at the edges of the list: 6% alpha loss and 3.8% shrink when the
         * distance ratio is 1.
         */
        private const val CARD_SCROLL_MAX_ALPHA_LOSS = 0.06f
        private const val CARD_SCROLL_MAX_SHRINK = 0.038f
        /**
         * Filter sheet sizes in dp and animation times in ms. START_SCALE is the vertical scale
         * used at the hidden position.
         */
        private const val FILTER_SHEET_BRAND_HEADER_HEIGHT_DP = 30
        private const val FILTER_SHEET_HEIGHT_DP = 450
        private const val FILTER_SHEET_HIDDEN_EXTRA_DP = 24
        private const val FILTER_SHEET_HIDE_DURATION_MS = 220L
        private const val FILTER_SHEET_SHOW_DURATION_MS = 260L
        private const val FILTER_SHEET_START_SCALE = 0.985f
        private const val SWIPE_REVEAL_THRESHOLD = 0.46f
        private const val VOICE_SEARCH_LONG_PRESS_MS = 300L

        internal const val ARG_AUTO_SWITCH_TO_FILES = "auto_switch_to_files_after_login"

        fun newInstance(): FilesListFragment = FilesListFragment()
    }
    /**
     * Non-null only between onCreateView and onDestroyView. Code that can run later checks
     * _binding, while binding throws IllegalStateException when it is null.
     */
    internal var _binding: FragmentFilesBinding? = null
    internal val binding: FragmentFilesBinding get() = checkNotNull(_binding)
    internal val viewModel: FilesViewModel by viewModels()
    @Inject lateinit var recordingShareRepository: RecordingShareRepository
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var fileDetailNavigator: FileDetailNavigator

    /**
     * Assigned in onViewCreated, which runs before any state is rendered.
     */
    internal lateinit var adapter: FilesAdapter
    private var deliverableExportJob: Job? = null
    /**
     * True from hideFilterSheet until the hide's end action. showFilterSheet clears it to take
     * over a sheet that is still closing.
     */
    internal var filterSheetAnimatingOut: Boolean = false
    /**
     * Incremented by each show and each hide. A layout callback compares it with the value it
     * captured.
     */
    internal var filterSheetRevealToken: Int = 0
    /**
     * The row whose menu is open. It also sets the fallback menu height.
     */
    private var pendingActionMenuRow: FileDeliverableRow? = null
    private var pendingDeleteRow: FileDeliverableRow? = null
    /**
     * Sheet selections that have not been applied yet. They are seeded from the view-model state
     * on every open.
     */
    private var pendingTimeFilter: Int = 0
    private var pendingTypeFilter: Int = 0
    private var pendingVoiceSearchView: View? = null
    private var filterPanelMode: FilterPanelMode = FilterPanelMode.TIME
    /**
     * Ids with a retry in flight, as an insertion-ordered LinkedHashSet.
     */
    internal val retryingDeliverableIds: MutableSet<String> = LinkedHashSet()
    private val voiceOverlayInstaller = FilesVoiceSearchOverlayInstaller()

    /**
     * Registered as a field initializer, before the fragment is created. Regeneration or deletion
     * triggers a full refresh, so if both flags are set refresh runs twice. A title change is
     * patched in the view model by id without a reload.
     */
    private val fileDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            if (data.getBooleanExtra("regeneration_submitted", false)) {
                viewModel.refresh()
            }
            if (data.getBooleanExtra("deliverable_deleted", false)) {
                viewModel.refresh()
            }
            if (data.getBooleanExtra("title_updated", false)) {
                viewModel.applyDeliverableTitleUpdate(
                    data.getStringExtra("deliverable_id").orEmpty(),
                    data.getStringExtra("title").orEmpty(),
                )
            }
        }
    }

    /**
     * Receives the result of the request made in beginVoiceSearch. Voice starts only if the finger
     * is still held and authorisation is still granted. Otherwise the hold is abandoned, with a
     * toast when the permission was refused.
     */
    private val recordAudioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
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

    private var aiProcessingAuthorizationDialog: Dialog? = null
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    /**
     * Set when a touch DOWN lands on the filter title, and read by MOVE, UP and CANCEL.
     */
    private var filterTitleFallbackDown: Boolean = false
    /**
     * Mirrors the controller's expanded state and is written through onExpandedChanged.
     */
    private var searchPanelExpanded: Boolean = false
    /**
     * Voice session state: active while recording, finishing from release until onCompleted or
     * onError, and cancelled once the drag has reached the cancel zone.
     */
    private var voiceSearchActive: Boolean = false
    private var voiceSearchFinishing: Boolean = false
    private var voiceSearchCancelled: Boolean = false
    /**
     * Set when the hold timer fires and cleared when a session ends or the gesture is abandoned.
     */
    internal var voiceSearchStartedByLongPress: Boolean = false
    /**
     * True from DOWN until release. The permission result and the delayed start both check it.
     */
    internal var voiceSearchTouchHeld: Boolean = false
    /**
     * Must be true before beginVoiceSearch continues. It is reset on every DOWN and on teardown.
     */
    internal var voiceSearchAuthGranted: Boolean = false
    private var voiceSearchAwaitingPermission: Boolean = false
    /**
     * Raw Y at DOWN, the baseline for the cancellation drag.
     */
    private var voiceDownRawY: Float = 0f
    /**
     * The last non-empty partial transcript, used when the final result is blank.
     */
    private var voiceSearchLatestText: String = ""
    /**
     * The field text from before voice started, restored on cancel or error.
     */
    private var voiceSearchOriginalText: String = ""
    private var voiceSearchAuthCheckJob: Job? = null

    /**
     * Posted with the hold delay on the touched view. It does nothing if the pending view has
     * already been cleared.
     */
    private val startVoiceSearchRunnable = Runnable {
        val view = pendingVoiceSearchView ?: return@Runnable
        startVoiceSearchFromLongPress(view)
    }

    /**
     * Partial transcripts are written live into the search field, which also updates the query
     * through the text watcher, and into the overlay.
     */
    private val voiceSearchCallbacks = object : AppStreamingAsrCallbacks {
        override fun onReady() {
            renderVoiceSearchTranscript("")
        }

        // Empty partials do not overwrite the field or the latest text, but they do clear the
        // overlay transcript.
        override fun onTranscript(text: String, isFinal: Boolean) {
            val normalized = text.trim()
            if (normalized.isNotEmpty()) {
                voiceSearchLatestText = normalized
                renderVoiceSearchText(normalized)
            }
            renderVoiceSearchTranscript(normalized)
        }

        // Ends the finishing state. A non-empty result from a session that was not cancelled
        // becomes the query, and a cancelled session restores the original text. An empty result
        // leaves the field as the partials left it.
        override fun onCompleted(text: String) {
            voiceSearchFinishing = false
            // Fall back to the last partial transcript when the final result is blank.
            val completedText = text.trim().ifBlank { voiceSearchLatestText.trim() }
            if (!voiceSearchCancelled && completedText.isNotEmpty() && _binding != null) {
                setSearchPanelExpanded(true, false)
                renderVoiceSearchText(completedText)
                viewModel.setSearchQuery(completedText)
            } else if (voiceSearchCancelled) {
                restoreVoiceSearchOriginalText()
            }
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
        }

        // Resets the session flags, restores the earlier query and hides the overlay. The
        // recognizer's message is toasted when it is not blank.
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
    private var searchController: LiquidSearchPanelController? = null

    /**
     * Creates the binding that onDestroyView later nulls. attachToParent is false because the
     * fragment manager adds the returned root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFilesBinding.inflate(inflater, container, false)
        return binding.root
    }

}


// Hold time before a press on the search field or mic starts voice search.
private const val VoiceSearchLongPressDelayMs = 300L
