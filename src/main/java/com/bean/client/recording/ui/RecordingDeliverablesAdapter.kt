/*
 * Shows recording deliverables in a RecyclerView, one card per FileDeliverableRow, and switches
 * each card between a finished-result layout and a compact status layout according to the row's
 * status label. The adapter diffs rows by deliverable id and creates holders. It passes recycle,
 * attach and detach callbacks on to each holder, and it keeps every holder it creates so that
 * dispose can tear them all down. A holder's bind first compares a derived row identity to decide
 * whether the old preview must be cleared. It then either loads a top-cropped preview through Coil
 * with badges and actions, or shows status text and runs looping icon and shadow animations while
 * the row is generating. Animations follow window attachment: detaching stops them, and attaching
 * restarts them only if the last status bind enabled them.
 */
package com.bean.client.recording.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.util.CoilUtils

import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.deliverableType
import com.bean.client.recording.R
import com.bean.client.recording.databinding.ItemRecordingDeliverableRowBinding

import java.util.Locale

/**
 * The four callbacks are handed to every holder; onMoreClick also receives the more button view
 * itself.
 */
class RecordingDeliverablesAdapter(
    private val onClick: (FileDeliverableRow) -> Unit,
    private val onRetryClick: (FileDeliverableRow) -> Unit,
    private val onShareClick: (FileDeliverableRow) -> Unit,
    private val onMoreClick: (FileDeliverableRow, View) -> Unit,
) : ListAdapter<FileDeliverableRow, RecordingDeliverablesAdapter.Vh>(
    object : DiffUtil.ItemCallback<FileDeliverableRow>() {
        /**
         * orEmpty maps a null id to the empty string, so any two rows without an id count as the
         * same item and are then compared by contents.
         */
        override fun areItemsTheSame(a: FileDeliverableRow, b: FileDeliverableRow): Boolean {
            return a.item.deliverableId.orEmpty() == b.item.deliverableId.orEmpty()
        }

        override fun areContentsTheSame(a: FileDeliverableRow, b: FileDeliverableRow): Boolean {
            // Relies on FileDeliverableRow.equals; when it returns false, the holder is rebound
            // with the new row.
            return a == b
        }
    }
) {
    // Every holder created so far, in creation order, so dispose can stop their animations and
    // drop their listeners; only dispose removes entries.
    private val holders = LinkedHashSet<Vh>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vh {
        // Inflated with attachToParent false because RecyclerView attaches item views itself; the
        // new holder is registered in holders.
        val binding = ItemRecordingDeliverableRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Vh(
            binding = binding,
            onClick = onClick,
            onRetryClick = onRetryClick,
            onShareClick = onShareClick,
            onMoreClick = onMoreClick,
        ).also { holders.add(it) }
    }

    override fun onBindViewHolder(holder: Vh, position: Int) = holder.bind(getItem(position))

    // Clears animations, the preview and the identity before the holder goes to the pool, so the
    // next bind treats whatever row it gets as new.
    override fun onViewRecycled(holder: Vh) {
        holder.resetTransientState()
        super.onViewRecycled(holder)
    }

    fun dispose() {
        // Iterates over a copy and then empties the set; a holder created after this call is
        // tracked again.
        holders.toList().forEach(Vh::dispose)
        holders.clear()
    }

    override fun onViewAttachedToWindow(holder: Vh) {
        super.onViewAttachedToWindow(holder)
        // Restarts status animations only for holders whose last bind enabled them.
        holder.onAttachedToWindow()
    }

    override fun onViewDetachedFromWindow(holder: Vh) {
        // Stops animations but keeps statusAnimationEnabled, so a generating card that scrolls
        // back in resumes animating through onAttachedToWindow.
        holder.onDetachedFromWindow()
        super.onViewDetachedFromWindow(holder)
    }

    // Binds one row into either the generated card or the generating card, and owns that card's
    // animators and preview-load bookkeeping.
    class Vh(
        private val binding: ItemRecordingDeliverableRowBinding,
        private val onClick: (FileDeliverableRow) -> Unit,
        private val onRetryClick: (FileDeliverableRow) -> Unit,
        private val onShareClick: (FileDeliverableRow) -> Unit,
        private val onMoreClick: (FileDeliverableRow, View) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Rotate-and-pulse set running on the compact icon; null when stopped.
         */
        private var statusIconAnimator: AnimatorSet? = null
        /**
         * Looping elevation and shadow-colour animator on the card root; null when stopped.
         */
        private var statusShadowAnimator: ValueAnimator? = null
        /**
         * Whether the last status bind wants animations; onAttachedToWindow reads it to decide
         * whether to restart them.
         */
        private var statusAnimationEnabled = false
        /**
         * The rowIdentity of the row last bound; a different identity means the current preview
         * belongs to another row and must be cleared.
         */
        private var boundRowIdentity: String? = null
        /**
         * Cache key of the last requested preview, FALLBACK_PREVIEW_KEY while the fallback is
         * shown, or null to force the next bindPreview to load.
         */
        internal var boundPreviewKey: String? = null

        init {
            // The top-crop matrix depends on the view size, so it is recomputed whenever the image
            // view's width or height changes; moves that keep the same size are ignored.
            binding.previewImage.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val changed = right - left != oldRight - oldLeft ||
                    bottom - top != oldBottom - oldTop
                if (changed) {
                    applyTopCropScale(view as ImageView)
                }
            }
        }

        fun bind(row: FileDeliverableRow) {
            val identity = rowIdentity(row)
            // The preview is cleared only when the row changes, so rebinding the same row with new
            // data keeps its current image; a null boundPreviewKey makes bindPreview load again.
            if (boundRowIdentity != identity) {
                boundPreviewKey = null
                CoilUtils.dispose(binding.previewImage)
                binding.previewImage.setImageDrawable(previewFallbackDrawable())
                binding.previewImage.imageMatrix = Matrix()
                boundRowIdentity = identity
            }
            // Only the exact finished label selects the result card; failed, generating and any
            // other label go to the status card.
            val isResult = isResult(row)
            binding.generatedCard.isVisible = isResult
            binding.generatingCard.isVisible = !isResult
            binding.root.setOnClickListener { onClick(row) }
            binding.root.contentDescription = cardContentDescription(row, isResult)

            if (isResult) {
                bindGenerated(row)
            } else {
                bindStatus(row)
            }
        }

        /**
         * Does the same preview cleanup as a row change in bind and also stops animations; the
         * null identity makes the next bind clear the preview again, even for the same row.
         */
        fun resetTransientState() {
            statusAnimationEnabled = false
            boundPreviewKey = null
            boundRowIdentity = null
            stopStatusIconAnimation()
            stopStatusShadowAnimation()
            CoilUtils.dispose(binding.previewImage)
            binding.previewImage.setImageDrawable(previewFallbackDrawable())
            binding.previewImage.imageMatrix = Matrix()
        }

        fun onAttachedToWindow() {
            if (statusAnimationEnabled) {
                startStatusIconAnimation()
                startStatusShadowAnimation()
            }
        }

        fun onDetachedFromWindow() {
            stopStatusIconAnimation()
            stopStatusShadowAnimation()
        }

        /**
         * Final teardown that also drops click listeners so the holder no longer calls the
         * caller's lambdas; unlike resetTransientState, it keeps the row identity and preview key.
         */
        fun dispose() {
            statusAnimationEnabled = false
            stopStatusIconAnimation()
            stopStatusShadowAnimation()
            CoilUtils.dispose(binding.previewImage)
            binding.previewImage.setImageDrawable(previewFallbackDrawable())
            binding.root.setOnClickListener(null)
            binding.retryButton.setOnClickListener(null)
            binding.moreButton.setOnClickListener(null)
            binding.actionButton.setOnClickListener(null)
        }

        private fun bindGenerated(row: FileDeliverableRow) {
            // A result card never animates; stopping the animators also restores the static card
            // shadow.
            statusAnimationEnabled = false
            stopStatusIconAnimation()
            stopStatusShadowAnimation()
            binding.retryButton.isVisible = false
            binding.retryButton.setOnClickListener(null)
            binding.title.text = row.title
            binding.dateTime.text = row.dateTimeLabel
            val sourceLabel = sourceLabel(row)
            binding.source.text = sourceLabel
            binding.source.isVisible = sourceLabel.isNotBlank()
            binding.size.text = row.sizeLabel
            binding.size.isVisible = row.sizeLabel.isNotBlank()
            binding.cardLogo.setImageResource(typeIcon(row))
            binding.moreButton.setOnClickListener { onMoreClick(row, binding.moreButton) }
            binding.actionButton.setOnClickListener { onShareClick(row) }
            bindPreview(row)
            bindBadges(row)
        }

        private fun bindStatus(row: FileDeliverableRow) {
            val failed = isFailed(row)
            // A failure that can be retried shows the retry button on a taller card; a failure
            // that cannot be retried gets the dimmed title colour instead.
            val canRetry = failed && row.canRetry
            updateStatusCardLayout(failed = failed, retryable = canRetry)
            binding.compactIcon.setImageResource(
                if (failed) R.drawable.recording_deliverable_status_failed_icon
                else R.drawable.recording_deliverable_generating_icon
            )
            binding.compactTitle.text = statusDisplayTitle(row)
            binding.compactTitle.setTextColor(if (failed && !canRetry) { STATUS_FAILED_TEXT_COLOR } else { Color.BLACK })
            binding.compactDateTime.text = row.dateTimeLabel
            binding.compactSource.text = sourceLabel(row)
            binding.retryButton.isVisible = failed && row.canRetry
            binding.retryButton.setOnClickListener(
                if (failed && row.canRetry) {
                    View.OnClickListener { onRetryClick(row) }
                } else {
                    null
                }
            )
            // A status card shows no preview, so the key is cleared and a later switch to the
            // result card loads the preview again.
            boundPreviewKey = null
            stopStatusIconAnimation()
            stopStatusShadowAnimation()
            // Animators are stopped and then started fresh on every status bind; the flag lets
            // onAttachedToWindow restart them after a detach.
            statusAnimationEnabled = !failed
            if (failed) {
                stopStatusIconAnimation()
            } else {
                startStatusIconAnimation()
                startStatusShadowAnimation()
            }
        }

        /**
         * Applies fixed dp geometry for the two status looks, for example a 122 dp card for a
         * retryable failure and 84 dp for every other status. Each LayoutParams is reassigned so
         * the view requests a new layout, and children whose params are not ConstraintLayout
         * params are left unchanged.
         */
        private fun updateStatusCardLayout(failed: Boolean, retryable: Boolean) {
            binding.generatingCard.layoutParams = binding.generatingCard.layoutParams.apply {
                height = dp(if (retryable) RETRYABLE_STATUS_CARD_HEIGHT_DP else STATUS_CARD_HEIGHT_DP)
            }
            (binding.compactIcon.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.marginStart = dp(if (failed) 14 else 15)
                lp.topMargin = dp(if (failed) 21 else 18)
                binding.compactIcon.layoutParams = lp
            }
            (binding.compactTitle.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.marginStart = dp(if (failed) 40 else 41)
                lp.marginEnd = dp(if (failed) 7 else 6)
                lp.height = dp(if (failed) 28 else 22)
                binding.compactTitle.layoutParams = lp
            }
            (binding.compactMeta.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.topMargin = dp(if (failed) 50 else 48)
                lp.marginEnd = dp(14)
                binding.compactMeta.layoutParams = lp
            }
        }

        private fun bindPreview(row: FileDeliverableRow) {
            // previewUrl picks the URL and resolveUrl combines it with the current environment's
            // base URL; cacheKey derives the single key used for both the memory and the disk
            // cache.
            val rawUrl = RecordingDeliverablePreviewPolicy.previewUrl(row)
            if (rawUrl.isBlank()) {
                showPreviewFallback()
                return
            }

            val resolvedUrl = RecordingDeliverablePreviewPolicy.resolveUrl(
                rawUrl,
                EnvironmentRepository.getEnvironment(binding.previewImage.context).baseUrl,
            )
            val previewKey = RecordingDeliverablePreviewPolicy.cacheKey(row, resolvedUrl)
            // Rebinding with the same key skips the request, so list updates neither restart a
            // load nor flicker the image.
            if (boundPreviewKey == previewKey) return
            boundPreviewKey = previewKey

            // Whatever is already showing, the previous image or the fallback colour, serves as
            // both placeholder and error image, so a pending or failed load never blanks the card.
            val placeholder = binding.previewImage.drawable ?: previewFallbackDrawable()
            binding.previewImage.load(resolvedUrl) {
                // Request headers come from OssRequestHeaders for this exact URL, together with a
                // fixed name string.
                headers(OssRequestHeaders.coilHeadersForUrl(binding.previewImage.context, resolvedUrl, "recording_detail_deliverable_preview"))
                memoryCacheKey(previewKey)
                diskCacheKey(previewKey)
                placeholder(placeholder)
                error(placeholder)
                crossfade(false)
                listener(
                    onSuccess = { _, _ ->
                        binding.previewImage.post {
                            if (boundPreviewKey == previewKey) {
                                applyTopCropScale(binding.previewImage)
                            }
                        }
                    },
                    onError = { _, _ ->
                        if (boundPreviewKey == previewKey) {
                            boundPreviewKey = null
                        }
                    }
                )
            }
        }

        private fun showPreviewFallback() {
            // Records the fallback under its own key, and CoilUtils.dispose cancels any pending
            // request so that a late result cannot replace the fallback.
            boundPreviewKey = FALLBACK_PREVIEW_KEY
            CoilUtils.dispose(binding.previewImage)
            binding.previewImage.setImageDrawable(previewFallbackDrawable())
            binding.previewImage.imageMatrix = Matrix()
        }

        private fun previewFallbackDrawable(): ColorDrawable {
            return ColorDrawable(PREVIEW_FALLBACK_COLOR)
        }

        // Scales the image to fill the view, centred horizontally and pinned to the top edge.
        internal fun applyTopCropScale(imageView: ImageView) {
            val drawable = imageView.drawable ?: return
            val drawableWidth = drawable.intrinsicWidth
            val drawableHeight = drawable.intrinsicHeight
            val viewWidth = imageView.width
            val viewHeight = imageView.height
            // Bails out until both the view and the drawable have real sizes; a ColorDrawable
            // reports an intrinsic size of -1, so the fallback colour is never scaled.
            if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) return

            // The larger ratio makes the image cover both dimensions. For example, with a 200x300
            // px view and a 100x100 drawable, scale = max(2, 3) = 3, so the image is drawn at
            // 300x300 and dx = (200 − 300) × 0.5 = −50. That cuts 50 px from each side, and any
            // overflow in height is cut only from the bottom.
            val scale = maxOf(
                viewWidth.toFloat() / drawableWidth,
                viewHeight.toFloat() / drawableHeight,
            )
            val dx = (viewWidth - drawableWidth * scale) * 0.5f
            imageView.imageMatrix = Matrix().apply {
                setScale(scale, scale)
                postTranslate(dx, 0f)
            }
        }

        private fun bindBadges(row: FileDeliverableRow) {
            // Chips are rebuilt from scratch on each bind because holders are reused across rows.
            binding.pageBadges.removeAllViews()
            binding.fileBadges.removeAllViews()

            // Page badges use the dark chip style and summary badges the light one, with at most
            // three chips each.
            badgeLabels(row.item.pageBadges).forEachIndexed { index, label ->
                binding.pageBadges.addView(chip(label = label, index = index, dark = true))
            }
            binding.pageBadges.isVisible = binding.pageBadges.childCount > 0

            badgeLabels(row.item.summaryBadges).forEachIndexed { index, label ->
                binding.fileBadges.addView(chip(label = label, index = index, dark = false))
            }
            // For file badges, the surrounding scroll container is what gets hidden.
            binding.fileBadgesScroll.isVisible = binding.fileBadges.childCount > 0
        }

        /**
         * Trims, drops empty labels, removes duplicates while keeping the first occurrence, and
         * caps the list at three: [" A ", "A", "", "B", "C", "D"] gives [A, B, C].
         */
        private fun badgeLabels(values: List<String>): List<String> {
            return values
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .take(3)
        }

        /**
         * Builds a single-line chip 28 dp high with 10 dp side padding and no ellipsis. Chips
         * after the first get a 6 dp start margin, and labels of four or more characters get a 72
         * dp minimum width instead of 68.
         */
        private fun chip(label: String, index: Int, dark: Boolean): TextView {
            val tv = TextView(binding.root.context)
            tv.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(28)
            ).apply {
                if (index > 0) {
                    marginStart = dp(6)
                }
            }
            tv.minWidth = dp(if (label.length >= 4) 72 else 68)
            tv.gravity = Gravity.CENTER
            tv.includeFontPadding = false
            tv.maxLines = 1
            tv.isSingleLine = true
            tv.ellipsize = null
            tv.setPadding(dp(10), 0, dp(10), 0)
            tv.text = label
            tv.setTextSize(12f)
            tv.setTextColor(if (dark) 0xFFFFFFFF.toInt() else 0xFF000000.toInt())
            tv.setBackgroundResource(if (dark) R.drawable.bg_result_chip_dark else R.drawable.bg_result_chip)
            return tv
        }

        /**
         * Builds the accessibility text for the whole card from title (or status title), status,
         * time and source. Each value is trimmed, empties and the "—" placeholder are dropped,
         * duplicates are removed, and the rest is joined with a full-width comma. For example,
         * "A", "—", "B", "A" gives "A，B".
         */
        private fun cardContentDescription(row: FileDeliverableRow, result: Boolean): String {
            val values = if (result) {
                listOf(row.title, row.statusLabel, row.dateTimeLabel, sourceLabel(row))
            } else {
                listOf(statusDisplayTitle(row), row.statusLabel, row.dateTimeLabel, sourceLabel(row))
            }
            return values
                .map { it.trim() }
                .filter { it.isNotEmpty() && it != "—" }
                .distinct()
                .joinToString("，")
        }

        /**
         * For generating rows, a blank or default title is replaced by a progress text built from
         * typeLabel; other rows fall back to DEFAULT_DELIVERABLE_TITLE only when the title is
         * blank.
         */
        private fun statusDisplayTitle(row: FileDeliverableRow): String {
            val title = row.title.trim()
            if (isGenerating(row)) {
                return if (title.isNotEmpty() && title != DEFAULT_DELIVERABLE_TITLE) {
                    title
                } else {
                    "正在生成${typeLabel(row)}..."
                }
            }
            return title.ifEmpty { DEFAULT_DELIVERABLE_TITLE }
        }

        private fun sourceLabel(row: FileDeliverableRow): String {
            // Returns the trimmed source text, or the fixed default string when it is null or
            // blank, so the result is never empty.
            return row.item.sourceText
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: "来自录音"
        }

        private fun typeLabel(row: FileDeliverableRow): String {
            val rawName = row.item.cardTypeName?.trim().orEmpty()
            // Locale.US keeps lowercasing independent of the device locale. A display name
            // containing "ppt" or "pdf" is normalised, and any other non-empty name is returned as
            // written.
            val lowerName = rawName.lowercase(Locale.US)
            if (lowerName.contains("ppt")) return "PPT"
            if (lowerName.contains("pdf")) return "PDF"
            if (lowerName.contains("信息图") || lowerName.contains("infographic") || lowerName.contains("image")) return "信息图"
            if (rawName.isNotEmpty()) return rawName

            // cardType and the file extension decide only when there is no display name; for
            // example, fileName "deck.PPTX" lowercases to deck.pptx and yields "PPT".
            val cardType = row.item.cardType?.lowercase(Locale.US).orEmpty()
            val fileName = row.item.fileName?.lowercase(Locale.US).orEmpty()
            return when {
                cardType.contains("ppt") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") -> "PPT"
                cardType.contains("pdf") || fileName.endsWith(".pdf") -> "PDF"
                cardType.contains("image") || cardType == "infographic" -> "信息图"
                else -> "成果"
            }
        }

        private fun typeIcon(row: FileDeliverableRow): Int {
            // The when has no else branch, so it must stay exhaustive over DeliverableType; any
            // new type needs a branch here.
            return when (row.item.deliverableType()) {
                DeliverableType.Ppt -> R.drawable.ic_deliverable_type_ppt_ios
                DeliverableType.Pdf -> R.drawable.ic_deliverable_type_pdf_ios
                DeliverableType.Infographic -> R.drawable.ic_deliverable_type_image_ios
                DeliverableType.Unknown -> R.drawable.ic_deliverable_type_default_ios
            }
        }

        /**
         * Picks an identity by priority: the trimmed deliverableId, then a non-zero artifactId,
         * then a composite of title, time label and card type. The prefixes keep the three kinds
         * from ever matching one another. The composite changes whenever the title or time label
         * changes, and that counts as a new row, which clears the preview.
         */
        private fun rowIdentity(row: FileDeliverableRow): String {
            row.item.deliverableId?.trim()?.takeIf { it.isNotEmpty() }?.let {
                return "deliverable:$it"
            }
            row.item.artifactId?.takeIf { it != 0.0 }?.let {
                return "artifact:$it"
            }
            return "fallback:${row.title}:${row.dateTimeLabel}:${row.item.cardType.orEmpty()}"
        }

        /**
         * Status is decided by exact label strings, and the "—" placeholder also counts as
         * generating.
         */
        private fun isGenerating(row: FileDeliverableRow): Boolean =
            row.statusLabel == "生成中" || row.statusLabel == "—"

        private fun isFailed(row: FileDeliverableRow): Boolean =
            row.statusLabel == "生成失败"

        private fun isResult(row: FileDeliverableRow): Boolean =
            row.statusLabel == "已生成"

        private fun startStatusIconAnimation() {
            val startedAnimator = statusIconAnimator
            // Returns early when a set is already running, so a repeated start does not reset the
            // motion.
            if (startedAnimator?.isStarted == true) return

            stopStatusIconAnimation()
            val icon = binding.compactIcon
            // Rotation loops linearly every 1450 ms, while both scales swing from 0.72 to 1.32 and
            // back over 1350 ms each way, so the spin and the pulse drift out of phase.
            val rotation = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f).apply {
                duration = 1450L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
            val scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 0.72f, 1.32f).apply {
                duration = 1350L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 0.72f, 1.32f).apply {
                duration = 1350L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            statusIconAnimator = AnimatorSet().apply {
                playTogether(rotation, scaleX, scaleY)
            }.also { animator ->
                animator.start()
            }
        }

        private fun stopStatusIconAnimation() {
            // Listeners are removed before cancel; afterwards the icon's rotation and scale are
            // reset so a stopped or failed icon sits at rest.
            statusIconAnimator?.run {
                removeAllListeners()
                cancel()
            }
            statusIconAnimator = null
            binding.compactIcon.rotation = 0f
            binding.compactIcon.scaleX = 1f
            binding.compactIcon.scaleY = 1f
        }

        private fun startStatusShadowAnimation() {
            val animator = statusShadowAnimator
            // Uses the same early return as the icon animator when it is already running.
            if (animator != null && animator.isStarted) return

            stopStatusShadowAnimation()
            // The middle frame is applied before start; the animator then swings from 0 to 1 and
            // back, each direction taking STATUS_SHADOW_DURATION_MS.
            applyStatusShadowFrame(0.5f)
            statusShadowAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = STATUS_SHADOW_DURATION_MS
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    applyStatusShadowFrame(animation.animatedValue as Float)
                }
            }.also { breathingAnimator ->
                breathingAnimator.start()
            }
        }

        private fun stopStatusShadowAnimation() {
            statusShadowAnimator?.run {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
            }
            statusShadowAnimator = null
            // Restores the static look: 20 dp elevation and STATIC_CARD_SHADOW_COLOR for both the
            // ambient and the spot shadow.
            binding.root.cardElevation = dp(STATIC_CARD_SHADOW_RADIUS_DP)
            binding.root.outlineAmbientShadowColor = STATIC_CARD_SHADOW_COLOR
            binding.root.outlineSpotShadowColor = STATIC_CARD_SHADOW_COLOR
        }

        private fun applyStatusShadowFrame(fraction: Float) {
            // Maps fraction linearly to an elevation of 9 to 18 dp and a shadow alpha of 0.2 to
            // 0.46. At 0.5 that gives 9 + 0.5 × 9 = 13.5 dp and an alpha of (0.2 + 0.5 × 0.26) ×
            // 255 = 84.15, truncated to 84.
            binding.root.cardElevation = dp(STATUS_SHADOW_MIN_RADIUS_DP + fraction * (STATUS_SHADOW_MAX_RADIUS_DP - STATUS_SHADOW_MIN_RADIUS_DP))
            val alpha = ((STATUS_SHADOW_MIN_ALPHA + fraction * (STATUS_SHADOW_MAX_ALPHA - STATUS_SHADOW_MIN_ALPHA)) * 255f).toInt()
            val shadowColor = Color.argb(
                alpha,
                STATUS_SHADOW_RED,
                STATUS_SHADOW_GREEN,
                STATUS_SHADOW_BLUE,
            )
            binding.root.outlineAmbientShadowColor = shadowColor
            binding.root.outlineSpotShadowColor = shadowColor
        }

        /**
         * Truncates toward zero: at density 2.75, 15 dp gives 41.25, which becomes 41 px.
         */
        private fun dp(value: Int): Int = (value * binding.root.resources.displayMetrics.density).toInt()

        /**
         * The Float variant keeps fractions; it is used for elevation values.
         */
        private fun dp(value: Float): Float = value * binding.root.resources.displayMetrics.density

        /**
         * Sizes are in dp and pass through dp(); colours are ARGB ints with alpha first.
         */
        private companion object {
            const val DEFAULT_DELIVERABLE_TITLE = "生成物"
            const val PREVIEW_FALLBACK_COLOR = 0xFFE5E5EA.toInt()
            const val STATUS_CARD_HEIGHT_DP = 84
            const val RETRYABLE_STATUS_CARD_HEIGHT_DP = 122
            const val STATIC_CARD_SHADOW_RADIUS_DP = 20f
            const val STATUS_SHADOW_MIN_RADIUS_DP = 9f
            const val STATUS_SHADOW_MAX_RADIUS_DP = 18f
            const val STATUS_SHADOW_DURATION_MS = 1650L
            const val STATUS_SHADOW_MIN_ALPHA = 0.2f
            const val STATUS_SHADOW_MAX_ALPHA = 0.46f
            const val STATUS_SHADOW_RED = 182
            const val STATUS_SHADOW_GREEN = 66
            const val STATUS_SHADOW_BLUE = 208
            val STATIC_CARD_SHADOW_COLOR = Color.argb(25, 0, 0, 0)
            val STATUS_FAILED_TEXT_COLOR = Color.argb(127, 0, 0, 0)
            const val FALLBACK_PREVIEW_KEY = "recording-detail-preview:placeholder"
        }
    }
}
