package com.bean.client.files.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.installNativePullRefreshIndicator
import com.bean.client.shell.ui.refreshFrostedGlassBackground
import com.bean.client.shell.ui.setNativePullRefreshElasticTargets
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FilesListFragment : Hilt_FilesListFragment(), MainTabFragment {
    private var _binding: FragmentFilesBinding? = null
    private lateinit var adapter: FilesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setContentMode(FilesContentMode.DELIVERABLES)
        adapter = FilesAdapter(
            onRowClick = {
                if (it.statusLabel == "生成失败") showDeliverableStatusDialog(it) else openFileDetail(it)
            },
            onDetailClick = { row ->
                hideActionMenu()
                openFileDetail(row)
            },
            onShareClick = { row ->
                showShareSheet(row)
            },
            onMoreClick = { row, anchor ->
                showActionMenu(row, anchor)
            },
            onRegenerateClick = { row ->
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
        binding.filesRefresh.setDistanceToTriggerSync(dp(72))
        binding.filesRefresh.installNativePullRefreshIndicator(binding.filesNativePullRefresh)
        binding.filesRefresh.setNativePullRefreshElasticTargets(
            binding.filesList,
            binding.filesEmpty,
            binding.filesEmptyFilter,
            binding.filesError
        )
        binding.filesRefresh.setOnRefreshListener { viewModel.refresh() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts when the view returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.ui.collect(::renderState)
            }
        }
        viewModel.refresh()
    }

    private fun renderState(state: FilesUiState) {
        val displayedRows = state.displayedRows()
        val globalEmpty = state.items.isEmpty()
        val keyword = state.searchQuery.trim()
        val hasSearchKeyword = keyword.isNotEmpty()
        val searchNoResult = hasSearchKeyword && displayedRows.isEmpty()
        // A search keyword takes precedence, so the filter message only shows when there is no
        // keyword.
        val filterNoResult = !hasSearchKeyword && state.hasActiveFilter() && displayedRows.isEmpty()
        binding.filesFilterTitle.text = titleFor(state.timeFilterIndex, state.filterIndex)
        // With rows present, loading shows the pull spinner. With no rows, it shows the
        // full-screen indicator instead.
        binding.filesRefresh.isRefreshing = state.loading && !globalEmpty
        binding.filesLoading.visibility = if (state.loading && globalEmpty) View.VISIBLE else View.GONE
        binding.filesLoadingMore.visibility = if (state.loadingMore) View.VISIBLE else View.GONE
        binding.filesError.visibility = if (state.errorMessage == null) View.GONE else View.VISIBLE
        binding.filesError.text = state.errorMessage
        state.deleteErrorMessage?.let {
            BeanToast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            // Clearing the error after showing it keeps the toast from reappearing when the state
            // is emitted again.
            viewModel.consumeDeleteError()
        }
        // The global empty view is suppressed during a search, so a keyword with no items shows
        // the no-result view instead.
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
        // This runs after the diff is applied. The post waits for the new layout. The nullable
        // binding covers the view being destroyed before either callback runs.
        adapter.submitList(displayedRows) {
            _binding?.filesList?.post { _binding?.filesList?.let(::updateCardScrollScaling) }
        }
    }

    private fun setupPagination() {
        binding.filesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                refreshFrostedGlassBackground(binding.filesSearchButton)
                // Any scroll dismisses the action menu so it does not stay over a row that has
                // moved.
                if (dx != 0 || dy != 0) hideActionMenu()
                updateCardScrollScaling(recyclerView)
                if (dy <= 0) return
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val total = lm.itemCount
                if (total == 0) return
                // This prefetches once the last visible row is within three of the end, for
                // example row 17 of 20. It fires on every downward scroll event that meets this,
                // not just once.
                if (lm.findLastVisibleItemPosition() >= total - 3) viewModel.loadMore()
            }
        })
    }

    private fun setupCardScrollScaling() {
        binding.filesList.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // This is posted because a newly attached child may not have its final top and
                // bottom yet.
                binding.filesList.post { updateCardScrollScaling(binding.filesList) }
            }

            // Recycled views would otherwise carry a stale scale, alpha or elevation into their
            // next position.
            override fun onChildViewDetachedFromWindow(view: View) {
                view.scaleX = 1f
                view.scaleY = 1f
                view.alpha = 1f
                view.translationZ = 0f
            }
        })
        // Scaling needs real child positions. Without a finished layout it waits for the first
        // layout change, then removes itself so it runs only once.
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
        val topLimit = recyclerView.paddingTop.toFloat()
        val bottomLimit = (recyclerView.height - recyclerView.paddingBottom).toFloat()
        // The 1f floor keeps maxDistance at least 0.5, so the ratio below never divides by zero
        // while the list has no height yet. Example: height 800, no padding gives midpoint 400 and
        // maxDistance 400.
        val midpoint = topLimit + (bottomLimit - topLimit).coerceAtLeast(1f) / 2f
        val maxDistance = midpoint - topLimit
        for (index in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(index)
            val vh = recyclerView.getChildViewHolder(child)
            // Only item cards are transformed. Any other holder is reset to identity so it never
            // keeps a transform from earlier.
            if (vh !is FilesAdapter.ItemVH) {
                child.scaleX = 1f
                child.scaleY = 1f
                child.alpha = 1f
                child.translationZ = 0f
                continue
            }
            val childCenter = (child.top + child.bottom) / 2f
            // Example: a child centred at 200 gets ratio 0.5, so scale 0.981, alpha 0.97 and an
            // 8dp elevation halved to 4dp. At the midpoint it is full size with full elevation.
            val distanceRatio = (abs(childCenter - midpoint) / maxDistance).coerceIn(0f, 1f)
            val scale = 1f - 0.038f * distanceRatio
            // The pivot is centred so cards shrink toward their middle rather than their top-left
            // corner.
            child.pivotX = child.width / 2f
            child.pivotY = child.height / 2f
            child.scaleX = scale
            child.scaleY = scale
            child.alpha = 1f - 0.06f * distanceRatio
            child.translationZ = dp(8) * (1f - distanceRatio)
        }
    }

}
