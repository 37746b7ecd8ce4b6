/*
 * Adapts a list of section headers, an optional explore header and footer, and deliverable cards
 * into a RecyclerView. DiffUtil matches rows by kind, and cards by rowIdentity; getItemId hashes
 * the same keys, so stable ids and diff identity agree. ItemVH derives generated, generating and
 * failed state from the row's status label and sets every layout parameter on each bind, because
 * holders are reused across states. Preview images load through Coil, with cache keys that ignore
 * URL query strings. Swipe-to-delete keeps at most one revealed card, tracked by key in the
 * adapter and replayed on bind.
 */
package com.bean.client.files.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.deliverables.DeliverableSourceFormatter
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.ItemFileDeliverableBinding
import com.bean.client.files.databinding.ItemFileSectionHeaderBinding
import com.bean.client.files.databinding.ItemFilesExploreFooterBinding
import com.bean.client.files.databinding.ItemFilesExploreHeaderBinding
import com.bean.client.shell.ui.applyCardPressScale
import com.bean.client.shell.ui.applyFrostedGlassGlobalOverlayButtonBackground
import java.util.Locale

/**
 * Click callbacks are passed into every ItemVH. The explore-only callbacks default to no-ops, so
 * DEFAULT-mode callers can omit them; displayMode selects the card layout and the action rules
 * used by ItemVH.
 */
class FilesAdapter(
    private val displayMode: DisplayMode = DisplayMode.DEFAULT,
    private val onItemClick: (FileDeliverableRow) -> Unit,
    private val onGeneratingClick: (FileDeliverableRow) -> Unit,
    private val onShareClick: (FileDeliverableRow) -> Unit,
    private val onMoreClick: (FileDeliverableRow, View) -> Unit,
    private val onFavoriteClick: (FileDeliverableRow) -> Unit = {},
    private val onRetryClick: (FileDeliverableRow) -> Unit,
    private val onDeleteClick: (FileDeliverableRow) -> Unit,
    private val onExploreHeaderBound: (ItemFilesExploreHeaderBinding) -> Unit = {},
    private val onExploreHeaderRecycled: (ItemFilesExploreHeaderBinding) -> Unit = {},
    private val onExploreFooterShuffleClick: () -> Unit = {},
) : ListAdapter<FilesListRow, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<FilesListRow>() {
        // Sections match by label and the explore header and footer always match themselves. Cards
        // match by rowIdentity, so an edited card is treated as a change instead of a removal plus
        // an insertion. Rows of different kinds never match.
        override fun areItemsTheSame(oldItem: FilesListRow, newItem: FilesListRow): Boolean {
            return when {
                oldItem is FilesListRow.Section && newItem is FilesListRow.Section -> oldItem.label == newItem.label
                oldItem is FilesListRow.ExploreHeader && newItem is FilesListRow.ExploreHeader -> true
                oldItem is FilesListRow.Item && newItem is FilesListRow.Item -> rowIdentity(oldItem.row) == rowIdentity(newItem.row)
                oldItem is FilesListRow.ExploreFooter && newItem is FilesListRow.ExploreFooter -> true
                else -> false
            }
        }

        // Relies on the equals of the row types; any difference in compared fields makes DiffUtil
        // rebind the row.
        override fun areContentsTheSame(oldItem: FilesListRow, newItem: FilesListRow): Boolean = oldItem == newItem
    },
) {
    enum class DisplayMode { DEFAULT, EXPLORE }

    init {
        // Stable ids require getItemId to return the same value for the same row across lists; the
        // ids below are built from the same keys as areItemsTheSame.
        setHasStableIds(true)
    }

    // The view type follows the row kind; onCreateViewHolder and onBindViewHolder depend on this
    // mapping matching their casts.
    override fun getItemViewType(position: Int): Int = when (val row = getItem(position)) {
        is FilesListRow.Section -> TYPE_SECTION
        is FilesListRow.ExploreHeader -> TYPE_EXPLORE_HEADER
        is FilesListRow.Item -> TYPE_ITEM
        is FilesListRow.ExploreFooter -> TYPE_EXPLORE_FOOTER
    }

    // Each kind gets its own prefix before hashing, so a section labelled like an item key still
    // yields a different string. For example, a section with label L hashes "section:L".
    override fun getItemId(position: Int): Long = when (val row = getItem(position)) {
        is FilesListRow.Section -> stableId("section:${row.label}")
        is FilesListRow.ExploreHeader -> stableId("explore:header")
        is FilesListRow.Item -> stableId("item:${itemKey(row.row)}")
        is FilesListRow.ExploreFooter -> stableId("explore:footer")
    }

    // Any view type other than section, header or footer falls through to a deliverable card
    // holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SECTION -> SectionVH(ItemFileSectionHeaderBinding.inflate(inflater, parent, false))
            TYPE_EXPLORE_HEADER -> ExploreHeaderVH(
                ItemFilesExploreHeaderBinding.inflate(inflater, parent, false),
                onExploreHeaderBound,
            )
            TYPE_EXPLORE_FOOTER -> FooterVH(
                ItemFilesExploreFooterBinding.inflate(inflater, parent, false),
                onExploreFooterShuffleClick,
            )
            else -> ItemVH(
                ItemFileDeliverableBinding.inflate(inflater, parent, false),
                displayMode,
                onItemClick,
                onGeneratingClick,
                onShareClick,
                onMoreClick,
                onFavoriteClick,
                onRetryClick,
                onDeleteClick,
            )
        }
    }

    // The card is told whether its key equals revealedItemKey, so a rebind or a recycled holder
    // restores the swipe state from the adapter and not from the view.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = getItem(position)) {
            is FilesListRow.Section -> (holder as SectionVH).bind(row)
            is FilesListRow.ExploreHeader -> (holder as ExploreHeaderVH).bind()
            is FilesListRow.Item -> (holder as ItemVH).bind(row.row, position, itemKey(row.row) == revealedItemKey)
            is FilesListRow.ExploreFooter -> (holder as FooterVH).bind()
        }
    }

    // The bottom margin depends on being the last row, so the old and new last rows are rebound
    // when the last row changes.
    override fun onCurrentListChanged(previousList: List<FilesListRow>, currentList: List<FilesListRow>) {
        super.onCurrentListChanged(previousList, currentList)
        val oldLast = previousList.lastOrNull()
        // If the last row is unchanged (by equals), no margins moved and nothing extra is rebound.
        if (oldLast == currentList.lastOrNull()) return
        // The old last row is located by equals in the new list and rebound to drop its larger
        // margin. For example, going from [A,B,C] to [A,B,C,D] rebinds C at index 2 to 10dp and
        // then D at index 3 to 30dp.
        oldLast?.let { currentList.indexOf(it) }?.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        if (currentList.isNotEmpty()) notifyItemChanged(currentList.lastIndex)
    }

    // Recycled cards drop their animation, preview key and scale; the explore header hands its
    // binding back to the host so the host can release what it attached in the bound callback.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? ItemVH)?.resetTransientState()
        (holder as? ExploreHeaderVH)?.recycle(onExploreHeaderRecycled)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? ItemVH)?.onAttachedToWindow()
    }

    // The card's status animation is stopped before the base detach runs; onViewAttachedToWindow
    // restarts it if the row is still generating.
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? ItemVH)?.onDetachedFromWindow()
        super.onViewDetachedFromWindow(holder)
    }

    // A deliverable card holder. bind decides card state from the row and sets visibility and
    // layout parameters. The swipe methods move the card and reveal the delete action under it.
    // The animation and preview fields carry state between binds and are cleared by
    // resetTransientState.
    class ItemVH(
        val binding: ItemFileDeliverableBinding,
        private val displayMode: DisplayMode,
        private val onItemClick: (FileDeliverableRow) -> Unit,
        private val onGeneratingClick: (FileDeliverableRow) -> Unit,
        private val onShareClick: (FileDeliverableRow) -> Unit,
        private val onMoreClick: (FileDeliverableRow, View) -> Unit,
        private val onFavoriteClick: (FileDeliverableRow) -> Unit,
        private val onRetryClick: (FileDeliverableRow) -> Unit,
        private val onDeleteClick: (FileDeliverableRow) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The cache key of the image currently shown. A rebind with the same key, such as the
         * margin rebind in onCurrentListChanged, skips reloading. A failed load or a recycle
         * clears it so the next bind tries again.
         */
        private var boundPreviewKey: String? = null
        /**
         * Remembers whether the bound row is generating, so onAttachedToWindow can restart the
         * animation that onDetachedFromWindow stopped.
         */
        private var statusAnimationEnabled = false
        /**
         * Non-null only while an animation set has been created and not yet stopped.
         */
        private var statusIconAnimator: AnimatorSet? = null

        init {
            binding.card.applyCardPressScale()
            // The badge strip scrolls sideways inside a vertically scrolling list, so it needs the
            // touch handling below.
            binding.fileBadgesScroll.installSwipeSafeHorizontalTouch()
            if (displayMode == DisplayMode.EXPLORE) {
                // In EXPLORE the action, retry and favorite buttons have their foreground
                // drawables removed.
                clearExplorePressFeedback()
            }
            // The frosted background is applied once the favorite button has been laid out, with
            // 18dp passed in pixels.
            binding.favoriteButton.doOnLayout { view ->
                view.applyFrostedGlassGlobalOverlayButtonBackground(dp(18).toFloat())
            }
        }

        private fun clearExplorePressFeedback() {
            binding.actionButton.foreground = null
            binding.retryButton.foreground = null
            binding.favoriteButton.foreground = null
        }

        // Keeps the parent list from stealing horizontal drags of the badge strip.
        private fun View.installSwipeSafeHorizontalTouch() {
            // The parent is told not to intercept while a finger is down or moving, and released
            // on up or cancel. Returning false leaves the event to the scroll view's own handling.
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE -> view.parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> view.parent?.requestDisallowInterceptTouchEvent(false)
                }
                false
            }
        }

        /**
         * Binding runs in a fixed order: reset the delete action, margins, text, card mode,
         * preview, badges, animation and delete height; then listeners; then the swipe state last.
         */
        fun bind(row: FileDeliverableRow, position: Int, deleteRevealed: Boolean) {
            // The delete action is hidden here; setDeleteRevealed at the end shows it again if
            // this card is the revealed one.
            binding.deleteAction.visibility = View.GONE
            binding.deleteAction.alpha = 0f
            (binding.root.layoutParams as? RecyclerView.LayoutParams)?.let { params ->
                val lastPosition = bindingAdapter?.itemCount?.minus(1) ?: -1
                // The last card gets extra bottom space. At density 2 that is 60px against 20px
                // for other cards.
                params.bottomMargin = dp(if (position == lastPosition) 30 else 10)
                binding.root.layoutParams = params
            }
            val generated = row.isGenerated()
            // Besides the generating label, a dash status also counts as generating.
            val generating = row.statusLabel == "生成中" || row.statusLabel == "—"
            val failed = row.statusLabel == "生成失败"
            // Only generated rows in EXPLORE use the compact layout; generating and failed rows
            // keep the normal card there.
            val compactExplore = row.isExploreCompact()
            val displayTitle = row.displayTitle(generating)
            binding.title.text = displayTitle
            // Failed rows that cannot be retried get a half-transparent black title. Every failed
            // row in EXPLORE is in this case, since canRetry requires DEFAULT.
            binding.title.setTextColor(
                if (failed && !row.canRetry()) Color.argb(128, 0, 0, 0) else Color.rgb(26, 26, 26),
            )
            // Compact cards allow a two-line title; their title row height is WRAP_CONTENT in
            // bindCardMode.
            binding.title.maxLines = if (compactExplore) 2 else 1
            binding.exploreTypeLabel.isVisible = compactExplore
            val typeLabel = row.typeLabel()
            binding.exploreTypeLabel.text = typeLabel
            // The type label gets 2dp of extra bottom padding only when it is the infographic
            // label.
            binding.exploreTypeLabel.setPadding(
                dp(12),
                0,
                dp(12),
                if (typeLabel == "信息图") dp(INFOGRAPHIC_LABEL_BOTTOM_PADDING_DP) else 0,
            )
            binding.dateTime.text = row.dateTimeLabel
            // An empty size label hides the size view instead of leaving a gap.
            binding.size.isVisible = row.sizeLabel.isNotEmpty()
            binding.size.text = row.sizeLabel
            binding.source.text = row.sourceLabel()
            binding.typeIcon.setImageResource(row.typeIcon())
            // bindCardMode runs before bindPreview, and bindPreview then sets the crop alignment.
            // syncDeleteActionHeight runs after all content is bound, because the card height
            // depends on it.
            bindCardMode(row, generated, generating, failed, compactExplore)
            bindPreview(row)
            bindBadges(row, compactExplore)
            bindGeneratingState(generating)
            syncDeleteActionHeight()
            binding.card.contentDescription = row.cardContentDescription(
                displayTitle = displayTitle,
                generating = generating,
                failed = failed,
                compactExplore = compactExplore,
            )
            // Taps on a generating card go to onGeneratingClick, not to the normal open handler.
            binding.card.setOnClickListener {
                if (generating) onGeneratingClick(row) else onItemClick(row)
            }
            binding.fileBadgesScroll.isVisible = generated && !compactExplore
            binding.actionButton.isVisible = generated && row.canShowShare(compactExplore)
            binding.actionButton.setOnClickListener { onShareClick(row) }
            binding.favoriteButton.isVisible = compactExplore
            // A null favorite flag counts as not favorited for both the description and the icon.
            binding.favoriteButton.contentDescription = binding.root.context.getString(
                if (row.item.favorite == true) R.string.files_favorite_cancel_cd
                else R.string.files_favorite_add_cd,
            )
            binding.favoriteIcon.setImageResource(
                if (row.item.favorite == true) com.bean.client.shell.R.drawable.ic_shell_favorite_selected
                else com.bean.client.shell.R.drawable.ic_shell_favorite,
            )
            binding.favoriteButton.setOnClickListener { onFavoriteClick(row) }
            // The handler checks the same condition that shows the badge, so in EXPLORE a tap does
            // nothing even if the badge is reached.
            binding.badge.setOnClickListener {
                if (generated && showDefaultActions()) onMoreClick(row, binding.badge)
            }
            binding.retryButton.setOnClickListener { onRetryClick(row) }
            binding.deleteAction.setOnClickListener { onDeleteClick(row) }
            // Applied last so it overrides the hidden delete action set at the top of bind.
            setDeleteRevealed(deleteRevealed)
        }

        /**
         * While generating, a title that does not already start with the generating prefix is
         * replaced by a formatted string built from the type label; otherwise the trimmed title is
         * kept.
         */
        private fun FileDeliverableRow.displayTitle(generating: Boolean): String {
            val raw = title.trim()
            return if (generating && !raw.startsWith("正在生成")) {
                binding.root.context.getString(R.string.files_generating_title, typeLabel())
            } else {
                raw
            }
        }

        /**
         * Builds the spoken label from the title, the status and, outside compact mode, the date
         * and source. Parts are trimmed, blanks and dashes are dropped, duplicates are removed,
         * and the rest are joined with a full-width comma. For example, a title equal to the
         * status label is read once.
         */
        private fun FileDeliverableRow.cardContentDescription(
            displayTitle: String,
            generating: Boolean,
            failed: Boolean,
            compactExplore: Boolean,
        ): String {
            val status = when {
                generating -> binding.root.context.getString(R.string.files_generating_accessibility_status)
                else -> statusLabel
            }
            val parts = buildList {
                add(displayTitle)
                add(status)
                if (!compactExplore) {
                    add(dateTimeLabel)
                    add(sourceLabel())
                }
            }
            return parts
                .map { it.trim() }
                .filter { it.isNotEmpty() && it != "—" }
                .distinct()
                .joinToString("，")
        }

        /**
         * Every visibility and layout parameter is set on each call, because a recycled holder may
         * last have shown a row in a different state; any value skipped here would carry over.
         */
        private fun bindCardMode(
            row: FileDeliverableRow,
            generated: Boolean,
            generating: Boolean,
            failed: Boolean,
            compactExplore: Boolean,
        ) {
            val retryable = row.canRetry()
            binding.previewBox.isVisible = generated
            binding.typeIconContainer.isVisible = generated && !compactExplore
            binding.coverBadges.isVisible = generated && !compactExplore
            binding.statusIcon.isVisible = generating || failed
            // The failed icon is also assigned when the row is neither generating nor failed; the
            // view stays hidden in that case.
            binding.statusIcon.setImageResource(
                if (generating) {
                    com.bean.client.recording.R.drawable.recording_deliverable_generating_icon
                } else {
                    com.bean.client.recording.R.drawable.recording_deliverable_status_failed_icon
                },
            )
            (binding.statusIcon.layoutParams as LinearLayout.LayoutParams).apply {
                width = dp(24)
                height = dp(24)
                marginStart = if (generating) dp(1) else 0
                marginEnd = dp(2)
                binding.statusIcon.layoutParams = this
            }
            binding.metaRow.isVisible = !compactExplore
            binding.bottomActions.isVisible = !compactExplore && (generated || retryable)
            binding.fileBadges.isVisible = generated && !compactExplore
            binding.actionButton.isVisible = generated && row.canShowShare(compactExplore)
            binding.retryButton.isVisible = retryable
            // Non-generated cards get a fixed minimum height: 122dp if a retry button is shown,
            // else 84dp. Compact explore cards get 248dp; other generated cards have no minimum.
            binding.card.minimumHeight = when {
                !generated -> if (retryable) dp(122) else dp(84)
                compactExplore -> dp(248)
                else -> 0
            }
            (binding.titleRow.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = when {
                    generated -> dp(10)
                    failed -> dp(16)
                    else -> dp(16)
                }
                marginEnd = when {
                    generated -> dp(14)
                    failed -> dp(7)
                    else -> dp(6)
                }
                // Compact cards wrap the title row to fit two lines; other cards use a fixed
                // height, taller for failed rows.
                height = if (compactExplore) {
                    LinearLayout.LayoutParams.WRAP_CONTENT
                } else {
                    when {
                        failed -> dp(28)
                        else -> dp(22)
                    }
                }
                binding.titleRow.layoutParams = this
            }
            (binding.metaRow.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = when {
                    generated -> dp(8)
                    failed -> dp(6)
                    else -> dp(10)
                }
                binding.metaRow.layoutParams = this
            }
            (binding.source.layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = if (generated) dp(8) else dp(18)
                binding.source.layoutParams = this
            }
            (binding.bottomActions.layoutParams as LinearLayout.LayoutParams).apply {
                // A retryable card uses a shorter action row with a larger top margin: 34dp plus
                // 9dp, against 42dp plus 4dp.
                height = dp(if (retryable) 34 else 42)
                topMargin = dp(if (retryable) 9 else 4)
                bottomMargin = dp(8)
                binding.bottomActions.layoutParams = this
            }
            // The more-actions badge is shown, clickable and focusable only for generated rows in
            // DEFAULT mode.
            binding.badge.isVisible = generated && showDefaultActions()
            binding.badge.isClickable = generated && showDefaultActions()
            binding.badge.isFocusable = generated && showDefaultActions()
            binding.badge.contentDescription = binding.root.context.getString(R.string.files_more_actions_cd)
            binding.badge.setBackgroundResource(com.bean.client.recording.R.drawable.bg_result_more_button)
            binding.badgeIcon.isVisible = true
            binding.badgeIcon.setImageResource(com.bean.client.recording.R.drawable.ic_result_more_dots)
            (binding.badge.layoutParams as FrameLayout.LayoutParams).apply {
                width = dp(24)
                height = dp(24)
                topMargin = dp(16)
                rightMargin = dp(15)
                binding.badge.layoutParams = this
            }
            // A minimum width of 0 lets the badge keep the 24dp width set above.
            binding.badge.minimumWidth = 0
        }

        /**
         * Records whether the row is generating before starting or stopping, so a later attach
         * knows what to restore.
         */
        private fun bindGeneratingState(generating: Boolean) {
            if (generating) {
                statusAnimationEnabled = true
                startStatusIconAnimation()
            } else {
                statusAnimationEnabled = false
                stopStatusIconAnimation()
            }
        }

        /**
         * Restarts the animation that detach stopped, but only for a row still bound as
         * generating.
         */
        fun onAttachedToWindow() {
            if (statusAnimationEnabled) {
                startStatusIconAnimation()
            }
        }

        fun onDetachedFromWindow() {
            stopStatusIconAnimation()
        }

        /**
         * An animation already running is left alone so repeated binds do not restart it.
         * Otherwise any leftover set is cleared, then a full turn every 1450ms (linear) is played
         * together with a 0.86-to-1 pulse every 1350ms that reverses. All three repeat until
         * cancelled.
         */
        private fun startStatusIconAnimation() {
            if (statusIconAnimator?.isStarted == true) return
            stopStatusIconAnimation()
            val icon = binding.statusIcon
            val rotate = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f).apply {
                duration = 1450L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
            val scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 0.86f, 1f).apply {
                duration = 1350L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 0.86f, 1f).apply {
                duration = 1350L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            statusIconAnimator = AnimatorSet().apply {
                playTogether(rotate, scaleX, scaleY)
                start()
            }
        }

        /**
         * Rotation and scale are reset after cancelling, so a holder reused for a finished row
         * does not keep a tilted or shrunken icon.
         */
        private fun stopStatusIconAnimation() {
            statusIconAnimator?.apply {
                removeAllListeners()
                cancel()
            }
            statusIconAnimator = null
            binding.statusIcon.rotation = 0f
            binding.statusIcon.scaleX = 1f
            binding.statusIcon.scaleY = 1f
        }

        /**
         * Called when the holder is recycled. Clearing boundPreviewKey forces the next bind to
         * load its image again. EXPLORE shows an empty preview and DEFAULT shows the cover
         * drawable. The favorite button is hidden and its listener dropped.
         */
        fun resetTransientState() {
            statusAnimationEnabled = false
            stopStatusIconAnimation()
            boundPreviewKey = null
            binding.previewImage.cropAlignment = CropAlignedImageView.CropAlignment.Center
            if (displayMode == DisplayMode.EXPLORE) {
                binding.previewImage.setImageDrawable(null)
            } else {
                binding.previewImage.setImageResource(R.drawable.file_result_cover)
            }
            binding.card.scaleX = 1f
            binding.card.scaleY = 1f
            binding.favoriteButton.visibility = View.GONE
            binding.favoriteButton.setOnClickListener(null)
        }

        /**
         * Revealed means shifted left by the full reveal distance; otherwise the card returns to
         * 0.
         */
        fun setDeleteRevealed(revealed: Boolean) {
            setSwipeOffset(if (revealed) -revealDistance() else 0f)
        }

        /**
         * The offset is negative when swiped left. For example, with an action width of 104px and
         * 10dp = 20px, the distance is 124px, so an offset of -62 gives ratio 0.5 and half alpha.
         * Any offset of 0 or more gives ratio 0 and hides the action. The badge moves by the same
         * offset as the card.
         */
        fun setSwipeOffset(offset: Float) {
            val ratio = (-offset / revealDistance()).coerceIn(0f, 1f)
            binding.deleteAction.visibility = if (ratio > 0f) View.VISIBLE else View.GONE
            binding.deleteAction.alpha = ratio
            binding.card.translationX = offset
            binding.badge.translationX = offset
        }

        /**
         * The card translation is where the current swipe offset is kept.
         */
        fun swipeOffset(): Float = binding.card.translationX

        /**
         * Before the delete action is measured its width is 0, so 52dp is used instead.
         */
        fun actionWidth(): Float = binding.deleteAction.width.takeIf { it > 0 }?.toFloat() ?: dp(52).toFloat()

        /**
         * The card slides past the action by a further 10dp.
         */
        fun revealDistance(): Float = actionWidth() + dp(10)

        /**
         * Looks up the row by bindingAdapterPosition. A position of -1, an out-of-range index or a
         * non-card row gives null.
         */
        fun currentRow(): FileDeliverableRow? {
            return (bindingAdapter as? FilesAdapter)?.currentList?.getOrNull(bindingAdapterPosition)?.let { item: FilesListRow ->
                (item as? FilesListRow.Item)?.row
            }
        }

        /**
         * Rows that are not generated, or have no preview URL, get the fallback. Otherwise the
         * image is loaded under a key that survives URL query changes, unless that key is already
         * shown.
         */
        private fun bindPreview(row: FileDeliverableRow) {
            binding.previewImage.cropAlignment = row.previewCropAlignment()
            val previewUrl = row.previewUrl()
            if (!row.isGenerated() || previewUrl.isEmpty()) {
                bindFallbackPreview(row)
                return
            }
            val previewKey = row.stablePreviewKey(previewUrl)
            if (boundPreviewKey == previewKey) return
            boundPreviewKey = previewKey
            // EXPLORE clears the old image first, because it uses no placeholder and a reused
            // holder would otherwise show another card's picture while loading.
            if (displayMode == DisplayMode.EXPLORE) {
                binding.previewImage.setImageDrawable(null)
                binding.previewImage.load(previewUrl) {
                    // Coil is asked for software bitmaps instead of hardware ones.
                    allowHardware(false)
                    headers(
                        OssRequestHeaders.coilHeadersForUrl(
                            binding.previewImage.context,
                            previewUrl,
                            "files_list_thumbnail",
                        ),
                    )
                    // Both caches are keyed by the stable key, so URLs that differ only in their
                    // query string hit the same entries.
                    memoryCacheKey(previewKey)
                    diskCacheKey(previewKey)
                    crossfade(false)
                    listener(
                        onError = { _, _ ->
                            if (boundPreviewKey == previewKey) {
                                boundPreviewKey = null
                                binding.previewImage.setImageDrawable(null)
                            }
                        },
                    )
                }
                return
            }
            // DEFAULT shows the placeholder drawable while loading and on error. A failure only
            // clears the key, so the next bind retries the load.
            val fallback = row.fallbackPreviewRes()
            binding.previewImage.load(previewUrl) {
                allowHardware(false)
                headers(
                    OssRequestHeaders.coilHeadersForUrl(
                        binding.previewImage.context,
                        previewUrl,
                        "files_list_thumbnail",
                    ),
                )
                memoryCacheKey(previewKey)
                diskCacheKey(previewKey)
                placeholderMemoryCacheKey(previewKey)
                placeholder(fallback)
                crossfade(false)
                error(fallback)
                listener(
                    onError = { _, _ ->
                        if (boundPreviewKey == previewKey) boundPreviewKey = null
                    },
                )
            }
        }

        /**
         * EXPLORE uses a blank sentinel key and an empty image. DEFAULT uses a key that includes
         * the drawable id, so a card already showing that drawable is not set again.
         */
        private fun bindFallbackPreview(row: FileDeliverableRow) {
            if (displayMode == DisplayMode.EXPLORE) {
                if (boundPreviewKey != "$FALLBACK_PREVIEW_KEY:blank") {
                    boundPreviewKey = "$FALLBACK_PREVIEW_KEY:blank"
                    binding.previewImage.setImageDrawable(null)
                }
                return
            }
            binding.previewImage.cropAlignment = CropAlignedImageView.CropAlignment.Center
            val fallback = row.fallbackPreviewRes()
            val fallbackKey = "$FALLBACK_PREVIEW_KEY:$fallback"
            if (boundPreviewKey != fallbackKey) {
                boundPreviewKey = fallbackKey
                binding.previewImage.setImageResource(fallback)
            }
        }

        /**
         * If the card is already laid out with no layout pending, its current height is used now.
         * Otherwise a one-shot listener waits for the next layout and removes itself, so listeners
         * do not pile up across binds. A height of 0 is ignored.
         */
        private fun syncDeleteActionHeight() {
            val binding = this.binding
            if (binding.card.isLaidOut && !binding.card.isLayoutRequested) {
                binding.card.height.takeIf { it > 0 }?.let(::applyDeleteActionHeight)
                return
            }
            binding.card.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    v.height.takeIf { it > 0 }?.let(::applyDeleteActionHeight)
                }
            })
        }

        /**
         * The delete action takes the card's height.
         */
        private fun applyDeleteActionHeight(height: Int) {
            binding.deleteAction.updateLayoutParams<FrameLayout.LayoutParams> {
                this.height = height
            }
        }

        /**
         * The preview URL is chosen in order: explicit cover, then artifact preview, then the
         * artifact itself but only for image-like deliverables. An empty result makes bindPreview
         * use the fallback.
         */
        private fun FileDeliverableRow.previewUrl(): String {
            if (!isGenerated()) return ""
            val item = item
            val explicitCover = item.coverImageUrl?.trim().orEmpty()
            if (explicitCover.isNotEmpty()) return explicitCover
            val artifactPreview = item.artifactPreviewImageUrl?.trim().orEmpty()
            if (artifactPreview.isNotEmpty()) return artifactPreview
            val artifactUrl = item.artifactUrl?.trim().orEmpty()
            if (artifactUrl.isNotEmpty() && isInfographicPreview()) return artifactUrl
            return ""
        }

        /**
         * The key uses the deliverable id, else a non-zero artifact id, else title and date,
         * followed by the URL without its query. For example, id d1 and ".../a.png?sig=1" give
         * "files-preview:deliverable:d1:.../a.png". An artifact id of 12.0 appears as "12.0".
         */
        private fun FileDeliverableRow.stablePreviewKey(previewUrl: String): String {
            val deliverableId = item.deliverableId?.trim().orEmpty()
            if (deliverableId.isNotEmpty()) {
                return "files-preview:deliverable:${deliverableId}:${previewUrl.substringBefore('?')}"
            }
            val artifactId = item.artifactId?.takeIf { it != 0.0 }?.toString().orEmpty()
            if (artifactId.isNotEmpty()) {
                return "files-preview:artifact:$artifactId:${previewUrl.substringBefore('?')}"
            }
            return "files-preview:${previewUrl.substringBefore('?')}:$title:$dateTimeLabel"
        }

        /**
         * Both rows are emptied first because the holder may carry chips from a previous card.
         * Compact cards stop after that. Each row then gets at most three trimmed, non-empty,
         * distinct labels.
         */
        private fun bindBadges(row: FileDeliverableRow, compactExplore: Boolean) {
            binding.coverBadges.removeAllViews()
            binding.fileBadges.removeAllViews()
            if (compactExplore) return
            row.item.pageBadges
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .take(3)
                .forEach { binding.coverBadges.addView(chip(it, dark = true)) }
            row.item.summaryBadges
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .take(3)
                .forEach { binding.fileBadges.addView(chip(it, dark = false)) }
        }

        /**
         * Chips are 28dp tall with a 6dp gap. Labels of four or more characters get a 72dp minimum
         * width, others 68dp.
         */
        private fun chip(label: String, dark: Boolean): TextView {
            return TextView(binding.root.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(28),
                ).apply { marginEnd = dp(6) }
                minWidth = dp(if (label.length >= 4) 72 else 68)
                gravity = android.view.Gravity.CENTER
                includeFontPadding = false
                setPadding(dp(10), 0, dp(10), 0)
                text = label
                textSize = 12f
                setTextColor(if (dark) Color.WHITE else Color.BLACK)
                setBackgroundResource(
                    if (dark) com.bean.client.recording.R.drawable.bg_result_chip_dark
                    else com.bean.client.recording.R.drawable.bg_result_chip,
                )
            }
        }

        private fun FileDeliverableRow.sourceLabel(): String {
            // A fixed label is used when the formatter returns an empty string.
            return DeliverableSourceFormatter.sourceLabel(item.sourceText, item.recordId).ifEmpty { "来自录音" }
        }

        /**
         * An explicit type name wins. Otherwise PPT is checked before PDF, then image or
         * infographic types; anything else gets the generic label. For example, a card type
         * "report_pdf" gives PDF.
         */
        private fun FileDeliverableRow.typeLabel(): String {
            val explicitTypeName = item.cardTypeName?.trim()
            if (!explicitTypeName.isNullOrEmpty()) return explicitTypeName
            val cardType = item.cardType?.lowercase(Locale.US).orEmpty()
            val localType = item.fileName?.lowercase(Locale.US).orEmpty()
            return when {
                cardType.contains("ppt") || localType.endsWith(".ppt") || localType.endsWith(".pptx") -> "PPT"
                cardType.contains("pdf") || localType.endsWith(".pdf") -> "PDF"
                cardType.contains("image") || cardType == "infographic" -> "信息图"
                else -> "成果"
            }
        }

        /**
         * PDF is checked before PPT, and every other type, including unknown ones, gets the image
         * icon.
         */
        private fun FileDeliverableRow.typeIcon(): Int {
            val cardType = item.cardType?.lowercase(Locale.US).orEmpty()
            val cardTypeName = item.cardTypeName?.lowercase(Locale.US).orEmpty()
            val localType = item.fileName?.lowercase(Locale.US).orEmpty()
            return when {
                cardType.contains("pdf") || cardTypeName.contains("pdf") || localType.endsWith(".pdf") ->
                    R.drawable.icon_file_pdf
                cardType.contains("ppt") || cardTypeName.contains("ppt") ||
                    localType.endsWith(".ppt") || localType.endsWith(".pptx") ->
                    R.drawable.ic_files_figma_type_ppt
                else -> R.drawable.ic_files_figma_type_image
            }
        }

        /**
         * Every row gets the same placeholder drawable.
         */
        private fun FileDeliverableRow.fallbackPreviewRes(): Int {
            return R.drawable.bg_files_preview_placeholder
        }

        /**
         * Image-like previews are cropped from the top; everything else is centered.
         */
        private fun FileDeliverableRow.previewCropAlignment(): CropAlignedImageView.CropAlignment {
            return if (isInfographicPreview()) {
                CropAlignedImageView.CropAlignment.Top
            } else {
                CropAlignedImageView.CropAlignment.Center
            }
        }

        /**
         * Either of two status labels counts as generated.
         */
        private fun FileDeliverableRow.isGenerated(): Boolean {
            return statusLabel == "已生成" || statusLabel == "已完成"
        }

        /**
         * Retry needs DEFAULT mode, the failed status, a non-blank deliverable id and card type,
         * and retryable explicitly true; a null flag blocks it.
         */
        private fun FileDeliverableRow.canRetry(): Boolean {
            return showDefaultActions() &&
                statusLabel == "生成失败" &&
                item.deliverableId?.isNotBlank() == true &&
                item.cardType?.isNotBlank() == true &&
                item.retryable == true
        }

        /**
         * PDF and PPT signals are checked first, so a file named "a.pdf" with an image/png MIME
         * type still returns false. After that, any image type, name, MIME or common image
         * extension counts.
         */
        private fun FileDeliverableRow.isInfographicPreview(): Boolean {
            val type = item.cardType?.lowercase(Locale.US).orEmpty().trim()
            val typeName = item.cardTypeName?.lowercase(Locale.US).orEmpty().trim()
            val mime = item.mimeType?.lowercase(Locale.US).orEmpty()
            val fileName = item.fileName?.lowercase(Locale.US).orEmpty()
            if (type == "report_pdf") return false
            if (type.contains("pdf") || type.contains("ppt")) return false
            if (typeName.contains("pdf") || typeName.contains("ppt")) return false
            if (fileName.endsWith(".pdf") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) return false
            return type == "infographic" ||
                type == "report_image" ||
                type.contains("image") ||
                typeName == "信息图" ||
                typeName == "infographic" ||
                mime.startsWith("image/") ||
                fileName.endsWith(".png") ||
                fileName.endsWith(".jpg") ||
                fileName.endsWith(".jpeg") ||
                fileName.endsWith(".webp")
        }

        private fun FileDeliverableRow.isExploreCompact(): Boolean {
            return displayMode == DisplayMode.EXPLORE && isGenerated()
        }

        private fun showDefaultActions(): Boolean {
            return displayMode == DisplayMode.DEFAULT
        }

        /**
         * DEFAULT always allows share. In EXPLORE a compact card never does, and other cards need
         * the share capability set to true.
         */
        private fun FileDeliverableRow.canShowShare(compactExplore: Boolean): Boolean {
            return when (displayMode) {
                DisplayMode.DEFAULT -> true
                DisplayMode.EXPLORE -> !compactExplore && item.capabilities?.share == true
            }
        }

        /**
         * The product is truncated, so 10dp at density 2.625 gives 26px, not 26.25.
         */
        private fun dp(value: Int): Int {
            val density = binding.root.resources.displayMetrics.density
            return (value * density).toInt()
        }
    }

    // Content is left to the host: bind and recycle pass the binding to the host callbacks.
    class ExploreHeaderVH(
        private val binding: ItemFilesExploreHeaderBinding,
        private val onHeaderBound: (ItemFilesExploreHeaderBinding) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            onHeaderBound(binding)
        }

        fun recycle(onHeaderRecycled: (ItemFilesExploreHeaderBinding) -> Unit) {
            onHeaderRecycled(binding)
        }
    }

    class FooterVH(
        private val binding: ItemFilesExploreFooterBinding,
        private val onShuffleClick: () -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The listener is set again on every bind, which replaces the previous one.
         */
        fun bind() {
            binding.filesExploreFooterShuffleButton.setOnClickListener { onShuffleClick() }
        }
    }

    class SectionVH(
        private val binding: ItemFileSectionHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The arrow is shown on every bind.
         */
        fun bind(row: FilesListRow.Section) {
            binding.headerLabel.text = row.label
            binding.headerArrow.isVisible = true
        }
    }

    // The view type values only need to be distinct; the when branches above depend on them.
    private companion object {
        const val TYPE_SECTION = 1
        const val TYPE_ITEM = 2
        const val TYPE_EXPLORE_FOOTER = 3
        const val TYPE_EXPLORE_HEADER = 4
        const val DELETE_GAP_DP = 10
        const val INFOGRAPHIC_LABEL_BOTTOM_PADDING_DP = 2
        const val FALLBACK_PREVIEW_KEY = "files-preview:fallback"

        // RecyclerView.NO_ID is -1, so a hash of -1 is remapped.
        fun stableId(value: String): Long {
            // The 32-bit String hash is widened to Long, so distinct keys can still produce the
            // same id.
            val hash = value.hashCode().toLong()
            return if (hash == -1L) -2L else hash
        }

        /**
         * Identity uses the trimmed deliverable id, else a non-zero artifact id, else title, date,
         * card type, source and file name joined with "|". For example, a row with deliverable id
         * d1 gives "deliverable:d1". The returns inside let exit the whole function.
         */
        fun rowIdentity(row: FileDeliverableRow): String {
            row.item.deliverableId?.trim().orEmpty()
                .takeIf { it.isNotEmpty() }
                ?.let { return "deliverable:$it" }
            row.item.artifactId?.takeIf { it != 0.0 }?.toString().orEmpty()
                .takeIf { it.isNotEmpty() }
                ?.let { return "artifact:$it" }
            return listOf(
                row.title,
                row.dateTimeLabel,
                row.item.cardType.orEmpty(),
                row.item.sourceText.orEmpty(),
                row.item.fileName.orEmpty(),
            ).joinToString("|")
        }
    }

    // At most one card is revealed at a time. It is tracked by identity key, not by position, so
    // it stays correct when rows are inserted or removed.
    private var revealedItemKey: String? = null

    // Revealing B while A is revealed sets B and rebinds A so A slides back. Hiding B while B is
    // revealed clears the key. Hiding a card that is not revealed leaves the current key alone.
    // The card at position itself is never notified here, so its view keeps whatever offset the
    // caller already set.
    fun setItemRevealed(position: Int, revealed: Boolean) {
        val key = itemKeyAt(position) ?: return
        val previous = revealedItemKey
        val next = if (revealed) key else previous.takeIf { it != key }
        revealedItemKey = next
        if (previous != null && previous != next) notifyItemForKey(previous, position)
    }

    // Positions outside the list or on non-card rows count as not revealed.
    fun isItemRevealed(position: Int): Boolean {
        val key = itemKeyAt(position) ?: return false
        return key == revealedItemKey
    }

    // Returns null for positions out of range and for section, header or footer rows.
    private fun itemKeyAt(position: Int): String? {
        val row = currentList.getOrNull(position) as? FilesListRow.Item ?: return null
        return itemKey(row.row)
    }

    private fun itemKey(row: FileDeliverableRow): String = rowIdentity(row)

    // Scans the current list for the card with this key. It is skipped if the card is gone or sits
    // at the excluded position.
    private fun notifyItemForKey(key: String, exceptPosition: Int) {
        val position = currentList.indexOfFirst { row ->
            row is FilesListRow.Item && itemKey(row.row) == key
        }
        if (position != -1 && position != exceptPosition) notifyItemChanged(position)
    }
}
