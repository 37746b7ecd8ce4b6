/*
 * Shows the recycle bin list and routes each user action to RecycleBinViewModel. These actions are
 * the filter chips, text and voice search, per-row restore and permanent delete, clearing the
 * current filter, paging at the end of the list and pull to refresh. View state comes back through
 * RecycleBinStateSubscriber, which is built with this fragment and run each time the view reaches
 * STARTED. The binding exists only between onCreateView and onDestroyView. While operationInFlight
 * is true, new restore, delete and clear requests are ignored. Rows open through a horizontal drag
 * in SwipeRevealCallback, which moves only the row content and stores the open state in the
 * adapter.
 */
package com.bean.client.history.ui

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.history.R
import com.bean.client.history.databinding.FragmentRecycleBinBinding
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.installNativePullRefreshIndicator
import com.bean.client.shell.ui.setNativePullRefreshElasticTargets
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The recycle bin: deleted records and deliverables, filtered by type and searched by text or
 * voice; a row swiped left shows restore and delete-for-good.
 */
@AndroidEntryPoint
class RecycleBinFragment : Hilt_RecycleBinFragment() {
    /**
     * Hilt injects these fields when the fragment attaches. The voice search providers read them
     * only when called, so building voiceSearch earlier does not touch them.
     */
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    @Inject lateinit var sessionRepository: SessionRepository

    internal val viewModel: RecycleBinViewModel by viewModels()
    private var _binding: FragmentRecycleBinBinding? = null
    /**
     * This getter throws once the view is destroyed. Code that can run after that reads _binding
     * instead, as the voice search providers do.
     */
    internal val binding: FragmentRecycleBinBinding get() = _binding!!
    internal lateinit var adapter: RecycleBinAdapter
    /**
     * While this is true, restore clicks and both confirmation dialogs are ignored.
     */
    internal var operationInFlight = false
    private var searchController: LiquidSearchPanelController? = null

    /**
     * The voice search is built with the fragment so register can run in onCreate. Each view
     * provider returns null after onDestroyView, which turns the matching steps into no-ops.
     */
    private val voiceSearch = HistoryVoiceSearch(
        fragment = this,
        recognizer = { appStreamingAsrRecognizer },
        sessionRepository = { sessionRepository },
        input = { _binding?.recycleSearchField },
        overlay = { _binding?.recycleVoiceOverlay },
        wave = { _binding?.recycleVoiceWaveformView },
        hint = { _binding?.recycleVoiceHint },
        transcript = { _binding?.recycleVoiceTranscript },
        onSubmit = { submitRecycleSearch() },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission launcher is registered here, because activity result launchers must be
        // registered before the fragment reaches STARTED.
        voiceSearch.register()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRecycleBinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycleBack.setOnClickListener { navigateBack() }
        binding.recycleClear.setOnClickListener { confirmClear() }
        // The trigger toggles the chips, using the All chip's visibility as the current state.
        binding.recycleFilterTrigger.setOnClickListener { setFilterChipsVisible(!binding.recycleFilterAll.isVisible) }
        binding.recycleFilterAll.setOnClickListener { selectFilter(RecycleBinFilter.ALL) }
        binding.recycleFilterAudio.setOnClickListener { selectFilter(RecycleBinFilter.AUDIO) }
        binding.recycleFilterDeliverable.setOnClickListener { selectFilter(RecycleBinFilter.DELIVERABLE) }
        setFilterChipsVisible(false)
        // Only edits made while the field has focus reach the view model. syncSearchText sets text
        // only when the field lacks focus, so its writes do not come back as a new query.
        binding.recycleSearchField.doAfterTextChanged { text ->
            if (binding.recycleSearchField.hasFocus()) viewModel.setSearchQuery(text?.toString().orEmpty())
        }

        adapter = RecycleBinAdapter(
            onRestoreClick = { row -> if (!operationInFlight) viewModel.restore(listOf(row)) },
            onPurgeClick = { row -> confirmPurge(row) },
        )
        binding.recycleList.layoutManager = LinearLayoutManager(requireContext())
        binding.recycleList.adapter = adapter
        // With no drag directions the helper only swipes, and SwipeRevealCallback turns those
        // swipes into an open or closed row.
        ItemTouchHelper(SwipeRevealCallback()).attachToRecyclerView(binding.recycleList)
        binding.recycleList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page loads when a downward scroll reaches the bottom. The dy > 0 test
                // keeps upward scrolls and the zero-delta call after layout from triggering it.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) viewModel.loadMore()
            }
        })

        installNativePullRefreshIndicator(
            refreshLayout = binding.recycleRefresh,
            indicatorView = binding.recycleNativePullRefresh,
        )
        binding.recycleRefresh.setNativePullRefreshElasticTargets(binding.recycleList)
        binding.recycleRefresh.setOnRefreshListener { viewModel.refresh() }

        // The positional arguments are: root, search button, panel, scrim, field, mic, panel
        // action, submit callback, a lambda that empties the query, then the voice hooks for press
        // start, cancel change, release and abort.
        searchController = LiquidSearchPanelController(
            binding.root,
            binding.recycleSearchButton,
            binding.recycleSearchPanel,
            binding.recycleSearchScrim,
            binding.recycleSearchField,
            binding.recycleSearchMic,
            binding.recycleSearchPanelAction,
            SubmitRecycleSearchCallback(this),
            { viewModel.setSearchQuery("") },
            voiceSearch::onLongPressStart,
            voiceSearch::onCancelChanged,
            voiceSearch::onRelease,
            voiceSearch::cancelActive,
            stabilizeLayerOrder = StabilizeSearchLayerOrderCallback(this),
        ).also { it.bind() }

        // Collection restarts each time the view returns to STARTED and stops when it drops below,
        // so stopped views get no updates.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                RecycleBinStateSubscriber(this@RecycleBinFragment)()
            }
        }
    }

    override fun onDestroyView() {
        // The voice search is cancelled and the panel disposed while the binding still exists, so
        // the saved search text can still be restored before the binding is dropped.
        voiceSearch.cancelActive()
        searchController?.dispose()
        searchController = null
        _binding = null
        super.onDestroyView()
    }

    internal fun submitRecycleSearch() {
        viewModel.setSearchQuery(binding.recycleSearchField.text?.toString().orEmpty())
        searchController?.hideKeyboard()
    }

    internal fun stabilizeSearchLayerOrder() {
        // Each bringToFront places a view on top of its siblings, so the last call is drawn
        // highest. The order ends with the search button above the panel and scrim, and the voice
        // overlay above them all while it is shown.
        binding.recycleSearchScrim.bringToFront()
        binding.recycleSearchPanel.bringToFront()
        binding.recycleSearchButton.bringToFront()
        if (binding.recycleVoiceOverlay.isVisible) binding.recycleVoiceOverlay.bringToFront()
    }

    internal fun syncSearchText(query: String) {
        val field = binding.recycleSearchField
        // Returns early while the user is typing, or when the trimmed field text already equals
        // the query. This avoids a setText that would reset the cursor.
        if (field.hasFocus() || field.text?.toString()?.trim() == query) return
        field.setText(query)
    }

    internal fun updateFilterTitle(filter: RecycleBinFilter, count: Int) {
        val label = when (filter) {
            RecycleBinFilter.ALL -> getString(R.string.recycle_recent_deleted)
            RecycleBinFilter.AUDIO -> getString(R.string.recycle_filter_audio)
            RecycleBinFilter.DELIVERABLE -> getString(R.string.recycle_filter_deliverable)
        }
        // The format receives the filter label and the count, for example the audio label and 12.
        binding.recycleTitle.text = getString(R.string.recycle_filter_title_format, label, count)
    }

    internal fun updateFilterChips(filter: RecycleBinFilter) {
        listOf(
            binding.recycleFilterAll to RecycleBinFilter.ALL,
            binding.recycleFilterAudio to RecycleBinFilter.AUDIO,
            binding.recycleFilterDeliverable to RecycleBinFilter.DELIVERABLE,
        ).forEach { (chip, chipFilter) ->
            chip.isSelected = chipFilter == filter
            chip.setBackgroundResource(
                if (chipFilter == filter) R.drawable.bg_recycle_filter_selected else R.drawable.bg_recycle_filter_unselected,
            )
        }
    }

    private fun setFilterChipsVisible(visible: Boolean) {
        binding.recycleFilterAll.isVisible = visible
        binding.recycleFilterAudio.isVisible = visible
        binding.recycleFilterDeliverable.isVisible = visible
        // The placeholder fills the filter row while the chips are hidden, and the arrow turns 180
        // degrees while they are open.
        binding.recycleFilterPlaceholder.isVisible = !visible
        binding.recycleFilterArrow.rotation = if (visible) 180f else 0f
    }

    private fun selectFilter(filter: RecycleBinFilter) {
        // Choosing a filter also folds the chip row away before the view model applies it.
        setFilterChipsVisible(false)
        viewModel.setFilter(filter)
    }

    private fun confirmClear() {
        // No dialog opens while an operation runs, and the cancel button only closes it.
        if (operationInFlight) return
        requireContext().showBeanAppActionDialog(
            title = getString(R.string.recycle_clear_confirm_title),
            message = getString(R.string.recycle_purge_confirm_message),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.history_delete_confirm_cancel)),
                BeanAppDialogButton(getString(R.string.recycle_confirm), role = BeanAppDialogButtonRole.Destructive) {
                    // Only the rows of the filter currently in effect are removed.
                    viewModel.clearCurrentFilter()
                },
            ),
        )
    }

    private fun confirmPurge(row: RecycleBinRow) {
        if (operationInFlight) return
        requireContext().showBeanAppActionDialog(
            title = getString(R.string.recycle_purge_confirm_title),
            message = getString(R.string.recycle_purge_confirm_message),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.history_delete_confirm_cancel)),
                BeanAppDialogButton(getString(R.string.recycle_delete_forever), role = BeanAppDialogButtonRole.Destructive) {
                    // Deletes just this one row for good.
                    viewModel.purge(listOf(row))
                },
            ),
        )
    }

    private fun navigateBack() {
        // findNavController can throw when no controller is found, which counts here as not
        // popped. RecycleBinBackPolicy then decides from the result whether to go to the main
        // home.
        val popped = runCatching { findNavController().popBackStack() }.getOrDefault(false)
        if (RecycleBinBackPolicy.resolve(popped) == RecycleBinBackTarget.MainHome) {
            (activity as? RootNavController)?.navigateToMainHome()
        }
    }

    /**
     * Slides a row's content left to show its actions; released past the reveal threshold it stays
     * open, otherwise it closes.
     */
    private inner class SwipeRevealCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        /**
         * Stores the last offset drawn for each row being dragged, read when the drag ends.
         * clearView removes the entry.
         */
        private val offsets = mutableMapOf<RecyclerView.ViewHolder, Float>()

        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean,
        ) {
            // Other holders, and states other than swipe, get the default drawing.
            val holder = viewHolder as? RecycleBinAdapter.SwipeRevealViewHolder
            if (holder == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }
            val distance = holder.revealDistance()
            // A drag starts from the row's current state, so an open row begins at -distance and a
            // drag to the right closes it. Example: with distance 200, an open row dragged by dX
            // 50 ends at -150, and a closed row dragged by dX -300 is clamped to -200.
            val base = if (adapter.isItemRevealed(viewHolder.bindingAdapterPosition)) -distance else 0f
            // While the helper animates after release (isCurrentlyActive false), the offset is
            // left unchanged and clearView decides the final state.
            if (isCurrentlyActive) {
                val offset = (base + dX).coerceIn(-distance, 0f)
                offsets[viewHolder] = offset
                holder.setSwipeOffset(offset)
            }
            // The item view itself is held in place, so only the content moved through
            // setSwipeOffset shifts.
            viewHolder.itemView.translationX = 0f
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val holder = viewHolder as? RecycleBinAdapter.SwipeRevealViewHolder ?: return
            val position = viewHolder.bindingAdapterPosition
            // The entry is removed before the position check, so it is dropped even for a row no
            // longer in the adapter. Without a recorded drag, the holder's current offset is used.
            val offset = offsets.remove(viewHolder) ?: holder.swipeOffset()
            if (position == RecyclerView.NO_POSITION) return
            // The row opens when dragged left by at least SWIPE_REVEAL_THRESHOLD of its reveal
            // distance and closes otherwise, animated either way.
            val revealed = offset <= -holder.revealDistance() * SWIPE_REVEAL_THRESHOLD
            adapter.setItemRevealed(position, revealed)
            holder.setActionsRevealed(revealed, animate = true)
        }

        /**
         * The escape velocity and swipe threshold are both Float.MAX_VALUE, so no swipe completes
         * and onSwiped is never reached. The helper only settles the row back, and the row is
         * never dismissed.
         */
        override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE
    }
}
