/*
 * Binds transcript segments into rows showing speaker, start time and text, and runs native text
 * selection in each row through a custom action mode offering edit and copy. Row identity comes
 * from keyFor, which also drives the playing highlight: setting playingKey notifies only the old
 * and new rows with a payload that rebinds just the background. Each Vh tracks whether its own
 * selection mode is active. A touch in one row ends selections in the other visible rows. The
 * recycle, detach and attach callbacks tear down, finish or re-arm selection so an action mode
 * does not outlive its row.
 */
package com.bean.client.recording.ui

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.recording.R
import com.bean.client.recording.databinding.ItemRecordingTranscriptSegmentBinding
import com.bean.client.recording.domain.TranscriptSegment
import kotlin.math.max
import kotlin.math.min

class RecordingTranscriptAdapter(
    private val onEditSelection: (TranscriptTextSelection) -> Unit = {},
    private val onCopySelection: (String) -> Unit = {},
    private val onEditSpeaker: (TranscriptSegment) -> Unit = {},
    private val onSegmentClick: (TranscriptSegment) -> Unit = {},
    private val speakerColorForSegment: (TranscriptSegment) -> Int = { seg ->
        val segmentNo = (seg.segmentNo ?: 1).coerceAtLeast(1)
        SPEAKER_COLORS[Math.floorMod(segmentNo - 1, SPEAKER_COLORS.size)]
    },
) : ListAdapter<TranscriptSegment, RecordingTranscriptAdapter.Vh>(
    object : DiffUtil.ItemCallback<TranscriptSegment>() {
        override fun areItemsTheSame(oldItem: TranscriptSegment, newItem: TranscriptSegment): Boolean {
            // Identity follows keyFor, so a segment whose text changes but whose number and times
            // stay the same counts as the same item and is only rebound.
            return keyFor(oldItem) == keyFor(newItem)
        }

        override fun areContentsTheSame(oldItem: TranscriptSegment, newItem: TranscriptSegment): Boolean {
            return oldItem == newItem
        }
    },
) {
    companion object {
        // Payload that rebinds only the playing highlight of a row.
        private object PlayingStatePayload

        /**
         * Menu item ids added in configureSelectionMenu and matched in onActionItemClicked.
         */
        private const val ACTION_EDIT = 1
        private const val ACTION_COPY = 2
        private val SPEAKER_COLORS = intArrayOf(
            0xFFB642D0.toInt(),
            0xFFE14420.toInt(),
            0xFF0088FF.toInt(),
            0xFF000000.toInt(),
            0xFF6251FD.toInt(),
        )

        /**
         * Key built from the segment number, when present, plus begin, end and duration, using -1
         * for each missing time. Segment 3 with begin 1000, end 2500 and no duration gives
         * "n:3:b:1000:e:2500:d:-1". The content hash is added only when all four fields are null.
         * Segments equal in these fields share a key.
         */
        fun keyFor(seg: TranscriptSegment): String = buildString {
            seg.segmentNo?.let { append("n:").append(it).append(':') }
            append("b:").append(seg.beginMs ?: -1)
            append(":e:").append(seg.endMs ?: -1)
            append(":d:").append(seg.durationMs ?: -1)
            if (seg.segmentNo == null && seg.beginMs == null && seg.endMs == null && seg.durationMs == null) {
                append(":c:").append((seg.content ?: "").hashCode())
            }
        }

        /**
         * While a selection is active, selected glyphs on RecordingSelectableTextView are drawn in
         * this color, and the highlight behind them is transparent.
         */
        private const val SELECTED_TEXT_COLOR = 0xFF0088FF.toInt()
        private const val SELECTION_HIGHLIGHT_COLOR = Color.TRANSPARENT
    }

    class Vh(
        private val binding: ItemRecordingTranscriptSegmentBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set from onCreateActionMode until the mode is destroyed or force-finished; while set,
         * row clicks and the playing background are suppressed.
         */
        private var nativeSelectionActionModeActive = false
        /**
         * Kept so the mode can be finished from outside, such as when another row is touched or
         * the view detaches.
         */
        private var activeSelectionActionMode: ActionMode? = null
        /**
         * Latest callback built by configureTranscriptText; ensureNativeSelectionReady reinstalls
         * it and does nothing while it is null after recycle.
         */
        private var selectionActionModeCallback: ActionMode.Callback? = null
        /**
         * Used to recognize a rebind of the same segment while its selection is still active.
         */
        private var boundSegmentKey: String? = null
        /**
         * Last requested playing state, reapplied when the action mode ends.
         */
        private var boundPlaying = false

        fun bind(
            seg: TranscriptSegment,
            playing: Boolean,
            onEditSelection: (TranscriptTextSelection) -> Unit,
            onCopySelection: (String) -> Unit,
            onEditSpeaker: (TranscriptSegment) -> Unit,
            onSegmentClick: (TranscriptSegment) -> Unit,
            speakerColorForSegment: (TranscriptSegment) -> Int,
        ) {
            // A missing or blank speaker name falls back to a fixed label.
            val speaker = seg.speakerName?.trim().orEmpty().ifEmpty { "发言人" }
            val speakerColor = speakerColorForSegment(seg)
            // A missing begin time is shown as time 0.
            val timeLabel = RecordingDetailViewModel.formatSegmentClock(seg.beginMs ?: 0)
            // Visibility is set on every bind because holders are reused.
            binding.speakerLabel.isVisible = true
            binding.segmentBadge.isVisible = true
            binding.segmentTime.isVisible = true
            binding.segmentEditIcon.isVisible = true
            binding.segmentBadge.contentDescription = binding.root.context.getString(
                R.string.recording_detail_speaker_avatar_cd,
                speaker,
            )
            binding.speakerLabel.text = speaker
            binding.speakerLabel.setTextColor(speakerColor)
            binding.speakerLabel.background = null
            binding.speakerLabel.contentDescription = binding.root.context.getString(
                R.string.recording_detail_transcript_annotation_cd,
                timeLabel,
                speaker,
            )
            binding.segmentTime.text = timeLabel
            binding.segmentBadge.avatarColor = speakerColor
            val content = seg.content?.trim().orEmpty()
            configureTranscriptText(seg, content, onEditSelection, onCopySelection)
            binding.speakerLabel.setOnClickListener {
                onEditSpeaker(seg)
            }
            binding.segmentEditIcon.setOnClickListener {
                onEditSpeaker(seg)
            }
            // Clicks while selecting are ignored, so ending or adjusting a selection does not also
            // fire onSegmentClick.
            binding.root.setOnClickListener {
                if (!nativeSelectionActionModeActive) onSegmentClick(seg)
            }
            binding.segmentText.setOnClickListener {
                if (!nativeSelectionActionModeActive) onSegmentClick(seg)
            }
            // Applied last, so the background reflects both the playing state and the selection
            // state.
            bindPlaying(playing)
        }

        fun bindPlaying(playing: Boolean) {
            boundPlaying = playing
            // The playing background is dropped during a selection; onDestroyActionMode calls
            // bindPlaying(boundPlaying) to restore it.
            if (nativeSelectionActionModeActive) {
                binding.root.background = null
                return
            }
            binding.root.background =
                if (playing) {
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_recording_transcript_playing)
                } else {
                    null
                }
        }

        /**
         * Full teardown before reuse: the callback is detached, the text becomes non-selectable,
         * the key is forgotten and the touch guard is removed. configureTranscriptText sets all of
         * these again on the next bind.
         */
        fun resetNativeSelectionForRecycle() {
            finishNativeTextSelection(binding.segmentText, clearCallback = true, keepSelectable = false)
            selectionActionModeCallback = null
            boundSegmentKey = null
            binding.segmentText.setOnTouchListener(null)
        }

        fun finishActiveSelectionForDetach() {
            // Returns early when nothing is selecting. Otherwise the text stays selectable and
            // keeps its callback, so the row works again on reattach.
            if (!nativeSelectionActionModeActive && activeSelectionActionMode == null) return
            finishNativeTextSelection(binding.segmentText, clearCallback = false, keepSelectable = true)
        }

        fun finishNativeTextSelectionForExternalNavigation(exceptTextView: TextView? = null) {
            // The row that received the new touch is skipped so its own selection is not
            // cancelled.
            if (binding.segmentText === exceptTextView) return
            finishNativeTextSelection(binding.segmentText, clearCallback = false, keepSelectable = true)
            ensureNativeSelectionReady()
        }

        fun ensureNativeSelectionReady() {
            // Re-arms selection with the stored callback; without one, such as after recycle,
            // nothing changes.
            val callback = selectionActionModeCallback ?: return
            binding.segmentText.setTextIsSelectable(true)
            binding.segmentText.highlightColor = SELECTION_HIGHLIGHT_COLOR
            binding.segmentText.background = null
            binding.segmentText.customSelectionActionModeCallback = callback
        }

        fun refreshNativeTextSelection() {
            // Does nothing during an active selection; otherwise it drops leftover selection
            // spans, re-arms the view and clears focus and pressed states.
            if (nativeSelectionActionModeActive) return
            clearNativeSelectionSpans(binding.segmentText)
            ensureNativeSelectionReady()
            clearTransientTextSelectionVisualState(binding.segmentText, clearFocus = true)
        }

        private fun configureTranscriptText(
            seg: TranscriptSegment,
            content: String,
            onEditSelection: (TranscriptTextSelection) -> Unit,
            onCopySelection: (String) -> Unit,
        ) {
            val key = keyFor(seg)
            val textView = binding.segmentText
            // Rebinding the same segment while a selection is active keeps the selection alive.
            if (
                nativeSelectionActionModeActive &&
                boundSegmentKey == key &&
                textView.text?.toString() == content
            ) {
                // Only the callback is rebuilt, so it captures the new segment and lambdas; the
                // text and the selection spans stay untouched.
                selectionActionModeCallback =
                    transcriptSelectionActionMode(seg, textView, onEditSelection, onCopySelection)
                installSelectionTouchGuard(textView)
                ensureNativeSelectionReady()
                return
            }
            // A selection on different content or a different segment is ended before the text is
            // replaced.
            if (nativeSelectionActionModeActive) {
                finishNativeTextSelection(textView, clearCallback = false, keepSelectable = true)
            }
            boundSegmentKey = key
            if (textView.text?.toString() != content) {
                textView.text = content
            }
            textView.setTextIsSelectable(true)
            textView.highlightColor = SELECTION_HIGHLIGHT_COLOR
            clearTransientTextSelectionVisualState(textView, clearFocus = true)
            selectionActionModeCallback =
                transcriptSelectionActionMode(seg, textView, onEditSelection, onCopySelection)
            textView.customSelectionActionModeCallback = selectionActionModeCallback
            installSelectionTouchGuard(textView)
        }

        private fun installSelectionTouchGuard(textView: TextView) {
            // The listener returns false, so the TextView still handles every event itself; the
            // listener only coordinates with the surrounding list.
            textView.setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // On down, every other visible row's selection is ended and the recycler
                        // is told a selection touch is starting, before this row prepares its own
                        // selection.
                        findTranscriptRecyclerView(textView)?.let { recycler ->
                            (recycler.adapter as? RecordingTranscriptAdapter)
                                ?.finishNativeTextSelection(recycler, exceptTextView = textView)
                            recycler.clearTextSelectionInteraction()
                            recycler.beginTextSelectionTouch()
                        }
                        prepareNativeSelectionTouch(textView)
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    -> {
                        // Posted so it runs after the TextView has handled the up. If an action
                        // mode started from this touch, the recycler's selection touch stays open
                        // until onDestroyActionMode finishes it.
                        textView.post {
                            if (!nativeSelectionActionModeActive) {
                                findTranscriptRecyclerView(textView)?.finishTextSelectionTouch()
                            }
                            requestParentsDisallowIntercept(textView, false)
                        }
                    }
                }
                false
            }
        }

        private fun transcriptSelectionActionMode(
            seg: TranscriptSegment,
            textView: TextView,
            onEditSelection: (TranscriptTextSelection) -> Unit,
            onCopySelection: (String) -> Unit,
        ): ActionMode.Callback {
            return object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Marks the row as selecting and asks every ancestor to stop intercepting
                    // touches while the selection is shown.
                    nativeSelectionActionModeActive = true
                    activeSelectionActionMode = mode
                    findTranscriptRecyclerView(textView)?.setTextSelectionActionModeActive(true)
                    requestParentsDisallowIntercept(textView, true)
                    setSelectionForegroundActive(textView, true)
                    binding.root.background = null
                    // With no title or subtitle, the bar shows only the two menu items.
                    mode.title = null
                    mode.subtitle = null
                    return configureSelectionMenu(textView, menu)
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return configureSelectionMenu(textView, menu)
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    // If no usable selection remains, the mode is closed and the click is still
                    // reported as consumed.
                    val selected = selectedText(seg, textView) ?: run {
                        mode.finish()
                        return true
                    }
                    return when (item.itemId) {
                        // Each action invokes its callback and then finishes the mode, which leads
                        // to onDestroyActionMode.
                        ACTION_EDIT -> {
                            onEditSelection(selected)
                            mode.finish()
                            true
                        }
                        ACTION_COPY -> {
                            onCopySelection(selected.selectedText)
                            mode.finish()
                            true
                        }
                        else -> false
                    }
                }

                /**
                 * Undoes onCreateActionMode: the foreground is turned off, spans are removed, the
                 * flag is cleared, the recycler and parents are released and the playing
                 * background is restored.
                 */
                override fun onDestroyActionMode(mode: ActionMode) {
                    setSelectionForegroundActive(textView, false)
                    clearNativeSelectionSpans(textView)
                    nativeSelectionActionModeActive = false
                    // Cleared only when it refers to this mode, so a newer mode stored in the
                    // meantime is kept.
                    if (activeSelectionActionMode === mode) {
                        activeSelectionActionMode = null
                    }
                    findTranscriptRecyclerView(textView)?.finishTextSelectionTouch()
                    findTranscriptRecyclerView(textView)?.setTextSelectionActionModeActive(false)
                    requestParentsDisallowIntercept(textView, false)
                    bindPlaying(boundPlaying)
                }
            }
        }

        private fun configureSelectionMenu(textView: TextView, menu: Menu): Boolean {
            // Cleared on both create and prepare so the menu holds exactly edit and copy, both
            // forced onto the bar.
            menu.clear()
            menu.add(Menu.NONE, ACTION_EDIT, Menu.NONE, textView.context.getString(R.string.recording_detail_edit_action))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.add(Menu.NONE, ACTION_COPY, Menu.NONE + 1, textView.context.getString(R.string.recording_detail_copy_action))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            return true
        }

        private fun selectedText(seg: TranscriptSegment, textView: TextView): TranscriptTextSelection? {
            val text = textView.text ?: return null
            // Span-based selection is read first, with the TextView's own selection bounds as a
            // fallback; if either end is missing, the result is null.
            val start = Selection.getSelectionStart(text).takeIf { it >= 0 }
                ?: textView.selectionStart.takeIf { it >= 0 }
                ?: return null
            val end = Selection.getSelectionEnd(text).takeIf { it >= 0 }
                ?: textView.selectionEnd.takeIf { it >= 0 }
                ?: return null
            // The ends are ordered and clamped: start 12 and end 4 in a 10-character text give 4
            // to 10.
            val safeStart = min(start, end).coerceIn(0, text.length)
            val safeEnd = max(start, end).coerceIn(safeStart, text.length)
            if (safeEnd <= safeStart) return null
            val selected = text.subSequence(safeStart, safeEnd).toString()
            if (selected.isBlank()) return null
            // Offsets refer to the trimmed content shown in the row, not to the raw segment
            // content.
            return TranscriptTextSelection(
                seg,
                selected,
                safeStart,
                safeEnd,
            )
        }

        private fun finishNativeTextSelection(
            textView: TextView,
            clearCallback: Boolean,
            keepSelectable: Boolean,
        ) {
            setSelectionForegroundActive(textView, false)
            // The active mode is finished if one exists; the lines below reset the flags and views
            // directly, so the reset also holds when no mode exists.
            activeSelectionActionMode?.finish()
            activeSelectionActionMode = null
            nativeSelectionActionModeActive = false
            findTranscriptRecyclerView(textView)?.finishTextSelectionTouch()
            findTranscriptRecyclerView(textView)?.setTextSelectionActionModeActive(false)
            if (clearCallback) {
                textView.customSelectionActionModeCallback = null
            }
            clearNativeSelectionSpans(textView)
            // Only resetNativeSelectionForRecycle passes false here.
            textView.setTextIsSelectable(keepSelectable)
            clearTransientTextSelectionVisualState(textView, clearFocus = true)
        }

        private fun prepareNativeSelectionTouch(textView: TextView) {
            // Stale spans and selectability are reset only when no selection is active; a touch
            // during an active selection leaves its spans in place.
            if (!nativeSelectionActionModeActive) {
                clearNativeSelectionSpans(textView)
                // Toggling selectability resets any stale selection state in the TextView.
                textView.setTextIsSelectable(false)
                textView.setTextIsSelectable(true)
                textView.highlightColor = SELECTION_HIGHLIGHT_COLOR
                textView.customSelectionActionModeCallback = selectionActionModeCallback
            }
            clearTransientTextSelectionVisualState(textView, clearFocus = true)
            ensureNativeSelectionReady()
            // The view takes focus for this touch, then pressed and activated states are cleared
            // again without dropping that focus.
            textView.requestFocusFromTouch()
            clearTransientTextSelectionVisualState(textView, clearFocus = false)
        }

        private fun clearNativeSelectionSpans(textView: TextView) {
            val text = textView.text
            // Text that is not Spannable has no selection spans to remove.
            if (text is Spannable) {
                Selection.removeSelection(text)
            }
        }

        private fun setSelectionForegroundActive(textView: TextView, active: Boolean) {
            // Only RecordingSelectableTextView has the custom foreground; any other TextView is
            // left unchanged.
            if (textView is RecordingSelectableTextView) {
                textView.selectionForegroundColor = SELECTED_TEXT_COLOR
                textView.drawSelectionForeground = active
            }
        }

        private fun clearTransientTextSelectionVisualState(textView: TextView, clearFocus: Boolean) {
            if (clearFocus) textView.clearFocus()
            textView.isActivated = false
            textView.isPressed = false
            textView.isSelected = false
            textView.background = null
            // The row root is reset too, so the row itself does not look pressed or selected.
            binding.root.isActivated = false
            binding.root.isPressed = false
            binding.root.isSelected = false
        }

        private fun requestParentsDisallowIntercept(textView: TextView, disallow: Boolean) {
            // Walks every ancestor up to the root, not just the direct parent.
            var current: ViewParent? = textView.parent
            while (current != null) {
                current.requestDisallowInterceptTouchEvent(disallow)
                current = current.parent
            }
        }

        private fun findTranscriptRecyclerView(textView: TextView): RecordingTranscriptRecyclerView? {
            // Returns the nearest RecordingTranscriptRecyclerView ancestor, or null when there is
            // none.
            var current: ViewParent? = textView.parent
            while (current != null) {
                if (current is RecordingTranscriptRecyclerView) return current
                current = current.parent
            }
            return null
        }

    }

    // Setting the same key does nothing. Otherwise every row whose key matches the old or the new
    // value gets the payload, so rows sharing a key change together. Each change scans the whole
    // current list.
    var playingKey: String? = null
        set(value) {
            if (field == value) return
            val old = field
            field = value
            for ((i, seg) in currentList.withIndex()) {
                val k = keyFor(seg)
                if (k == old || k == value) {
                    notifyItemChanged(i, PlayingStatePayload)
                }
            }
        }

    fun finishNativeTextSelection(recyclerView: RecyclerView, exceptTextView: TextView? = null) {
        // Visits only the recycler's current child views; holders not attached as children are
        // skipped.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? Vh
            holder?.finishNativeTextSelectionForExternalNavigation(exceptTextView)
        }
    }

    fun refreshNativeTextSelection(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? Vh
            holder?.refreshNativeTextSelection()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vh {
        return Vh(
            ItemRecordingTranscriptSegmentBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )
    }

    override fun onBindViewHolder(holder: Vh, position: Int) {
        val segment = getItem(position)
        holder.bind(
            seg = segment,
            playing = keyFor(segment) == playingKey,
            onEditSelection = onEditSelection,
            onCopySelection = onCopySelection,
            onEditSpeaker = onEditSpeaker,
            onSegmentClick = onSegmentClick,
            speakerColorForSegment = speakerColorForSegment,
        )
    }

    override fun onBindViewHolder(
        holder: Vh,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Without PlayingStatePayload, super performs a full bind through the two-argument
        // onBindViewHolder.
        if (payloads.any { it === PlayingStatePayload }) {
            val segment = getItem(position)
            holder.bindPlaying(keyFor(segment) == playingKey)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewRecycled(holder: Vh) {
        // Selection is torn down before the holder is reused.
        holder.resetNativeSelectionForRecycle()
        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: Vh) {
        // Ends any live action mode while keeping the row selectable for reattach.
        holder.finishActiveSelectionForDetach()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: Vh) {
        super.onViewAttachedToWindow(holder)
        // Runs after super, so a holder detached during a selection becomes selectable again with
        // its stored callback.
        holder.ensureNativeSelectionReady()
    }

}
