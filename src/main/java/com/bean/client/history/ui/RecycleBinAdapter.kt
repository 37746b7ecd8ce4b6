/*
 * Shows recycle-bin entries in a RecyclerView as two kinds of cards, artifact cards and recording
 * cards, each with hidden restore and purge buttons that appear when the card slides left. At most
 * one row is open at a time: the adapter stores that row's objectType:objectId key rather than a
 * position, so each bind can restore the right state on a recycled holder. To close a previously
 * open row, the adapter uses the RecyclerView it saved on attach to find the on-screen holder and
 * animate it shut; if that holder is not on screen, it falls back to notifyItemChanged. Callers
 * driving the swipe use setItemRevealed on the adapter and the SwipeRevealViewHolder methods on
 * holders, while every button tap collapses its row before invoking the constructor callback.
 */
package com.bean.client.history.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.history.R
import com.bean.client.history.databinding.ItemRecycleArtifactCardBinding
import com.bean.client.history.databinding.ItemRecycleRecordCardBinding
import com.bean.client.shell.ui.applyCardPressScale
import kotlin.math.roundToInt

/**
 * Both callbacks receive the row whose button was tapped, and only after that row's revealed state
 * has been cleared.
 */
class RecycleBinAdapter(
    private val onRestoreClick: (RecycleBinRow) -> Unit,
    private val onPurgeClick: (RecycleBinRow) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by submitRows; every position argument in this adapter indexes into this
     * list.
     */
    private val rows = mutableListOf<RecycleBinRow>()

    /**
     * Set while attached and used only to look up on-screen holders; when it is null, closing a
     * row falls back to notifyItemChanged.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Key of the single open row, or null. Rows sharing the same objectType and objectId would
     * share this state.
     */
    private var revealedRowKey: String? = null

    /**
     * onBindViewHolder casts holders based on this sealed-type mapping, so the two must stay in
     * step.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is RecycleBinRow.Artifact -> TYPE_ARTIFACT
        is RecycleBinRow.Recording -> TYPE_RECORDING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_ARTIFACT gets the recording layout.
        return if (viewType == TYPE_ARTIFACT) {
            ArtifactVH(ItemRecycleArtifactCardBinding.inflate(inflater, parent, false))
        } else {
            RecordingVH(ItemRecycleRecordCardBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is RecycleBinRow.Artifact -> (holder as ArtifactVH).bind(row)
            is RecycleBinRow.Recording -> (holder as RecordingVH).bind(row)
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Cleared only for the same instance, so detaching from a different RecyclerView leaves
        // the stored reference in place.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Reveal state is dropped before the swap, and the full refresh rebinds every card closed.
     */
    fun submitRows(nextRows: List<RecycleBinRow>) {
        revealedRowKey = null
        rows.clear()
        rows.addAll(nextRows)
        notifyDataSetChanged()
    }

    /**
     * Returns null for out-of-range positions such as RecyclerView.NO_POSITION (-1).
     */
    fun itemAt(position: Int): RecycleBinRow? = rows.getOrNull(position)

    /**
     * Only updates state and closes the former row; it does not move the target row's own views.
     * Example: with "x:1" open, revealing "y:2" stores "y:2" and animates "x:1" shut; hiding "y:2"
     * while "x:1" is open leaves "x:1"; hiding "x:1" stores null and closes it.
     */
    fun setItemRevealed(position: Int, revealed: Boolean) {
        val row = rows.getOrNull(position) ?: return
        val previousKey = revealedRowKey
        val nextKey = rowKey(row)
        val updatedKey = if (revealed) nextKey else if (previousKey == nextKey) null else previousKey
        revealedRowKey = updatedKey
        if (previousKey != null && previousKey != updatedKey) {
            hideVisibleRowActions(previousKey)
        }
    }

    /**
     * An objectType "x" and objectId 7 give "x:7".
     */
    private fun rowKey(row: RecycleBinRow): String = "${row.objectType}:${row.objectId}"

    /**
     * Out-of-range positions, including NO_POSITION during a bind, report false.
     */
    fun isItemRevealed(position: Int): Boolean {
        val row = rows.getOrNull(position) ?: return false
        return rowKey(row) == revealedRowKey
    }

    /**
     * Listeners are reset on every bind so they capture the row currently shown; the container is
     * made visible here, while the buttons' own visibility and alpha are left to
     * setActionsRevealed.
     */
    private fun bindSwipeActions(
        swipeActions: View,
        restoreAction: View,
        purgeAction: View,
        row: RecycleBinRow
    ) {
        // Collapsing first means the reveal state is already cleared if the callback removes the
        // row or submits new rows.
        restoreAction.setOnClickListener {
            collapseRow(row)
            onRestoreClick(row)
        }
        purgeAction.setOnClickListener {
            collapseRow(row)
            onPurgeClick(row)
        }
        swipeActions.isVisible = true
    }

    /**
     * Does nothing unless this row is the open one. The position is searched by key because the
     * row may have moved since it was bound.
     */
    private fun collapseRow(row: RecycleBinRow) {
        if (revealedRowKey != rowKey(row)) return
        revealedRowKey = null
        val position = rows.indexOfFirst { rowKey(it) == rowKey(row) }
        if (position < 0) return
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? SwipeRevealViewHolder
        if (holder == null) notifyItemChanged(position) else holder.setActionsRevealed(false, animate = true)
    }

    /**
     * Same lookup as collapseRow, but it neither checks nor clears revealedRowKey, because
     * setItemRevealed has already updated it.
     */
    private fun hideVisibleRowActions(previousKey: String) {
        val position = rows.indexOfFirst { rowKey(it) == previousKey }
        if (position < 0) return
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? SwipeRevealViewHolder
        if (holder == null) notifyItemChanged(position) else holder.setActionsRevealed(false, animate = true)
    }

    private inner class ArtifactVH(
        private val binding: ItemRecycleArtifactCardBinding
    ) : RecyclerView.ViewHolder(binding.root), SwipeRevealViewHolder {

        fun bind(row: RecycleBinRow.Artifact) {
            val coverRes = R.drawable.recycle_figma_cover
            val previewImageUrl = row.previewImageUrl
            // dispose cancels any Coil request left over from an earlier bind so it cannot later
            // replace the fallback cover.
            if (previewImageUrl.isNullOrBlank()) {
                binding.cover.dispose()
                binding.cover.setImageResource(coverRes)
            } else {
                binding.cover.load(previewImageUrl) {
                    headers(OssRequestHeaders.coilHeadersForUrl(binding.cover.context, row.previewImageUrl, "recycle_bin_preview"))
                    placeholder(coverRes)
                    error(coverRes)
                    crossfade(false)
                }
            }
            binding.pageBadge.setImageResource(R.drawable.ic_recycle_doc_badge_figma)
            // Failed rows collapse to an 84dp card with no cover or bottom tags, a failure marker,
            // and a title at 0x80 alpha; at density 2.0, 84dp is 168px.
            val compact = row.failed
            binding.card.minimumHeight = binding.root.dp(if (compact) 84 else 314)
            binding.coverArea.isVisible = !compact
            binding.bottomTagScroller.isVisible = !compact
            binding.failureMarker.isVisible = compact
            binding.title.setTextColor(if (compact) 0x80000000.toInt() else 0xFF121212.toInt())
            binding.artifactContent.setPadding(
                binding.root.dp(14),
                binding.root.dp(if (compact) 16 else 10),
                binding.root.dp(14),
                binding.root.dp(if (compact) 14 else 16)
            )
            binding.typeBadge.text = row.primaryChip
            binding.title.text = row.title
            binding.date.text = binding.root.context.getString(R.string.recycle_deleted_at_short, row.dateLabel)
            binding.source.text = row.sourceLabel
            binding.shareTag.text = row.secondaryChip.orEmpty()
            binding.shareTag.isVisible = !row.secondaryChip.isNullOrBlank()
            binding.editTag.text = row.tertiaryChip.orEmpty()
            binding.editTag.isVisible = !row.tertiaryChip.isNullOrBlank()
            binding.bottomTypeTag.text = row.bottomPrimaryChip.orEmpty()
            binding.bottomTypeTag.isVisible = !row.bottomPrimaryChip.isNullOrBlank()
            binding.bottomSecondaryTag.text = row.bottomSecondaryChip.orEmpty()
            binding.bottomSecondaryTag.isVisible = !row.bottomSecondaryChip.isNullOrBlank()
            binding.bottomTertiaryTag.text = row.bottomTertiaryChip.orEmpty()
            binding.bottomTertiaryTag.isVisible = !row.bottomTertiaryChip.isNullOrBlank()
            bindSwipeActions(binding.swipeActions, binding.restoreAction, binding.purgeAction, row)
            // Applied without animation because a recycled holder may still carry another row's
            // offset.
            setActionsRevealed(isItemRevealed(bindingAdapterPosition), animate = false)
        }

        /**
         * Before layout the actions width is 0, so 160dp is used instead; at density 3.0 that is
         * 480px.
         */
        override fun revealDistance(): Float {
            val width = binding.swipeActions.width
            val fallbackWidth = binding.root.dp(SWIPE_ACTIONS_WIDTH_DP)
            return if (width > 0) width.toFloat() else fallbackWidth.toFloat()
        }

        /**
         * Negative while the card is pushed left to reveal the buttons.
         */
        override fun swipeOffset(): Float = binding.card.translationX

        override fun setSwipeOffset(offset: Float) {
            applySwipeOffset(binding.card, binding.restoreAction, binding.purgeAction, offset, revealDistance())
        }

        override fun setActionsRevealed(revealed: Boolean, animate: Boolean) {
            animateSwipeActions(
                card = binding.card,
                restoreAction = binding.restoreAction,
                purgeAction = binding.purgeAction,
                target = if (revealed) -revealDistance() else 0f,
                revealed = revealed,
                animate = animate
            )
        }
    }

    private inner class RecordingVH(
        private val binding: ItemRecycleRecordCardBinding
    ) : RecyclerView.ViewHolder(binding.root), SwipeRevealViewHolder {

        init {
            // Applied once per holder, not on each bind.
            binding.card.applyCardPressScale()
        }

        fun bind(row: RecycleBinRow.Recording) {
            val fireFallbackRes = R.drawable.ic_history_status_fire_ios
            val iconUrl = row.iconUrl?.trim().orEmpty()
            if (iconUrl.isBlank()) {
                // Loading null clears any earlier request before the fallback icon is set, as
                // dispose does for artifact covers.
                binding.statusIcon.load(null as String?)
                binding.statusIcon.setImageResource(fireFallbackRes)
            } else {
                binding.statusIcon.load(iconUrl) {
                    headers(OssRequestHeaders.coilHeadersForUrl(binding.statusIcon.context, iconUrl, "history_record_title_icon"))
                    placeholder(fireFallbackRes)
                    error(fireFallbackRes)
                    crossfade(false)
                }
            }
            binding.title.text = row.title
            binding.date.text = row.dateLabel
            // Falls back to the source label when there is no speaker label.
            binding.speakerCount.text = row.speakerLabel ?: row.sourceLabel
            binding.duration.text = row.primaryChip
            binding.dateTag.text = row.dateLabel
            binding.dateTag.isVisible = !row.dateLabel.isNullOrBlank()
            // A trailing "参会" is removed from the speaker label for this chip; if nothing is left,
            // the chip is hidden.
            val participantText = row.speakerLabel?.removeSuffix("参会")?.trim().orEmpty()
            binding.participantTag.text = participantText
            binding.participantTag.isVisible = participantText.isNotBlank()
            binding.sourceTag.text = row.sourceLabel
            binding.sourceTag.isVisible = !row.sourceLabel.isNullOrBlank()
            val impactSummary = row.impactSummary
            binding.secondaryTag.text = row.secondaryChip.orEmpty()
            binding.secondaryTag.isVisible = isDistinctExtra(participantText, row, row.secondaryChip)
            binding.tertiaryTag.text = row.tertiaryChip.orEmpty()
            binding.tertiaryTag.isVisible = isDistinctExtra(participantText, row, row.tertiaryChip)
            binding.impact.text = impactSummary.orEmpty()
            binding.impact.isVisible = !impactSummary.isNullOrBlank()
            // With an impact line, the divider is shown and the chips get a 9dp top margin;
            // without one, the margin is 10dp.
            binding.divider.isVisible = binding.impact.isVisible
            (binding.chipsRow.layoutParams as LinearLayout.LayoutParams).topMargin =
                if (binding.impact.isVisible) binding.root.dp(9) else binding.root.dp(10)
            // Reassigning the params makes the view request layout so the changed margin takes
            // effect.
            binding.chipsRow.layoutParams = binding.chipsRow.layoutParams
            bindSwipeActions(binding.swipeActions, binding.restoreAction, binding.purgeAction, row)
            setActionsRevealed(isItemRevealed(bindingAdapterPosition), animate = false)
        }

        // An extra chip is shown only when it doesn't repeat the date, participant or source text.
        private fun isDistinctExtra(
            participantText: String,
            row: RecycleBinRow.Recording,
            value: String?
        ): Boolean {
            // Comparison is trimmed and ignores case: a chip " Meeting " is hidden when
            // sourceLabel is "meeting".
            val extra = value?.trim().orEmpty()
            if (extra.isBlank()) return false
            val knownTexts = listOf(row.dateLabel, participantText.removeSuffix("参会").trim(), row.sourceLabel)
                .map { it.trim() }
            return knownTexts.none { extra.equals(it, ignoreCase = true) }
        }

        override fun revealDistance(): Float {
            val width = binding.swipeActions.width
            val fallbackWidth = binding.root.dp(SWIPE_ACTIONS_WIDTH_DP)
            return if (width > 0) width.toFloat() else fallbackWidth.toFloat()
        }

        override fun swipeOffset(): Float = binding.card.translationX

        override fun setSwipeOffset(offset: Float) {
            applySwipeOffset(binding.card, binding.restoreAction, binding.purgeAction, offset, revealDistance())
        }

        override fun setActionsRevealed(revealed: Boolean, animate: Boolean) {
            animateSwipeActions(
                card = binding.card,
                restoreAction = binding.restoreAction,
                purgeAction = binding.purgeAction,
                target = if (revealed) -revealDistance() else 0f,
                revealed = revealed,
                animate = animate
            )
        }
    }

    private fun applySwipeOffset(
        card: View,
        restoreAction: View,
        purgeAction: View,
        offset: Float,
        revealDistance: Float
    ) {
        // Example: an offset of -80 with a 160 distance gives alpha 0.5; any offset of 0 or more
        // gives 0 and hides the buttons. Only the alpha is clamped; the card translation is
        // applied as given.
        val progress = ((-offset) / revealDistance).coerceIn(0f, 1f)
        val visible = progress > 0f
        restoreAction.isInvisible = !visible
        purgeAction.isInvisible = !visible
        restoreAction.alpha = progress
        purgeAction.alpha = progress
        card.translationX = offset
    }

    private fun animateSwipeActions(
        card: View,
        restoreAction: View,
        purgeAction: View,
        target: Float,
        revealed: Boolean,
        animate: Boolean
    ) {
        // Revealing takes 180ms and hiding takes 140ms.
        val duration = if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS
        if (!animate) {
            // Running animators are cancelled so a half-finished one cannot overwrite the state
            // set below.
            restoreAction.animate().cancel()
            purgeAction.animate().cancel()
            card.animate().cancel()
            restoreAction.isInvisible = !revealed
            purgeAction.isInvisible = !revealed
            restoreAction.alpha = if (revealed) 1f else 0f
            purgeAction.alpha = if (revealed) 1f else 0f
            card.translationX = target
            return
        }
        // The buttons must be visible before fading in, or the alpha animation would not be seen.
        if (revealed) {
            restoreAction.isVisible = true
            purgeAction.isVisible = true
        }
        // Cancelling leaves each view at its current values, so a reversed gesture animates from
        // where the card is now.
        restoreAction.animate().cancel()
        purgeAction.animate().cancel()
        card.animate().cancel()
        val interpolator = DecelerateInterpolator()
        restoreAction.animate()
            .alpha(if (revealed) 1f else 0f)
            .setDuration(duration)
            .setInterpolator(interpolator)
            .start()
        purgeAction.animate()
            .alpha(if (revealed) 1f else 0f)
            .setDuration(duration)
            .setInterpolator(interpolator)
            .start()
        card.animate().translationX(target)
            .setDuration(duration)
            .setInterpolator(interpolator)
            .withEndAction {
                // ViewPropertyAnimator skips this action when the animation is cancelled, so the
                // next call sets the final state instead; on hide, the buttons become INVISIBLE
                // and keep their space.
                restoreAction.isInvisible = !revealed
                purgeAction.isInvisible = !revealed
                restoreAction.alpha = if (revealed) 1f else 0f
                purgeAction.alpha = if (revealed) 1f else 0f
            }
            .start()
    }

    /**
     * Implemented by both holders; setActionsRevealed(true) moves the card to -revealDistance(),
     * and an offset of 0 means closed.
     */
    interface SwipeRevealViewHolder {
        fun revealDistance(): Float
        fun swipeOffset(): Float
        fun setSwipeOffset(offset: Float)
        fun setActionsRevealed(revealed: Boolean, animate: Boolean)
    }

    private companion object {
        private const val TYPE_ARTIFACT = 1
        private const val TYPE_RECORDING = 2
        private const val SWIPE_ACTIONS_WIDTH_DP = 160
        private const val HIDE_ANIMATION_MS = 140L
        private const val REVEAL_ANIMATION_MS = 180L
    }
}

/**
 * Rounds to the nearest pixel: 14dp at density 2.625 is 36.75, which rounds to 37px.
 */
private fun View.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
