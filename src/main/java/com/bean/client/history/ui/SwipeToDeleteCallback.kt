/*
 * Turns horizontal swipes on history record rows into a reveal gesture instead of a dismiss. Each
 * frame moves the row content by an offset clamped between minus the holder's reveal distance and
 * zero. When the finger lifts, the row settles fully open or closed, and the adapter stores that
 * state. The swipeStartedInsideChips flag, shared with the touch listener, turns off swiping for
 * gestures that began in the chips row. activeSwipeOffsets carries the last offset seen during the
 * drag over to the settle logic in onChildDraw and clearView.
 */
package com.bean.client.history.ui

import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref

internal class SwipeToDeleteCallback(
        private val swipeStartedInsideChips: Ref.BooleanRef,
        private val fragment: HistoryListFragment,
) :
        ItemTouchHelper.SimpleCallback(
                0,
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
        ) {

    /**
     * The map holds the last clamped offset per holder while its drag is active, and clearView
     * removes the entry so a reused holder starts clean.
     */
    private val activeSwipeOffsets = mutableMapOf<RecyclerView.ViewHolder, Float>()

    override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // Only bound, non-sample RecordVH rows that were not touched first on the chips can swipe;
        // the drag flags are always 0, so rows never reorder.
        return when {
            viewHolder !is HistoryRecordsAdapter.RecordVH -> 0
            swipeStartedInsideChips.element -> 0
            viewHolder.bindingAdapterPosition == RecyclerView.NO_POSITION -> 0
            fragment.adapter.isSampleItem(viewHolder.bindingAdapterPosition) -> 0
            else ->
                    makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        }
    }

    override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
    ): Boolean = false

    /**
     * If this is called, LEFT marks the row revealed and any other direction closes it; a
     * non-record holder is only rebound.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val holder = viewHolder as? HistoryRecordsAdapter.RecordVH
        if (holder == null) {
            fragment.adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
            return
        }
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val revealed = direction == ItemTouchHelper.LEFT
        fragment.adapter.setItemRevealed(position, revealed)
        // The content moves through the holder, so the itemView's own translation is kept at zero.
        holder.itemView.translationX = 0f
        holder.setDeleteRevealed(revealed, animate = true)
    }

    override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean,
    ) {
        val holder = viewHolder as? HistoryRecordsAdapter.RecordVH
        if (holder == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }
        val revealDistance = holder.revealDistance()
        val position = holder.bindingAdapterPosition
        // A row that is already open starts at -revealDistance, so a right drag from an open row
        // moves it toward closed.
        val baseOffset = if (fragment.adapter.isItemRevealed(position)) -revealDistance else 0f
        val targetOffset =
                if (isCurrentlyActive) {
                    baseOffset + dX
                } else {
                    // Snap to fully revealed or closed based on the last tracked offset.
                    val settledOffset =
                            activeSwipeOffsets[viewHolder]?.let {
                                // For example, with revealDistance 100, a last drag offset of -50
                                // (at or below -46) snaps open to -100 and -40 snaps closed to 0;
                                // with no tracked offset, the state stored in the adapter stays.
                                if (it <= -revealDistance * 0.46f) -revealDistance else 0f
                            } ?: baseOffset
                    settledOffset
                }
        // For example, an open row at base -100 dragged by dX -30 gives -130, which clamps to
        // -100, and a right drag past closed clamps to 0.
        val clampedOffset = targetOffset.coerceIn(-revealDistance, 0f)
        if (isCurrentlyActive) {
            // Only finger-driven frames are recorded, so the settle frames after release cannot
            // overwrite the offset that decides the outcome.
            activeSwipeOffsets[viewHolder] = clampedOffset
        }
        holder.itemView.translationX = 0f
        holder.setSwipeOffset(clampedOffset)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? HistoryRecordsAdapter.RecordVH)?.let { holder ->
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // An unbound holder has no adapter slot to update, so only its tracked offset is
                // dropped.
                activeSwipeOffsets.remove(viewHolder)
            } else {
                holder.itemView.translationX = 0f
                val revealDistance = holder.revealDistance()
                // If no drag frame was recorded, the holder's current offset decides instead.
                val offset = activeSwipeOffsets.remove(viewHolder) ?: holder.swipeOffset()
                // This uses the same 46% rule as onChildDraw, so the stored state matches the snap
                // that was drawn.
                val revealed = offset <= -revealDistance * 0.46f
                fragment.adapter.setItemRevealed(position, revealed)
                holder.setDeleteRevealed(revealed, animate = true)
            }
        }
        super.clearView(recyclerView, viewHolder)
    }

    /**
     * With both the escape velocity and the threshold at Float.MAX_VALUE, no swipe completes by
     * speed or distance, so clearView settles the row instead of a dismiss.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE
}
