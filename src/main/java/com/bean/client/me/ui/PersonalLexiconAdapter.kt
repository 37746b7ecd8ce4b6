/*
 * Shows personal lexicon entries in a RecyclerView, where a row can slide its card aside to
 * uncover a delete button. The adapter remembers one revealed row by a string key built from the
 * entry's id, or from its word and source, rather than by position, so the state follows the entry
 * through list updates. Callers report swipe results through setItemRevealed and isItemRevealed,
 * and can drive the slide by hand with the holder's setSwipeOffset, swipeOffset and
 * revealDistance. Binding a row near the end of the list asks for more data, tapping a card opens
 * edit, and the button deletes.
 */
package com.bean.client.me.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.me.R
import com.bean.client.me.databinding.ItemPersonalLexiconBinding
import com.bean.client.me.domain.PersonalLexiconEntry
import com.bean.client.shell.ui.applyCardPressScale
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class PersonalLexiconAdapter(
    private val onEdit: (PersonalLexiconEntry) -> Unit,
    private val onDelete: (PersonalLexiconEntry) -> Unit,
    private val onLoadMore: () -> Unit
) : ListAdapter<PersonalLexiconEntry, PersonalLexiconAdapter.PersonalLexiconViewHolder>(Diff) {
    /**
     * Kept only so hideVisibleItemDeleteAction can find an on-screen holder and animate it instead
     * of rebinding it.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Key of the single row whose delete button should be shown, or null when none is; compared
     * against keyFor at bind time.
     */
    private var revealedKey: String? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Clears the reference only when the detaching view is the one stored.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalLexiconViewHolder {
        val binding = ItemPersonalLexiconBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PersonalLexiconViewHolder(binding, onEdit, onDelete)
    }

    override fun onBindViewHolder(holder: PersonalLexiconViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, revealedKey == keyFor(item))
        // With 20 items and a distance of 3, binding positions 17, 18 or 19 calls onLoadMore, and
        // it does so on every such bind, so it may fire more than once per page.
        if (position >= itemCount - LOAD_MORE_PREFETCH_DISTANCE) onLoadMore()
    }

    fun isItemRevealed(position: Int): Boolean {
        val entry = currentList.getOrNull(position) ?: return false
        return revealedKey == keyFor(entry)
    }

    fun setItemRevealed(position: Int, revealed: Boolean) {
        val entry = currentList.getOrNull(position) ?: return
        val clickedKey = keyFor(entry)
        val previousKey = revealedKey
        // Revealing always takes the clicked key; hiding clears it only if the clicked row was the
        // revealed one. With A revealed, revealing B makes B current and A is hidden below, while
        // hiding B leaves A as current.
        revealedKey = if (revealed) clickedKey else previousKey.takeUnless { it == clickedKey }
        // Only the previously revealed row is closed here; the clicked row's own view is not
        // touched.
        if (previousKey != null && previousKey != revealedKey) {
            hideVisibleItemDeleteAction(previousKey)
        }
    }

    private fun hideVisibleItemDeleteAction(key: String) {
        // Returns quietly if the entry is no longer in the list.
        val position = currentList.indexOfFirst { keyFor(it) == key }.takeIf { it >= 0 } ?: return
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? PersonalLexiconViewHolder
        if (holder != null) {
            holder.setDeleteRevealed(false, animate = true)
        } else {
            // When the row is off screen or not laid out, a rebind shows it closed, since
            // revealedKey no longer matches it.
            notifyItemChanged(position)
        }
    }

    private fun keyFor(entry: PersonalLexiconEntry): String {
        // An entry with id 7 gives "id:7"; without an id, a null word or source becomes empty, as
        // in "word:|source:MANUAL".
        return entry.id?.let { "id:$it" } ?: "word:${entry.word.orEmpty()}|source:${entry.sourceType.orEmpty()}"
    }

    class PersonalLexiconViewHolder(
        private val binding: ItemPersonalLexiconBinding,
        private val onEdit: (PersonalLexiconEntry) -> Unit,
        private val onDelete: (PersonalLexiconEntry) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once per holder, because holders are reused across many binds.
            binding.personalLexiconEntryCard.applyCardPressScale()
        }

        fun bind(
            entry: PersonalLexiconEntry,
            revealed: Boolean
        ) {
            val context = binding.root.context
            // Listeners are replaced on each bind so they always carry the entry currently shown.
            binding.root.contentDescription = entry.displayWord()
            binding.personalLexiconEntryCard.setOnClickListener { onEdit(entry) }
            binding.personalLexiconEntryDelete.setOnClickListener { onDelete(entry) }
            binding.personalLexiconEntryWord.text = entry.displayWord()
            binding.personalLexiconEntrySource.text = sourceLabel(entry)
            binding.personalLexiconEntrySource.background = ContextCompat.getDrawable(
                context,
                if (entry.sourceType.equals("MANUAL", ignoreCase = true)) {
                    R.drawable.bg_personal_lexicon_tag_manual
                } else {
                    R.drawable.bg_personal_lexicon_tag_ai
                }
            )
            // Falls back to createdAt when updatedAt is null, and shows an empty string when
            // neither can be parsed.
            binding.personalLexiconEntryUpdatedAt.text = dateText(context, entry.updatedAt ?: entry.createdAt)
            // Applied without animation, so a recycled holder never shows the previous entry's
            // slide position.
            setDeleteRevealed(revealed, animate = false)
        }

        fun setDeleteRevealed(revealed: Boolean, animate: Boolean) {
            // Negative translation moves the card left by the full reveal distance.
            val targetTranslation = if (revealed) -revealDistance() else 0f
            if (animate) {
                // The button is made visible before the fade-in starts, otherwise it would fade in
                // while still invisible.
                if (revealed) binding.personalLexiconEntryDelete.visibility = View.VISIBLE
                binding.personalLexiconEntryDelete.animate().cancel()
                binding.personalLexiconEntryDelete.animate()
                    .alpha(if (revealed) 1f else 0f)
                    .setDuration(if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS)
                    .withEndAction {
                        // A ViewPropertyAnimator end action does not run if the animation is
                        // cancelled, so a hide that is cut short by a new reveal never makes the
                        // button invisible.
                        if (!revealed) binding.personalLexiconEntryDelete.visibility = View.INVISIBLE
                    }
                    .start()
                // Running slides are cancelled first, so a quick reveal and hide do not fight over
                // translationX.
                binding.personalLexiconEntryCard.animate().cancel()
                binding.personalLexiconEntrySource.animate().cancel()
                binding.personalLexiconEntryCard.animate()
                    .translationX(targetTranslation)
                    .setDuration(if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS)
                    .start()
                binding.personalLexiconEntrySource.animate()
                    .translationX(targetTranslation)
                    .setDuration(if (revealed) REVEAL_ANIMATION_MS else HIDE_ANIMATION_MS)
                    .start()
            } else {
                setSwipeOffset(targetTranslation)
            }
        }

        fun setSwipeOffset(offset: Float) {
            // With density 2 and no measured width, the reveal distance is 104 + 20 = 124 px, so
            // an offset of -62 gives progress 0.5 and alpha 0.5; a positive offset clamps to 0 and
            // hides the button.
            val progress = (-offset / revealDistance()).coerceIn(0f, 1f)
            binding.personalLexiconEntryDelete.visibility = if (progress > 0f) View.VISIBLE else View.INVISIBLE
            binding.personalLexiconEntryDelete.alpha = progress
            binding.personalLexiconEntryCard.translationX = offset
            // The source tag moves with the card so both stay aligned.
            binding.personalLexiconEntrySource.translationX = offset
        }

        fun swipeOffset(): Float {
            // Reads the card alone, which setSwipeOffset and the animations keep equal to the
            // source tag's offset.
            return binding.personalLexiconEntryCard.translationX
        }

        fun actionWidth(): Float {
            // Before layout the button's width is 0, so the 52 dp default is used instead.
            return binding.personalLexiconEntryDelete.width.takeIf { it > 0 }?.toFloat() ?: dp(ACTION_WIDTH_DP).toFloat()
        }

        fun revealDistance(): Float {
            return actionWidth() + dp(ACTION_REVEAL_GAP_DP)
        }

        private fun sourceLabel(entry: PersonalLexiconEntry): String {
            // Trims and upper-cases first, so " manual " also maps to the manual label; unknown
            // types use the entry's own source name.
            return when (entry.sourceType?.trim()?.uppercase(Locale.US)) {
                "MANUAL" -> "自添加"
                "CORRECTION" -> "纠错"
                "AI_ANALYSIS" -> "AI生成"
                else -> entry.displaySourceName()
            }
        }

        private fun dateText(context: Context, value: String?): String {
            val date = parseDate(value) ?: return ""
            // Formatted in the device's default time zone.
            val output = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
            return context.getString(R.string.personal_lexicon_updated_at, output.format(date))
        }

        private fun parseDate(value: String?): Date? {
            val text = value?.trim().orEmpty()
            if (text.isEmpty()) return null
            // Patterns are tried in order and the first successful parse wins. The more specific
            // ones come first, because SimpleDateFormat.parse may stop before the end of the text
            // and would otherwise drop the fraction or offset.
            return dateFormats.firstNotNullOfOrNull { pattern ->
                runCatching {
                    SimpleDateFormat(pattern, Locale.US).apply {
                        // Patterns without an offset read the text in the device's zone; those
                        // ending in X use the offset written in the text.
                        timeZone = TimeZone.getDefault()
                    }.parse(text)
                }.getOrNull()
            }
        }

        /**
         * Rounds to the nearest pixel: 52 dp at density 2.625 is 136.5 + 0.5, giving 137.
         */
        private fun dp(value: Int): Int = (value * binding.root.resources.displayMetrics.density + 0.5f).toInt()
    }

    private object Diff : DiffUtil.ItemCallback<PersonalLexiconEntry>() {
        override fun areItemsTheSame(oldItem: PersonalLexiconEntry, newItem: PersonalLexiconEntry): Boolean {
            // Uses ids only when both entries have one; otherwise it compares word and source
            // type, much like keyFor.
            return if (oldItem.id != null && newItem.id != null) {
                oldItem.id == newItem.id
            } else {
                oldItem.word == newItem.word && oldItem.sourceType == newItem.sourceType
            }
        }

        override fun areContentsTheSame(oldItem: PersonalLexiconEntry, newItem: PersonalLexiconEntry): Boolean {
            // Relies on PersonalLexiconEntry's equals to decide whether a rebind is needed.
            return oldItem == newItem
        }
    }

    companion object {
        private const val LOAD_MORE_PREFETCH_DISTANCE = 3
        private const val ACTION_WIDTH_DP = 52
        private const val ACTION_REVEAL_GAP_DP = 10
        private const val REVEAL_ANIMATION_MS = 180L
        private const val HIDE_ANIMATION_MS = 140L
        private val dateFormats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm"
        )
    }
}
