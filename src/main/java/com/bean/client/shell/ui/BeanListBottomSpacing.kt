/*
 * Adds extra space below the last item of a RecyclerView, and optionally below the first item,
 * through an item decoration installed once per list. install turns dp into pixels and remembers
 * the decoration in a view tag. For each child, the decoration asks bottomOffset how much space to
 * add.
 */
package com.bean.client.shell.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bean.client.shell.R

internal object BeanListBottomSpacing {
    const val DEFAULT_BOTTOM_SPACE_DP = 24

    fun install(
        recyclerView: RecyclerView,
        bottomSpaceDp: Int = DEFAULT_BOTTOM_SPACE_DP,
        firstItemBottomSpaceDp: Int = 0
    ) {
        // The tag marks a list that already has the decoration, so a repeated install adds no
        // second gap and its new arguments are ignored.
        if (recyclerView.getTag(R.id.bean_list_bottom_spacing_decoration) != null) return

        // Negative dp values are clamped to zero before scaling, so 24 dp at density 2.75 gives 66
        // px.
        val bottomSpacePx = (bottomSpaceDp.coerceAtLeast(0) * recyclerView.resources.displayMetrics.density).toInt()
        val firstItemBottomSpacePx = (firstItemBottomSpaceDp.coerceAtLeast(0) * recyclerView.resources.displayMetrics.density).toInt()
        val decoration = BottomSpaceDecoration(bottomSpacePx, firstItemBottomSpacePx)
        recyclerView.addItemDecoration(decoration)
        recyclerView.setTag(R.id.bean_list_bottom_spacing_decoration, decoration)
    }

    private class BottomSpaceDecoration(
        private val bottomSpacePx: Int,
        private val firstItemBottomSpacePx: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            outRect.bottom = bottomOffset(position, state.itemCount, bottomSpacePx, firstItemBottomSpacePx)
        }
    }

    internal fun bottomOffset(
        position: Int,
        itemCount: Int,
        bottomSpacePx: Int,
        firstItemBottomSpacePx: Int = 0
    ): Int = when {
        // An unknown adapter position, which is negative, or an empty list gets no space.
        itemCount <= 0 || position < 0 -> 0
        // With a single item, a positive first-item space wins over the last-item space: position
        // 0, count 1, first 10 and bottom 66 gives 10.
        position == 0 && firstItemBottomSpacePx > 0 -> firstItemBottomSpacePx
        position == itemCount - 1 -> bottomSpacePx.coerceAtLeast(0)
        else -> 0
    }
}
