/*
 * RecyclerView adapter that shows home record rows as 82dp cards and passes taps back to the
 * caller. ListAdapter diffs each submitted list with the callback below. Each VH applies press
 * scaling once when it is created, then resets every view and the click listener on each bind.
 */
package com.bean.client.home.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.core.model.R
import com.bean.client.home.databinding.ItemHomeRecordBinding
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.shell.ui.applyCardPressScale

internal class HomeRecordsAdapter(
    private val onItemClick: (HomeRecordRow) -> Unit,
) : ListAdapter<HomeRecordRow, HomeRecordsAdapter.VH>(
    object : DiffUtil.ItemCallback<HomeRecordRow>() {
        /**
         * A matching recordId marks the same row, so changed content counts as an update and not
         * as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: HomeRecordRow, newItem: HomeRecordRow): Boolean =
            oldItem.recordId == newItem.recordId

        override fun areContentsTheSame(oldItem: HomeRecordRow, newItem: HomeRecordRow): Boolean =
            oldItem == newItem
    },
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemHomeRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b, onItemClick)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    internal class VH(
        private val binding: ItemHomeRecordBinding,
        private val onItemClick: (HomeRecordRow) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.applyCardPressScale()
        }

        fun bind(row: HomeRecordRow) {
            binding.title.text = row.title
            binding.date.text = row.dateLabel
            binding.badge.text = row.statusLabel

            binding.badge.setBackgroundResource(
                when (row.statusLabel) {
                    "生成失败" -> R.drawable.home_badge_failed
                    else -> R.drawable.home_badge_blue
                },
            )

            binding.durationRow.isVisible = row.showDurationInMetaRow
            binding.duration.text = row.durationLabel

            binding.speakerRow.isVisible = row.isCompleted
            binding.speakerCount.text = row.speakerCount.toString()

            binding.unreadDot.isVisible = row.isCompleted

            binding.tagRow.isGone = true

            // 固定卡片高度 82dp
            binding.card.updateLayoutParams { height = dp(82) }

            // The listener is replaced on every bind, so a recycled card reports the row it
            // currently shows.
            binding.card.setOnClickListener { onItemClick(row) }
        }

        private fun dp(value: Int): Int {
            // Truncates rather than rounds. At density 2.75, 82 becomes 225.5, which ends up as
            // 225px.
            return (binding.root.resources.displayMetrics.density * value).toInt()
        }
    }
}
