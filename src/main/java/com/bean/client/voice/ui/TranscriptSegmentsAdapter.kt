/*
 * Shows a recording's transcript as a list in which completed segments are fixed rows and the last
 * row may be a live, still-growing line with a blinking caret. A diff callback and two public
 * methods turn list and timestamp changes into small payloads: a LiveLinePayload for text changes
 * and a bare Int for the clock. The payload bind routes these to in-place ViewHolder updates, so
 * the caret's blink loop survives text changes. Each holder runs its own main-thread blink timer,
 * which is cancelled on rebind, on pause or empty text, and on recycling.
 */
package com.bean.client.voice.ui

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.feature.voice.databinding.ItemTranscriptSegmentBinding

/**
 * Single adapter for completed ASR rows and the in-progress line at the tail.
 * Payload updates carry timestamp, text and paused state so the live row's
 * ViewHolder is updated in place instead of being fully rebound.
 */
class TranscriptSegmentsAdapter :
    ListAdapter<VoiceTranscriptRow, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<VoiceTranscriptRow>() {
            /**
             * Rows match on index alone, whatever their kind, so a live line that turns into a
             * Completed row at the same index is animated as a change of the same row rather than
             * a removal plus an insert.
             */
            override fun areItemsTheSame(
                oldItem: VoiceTranscriptRow,
                newItem: VoiceTranscriptRow,
            ): Boolean =
                when {
                    oldItem is VoiceTranscriptRow.Completed && newItem is VoiceTranscriptRow.Completed ->
                        oldItem.index == newItem.index
                    oldItem is VoiceTranscriptRow.Live && newItem is VoiceTranscriptRow.Live ->
                        oldItem.index == newItem.index
                    oldItem is VoiceTranscriptRow.Live && newItem is VoiceTranscriptRow.Completed ->
                        oldItem.index == newItem.index
                    oldItem is VoiceTranscriptRow.Completed && newItem is VoiceTranscriptRow.Live ->
                        oldItem.index == newItem.index
                    else -> false
                }

            override fun areContentsTheSame(
                oldItem: VoiceTranscriptRow,
                newItem: VoiceTranscriptRow,
            ): Boolean = oldItem == newItem

            /**
             * A payload is made only for a live-to-live change with the same timestamp and paused
             * flag, so only the text differs. Any other change, such as pausing or finishing the
             * line, returns null and gets a full rebind.
             */
            override fun getChangePayload(
                oldItem: VoiceTranscriptRow,
                newItem: VoiceTranscriptRow,
            ): Any? =
                if (
                    oldItem is VoiceTranscriptRow.Live &&
                    newItem is VoiceTranscriptRow.Live &&
                    oldItem.timestampSec == newItem.timestampSec &&
                    oldItem.paused == newItem.paused
                ) {
                    LiveLinePayload(
                        timestampSec = newItem.timestampSec,
                        text = newItem.text,
                        paused = newItem.paused,
                    )
                } else {
                    null
                }
        },
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            ItemTranscriptSegmentBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        return TranscriptSegmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both row kinds share one ViewHolder class, and only the bind call differs.
        when (val row = getItem(position)) {
            is VoiceTranscriptRow.Completed ->
                (holder as TranscriptSegmentViewHolder).bindCompleted(row.segment)
            is VoiceTranscriptRow.Live ->
                (holder as TranscriptSegmentViewHolder).bindLive(
                    timestampSec = row.timestampSec,
                    text = row.text,
                    paused = row.paused,
                )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Payloads can pile up between frames, so only the last one of each kind is applied.
        if (payloads.isNotEmpty()) {
            val livePayload = payloads.filterIsInstance<LiveLinePayload>().lastOrNull()
            if (livePayload != null && holder is TranscriptSegmentViewHolder) {
                holder.updateLiveLine(
                    timestampSec = livePayload.timestampSec,
                    text = livePayload.text,
                    paused = livePayload.paused,
                )
                (payloads.lastOrNull { it is Int || it is LiveLinePayload } as? Int)?.let {
                    holder.updateTimestamp(it)
                }
                return
            }
            if (
                holder is TranscriptSegmentViewHolder &&
                payloads.lastOrNull { it is Int } is Int
            ) {
                holder.updateTimestamp(payloads.last { it is Int } as Int)
                return
            }
        }
        // No payloads, or none of a known kind, falls back to a full bind.
        onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is TranscriptSegmentViewHolder) {
            // Removes the pending blink callback so that a recycled holder does not keep toggling
            // text for a row it no longer shows.
            holder.stopBlink()
        }
        super.onViewRecycled(holder)
    }

    // Sends only an Int payload to the trailing row, and only when that row is Live. The holder
    // then changes the time text alone and leaves the caret phase untouched.
    fun notifyLiveTimeSec(timestampSec: Int) {
        val liveIndex = itemCount - 1
        if (liveIndex < 0 || getItem(liveIndex) !is VoiceTranscriptRow.Live) return
        notifyItemChanged(liveIndex, timestampSec)
    }

    // Updates the live tail without submitting a new list. It returns false when there is no live
    // tail or its timestamp differs, and in that case nothing is changed. It returns true when the
    // text and paused state already match, with no notify.
    fun updateTrailingLiveLine(
        timestampSec: Int,
        text: String,
        paused: Boolean,
    ): Boolean {
        val liveIndex = itemCount - 1
        if (liveIndex < 0) return false
        val live = getItem(liveIndex) as? VoiceTranscriptRow.Live ?: return false
        if (live.timestampSec != timestampSec) return false
        if (live.text == text && live.paused == paused) return true
        // Changes the stored row object itself, so a later diff against this list sees the new
        // text and does not send the same change twice.
        live.text = text
        live.paused = paused
        notifyItemChanged(liveIndex, LiveLinePayload(timestampSec, text, paused))
        return true
    }

    override fun getItemViewType(position: Int): Int = VIEW_TYPE_TRANSCRIPT

    private class TranscriptSegmentViewHolder(
        private val binding: ItemTranscriptSegmentBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        private val handler = Handler(Looper.getMainLooper())
        private var blinkScheduled = false
        private var paused = false
        private var baseText = ""
        private var cursorVisible = true

        /**
         * Runs on the main looper every CURSOR_INTERVAL_MS, toggling the caret's visibility. It
         * ends its own loop, clearing blinkScheduled, once the line is paused, empty or detached
         * from the adapter.
         */
        private val blinkRunnable =
            object : Runnable {
                override fun run() {
                    if (paused || baseText.isEmpty() || bindingAdapterPosition == RecyclerView.NO_POSITION) {
                        blinkScheduled = false
                        return
                    }
                    cursorVisible = !cursorVisible
                    applyText()
                    handler.postDelayed(this, CURSOR_INTERVAL_MS)
                }
            }

        fun bindCompleted(item: TranscriptSegmentUi) {
            // Multiplying by 1000L does the math in Long. For example, 12 seconds becomes 12000
            // ms.
            binding.segmentTime.text = formatVoiceDurationMs(item.timestampSeconds * 1000L)
            stopBlink()
            // paused = true keeps the caret drawn transparent, so completed rows keep the same
            // trailing glyph width as the live line.
            paused = true
            baseText = item.transcript
            cursorVisible = false
            applyText()
        }

        fun bindLive(
            timestampSec: Int,
            text: String,
            paused: Boolean,
        ) {
            this.paused = paused
            baseText = text
            binding.segmentTime.text = formatVoiceDurationMs(timestampSec * 1000L)
            stopBlink()
            // A fresh bind restarts the blink in its visible phase, and paused or empty text shows
            // no caret.
            cursorVisible = !paused && text.isNotEmpty()
            applyText()
            if (!paused && text.isNotEmpty()) {
                handler.postDelayed(blinkRunnable, CURSOR_INTERVAL_MS)
                blinkScheduled = true
            }
        }

        fun updateLiveLine(
            timestampSec: Int,
            text: String,
            paused: Boolean,
        ) {
            updateTimestamp(timestampSec)
            updateLiveText(text, paused)
        }

        fun updateLiveText(
            text: String,
            paused: Boolean,
        ) {
            this.paused = paused
            baseText = text
            if (paused || text.isEmpty()) {
                stopBlink()
                cursorVisible = false
                applyText()
                return
            }
            // When a blink is already scheduled, the current caret phase is kept, so quick text
            // updates don't reset the blink rhythm.
            if (!blinkScheduled) {
                cursorVisible = true
            }
            applyText()
            if (!blinkScheduled) {
                handler.postDelayed(blinkRunnable, CURSOR_INTERVAL_MS)
                blinkScheduled = true
            }
        }

        fun updateTimestamp(timestampSec: Int) {
            binding.segmentTime.text = formatVoiceDurationMs(timestampSec * 1000L)
        }

        /**
         * Keeps an insertion caret after the streaming transcript.
         * The caret stays in the text while hidden (drawn transparent) so blinking doesn't reflow the line.
         */
        private fun applyText() {
            // The accessibility description is the text alone, so the spacer and caret are never
            // read aloud.
            binding.segmentText.contentDescription = baseText
            if (baseText.isEmpty()) {
                binding.segmentText.text = baseText
                return
            }
            val full = baseText + STABLE_CURSOR_SPACER + STABLE_CURSOR
            val spannable = SpannableString(full)
            // Both flags are checked: paused overrides a visible phase left over from before the
            // pause.
            val cursorVisibleForDraw = !paused && cursorVisible
            // The color span covers only the spacer and caret, from the end of baseText to the end
            // of the full string.
            spannable.setSpan(
                ForegroundColorSpan(
                    if (cursorVisibleForDraw) Color.rgb(0x09, 0x60, 0xFF) else Color.TRANSPARENT,
                ),
                baseText.length,
                full.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            binding.segmentText.text = spannable
        }

        fun stopBlink() {
            handler.removeCallbacks(blinkRunnable)
            blinkScheduled = false
        }
    }

    companion object {
        /**
         * A single view type, since completed and live rows share one layout.
         */
        private const val VIEW_TYPE_TRANSCRIPT = 0
        private const val CURSOR_INTERVAL_MS = 500L
        private const val STABLE_CURSOR_SPACER = "\u2009"
        private const val STABLE_CURSOR = "\u258e"
    }
}
