package com.bean.client.me.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.data.remote.dto.NotificationItemDto
import com.bean.client.me.R
import com.bean.client.me.databinding.ItemNotificationBinding
import com.bean.client.shell.ui.applyCardPressScale

/**
 * Each row's date header depends on the item before it, so how a row binds depends on its place in
 * the list.
 */
class NotificationAdapter(
    private val onItemClick: (NotificationItemDto) -> Unit,
) : ListAdapter<NotificationItemDto, NotificationAdapter.NotificationViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val binding = ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NotificationViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // At position 0 getOrNull gives null, so the first row is compared with no previous key.
        holder.bind(getItem(position), currentList.getOrNull(position - 1), position)
    }

    override fun onCurrentListChanged(previousList: List<NotificationItemDto>, currentList: List<NotificationItemDto>) {
        // The diff rebinds only rows whose own item changed; a row whose previous item or place
        // changed would keep its old date header, so every row is bound again.
        notifyItemRangeChanged(0, currentList.size)
    }

    class NotificationViewHolder(
        private val binding: ItemNotificationBinding,
        private val onItemClick: (NotificationItemDto) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.notificationCard.applyCardPressScale()
        }

        fun bind(item: NotificationItemDto, previousItem: NotificationItemDto?, position: Int) {
            bindDate(item, previousItem, position)
            binding.notificationTitle.text = item.displayTitle()
            binding.notificationBody.text = item.displayBody()

            binding.notificationUnreadDot.visibility = if (item.isUnread()) View.VISIBLE else View.GONE
            bindAction(item)
            // The root, card and action all get the same handler so a tap on any of them opens the
            // item.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.notificationCard.setOnClickListener { onItemClick(item) }
            binding.notificationAction.setOnClickListener { onItemClick(item) }
        }

        private fun bindDate(item: NotificationItemDto, previousItem: NotificationItemDto?, position: Int) {
            val dateLabel = item.displayTimeLabel()
            // Show a date header only when the day changes from the previous item
            val showDate = !dateLabel.isNullOrBlank() && item.dateGroupKey() != previousItem?.dateGroupKey()
            binding.notificationDate.visibility = if (showDate) View.VISIBLE else View.GONE
            if (!showDate) return

            binding.notificationDate.text = dateLabel
            // Margins are set on every shown header because a recycled holder keeps the last row's
            // values. Reassigning layoutParams applies them.
            val params = binding.notificationDate.layoutParams as ViewGroup.MarginLayoutParams
            // The first header sits flush at the top. Later headers get 6dp above and 16dp below.
            params.topMargin = if (position == 0) 0 else getDp(6)
            params.bottomMargin = getDp(if (position == 0) 10 else 16)
            binding.notificationDate.layoutParams = params
        }

        private fun bindAction(item: NotificationItemDto) {
            val context = binding.root.context
            binding.notificationAction.text = context.getString(R.string.notification_view)
            // Both branches set the colour and the background so a recycled holder never keeps the
            // other state.
            if (item.isUnread()) {
                binding.notificationAction.setTextColor(Color.WHITE)
                binding.notificationAction.setBackgroundResource(R.drawable.notification_action_dark_bg)
            } else {
                binding.notificationAction.setTextColor(Color.BLACK)
                binding.notificationAction.setBackgroundResource(R.drawable.notification_action_bg)
            }
        }

        private fun getDp(dp: Int): Int {
            // Rounds to the nearest pixel: 6dp at density 2.625 is 15.75 + 0.5 = 16.25, which
            // gives 16.
            return (dp * binding.root.resources.displayMetrics.density + 0.5f).toInt()
        }
    }

    private object Diff : DiffUtil.ItemCallback<NotificationItemDto>() {
        /**
         * Rows are matched by notificationId, and content changes are found with equals.
         */
        override fun areItemsTheSame(oldItem: NotificationItemDto, newItem: NotificationItemDto): Boolean =
            oldItem.notificationId == newItem.notificationId

        override fun areContentsTheSame(oldItem: NotificationItemDto, newItem: NotificationItemDto): Boolean =
            oldItem == newItem
    }
}
