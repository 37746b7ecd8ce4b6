/*
 * Turns horizontal swipes on deletable file rows into a two-state reveal of a delete action
 * instead of a dismissal. The swipe threshold and escape velocity are Float.MAX_VALUE, so neither
 * distance nor speed completes a swipe. Instead, onChildDraw clamps and applies the offset and
 * remembers the last active offset per holder. On release, clearView uses that offset to decide
 * whether the row stays revealed and stores the result in the adapter.
 */
package com.bean.client.files.ui

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/** Fraction of the reveal distance a released swipe must reach to stay revealed. */
private const val SWIPE_REVEAL_ENGAGE_RATIO = 0.46f

internal class SwipeDeleteCallback(
    private val swipeStartedInsideBadges: Ref.BooleanRef,
    private val fragment: FilesListFragment
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    /**
     * Last clamped offset drawn while the finger was down, keyed by holder; it is read after
     * release and removed in clearView.
     */
    private val activeSwipeOffsets = mutableMapOf<RecyclerView.ViewHolder, Float>()

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val itemVh = viewHolder as? FilesAdapter.ItemVH ?: return 0
        // Gestures that began inside the badge scroller get no swipe directions.
        if (swipeStartedInsideBadges.element) return 0
        val row = itemVh.currentRow() ?: return 0
        if (!row.canDelete) return 0
        return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val itemVh = viewHolder as? FilesAdapter.ItemVH ?: run {
            fragment.adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
            return
        }
        val position = itemVh.bindingAdapterPosition
        // A left swipe reveals the delete action; a right swipe hides it.
        val revealDelete = direction == ItemTouchHelper.LEFT
        fragment.adapter.setItemRevealed(position, revealDelete)
        itemVh.itemView.translationX = 0f
        itemVh.setDeleteRevealed(revealDelete)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemVh = viewHolder as? FilesAdapter.ItemVH
        if (itemVh == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }
        val revealDistance = itemVh.revealDistance()
        val position = itemVh.bindingAdapterPosition
        // The drag starts from the row's resting place: -revealDistance when the row is revealed,
        // otherwise 0.
        var targetOffset = if (fragment.adapter.isItemRevealed(position)) -revealDistance else 0f
        targetOffset = if (isCurrentlyActive) {
            targetOffset + dX
        } else {
            // After release, the row snaps by the last active offset. With revealDistance 100 the
            // cutoff is -46, so an offset of -50 snaps to -100 and -30 snaps to 0.
            val releaseOffset = activeSwipeOffsets[viewHolder]
            when {
                releaseOffset == null -> targetOffset
                releaseOffset <= -revealDistance * SWIPE_REVEAL_ENGAGE_RATIO -> -revealDistance
                else -> 0f
            }
        }
        // The clamp keeps the row between fully revealed and closed, so dragging right from closed
        // stays at 0.
        targetOffset = targetOffset.coerceIn(-revealDistance, 0f)
        if (isCurrentlyActive) {
            activeSwipeOffsets[viewHolder] = targetOffset
        }
        // The row view itself is not translated; the offset is passed to setSwipeOffset instead.
        itemVh.itemView.translationX = 0f
        itemVh.setSwipeOffset(targetOffset)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val itemVh = viewHolder as? FilesAdapter.ItemVH
        if (itemVh != null) {
            val position = itemVh.bindingAdapterPosition
            itemVh.itemView.translationX = 0f
            val revealDistance = itemVh.revealDistance()
            // Falls back to the holder's current offset when no active drag was recorded.
            val releaseOffset = activeSwipeOffsets.remove(viewHolder) ?: itemVh.swipeOffset()
            val revealed = releaseOffset <= -revealDistance * SWIPE_REVEAL_ENGAGE_RATIO
            fragment.adapter.setItemRevealed(position, revealed)
            itemVh.setDeleteRevealed(revealed)
        }
        super.clearView(recyclerView, viewHolder)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE
}
