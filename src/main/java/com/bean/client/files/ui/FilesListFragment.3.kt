package com.bean.client.files.ui

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.installDraggableBottomSheet
import com.bean.client.shell.ui.LiquidSearchPanelController
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FilesListFragment : Fragment(), MainTabFragment {
    private var _binding: FragmentFilesBinding? = null
    private var searchController: LiquidSearchPanelController? = null
    private var searchPanelExpanded = false
    private var voiceSearchActive = false
    private var voiceSearchFinishing = false
    private var filterTitleFallbackDown = false
    private var pendingTimeFilter = 0
    private var pendingTypeFilter = 0
    private fun setupSearch() {
        makeNonTextFocusable(binding.filesSearchButton)
        makeNonTextFocusable(binding.filesSearchScrim)
        makeNonTextFocusable(binding.filesSearchPanelAction)
        binding.filesSearch.setOnImeSearchActionListener { submitSearch() }
        // Returns true only for search or Enter, so other editor actions keep their default
        // handling.
        binding.filesSearch.setOnEditorActionListener { _, actionId, event ->
            val submitted = actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER)
            if (submitted) submitSearch()
            submitted
        }
        binding.filesSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit updates the query, and a null text is sent as an empty string.
            override fun afterTextChanged(s: Editable?) { viewModel.setSearchQuery(s?.toString().orEmpty()) }
        })
        searchController = LiquidSearchPanelController(binding.root, binding.filesSearchButton, binding.filesSearchPanel, binding.filesSearchScrim, binding.filesSearch, binding.filesSearchMic, binding.filesSearchPanelAction, ::submitSearch, { viewModel.setSearchQuery("") }, {}, {}, {}, { if (voiceSearchActive || voiceSearchFinishing) finishVoiceSearch(cancel = true) }, onLayerOrderChanged = ::stabilizeInteractiveLayerOrder, onExpandedChanged = { expanded ->
            searchPanelExpanded = expanded
            if (expanded) hideActionMenu()
        }, onCollapsed = { setSearchPanelExpanded(expanded = false) }).also { controller ->
            controller.bind(false)
            controller.applyImeInsets()
        }
        installVoiceSearchLongPress(binding.filesSearchMic)
        installVoiceSearchLongPress(binding.filesSearch)
        installVoiceSearchLongPress(binding.filesSearchPanel)
    }
    internal fun submitSearch() {
        setSearchPanelExpanded(true)
    }
    /**
     * Without the controller, the fallback below toggles panel, scrim and button visibility
     * directly.
     */
    private fun setSearchPanelExpanded(expanded: Boolean, focusInput: Boolean = expanded, clearQuery: Boolean = false) {
        // Same state is a no-op, except that an already open panel can still pull focus back to
        // the input.
        if (searchPanelExpanded == expanded) {
            if (expanded && focusInput) {
                searchController?.focusInput() ?: ensureSearchInputFocused()
            }
            return
        }
        if (expanded) hideActionMenu()
        searchPanelExpanded = expanded
        // With a controller present, it owns the animation and keyboard handling, so the fallback
        // is skipped.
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
     * Focus is requested once now and again on the next frame. The post repeats it, with a restart
     * of input, after pending layout and focus changes settle.
     */
    private fun ensureSearchInputFocused() {
        val input = binding.filesSearch
        fun focusInputFromUserGesture(placeCursor: Boolean) {
            input.isFocusableInTouchMode = true
            input.requestFocus()
            input.requestFocusFromTouch()
            if (placeCursor) input.setSelection(input.text?.length ?: 0)
        }
        // Clears focus from the list and filter header so neither holds focus while the input
        // takes it.
        binding.filesList.clearFocus()
        binding.filesFilterTitleContainer.clearFocus()
        focusInputFromUserGesture(placeCursor = true)
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.restartInput(input)
        input.post {
            // The view may be destroyed before the post runs, so nothing touches the binding once
            // it is cleared.
            if (_binding == null) return@post
            focusInputFromUserGesture(placeCursor = true)
            imm?.restartInput(input)
            @Suppress("DEPRECATION")
            imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }
    private fun hideKeyboardOnly() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.filesSearch.windowToken, 0)
    }
    /**
     * Keeps keyboard focus out of the list and filter header, so only the search text field can
     * take focus.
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
    internal fun prepareFilterSheetChrome() {
        val sheet = binding.filesFilterSheet
        sheet.applyFrostedGlassDialogBackground(dp(26), glassBubble = false, lightOverlay = false)
        val topPadding = dp(30)
        // Padding is reset only when it differs, which avoids a needless relayout on repeat calls.
        if (sheet.paddingTop != topPadding) {
            sheet.setPadding(
                sheet.paddingLeft,
                topPadding,
                sheet.paddingRight,
                sheet.paddingBottom
            )
        }
    }
    private fun setupFilterSheet() {
        val openFilter = View.OnClickListener { showFilterSheet() }
        binding.filesFilterTitleContainer.setOnClickListener(openFilter)
        binding.filesFilterTitle.setOnClickListener(openFilter)
        binding.filesFilterArrow.setOnClickListener(openFilter)
        binding.filesFilterOverlay.setOnClickListener { hideFilterSheet() }
        // The sheet consumes its own clicks, so a tap on it never reaches the overlay behind and
        // closes it.
        binding.filesFilterSheet.setOnClickListener { }
        applyBeanAppDialogCloseIconStyle(binding.filesFilterClose)
        binding.filesFilterSheet.installDraggableBottomSheet(
            dragHandleView = binding.filesFilterHandle,
            halfBackdropView = binding.filesFilterOverlay,
            fullBackdropView = binding.filesFilterOverlay
        ) {
            hideFilterSheet()
        }
        prepareFilterSheetChrome()
        binding.filesFilterClose.setOnClickListener { hideFilterSheet() }
        binding.filesFilterModeTime.setOnClickListener { setFilterPanelMode(FilterPanelMode.TIME) }
        binding.filesFilterModeType.setOnClickListener { setFilterPanelMode(FilterPanelMode.TYPE) }
        binding.filesFilterConfirm.setOnClickListener {
            // Choices stay pending until confirmed; closing the sheet any other way leaves the
            // view model filters unchanged.
            viewModel.setFilters(pendingTimeFilter, pendingTypeFilter)
            hideFilterSheet()
        }
        filterOption(binding.filterTimeAll.root, R.string.files_filter_time_all) { pendingTimeFilter = 0 }
        filterOption(binding.filterTimeWeek.root, R.string.files_filter_time_week) { pendingTimeFilter = 1 }
        filterOption(binding.filterTimeMonth.root, R.string.files_filter_time_month) { pendingTimeFilter = 2 }
        filterOption(binding.filterAll.root, R.string.files_filter_type_all) { pendingTypeFilter = 0 }
        // Type codes do not follow option order here: PPT sends 3 and infographic sends 1.
        filterOption(binding.filterPpt.root, R.string.files_filter_ppt) { pendingTypeFilter = 3 }
        filterOption(binding.filterInfographic.root, R.string.files_filter_infographic) { pendingTypeFilter = 1 }
        stabilizeInteractiveLayerOrder()
    }
    /**
     * Opens the filter sheet from taps on the title that land on filesRefresh. Only a gesture that
     * starts inside the visible title is consumed; every other gesture goes on to filesRefresh's
     * own touch handling.
     */
    private fun setupFilterTitleTouchFallback() {
        val touchBounds = Rect()
        binding.filesRefresh.setOnTouchListener { _, event ->
            val containerVisible = binding.filesFilterTitleContainer.isShown
            // A hidden title never matches, so a tap cannot open the sheet while the header is off
            // screen.
            val startedOnFilterTitle = containerVisible && binding.filesFilterTitleContainer.getGlobalVisibleRect(touchBounds) &&
                touchBounds.contains(event.rawX.toInt(), event.rawY.toInt())
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true here claims the whole gesture; returning false lets
                    // filesRefresh handle the touch normally.
                    filterTitleFallbackDown = startedOnFilterTitle
                    startedOnFilterTitle
                }
                MotionEvent.ACTION_UP -> {
                    // Opens only if the finger went down and came up inside the title, so dragging
                    // off the title cancels the tap.
                    val shouldOpenFilter = filterTitleFallbackDown && startedOnFilterTitle
                    filterTitleFallbackDown = false
                    if (shouldOpenFilter) showFilterSheet()
                    shouldOpenFilter
                }
                // Moves are swallowed while a title tap is tracked, so filesRefresh does not react
                // to them.
                MotionEvent.ACTION_MOVE -> filterTitleFallbackDown
                // Reports whether the cancelled gesture was claimed, then clears tracking so the
                // next gesture starts fresh.
                MotionEvent.ACTION_CANCEL -> filterTitleFallbackDown.also { filterTitleFallbackDown = false }
                else -> false
            }
        }
    }
    private enum class FilterPanelMode { TIME, TYPE }
}
