package com.bean.client.files.ui

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.resetDraggableBottomSheet
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FilesListFragment :
    Fragment(),
    MainTabFragment {
    private var _binding: FragmentFilesBinding? = null
    private var filterSheetAnimatingOut = false

    // Bumped on every show/hide so that a reveal queued for a later layout pass
    // is dropped once the sheet has been hidden or shown again.
    private var filterSheetRevealToken = 0

    private var pendingActionMenuRow: FileDeliverableRow? = null
    private var pendingDeleteRow: FileDeliverableRow? = null
    /**
     * Staged selections shown in the sheet. They start from the view model state on every show.
     */
    private var pendingTimeFilter = 0
    private var pendingTypeFilter = 0
    private var filterPanelMode = FilterPanelMode.TIME

    private fun showFilterSheet() {
        // A sheet that is only animating out counts as hidden, so reopening it mid-hide reverses
        // the hide instead of being ignored.
        if (binding.filesFilterOverlay.isVisible && !filterSheetAnimatingOut) return

        // Captured token: a reveal runs only if no show or hide has happened since.
        val revealToken = ++filterSheetRevealToken
        hideActionMenu()
        val state = viewModel.state.value
        pendingTimeFilter = state.timeFilterIndex
        pendingTypeFilter = state.filterIndex
        // A non-zero type filter opens on the type panel, otherwise on the time panel.
        filterPanelMode =
            if (pendingTypeFilter == 0) {
                FilterPanelMode.TIME
            } else {
                FilterPanelMode.TYPE
            }
        stabilizeInteractiveLayerOrder()
        // Cleared before the cancels so that a hide end action that still runs sees a show in
        // progress and returns without hiding the overlay.
        filterSheetAnimatingOut = false
        binding.filesFilterOverlay.animate().cancel()
        binding.filesFilterSheet.animate().cancel()
        prepareFilterSheetChrome()
        // Both start transparent before the overlay becomes visible, so nothing is shown before
        // the animation starts.
        binding.filesFilterSheet.alpha = 0f
        binding.filesFilterOverlay.alpha = 0f
        binding.filesFilterOverlay.isVisible = true
        updateFilterSheet()

        val sheet = binding.filesFilterSheet
        // Pivot and hidden translation need the sheet's real height and top, so when a layout is
        // pending the reveal waits for it.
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
                    // One-shot listener: removed on the first layout so later relayouts do not
                    // replay the reveal.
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
     * Each call puts its view on top, so the last one wins: delete confirm above filter overlay,
     * above voice overlay, above action menu.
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

    private fun hideFilterSheet() {
        if (!binding.filesFilterOverlay.isVisible) return

        filterSheetRevealToken++
        filterSheetAnimatingOut = true
        binding.filesFilterOverlay.animate().cancel()
        binding.filesFilterSheet.animate().cancel()
        animateFilterSheetOut()
    }

    private fun animateFilterSheetIn() {
        binding.filesFilterSheet.apply {
            // A bottom pivot keeps the small scale change anchored at the sheet's bottom edge.
            pivotY = height.toFloat()
            translationY = filterSheetHiddenTranslation()
            scaleY = 0.985f
            animate()
                .alpha(1f)
                .translationY(0f)
                .scaleY(1f)
                .setDuration(260)
                .setInterpolator(DecelerateInterpolator(1.35f))
                .start()
        }
        binding.filesFilterOverlay.animate()
            .alpha(1f)
            .setDuration(260)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun animateFilterSheetOut() {
        binding.filesFilterSheet.apply {
            pivotY = height.toFloat()
            animate()
                .translationY(filterSheetHiddenTranslation())
                .scaleY(0.985f)
                .setDuration(220)
                .setInterpolator(AccelerateInterpolator(1.2f))
                .withEndAction {
                    // The end action can run after the view is destroyed, when the binding is
                    // gone.
                    val currentBinding = _binding ?: return@withEndAction
                    // A show that started after this hide clears the flag, and the sheet must then
                    // stay visible.
                    if (!filterSheetAnimatingOut) return@withEndAction
                    currentBinding.filesFilterOverlay.isVisible = false
                    currentBinding.filesFilterOverlay.alpha = 1f
                    currentBinding.filesFilterSheet.resetDraggableBottomSheet(dp(450))
                    filterSheetAnimatingOut = false
                }
                .start()
        }
        binding.filesFilterOverlay.animate()
            .alpha(0f)
            .setDuration(220)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    private fun filterSheetHiddenTranslation(): Float {
        // Heights are 0 before layout, so the root height and 450dp stand in.
        val overlayHeight = binding.filesFilterOverlay.height.takeIf { it > 0 } ?: binding.root.height
        val sheetHeight = binding.filesFilterSheet.height.takeIf { it > 0 } ?: dp(450)
        // Moves the sheet past the overlay bottom plus 24dp, and at least its own height. Example
        // at density 3: overlay 2000, top 1400, 72px margin gives 672, and a sheet height of 600
        // leaves 672.
        return (overlayHeight - binding.filesFilterSheet.top + dp(24)).toFloat().coerceAtLeast(sheetHeight.toFloat())
    }

    private fun setFilterPanelMode(mode: FilterPanelMode) {
        filterPanelMode = mode
        updateFilterSheet()
    }

    private fun filterOption(root: View, @StringRes labelRes: Int, onClick: () -> Unit) {
        root.findViewById<TextView>(R.id.filter_option_label).setText(labelRes)
        root.setOnClickListener {
            onClick()
            updateFilterSheet()
        }
    }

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

        // Type indices are not in display order and must match the view model's filterIndex
        // values.
        binding.filterAll.root.bindOptionSelected(pendingTypeFilter == 0)
        binding.filterPpt.root.bindOptionSelected(pendingTypeFilter == 3)
        binding.filterInfographic.root.bindOptionSelected(pendingTypeFilter == 1)
    }

    private fun View.bindOptionSelected(selected: Boolean) {
        setBackgroundResource(if (selected) R.drawable.bg_files_filter_option_selected else 0)
        findViewById<View>(R.id.filter_option_radio_inner).isVisible = selected
    }

    private fun setupDeleteConfirm() {
        binding.filesDeleteConfirmOverlay.setOnClickListener { hideDeleteConfirm() }
        // Consumes taps inside the dialog so that they do not reach the overlay, which dismisses
        // it.
        binding.filesDeleteConfirmDialog.setOnClickListener { }
        binding.filesDeleteConfirmCancel.setOnClickListener { hideDeleteConfirm() }
        binding.filesDeleteConfirmOk.setOnClickListener {
            // With no pending row, OK only closes the dialog.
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

    private fun showDeleteConfirm(row: FileDeliverableRow) {
        hideActionMenu()
        BeanAnalytics.track(
            "product_delete_click",
            fileRowAnalyticsProperties(row) + mapOf("source" to "files_list"),
        )
        pendingDeleteRow = row
        binding.filesDeleteConfirmOverlay.isVisible = true
        val dialog = binding.filesDeleteConfirmDialog
        // The frosted background is applied once the dialog is laid out, now or on the next layout
        // pass.
        if (dialog.isLaidOut && !dialog.isLayoutRequested) {
            dialog.applyFrostedGlassDialogBackground(dp(34))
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
                    v.applyFrostedGlassDialogBackground(dp(34))
                }
            },
        )
    }

    private fun setupActionMenu() {
        binding.filesActionMenuOverlay.setOnClickListener { hideActionMenu() }
        binding.filesActionMenu.setOnClickListener {}
    }

    private fun showActionMenu(row: FileDeliverableRow, anchor: View) {
        pendingActionMenuRow = row
        bindActionMenuRows(row)
        hideKeyboardOnly()

        binding.filesActionMenu.animate().cancel()
        // Kept invisible until it is placed with its measured size. The first placement uses
        // fallback sizes, and it is placed again after layout.
        binding.filesActionMenu.alpha = 0f
        positionActionMenu(anchor)
        binding.filesActionMenuOverlay.isVisible = true
        binding.filesActionMenuOverlay.bringToFront()

        val menu = binding.filesActionMenu
        if (menu.isLaidOut && !menu.isLayoutRequested) {
            menu.applyBeanAppOpaqueSurfaceBackground(dp(32))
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
                    v.applyBeanAppOpaqueSurfaceBackground(dp(32))
                    positionActionMenu(anchor)
                    v.alpha = 1f
                }
            },
        )
    }

    private fun positionActionMenu(anchor: View) {
        val rootLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.root.getLocationOnScreen(rootLocation)
        anchor.getLocationOnScreen(anchorLocation)

        val menu = binding.filesActionMenu
        val menuWidth = menu.width.takeIf { it > 0 } ?: dp(250)
        val menuHeight = menu.height.takeIf { it > 0 } ?: actionMenuHeightFallback()
        val anchorLeft = anchorLocation[0] - rootLocation[0]
        val anchorTop = anchorLocation[1] - rootLocation[1]
        val anchorRight = anchorLeft + anchor.width
        val minMargin = dp(10)
        // coerceAtLeast keeps max at or above min, since coerceIn throws on an empty range when
        // the menu is wider than the root.
        val maxLeft = (binding.root.width - menuWidth - minMargin).coerceAtLeast(minMargin)
        val maxTop = (binding.root.height - menuHeight - minMargin).coerceAtLeast(minMargin)
        // The menu's right edge is 6dp past the anchor's right edge, clamped to a 10dp margin.
        // Example: root 1080, menu 750, margin 30 gives maxLeft 300, and anchorRight 1050 gives
        // 318, clamped to 300.
        val left = (anchorRight - menuWidth + dp(6)).coerceIn(minMargin, maxLeft)
        val top = (anchorTop - dp(2)).coerceIn(minMargin, maxTop)

        // Assumes the menu sits directly in a FrameLayout, so it is placed by margins.
        val params = menu.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = left
        params.topMargin = top
        menu.layoutParams = params
    }

    private fun hideActionMenu() {
        // Dropping the row means nothing remains bound to a closed menu.
        pendingActionMenuRow = null
        binding.filesActionMenu.alpha = 0f
        binding.filesActionMenuOverlay.isVisible = false
    }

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
        // Each row is 40dp. WRAP_CONTENT lets the menu height follow the number of actions.
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        menu.layoutParams = params
    }

    private enum class FilterPanelMode {
        TIME,
        TYPE,
    }
}
