/*
 * Shows transcript drafts as editable rows, hiding drafts flagged deleted, and keeps each row's
 * text, highlight and one-time focus in step with a shared draft list. submitDrafts replaces the
 * list and the focus target. Rows write edits back through updateDraft and deletions through
 * markDeleted, and currentDrafts returns a copy that still holds deleted entries. Adapter
 * positions are computed over the filtered visible list, while edits and deletions search the full
 * list by segment key. One key at a time is held in selectedKey as the highlighted row.
 */
package com.bean.client.recording.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.recording.databinding.ItemRecordingTranscriptEditSegmentBinding
import com.bean.client.recording.domain.TranscriptSegment

/**
 * onSegmentDeleted runs only when a draft is newly flagged deleted, whether from the delete button
 * or from clearing the text.
 */
internal class RecordingTranscriptEditAdapter(
    val onSegmentDeleted: () -> Unit,
    private val speakerColorForSegment: (TranscriptSegment) -> Int,
) : RecyclerView.Adapter<RecordingTranscriptEditAdapter.Vh>() {

    /**
     * Deleted drafts stay in this list, so indexes into it differ from adapter positions once
     * anything is deleted.
     */
    private val drafts = mutableListOf<TranscriptEditDraft>()
    /**
     * The focus target is applied once: focusConsumed turns true when the matching row first
     * binds, so later rebinds of that row do not pull focus again.
     */
    private var focus: TranscriptEditFocus? = null
    private var focusConsumed = false
    private var selectedKey: String? = null

    fun submitDrafts(items: List<TranscriptEditDraft>, focus: TranscriptEditFocus?) {
        drafts.clear()
        drafts.addAll(items)
        this.focus = focus
        // With no target the flag starts consumed, so bind never tries to focus anything.
        focusConsumed = focus == null
        selectedKey = focus?.key
        notifyDataSetChanged()
    }

    fun currentDrafts(): List<TranscriptEditDraft> = drafts.toList()

    /**
     * Returns -1 when the key is absent or its draft is deleted.
     */
    fun visibleIndexOf(key: String): Int =
        visibleDrafts().indexOfFirst { RecordingTranscriptAdapter.keyFor(it.segment) == key }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vh {
        val binding = ItemRecordingTranscriptEditSegmentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return Vh(binding)
    }

    override fun getItemCount(): Int = visibleDrafts().size

    override fun onBindViewHolder(holder: Vh, position: Int) {
        holder.bind(visibleDrafts()[position])
    }

    /**
     * The list is filtered again on every call, so counts and positions follow markDeleted without
     * separate index bookkeeping.
     */
    private fun visibleDrafts(): List<TranscriptEditDraft> = drafts.filterNot { it.deleted }

    /**
     * With notifyNew false, only the old row is refreshed; the row's own handlers repaint
     * themselves, which avoids a rebind that would reset the EditText's text and cursor.
     */
    private fun select(key: String, notifyNew: Boolean = true) {
        if (selectedKey == key) return
        val previous = selectedKey
        selectedKey = key
        previous?.let { key ->
            val previousIndex = visibleIndexOf(key)
            if (previousIndex >= 0) {
                notifyItemChanged(previousIndex)
            }
        }
        if (notifyNew) {
            val newIndex = visibleIndexOf(key)
            if (newIndex >= 0) {
                notifyItemChanged(newIndex)
            }
        }
    }

    /**
     * Matching by key finds the current entry even though rows hold the draft they were bound
     * with. There is no notify, because the EditText already shows the text.
     */
    fun updateDraft(draft: TranscriptEditDraft, content: String) {
        val index = drafts.indexOfFirst {
            RecordingTranscriptAdapter.keyFor(it.segment) == RecordingTranscriptAdapter.keyFor(draft.segment)
        }
        if (index >= 0) {
            drafts[index] = drafts[index].copy(content = content)
        }
    }

    fun markDeleted(draft: TranscriptEditDraft): Boolean {
        val index = drafts.indexOfFirst {
            RecordingTranscriptAdapter.keyFor(it.segment) == RecordingTranscriptAdapter.keyFor(draft.segment)
        }
        // Returning false for an unknown or already deleted draft keeps onSegmentDeleted from
        // firing twice for one segment.
        if (index < 0 || drafts[index].deleted) return false
        drafts[index] = drafts[index].copy(content = "", deleted = true)
        // A full refresh is used because every row after the removed one shifts up by one
        // position.
        notifyDataSetChanged()
        return true
    }

    inner class Vh(private val binding: ItemRecordingTranscriptEditSegmentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The previous listener is removed before setText; otherwise setting the new text would
         * fire it and write that text into the previously bound draft.
         */
        private var watcher: TextWatcher? = null

        fun bind(draft: TranscriptEditDraft) {
            val speakerColor = speakerColorForSegment(draft.segment)
            val segmentKey = RecordingTranscriptAdapter.keyFor(draft.segment)

            binding.segmentBadge.avatarColor = (speakerColor)
            // A null or blank speaker name falls back to a fixed label.
            binding.speakerLabel.text = draft.segment.speakerName?.trim().orEmpty().ifEmpty { "发言人" }
            binding.speakerLabel.setTextColor(speakerColor)
            binding.segmentTime.text = RecordingDetailViewModel.formatSegmentClock(draft.segment.beginMs ?: 0)

            watcher?.let(binding.segmentEdit::removeTextChangedListener)
            binding.segmentEdit.setText(draft.content)
            // Puts the cursor at the end of the text.
            binding.segmentEdit.setSelection(binding.segmentEdit.text?.length ?: 0)
            applySelectionState(segmentKey == selectedKey, speakerColor)

            binding.root.setOnClickListener {
                binding.segmentEdit.requestFocus()
                select(segmentKey, notifyNew = false)
                applySelectionState(true, speakerColor)
            }

            binding.segmentEdit.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    select(segmentKey, notifyNew = false)
                    applySelectionState(true, speakerColor)
                }
            }

            val listener = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val nextContent = s?.toString().orEmpty()
                    // Clearing a segment that originally had text removes the segment.
                    if (draft.originalContent.isNotBlank() && nextContent.isBlank()) {
                        binding.segmentEdit.post {
                            if (markDeleted(draft)) {
                                onSegmentDeleted()
                            }
                        }
                        // updateDraft is skipped, so the old content stays until markDeleted
                        // clears it.
                        return
                    }
                    updateDraft(draft, nextContent)
                }

                override fun afterTextChanged(s: Editable?) = Unit
            }
            binding.segmentEdit.addTextChangedListener(listener)
            watcher = listener

            binding.segmentDelete.setOnClickListener {
                if (markDeleted(draft)) {
                    onSegmentDeleted()
                }
            }

            val targetFocus = focus
            // The selection is clamped to the text: with length 5, a range of 3 to 9 becomes 3 to
            // 5, and a range of 4 to 2 becomes an empty selection at 4.
            if (!focusConsumed && targetFocus != null && targetFocus.key == segmentKey) {
                focusConsumed = true
                binding.segmentEdit.post {
                    binding.segmentEdit.requestFocus()
                    val textLength = binding.segmentEdit.text?.length ?: 0
                    val nextStart = targetFocus.selectionStart.coerceIn(0, textLength)
                    val nextEnd = targetFocus.selectionEnd.coerceIn(nextStart, textLength)
                    binding.segmentEdit.setSelection(nextStart, nextEnd)
                    ContextCompat.getSystemService(binding.segmentEdit.context, InputMethodManager::class.java)
                        ?.showSoftInput(binding.segmentEdit, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }

        /**
         * A selected row gets a tint of the accent at alpha 26 of 255 with 26dp corners and shows
         * its delete button; otherwise the row has a square white background.
         */
        private fun applySelectionState(selected: Boolean, accent: Int) {
            val density = binding.root.resources.displayMetrics.density
            binding.segmentDelete.isVisible = selected
            binding.segmentEdit.background = roundedBg(
                fill = if (selected) {
                    Color.argb(26, Color.red(accent), Color.green(accent), Color.blue(accent))
                } else {
                    Color.WHITE
                },
                radius = if (selected) 26f * density else 0f,
            )
        }

        private fun roundedBg(fill: Int, radius: Float): GradientDrawable =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                setColor(fill)
            }
    }
}
