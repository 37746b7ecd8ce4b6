/*
 * Renders a list of history items, either section headers or record cards, in a RecyclerView, and
 * uses ListAdapter diffing keyed on each item's stableId. The adapter holds UI state shared by all
 * cards: the compact-mode flag, the single record whose delete action is revealed, the current
 * playback state, and a per-record map of rendered progress that every RecordVH reads and writes.
 * Changes to that state go out as narrowly as possible. Compact mode rebinds everything, and
 * playback changes rebind or patch only the affected records. A change that touches only progress
 * travels as a payload that redraws just the card's status line. RecordVH works out chip, action
 * and playback visibility from the card variant, the sample flag and the playback state. It also
 * exposes swipe-offset methods to callers that drive the delete gesture.
 */
package com.bean.client.history.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.history.R
import com.bean.client.history.databinding.ItemHistoryRecordCardBinding
import com.bean.client.history.databinding.ItemHistorySectionHeaderBinding
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.shell.ui.applyCardPressScale
import java.util.Locale
import kotlin.math.abs

/**
 * Callbacks are passed unchanged to every RecordVH, so each click reports the HomeRecordRow bound
 * at that moment. enableCustomerBinding and pendingCustomerScope are fixed for the adapter's
 * lifetime and together decide whether the bind-customer action can appear.
 */
internal class HistoryRecordsAdapter(
    private val onItemClick: (HistoryListItem.Record) -> Unit,
    private val onMoreClick: (HomeRecordRow, View) -> Unit,
    private val onShareClick: (HomeRecordRow) -> Unit,
    private val onDeleteClick: (HomeRecordRow) -> Unit,
    private val onReparseClick: (HomeRecordRow) -> Unit,
    private val onDurationClick: (HomeRecordRow) -> Unit,
    private val onPlaybackToggle: (HomeRecordRow) -> Unit,
    private val onPlaybackSeek: (HomeRecordRow, Float, Boolean) -> Unit,
    private val onPlaybackCollapseSwipe: (HomeRecordRow) -> Unit,
    private val onBindCustomerClick: (HomeRecordRow) -> Unit,
    private val enableCustomerBinding: Boolean = false,
    private val pendingCustomerScope: Boolean = false,
) : ListAdapter<HistoryListItem, RecyclerView.ViewHolder>(DIFF) {
    private companion object {
        /**
         * Change payload meaning that only the record's progress differs, so the holder redraws
         * the status line and skips a full rebind.
         */
        private const val PAYLOAD_STATUS_PROGRESS = "history_status_progress"
        private const val REVEAL_ANIMATION_MS = 210L
        private const val HIDE_ANIMATION_MS = 180L
        private const val PROGRESS_FRAME_MS = 520L
        private const val COMPLETE_PROGRESS_MS = 160L
        /**
         * Tolerance used when comparing the on-screen scaleX with the target progress, so float
         * rounding does not start a needless animation.
         */
        private const val PROGRESS_EPSILON = 0.001f
        private val PROGRESS_INTERPOLATOR = LinearInterpolator()
        private const val VIEW_HEADER = 1
        private const val VIEW_RECORD = 2
        private val SWIPE_INTERPOLATOR = DecelerateInterpolator(1.45f)
        private const val DELETE_GAP_DP = 10
        private const val SIMPLE_CARD_BOTTOM_PADDING_DP = 14
        private const val FULL_CARD_BOTTOM_PADDING_DP = 16
        private const val COMPACT_CARD_BOTTOM_PADDING_DP = 16
        private const val FULL_CHIPS_TOP_MARGIN_DP = 9
        private const val SIMPLE_CHIPS_TOP_MARGIN_DP = 10
        private const val FULL_BULLET_TOP_MARGIN_DP = 4
        private const val FULL_DIVIDER_TOP_MARGIN_DP = 6
        private const val META_ROW_HEIGHT_DP = 20
        private const val COMPACT_META_TOP_MARGIN_DP = 8
        /**
         * Smallest horizontal scale of the status line. Once shown, the line is never drawn
         * narrower than 4% of its full width, even when progress is 0.
         */
        private const val MIN_PROGRESS_SCALE = 0.04f

        /**
         * Two items count as the same entry when their stableId matches, and as unchanged only
         * when they are fully equal.
         */
        private val DIFF = object : DiffUtil.ItemCallback<HistoryListItem>() {
            override fun areItemsTheSame(oldItem: HistoryListItem, newItem: HistoryListItem): Boolean {
                return oldItem.stableId == newItem.stableId
            }

            override fun areContentsTheSame(oldItem: HistoryListItem, newItem: HistoryListItem): Boolean {
                return oldItem == newItem
            }

            // A payload is produced only when both sides are records, every compared field is
            // equal, and progress differs. For example, progress going from 0.3 to 0.5 on an
            // unchanged row yields the payload. If the title also changed, the result is null and
            // the holder gets a full rebind.
            override fun getChangePayload(oldItem: HistoryListItem, newItem: HistoryListItem): Any? {
                val oldRecord = oldItem as? HistoryListItem.Record ?: return null
                val newRecord = newItem as? HistoryListItem.Record ?: return null
                return if (
                    oldRecord.group == newRecord.group &&
                    oldRecord.row == newRecord.row &&
                    oldRecord.variant == newRecord.variant &&
                    oldRecord.showUnreadDot == newRecord.showUnreadDot &&
                    oldRecord.isSample == newRecord.isSample &&
                    oldRecord.loadingVisible == newRecord.loadingVisible &&
                    oldRecord.loginPromptVisible == newRecord.loginPromptVisible &&
                    oldRecord.progress != newRecord.progress
                ) {
                    PAYLOAD_STATUS_PROGRESS
                } else {
                    null
                }
            }
        }
    }

    /**
     * Record id, not adapter position, of the one card whose delete action is open. Keying by id
     * keeps the state attached to the right record when the list shifts. At most one record is
     * revealed at a time.
     */
    private var revealedRecordId: String? = null
    private var compactMode = false
    /**
     * Shared with every RecordVH so progress outlives holder recycling and rebinds. Entries are
     * removed when a record's progress line is hidden.
     */
    private val renderedProgressByRecordId = mutableMapOf<String, Float>()
    private var playbackState: HistoryPlaybackUiState = HistoryPlaybackUiState()
    /**
     * Held only while the adapter is attached. It is used to find on-screen holders for in-place
     * updates.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Does nothing for an unchanged value. Otherwise every card must rebind, because compact mode
     * overrides each record's own variant and changes its layout.
     */
    fun setCompactMode(compact: Boolean) {
        if (compactMode == compact) return
        compactMode = compact
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * Only the previously and newly expanded records are touched. If the same record stays
     * expanded, for example as its position ticks, only the visible holder's playback chip is
     * patched. Going from A to B rebinds both A and B, and collapsing A rebinds A. When neither
     * the old nor the new state has an expanded id, the set is empty and nothing is notified.
     */
    fun setPlaybackState(state: HistoryPlaybackUiState) {
        if (playbackState == state) return
        val previousExpanded = playbackState.expandedRecordId
        val affectedIds = buildSet {
            previousExpanded?.let(::add)
            state.expandedRecordId?.let(::add)
        }
        playbackState = state
        // This must run after playbackState is assigned, because both update paths read the field.
        if (previousExpanded == state.expandedRecordId && state.expandedRecordId != null) {
            updateVisiblePlaybackHolder(state.expandedRecordId)
        } else {
            affectedIds.forEach(::notifyRecordChanged)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The reference is cleared only if it is the same instance, so detaching from an older
        // RecyclerView does not drop the current one.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Linear search over the current list. A record that is no longer present is ignored silently.
     */
    private fun notifyRecordChanged(recordId: String) {
        val position = currentList.indexOfFirst { item ->
            item is HistoryListItem.Record && item.row.recordId == recordId
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    /**
     * If the record has no bound holder on screen, nothing happens here. The new playbackState is
     * applied when that record is next bound.
     */
    private fun updateVisiblePlaybackHolder(recordId: String) {
        val position = currentList.indexOfFirst { item ->
            item is HistoryListItem.Record && item.row.recordId == recordId
        }
        if (position < 0) return
        val item = currentList[position] as? HistoryListItem.Record ?: return
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? RecordVH
        holder?.updatePlayback(item, compactMode, playbackState)
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is HistoryListItem.Header -> VIEW_HEADER
            is HistoryListItem.Record -> VIEW_RECORD
        }
    }

    /**
     * Any view type other than the header type produces a record card. All record holders receive
     * the same progress map.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_HEADER -> HeaderVH(ItemHistorySectionHeaderBinding.inflate(inflater, parent, false))
            else -> RecordVH(
                ItemHistoryRecordCardBinding.inflate(inflater, parent, false),
                renderedProgressByRecordId,
                onItemClick,
                onMoreClick,
                onShareClick,
                onDeleteClick,
                onReparseClick,
                onDurationClick,
                onPlaybackToggle,
                onPlaybackSeek,
                onPlaybackCollapseSwipe,
                onBindCustomerClick,
                enableCustomerBinding,
                pendingCustomerScope,
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is HistoryListItem.Header -> (holder as HeaderVH).bind(item)
            is HistoryListItem.Record -> {
                (holder as RecordVH).bind(item, compactMode, playbackState)
                // Applies the revealed state without animation after every full bind. Otherwise a
                // recycled holder could keep the previous record's swiped offset.
                holder.setDeleteRevealed(isItemRevealed(position), animate = false)
            }
        }
    }

    /**
     * The payload shortcut applies only to record holders that received the progress payload. An
     * empty payload list or any other payload falls back to the full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        val item = getItem(position)
        if (
            holder is RecordVH &&
            item is HistoryListItem.Record &&
            payloads.any { it == PAYLOAD_STATUS_PROGRESS }
        ) {
            holder.updateStatusProgress(item)
            return
        }
        onBindViewHolder(holder, position)
    }

    /**
     * Positions out of range or pointing at a header are ignored. Revealing makes this record the
     * only revealed one. Un-revealing clears the state only if this record is the revealed one.
     * For example, with B open, setItemRevealed(posA, true) stores A and animates B closed, while
     * setItemRevealed(posA, false) leaves B open. The newly revealed card is not animated here.
     */
    fun setItemRevealed(position: Int, revealed: Boolean) {
        val item = currentList.getOrNull(position) as? HistoryListItem.Record ?: return
        val previousRevealedId = revealedRecordId
        revealedRecordId = if (revealed) {
            item.row.recordId
        } else {
            previousRevealedId.takeIf { it != item.row.recordId }
        }
        if (previousRevealedId != null && previousRevealedId != revealedRecordId) {
            hideVisibleRecordDeleteAction(previousRevealedId)
        }
    }

    fun isItemRevealed(position: Int): Boolean {
        val item = currentList.getOrNull(position) as? HistoryListItem.Record ?: return false
        return item.row.recordId == revealedRecordId
    }

    fun isSampleItem(position: Int): Boolean {
        return (currentList.getOrNull(position) as? HistoryListItem.Record)?.isSample == true
    }

    /**
     * A visible holder slides closed with animation. A record that is in the list but off screen
     * is rebound instead, and onBindViewHolder then resets it to closed because it is no longer
     * revealedRecordId.
     */
    private fun hideVisibleRecordDeleteAction(recordId: String) {
        val position = currentList.indexOfFirst { item ->
            item is HistoryListItem.Record && item.row.recordId == recordId
        }
        if (position < 0) return
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? RecordVH
        if (holder != null) {
            holder.setDeleteRevealed(false, animate = true)
        } else {
            notifyItemChanged(position)
        }
    }

    private class HeaderVH(
        private val binding: ItemHistorySectionHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HistoryListItem.Header) {
            binding.sectionTitle.text = item.label
            binding.sectionArrow.visibility = if (item.showArrow) View.VISIBLE else View.GONE
            binding.sectionDivider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        }
    }

    /**
     * Watches a single gesture, from ACTION_DOWN onward, for a fast right-to-left swipe on the
     * expanded playback chip, using HistoryPlaybackScrollCollapsePolicy to decide. Once the policy
     * says to collapse, tracking stops, so onCollapse fires at most once per gesture. Releasing
     * the disallow-intercept request hands the gesture back to the parent. It always returns
     * false, so the touched view still handles its own clicks and presses.
     */
    private class PlaybackCollapseSwipeTouchListener(
        private val expandedRecordId: String,
        private val minDistancePx: Int,
        private val maxVerticalDriftPx: Int,
        private val minVelocityPxPerSecond: Int,
        private val onCollapse: () -> Unit,
    ) : View.OnTouchListener {
        private var downRawX = 0f
        private var downRawY = 0f
        private var downTimeMs = 0L
        /**
         * True only between a down event and the first collapse, up or cancel. Move events that
         * arrive outside that window are ignored.
         */
        private var tracking = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    tracking = true
                    downRawX = event.rawX
                    downRawY = event.rawY
                    downTimeMs = event.eventTime
                }
                MotionEvent.ACTION_MOVE -> {
                    if (
                        tracking &&
                        HistoryPlaybackScrollCollapsePolicy.shouldCollapseAfterFastRightToLeftSwipe(
                            expandedRecordId = expandedRecordId,
                            deltaX = event.rawX - downRawX,
                            deltaY = event.rawY - downRawY,
                            elapsedMs = event.eventTime - downTimeMs,
                            minDistancePx = minDistancePx,
                            maxVerticalDriftPx = maxVerticalDriftPx,
                            minVelocityPxPerSecond = minVelocityPxPerSecond,
                        )
                    ) {
                        tracking = false
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                        onCollapse()
                    }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP,
                -> tracking = false
            }
            return false
        }
    }

    /**
     * Holds one record card and derives every child's visibility from the item, compact mode and
     * playback state on each bind. It also owns the card's swipe translation and status-line
     * progress animation. Click listeners are reassigned on every bind so they capture the
     * currently bound row.
     */
    class RecordVH(
        private val binding: ItemHistoryRecordCardBinding,
        private val renderedProgressByRecordId: MutableMap<String, Float>,
        private val onItemClick: (HistoryListItem.Record) -> Unit,
        private val onMoreClick: (HomeRecordRow, View) -> Unit,
        private val onShareClick: (HomeRecordRow) -> Unit,
        private val onDeleteClick: (HomeRecordRow) -> Unit,
        private val onReparseClick: (HomeRecordRow) -> Unit,
        private val onDurationClick: (HomeRecordRow) -> Unit,
        private val onPlaybackToggle: (HomeRecordRow) -> Unit,
        private val onPlaybackSeek: (HomeRecordRow, Float, Boolean) -> Unit,
        private val onPlaybackCollapseSwipe: (HomeRecordRow) -> Unit,
        private val onBindCustomerClick: (HomeRecordRow) -> Unit,
        private val enableCustomerBinding: Boolean,
        private val pendingCustomerScope: Boolean,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * These listeners do not depend on the bound record, so they are installed once per holder
         * instead of on every bind.
         */
        init {
            binding.card.applyCardPressScale()
            installSwipeSafeHorizontalTouch(binding.chipsScroll)
            installSwipeSafeHorizontalTouch(binding.tagScroller)
        }

        // Keeps the parent from intercepting horizontal drags while the user scrolls the chips.
        private fun installSwipeSafeHorizontalTouch(view: View) {
            // Captured by the listener lambda, which gives each view its own down point for the
            // gesture in progress.
            var downRawX = 0f
            var downRawY = 0f
            view.setOnTouchListener { target, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = event.rawX
                        downRawY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The parent is asked to stop intercepting only once horizontal movement
                        // from the down point exceeds vertical movement. Mostly vertical drags can
                        // still scroll the list.
                        if (abs(event.rawX - downRawX) > abs(event.rawY - downRawY)) {
                            target.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    -> target.parent?.requestDisallowInterceptTouchEvent(false)
                }
                // Returns false so the scrolling view still receives and handles the event itself.
                false
            }
        }

        fun bind(
            item: HistoryListItem.Record,
            compactMode: Boolean,
            playbackState: HistoryPlaybackUiState,
        ) {
            val row = item.row
            // Compact mode overrides the record's own variant, so every card renders as COMPACT
            // while it is on.
            val display = if (compactMode) {
                HistoryCardVariant.COMPACT
            } else {
                item.variant
            }
            val isCompactDisplay = display == HistoryCardVariant.COMPACT
            val canShowActions = !item.isSample
            // Sample records never offer binding. Otherwise binding needs the adapter flag plus
            // either the pending-customer scope or a recordBizType equal to PENDING_CUSTOMER,
            // compared case-insensitively.
            val canBindCustomer = canShowActions &&
                enableCustomerBinding &&
                (pendingCustomerScope || row.recordBizType.equals("PENDING_CUSTOMER", true))
            // Binding is blocked while the item shows loading, or while the row's own loading,
            // generating or status state makes the policy report a block.
            val customerBindingBlocked = item.loadingVisible || HistoryCardVisualPolicy.customerBindingBlockedByLoading(
                loadingVisible = row.loadingVisible,
                isGenerating = row.isGenerating,
                documentStatusLabel = row.documentStatusLabel,
            )
            // The playback chip is never shown on compact cards, even when the record is the
            // expanded one.
            val isPlaybackActive = playbackState.isExpanded(row.recordId) && !isCompactDisplay
            val isPlaybackPreparing = playbackState.isPreparing(row.recordId)
            val isPlaybackPlaying = playbackState.isPlaying(row.recordId)
            applyVariantLayout(display)
            // Sample cards are forced back to rest with the delete action hidden. onBindViewHolder
            // still applies the revealed state afterwards.
            if (item.isSample) {
                binding.card.translationX = 0f
                binding.deleteAction.visibility = View.INVISIBLE
                binding.deleteAction.alpha = 0f
            }

            binding.title.text = row.title
            binding.date.text = row.dateLabel
            binding.dateChip.text = row.dateLabel
            binding.duration.text = durationChipLabel(row.durationLabel)
            val sourceText = sourceLabel(row)
            binding.sourceTag.text = sourceText
            val participantDisplay = HistoryParticipantDisplayPolicy.resolve(row)
            val participantTagText = participantTagLabel(participantDisplay)
            binding.speakerCount.text = participantDisplay.countText
            binding.speakerCount.visibility = if (participantDisplay.countText.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.speakerNames.text = participantDisplay.namesText
            binding.speakerNames.visibility = if (participantDisplay.namesText.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.speakerSeparator.visibility = if (participantDisplay.hasCountAndNames) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The meta row appears only on compact cards. The attendee row also needs participant
            // content.
            binding.metaRow.visibility = if (isCompactDisplay) View.VISIBLE else View.GONE
            binding.attendeeRow.visibility = if (participantDisplay.hasContent && isCompactDisplay) {
                View.VISIBLE
            } else {
                View.GONE
            }
            bindStatusLine(row, item.progress)
            bindStatusIcon(row)

            val isFull = display == HistoryCardVariant.FULL
            // The two bullet rows are always cleared and hidden. FULL cards show a single summary
            // text, with its divider, when the text is non-empty.
            val summaryText = HistoryCardVisualPolicy.summaryText(row.highlights, row.summaryPreviewText)
            binding.bulletRow.visibility = if (isFull && summaryText.isNotEmpty()) View.VISIBLE else View.GONE
            binding.summaryText.text = summaryText
            binding.bulletOne.text = ""
            binding.bulletTwo.text = ""
            binding.bulletOneRow.visibility = View.GONE
            binding.bulletTwoRow.visibility = View.GONE
            binding.divider.visibility = if (isFull && summaryText.isNotEmpty()) View.VISIBLE else View.GONE

            val chipsVisible = !isCompactDisplay
            binding.chipsRow.visibility = if (chipsVisible) View.VISIBLE else View.GONE
            val backendTags = row.tagTexts
            // Backend tags count only when chips are shown, playback is inactive and at least one
            // tag is not blank.
            val hasBackendTags = chipsVisible && !isPlaybackActive && backendTags.any { it.isNotBlank() }
            val backendTagKeys = backendTags.map(::normalizeTag)
            val hasDeliverableCount = chipsVisible && row.deliverableCountText.isNotBlank()
            // A null row.canBindCustomer counts as allowed. Only an explicit false blocks binding,
            // and the pending-customer scope bypasses even that.
            val canBindPendingCustomer = canBindCustomer && chipsVisible &&
                (pendingCustomerScope || row.canBindCustomer != false)
            val showBindPendingCustomer = canBindPendingCustomer && !customerBindingBlocked
            // While the bind action occupies the chip row, the deliverable count moves to the
            // secondary row. That happens unless a backend tag already equals the trimmed count,
            // ignoring case.
            val showSecondaryArtifact = showBindPendingCustomer && hasDeliverableCount &&
                backendTags.none { it.equals(row.deliverableCountText.trim(), ignoreCase = true) }
            binding.participantTag.text = participantTagText
            // Each fallback chip is dropped when a normalized backend tag already carries the same
            // text. That prevents the same label from appearing twice.
            val showParticipantChip = chipsVisible &&
                !isPlaybackActive &&
                !showBindPendingCustomer &&
                participantTagText.isNotBlank() &&
                !hasBackendTag(backendTagKeys, participantTagText)
            val showSourceChip = chipsVisible &&
                !isPlaybackActive &&
                sourceText.isNotBlank() &&
                !hasBackendTag(backendTagKeys, sourceText)
            val showDateChip = chipsVisible &&
                !isPlaybackActive &&
                row.dateLabel.isNotBlank() &&
                !hasBackendTag(backendTagKeys, row.dateLabel)
            val showArtifactChip = hasDeliverableCount && !isPlaybackActive && !showBindPendingCustomer &&
                !hasBackendTag(backendTagKeys, row.deliverableCountText)
            // Fallback chips are ordered source, date, participants, deliverable count, and are
            // passed to the policy merge together with the backend tags.
            val displayChipTexts = buildList {
                if (showSourceChip) add(sourceText)
                if (showDateChip) add(row.dateLabel)
                if (showParticipantChip) add(participantTagText)
                if (showArtifactChip) add(row.deliverableCountText)
            }
            val chipTexts = if (hasBackendTags || displayChipTexts.isNotEmpty()) {
                HistoryCardVisualPolicy.mergeTagTexts(
                    backendTags = row.tagTexts,
                    fallbackTags = displayChipTexts,
                )
            } else {
                emptyList()
            }
            // When the merged tag list is shown, the static source, date, participant and artifact
            // chips below are hidden, because the list replaces them.
            val showTagChips = chipsVisible && !isPlaybackActive && chipTexts.isNotEmpty()

            val showDuration = chipsVisible && !isPlaybackActive
            val durationLayoutParams = binding.duration.layoutParams as LinearLayout.LayoutParams
            binding.duration.visibility = if (showDuration) View.VISIBLE else View.GONE
            // Adds a gap before the duration chip only when the bind action sits next to it.
            durationLayoutParams.leftMargin = if (showBindPendingCustomer && !isPlaybackActive) dp(BIND_CUSTOMER_GAP_DP) else 0
            binding.duration.layoutParams = durationLayoutParams
            binding.playbackChip.visibility = if (chipsVisible && isPlaybackActive) View.VISIBLE else View.GONE
            val showBindAction = showBindPendingCustomer && !isPlaybackActive
            binding.bindCustomerAction.visibility = if (showBindAction) View.VISIBLE else View.GONE
            bindTagList(chipTexts, showTagChips)

            binding.sourceTag.visibility = if (showSourceChip && !showTagChips) View.VISIBLE else View.GONE
            binding.dateChip.visibility = if (showDateChip && !showTagChips) View.VISIBLE else View.GONE
            binding.participantTag.visibility = if (showParticipantChip && !showTagChips) View.VISIBLE else View.GONE
            binding.artifactCountTag.text = row.deliverableCountText
            binding.artifactCountTag.visibility = if (showArtifactChip && !showTagChips) View.VISIBLE else View.GONE
            binding.artifactCountTagSecondary.text = row.deliverableCountText
            binding.secondaryChipsRow.visibility = if (showSecondaryArtifact && !isPlaybackActive) View.VISIBLE else View.GONE
            binding.artifactCountTagSecondary.visibility = if (showSecondaryArtifact && !isPlaybackActive) {
                View.VISIBLE
            } else {
                View.GONE
            }
            val showReparseChip = canShowActions && chipsVisible && row.reanalyzeVisible
            binding.chipsSpacer.visibility = if (chipsVisible && !showTagChips) View.VISIBLE else View.GONE
            binding.reparseTag.visibility = if (showReparseChip && !isPlaybackActive) View.VISIBLE else View.GONE
            binding.reparseTag.isEnabled = showReparseChip && !isPlaybackActive
            // The open/share action appears only for non-sample, non-compact cards whose status
            // label equals one exact literal.
            binding.openAction.visibility =
                if (canShowActions && chipsVisible && row.documentStatusLabel == "已解析") View.VISIBLE else View.GONE
            binding.moreIcon.visibility = if (canShowActions) View.VISIBLE else View.GONE
            binding.moreIcon.isEnabled = canShowActions

            bindPlaybackChip(row, playbackState, isPlaybackActive, isPlaybackPreparing, isPlaybackPlaying)

            // Listeners are reassigned on every bind so a recycled holder reports the record it
            // currently shows, not an earlier one.
            binding.card.setOnClickListener { onItemClick(item) }
            binding.bindCustomerAction.setOnClickListener { onBindCustomerClick(row) }
            binding.moreIcon.setOnClickListener { onMoreClick(row, binding.moreIcon) }
            binding.openAction.setOnClickListener { onShareClick(row) }
            binding.deleteAction.setOnClickListener { onDeleteClick(row) }
            binding.reparseTag.setOnClickListener { onReparseClick(row) }
            binding.duration.setOnClickListener { onDurationClick(row) }
            binding.playbackToggle.setOnClickListener { onPlaybackToggle(row) }
            binding.playbackWaveform.setOnScrubListener { progress, fromUser ->
                onPlaybackSeek(row, progress, fromUser)
            }
            bindPlaybackCollapseSwipe(row, isPlaybackActive)
        }

        /**
         * Matching uses normalizeTag on both sides. For example, " Import " matches a backend key
         * "import". Blank text never matches.
         */
        private fun hasBackendTag(backendTagKeys: List<String>, tagText: String): Boolean {
            return tagText.isNotBlank() && backendTagKeys.contains(normalizeTag(tagText))
        }

        /**
         * A full rebind is needed when the chip's current visibility disagrees with the new active
         * state, because chip, tag and duration visibility all depend on it. Otherwise only the
         * chip's time, icon and waveform are refreshed.
         */
        fun updatePlayback(
            item: HistoryListItem.Record,
            compactMode: Boolean,
            playbackState: HistoryPlaybackUiState,
        ) {
            val row = item.row
            val display = if (compactMode) {
                HistoryCardVariant.COMPACT
            } else {
                item.variant
            }
            val isPlaybackActive = playbackState.isExpanded(row.recordId) && display != HistoryCardVariant.COMPACT
            if ((binding.playbackChip.visibility == View.VISIBLE) != isPlaybackActive) {
                bind(item, compactMode, playbackState)
                return
            }
            bindPlaybackChip(
                row = row,
                playbackState = playbackState,
                isPlaybackActive = isPlaybackActive,
                isPlaybackPreparing = playbackState.isPreparing(row.recordId),
                isPlaybackPlaying = playbackState.isPlaying(row.recordId),
            )
        }

        fun updateStatusProgress(item: HistoryListItem.Record) {
            bindStatusLine(item.row, item.progress)
        }

        /**
         * Before layout the delete action's width is 0, so a 52dp fallback keeps the reveal
         * distance non-zero.
         */
        fun actionWidth(): Float {
            return binding.deleteAction.width.takeIf { it > 0 }?.toFloat() ?: dp(52).toFloat()
        }

        /**
         * For example, with the action not yet measured at density 2, the distance is 104 + 20 =
         * 124 px.
         */
        fun revealDistance(): Float = actionWidth() + dp(DELETE_GAP_DP)

        fun swipeOffset(): Float = binding.card.translationX

        /**
         * Offsets are negative for a leftward swipe. With a reveal distance of 124, an offset of
         * -62 gives progress 0.5, and the delete action becomes visible at half alpha. A positive
         * offset clamps progress to 0, which hides the action while the card still moves.
         */
        fun setSwipeOffset(offset: Float) {
            val progress = (-offset / revealDistance()).coerceIn(0f, 1f)
            binding.deleteAction.visibility = if (progress > 0f) View.VISIBLE else View.INVISIBLE
            binding.deleteAction.alpha = progress
            binding.card.translationX = offset
        }

        /**
         * When animating a reveal, the action is made visible before it fades in, and the end
         * action then sets the final visibility and alpha. Without animation, both animators are
         * cancelled first so a running animation cannot overwrite the values set here.
         */
        fun setDeleteRevealed(revealed: Boolean, animate: Boolean) {
            val targetOffset = if (revealed) -revealDistance() else 0f
            if (animate) {
                if (revealed) {
                    binding.deleteAction.visibility = View.VISIBLE
                }
                binding.deleteAction.animate().cancel()
                binding.deleteAction.animate()
                    .alpha(if (revealed) 1f else 0f)
                    .setDuration(if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS)
                    .setInterpolator(SWIPE_INTERPOLATOR)
                    .start()
                binding.card.animate()
                    .translationX(targetOffset)
                    .setDuration(if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS)
                    .setInterpolator(SWIPE_INTERPOLATOR)
                    .withEndAction {
                        binding.deleteAction.visibility = if (revealed) View.VISIBLE else View.INVISIBLE
                        binding.deleteAction.alpha = if (revealed) 1f else 0f
                    }
                    .start()
            } else {
                binding.card.animate().cancel()
                binding.deleteAction.animate().cancel()
                binding.deleteAction.visibility = if (revealed) View.VISIBLE else View.INVISIBLE
                binding.deleteAction.alpha = if (revealed) 1f else 0f
                binding.card.translationX = targetOffset
            }
        }

        /**
         * The delete action is stretched to the card height. The bottom padding is 16dp for FULL
         * and COMPACT and 14dp for other variants. The chips top margin is 9dp for FULL and 10dp
         * otherwise. The other margins are the same for every variant.
         */
        private fun applyVariantLayout(variant: HistoryCardVariant) {
            val isFull = variant == HistoryCardVariant.FULL
            val isCompact = variant == HistoryCardVariant.COMPACT
            binding.deleteAction.layoutParams =
                (binding.deleteAction.layoutParams as FrameLayout.LayoutParams).apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            binding.cardContent.setPadding(
                binding.cardContent.paddingLeft,
                binding.cardContent.paddingTop,
                binding.cardContent.paddingRight,
                dp(
                    when {
                        isFull || isCompact -> FULL_CARD_BOTTOM_PADDING_DP
                        else -> SIMPLE_CARD_BOTTOM_PADDING_DP
                    }
                ),
            )
            binding.metaRow.layoutParams =
                (binding.metaRow.layoutParams as LinearLayout.LayoutParams).apply {
                    height = dp(META_ROW_HEIGHT_DP)
                    topMargin = dp(COMPACT_META_TOP_MARGIN_DP)
                }
            binding.chipsRow.layoutParams =
                (binding.chipsRow.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = dp(
                        when {
                            isFull -> FULL_CHIPS_TOP_MARGIN_DP
                            else -> SIMPLE_CHIPS_TOP_MARGIN_DP
                        }
                    )
                }
            binding.bulletRow.layoutParams =
                (binding.bulletRow.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = dp(FULL_BULLET_TOP_MARGIN_DP)
                }
            binding.divider.layoutParams =
                (binding.divider.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = dp(FULL_DIVIDER_TOP_MARGIN_DP)
                }
        }

        /**
         * All previous tag views are removed on every call, last child first, and are rebuilt only
         * when the list is visible. The scroller stays visible whenever the duration chip is
         * visible, even with no tags.
         */
        private fun bindTagList(tags: List<String>, visible: Boolean) {
            binding.tagScroller.visibility = if (visible || binding.duration.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            for (index in binding.tagContainer.childCount - 1 downTo 0) {
                binding.tagContainer.removeViewAt(index)
            }
            if (!visible) return

            val context = binding.root.context
            // Each tag is a single-line TextView 28dp high with a 6dp left gap. Its width is held
            // between 35dp and 96dp, and longer text is ellipsized at the end.
            tags.forEach { text ->
                val tagView = TextView(context).apply {
                    this.text = text
                    setTextColor(Color.BLACK)
                    textSize = 12f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    gravity = Gravity.CENTER
                    minWidth = dp(35)
                    maxWidth = dp(96)
                    setPadding(dp(10), 0, dp(10), 0)
                    includeFontPadding = false
                    setBackgroundResource(R.drawable.bg_history_source_chip)
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp(28),
                ).apply { leftMargin = dp(6) }
                binding.tagContainer.addView(tagView, layoutParams)
            }
        }

        /**
         * Trims, drops one fixed suffix if present, and trims again, so the chip shows only the
         * leading part of the count text.
         */
        private fun participantTagLabel(display: HistoryParticipantDisplay): String {
            return display.countText.trim().removeSuffix("参会").trim()
        }

        /**
         * Same cleanup as participantTagLabel, then lowercased in the root locale. Tag comparisons
         * therefore ignore case regardless of the device language.
         */
        private fun normalizeTag(value: String): String {
            return value.trim().removeSuffix("参会").trim().lowercase(Locale.ROOT)
        }

        /**
         * Order of precedence: a keyword in sourceType, then a non-blank sourceText, then a wider
         * keyword set in sourceTerminal, and finally an empty string. IMPORT is tested first, so a
         * type such as IMPORT_APP gets the import label. "mobile_record" uppercases to contain
         * MOBILE and gets the app label.
         */
        private fun sourceLabel(row: HomeRecordRow): String {
            val normalizedType = row.sourceType.uppercase(Locale.ROOT)
            val sourceLabelRes = when {
                "IMPORT" in normalizedType -> R.string.history_record_source_import_short
                "APP" in normalizedType || "MOBILE" in normalizedType ||
                    "RECORD" in normalizedType || "REALTIME" in normalizedType -> R.string.history_record_source_app
                else -> null
            }
            if (sourceLabelRes != null) {
                return binding.root.context.getString(sourceLabelRes)
            }
            if (!row.sourceText.isNullOrBlank()) {
                return row.sourceText
            }

            val normalizedTerminal = row.sourceTerminal.uppercase(Locale.ROOT)
            val fallbackSourceLabelRes = when {
                "IMPORT" in normalizedTerminal || "LOCAL" in normalizedTerminal || "UPLOAD" in normalizedTerminal ->
                    R.string.history_record_source_import_short
                "APP" in normalizedTerminal || "ANDROID" in normalizedTerminal || "MOBILE" in normalizedTerminal ||
                    "RECORD" in normalizedTerminal || "REALTIME" in normalizedTerminal -> R.string.history_record_source_app
                else -> null
            } ?: return ""

            return binding.root.context.getString(fallbackSourceLabelRes)
        }

        /**
         * One exact status label gets the first color. Every other status, including errors, gets
         * the second.
         */
        private fun statusColor(row: HomeRecordRow): Int {
            return if (row.documentStatusLabel == "上传中") {
                Color.parseColor("#FF0088FF")
            } else {
                Color.parseColor("#FFB642D0")
            }
        }

        private fun statusIcon(row: HomeRecordRow): Int {
            return HistoryCardVisualPolicy.statusIconRes(row.documentStatusLabel, row.hasError)
        }

        /**
         * While the spinner shows, the fallback icon is still loaded into the hidden icon view. A
         * non-blank remote icon URL is loaded with OssRequestHeaders, and the fallback serves as
         * both placeholder and error image.
         */
        private fun bindStatusIcon(row: HomeRecordRow) {
            val fallbackIconRes = statusIcon(row)
            val loadingVisible = HistoryCardVisualPolicy.statusLoadingSpinnerVisible(
                isGenerating = row.isGenerating,
                documentStatusLabel = row.documentStatusLabel,
            )
            binding.statusLoadingSpinner.visibility = if (loadingVisible) View.VISIBLE else View.GONE
            binding.statusIcon.visibility = if (loadingVisible) View.GONE else View.VISIBLE
            if (loadingVisible) {
                binding.statusIcon.load(fallbackIconRes)
                return
            }

            val iconUrl = row.titleIconUrl
            if (iconUrl.isBlank()) {
                binding.statusIcon.load(fallbackIconRes)
                return
            }

            binding.statusIcon.load(iconUrl) {
                headers(OssRequestHeaders.coilHeadersForUrl(binding.statusIcon.context, iconUrl, "history_record_title_icon"))
                placeholder(fallbackIconRes)
                error(fallbackIconRes)
            }
        }

        /**
         * pivotX 0 makes scaleX grow the line from its left edge. Hiding the line clears both the
         * map entry and the record tag, so the next time it is shown it jumps straight to the
         * value.
         */
        private fun bindStatusLine(row: HomeRecordRow, progress: Float?) {
            binding.statusLine.pivotX = 0f
            binding.statusLine.translationX = 0f
            binding.statusLine.backgroundTintList = ColorStateList.valueOf(statusColor(row))
            val shouldShowProgress = HistoryCardVisualPolicy.topProgressVisible(progress)
            binding.statusLine.alpha = if (shouldShowProgress) 1f else 0f
            if (!shouldShowProgress) {
                binding.statusLine.animate().cancel()
                renderedProgressByRecordId.remove(row.recordId)
                binding.statusLine.tag = null
                binding.statusLine.visibility = View.GONE
                binding.statusLine.scaleX = MIN_PROGRESS_SCALE
                return
            }

            binding.statusLine.visibility = View.VISIBLE
            // A null progress becomes 0.04. The value is clamped to 0..1 and raised to the minimum
            // scale, so 0 draws at 4%.
            val targetProgress = (progress ?: 0.04f)
                .coerceIn(0f, 1f)
                .coerceAtLeast(MIN_PROGRESS_SCALE)
            // The rendered progress of a record never moves backwards.
            val previousProgress = renderedProgressByRecordId[row.recordId] ?: MIN_PROGRESS_SCALE
            // If the map already holds 0.6 and the new value is 0.3, the line stays at 0.6.
            val renderedProgress = targetProgress.coerceAtLeast(previousProgress)
                .coerceIn(MIN_PROGRESS_SCALE, 1f)
            renderedProgressByRecordId[row.recordId] = renderedProgress
            // The tag records which record this line last drew. When it differs, for a first bind
            // or a recycled holder, the line jumps without animation so the previous record's
            // width never animates into this one.
            val hasRecordToken = binding.statusLine.tag == row.recordId
            if (!hasRecordToken) {
                binding.statusLine.animate().cancel()
                binding.statusLine.tag = row.recordId
                binding.statusLine.scaleX = renderedProgress
                return
            }

            val fromProgress = binding.statusLine.scaleX.coerceIn(MIN_PROGRESS_SCALE, 1f)
            // If the line is already at or past the target, within the epsilon, the scale is set
            // directly and no animation starts.
            if (fromProgress >= renderedProgress - PROGRESS_EPSILON) {
                binding.statusLine.scaleX = renderedProgress
                return
            }

            binding.statusLine.animate().cancel()
            // For example, going from 0.4 to 0.7 animates linearly over 520 ms. Reaching 1 uses a
            // shorter 160 ms finish.
            binding.statusLine.animate()
                .scaleX(renderedProgress)
                .setDuration(if (renderedProgress >= 1f) COMPLETE_PROGRESS_MS else PROGRESS_FRAME_MS)
                .setInterpolator(PROGRESS_INTERPOLATOR)
                .start()
        }

        /**
         * Only "m:s" labels are converted, and the result is rounded up to whole minutes. "02:01"
         * is 121 s, and (121 + 59) / 60 = 3 gives "3min". "00:00" or a negative total gives
         * "0min". A label such as "1:02:03" or one with non-numeric parts is returned unchanged.
         */
        private fun durationChipLabel(label: String): String {
            val parts = label.split(":")
            if (parts.size != 2) return label
            val minutes = parts[0].toIntOrNull() ?: return label
            val seconds = parts[1].toIntOrNull() ?: return label
            val totalSeconds = minutes * 60 + seconds
            if (totalSeconds <= 0) return "0min"
            return "${(totalSeconds + 59) / 60}min"
        }

        /**
         * An inactive chip only has its waveform reset to 0. The duration comes from the playback
         * state when it is positive, otherwise from the row's label. For example, with no state
         * duration, "03:00" gives 180000 ms, and a position of 45000 gives progress 0.25 and the
         * time 00:00:45.
         */
        private fun bindPlaybackChip(
            row: HomeRecordRow,
            playbackState: HistoryPlaybackUiState,
            isPlaybackActive: Boolean,
            isPlaybackPreparing: Boolean,
            isPlaybackPlaying: Boolean,
        ) {
            if (!isPlaybackActive) {
                binding.playbackWaveform.progress = 0f
                return
            }

            val durationMs = playbackState.durationMs?.takeIf { it > 0L } ?: durationLabelToMs(row.durationLabel)
            val positionMs = playbackState.positionMs.coerceAtLeast(0L)
            binding.playbackTime.text = formatPlaybackClock(positionMs)
            binding.playbackChip.alpha = 1f
            // The toggle is disabled and shows the ellipsis icon while preparing. The pause or
            // play icon follows the playing flag.
            binding.playbackToggle.isEnabled = !isPlaybackPreparing
            binding.playbackToggle.setImageResource(
                when {
                    isPlaybackPreparing -> R.drawable.ic_history_ellipsis_white
                    isPlaybackPlaying -> R.drawable.ic_history_pause_white
                    else -> R.drawable.ic_history_play_white
                }
            )

            // Seeking is allowed only when a positive duration is known and playback is not
            // preparing.
            binding.playbackWaveform.isEnabled = durationMs > 0L && !isPlaybackPreparing
            binding.playbackWaveform.progress =
                if (durationMs <= 0L) 0f else positionMs.toFloat() / durationMs.toFloat()
        }

        /**
         * Inactive cards clear all four swipe hooks so no earlier row's collapse callback remains
         * attached. Active cards share one listener across the chip, toggle and time views. The
         * waveform gets the same thresholds, converted to pixels, through its own fast-left-swipe
         * hook.
         */
        private fun bindPlaybackCollapseSwipe(row: HomeRecordRow, isPlaybackActive: Boolean) {
            if (!isPlaybackActive) {
                binding.playbackChip.setOnTouchListener(null)
                binding.playbackToggle.setOnTouchListener(null)
                binding.playbackTime.setOnTouchListener(null)
                binding.playbackWaveform.setOnFastLeftSwipeListener(0, 0, 0, null)
                return
            }
            val touchListener = PlaybackCollapseSwipeTouchListener(
                expandedRecordId = row.recordId,
                minDistancePx = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_DISTANCE_DP),
                maxVerticalDriftPx = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_MAX_VERTICAL_DRIFT_DP),
                minVelocityPxPerSecond = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_VELOCITY_DP_PER_SECOND),
            ) {
                onPlaybackCollapseSwipe(row)
            }
            binding.playbackChip.setOnTouchListener(touchListener)
            binding.playbackToggle.setOnTouchListener(touchListener)
            binding.playbackTime.setOnTouchListener(touchListener)
            binding.playbackWaveform.setOnFastLeftSwipeListener(
                minDistancePx = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_DISTANCE_DP),
                maxVerticalDriftPx = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_MAX_VERTICAL_DRIFT_DP),
                minVelocityPxPerSecond = dp(HistoryPlaybackScrollCollapsePolicy.FAST_LEFT_SWIPE_VELOCITY_DP_PER_SECOND),
            ) {
                onPlaybackCollapseSwipe(row)
            }
        }

        /**
         * Parses "m:s" into milliseconds. "03:00" gives 180000. Any other shape or non-numeric
         * part gives 0, and negative totals are clamped to 0.
         */
        private fun durationLabelToMs(label: String): Long {
            val parts = label.split(":")
            if (parts.size != 2) return 0L
            val minutes = parts[0].toLongOrNull() ?: return 0L
            val seconds = parts[1].toLongOrNull() ?: return 0L
            return (minutes * 60L + seconds).coerceAtLeast(0L) * 1000L
        }

        /**
         * Always formats as hours, minutes and seconds. For example, 3725000 ms is 3725 s, which
         * formats as 01:02:05. Negative input is shown as 00:00:00.
         */
        private fun formatPlaybackClock(ms: Long): String {
            val totalSeconds = (ms.coerceAtLeast(0L) / 1000L).coerceAtMost(Int.MAX_VALUE.toLong())
            val hours = totalSeconds / 3600L
            val minutes = (totalSeconds % 3600L) / 60L
            val seconds = totalSeconds % 60L
            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }

        /**
         * Truncates toward zero. 10dp at density 2.75 gives 27.5, which becomes 27 px.
         */
        private fun dp(value: Int): Int = (value * binding.root.resources.displayMetrics.density).toInt()

        private companion object {
            // Gap in dp before the duration chip when the bind-customer action is shown.
            const val BIND_CUSTOMER_GAP_DP = 10
        }
    }
}
