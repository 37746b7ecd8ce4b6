/*
 * Picks the list child whose card overlaps a button most on screen, returning null if the button
 * or list is hidden or unsized. Candidates must be FilesAdapter.ItemVH rows with a shown, sized
 * preview and card and a preview drawable. The child under the button centre is tried first, then
 * every attached child.
 */
package com.bean.client.files.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bean.client.files.R

internal fun searchBackdropRoot(button: View, list: RecyclerView): View? {
    if (!button.isShown || button.width <= 0 || button.height <= 0 ||
        !list.isShown || list.width <= 0 || list.height <= 0
    ) return null
    val buttonLoc = IntArray(2); val listLoc = IntArray(2)
    button.getLocationOnScreen(buttonLoc)
    list.getLocationOnScreen(listLoc)
    val buttonRect = Rect(
        buttonLoc[0], buttonLoc[1],
        buttonLoc[0] + button.width, buttonLoc[1] + button.height,
    )
    var best: View? = null
    var bestOverlap = 0L
    fun consider(child: View?) {
        if (child == null || !child.isShown || child.width <= 0 || child.height <= 0) return
        if (list.getChildViewHolder(child) !is FilesAdapter.ItemVH) return
        val preview = child.findViewById<ImageView>(R.id.preview_image) ?: return
        if (!preview.isShown || preview.width <= 0 || preview.height <= 0 ||
            preview.drawable == null
        ) return
        val card = child.findViewById<View>(R.id.card) ?: return
        if (!card.isShown || card.width <= 0 || card.height <= 0) return
        val cardLoc = IntArray(2); card.getLocationOnScreen(cardLoc)
        // Overlap width is the smaller right edge minus the larger left edge; e.g. button 100..200
        // and card 150..400 give 200 - 150 = 50.
        val overlapW = minOf(buttonRect.right, cardLoc[0] + card.width) -
            maxOf(buttonRect.left, cardLoc[0])
        val overlapH = minOf(buttonRect.bottom, cardLoc[1] + card.height) -
            maxOf(buttonRect.top, cardLoc[1])
        // Cards that do not overlap the button on both axes are skipped.
        if (overlapW <= 0 || overlapH <= 0) return
        // Multiplying as Long keeps large areas from overflowing Int.
        val overlap = overlapW.toLong() * overlapH
        // Strict greater-than keeps the earlier candidate on ties, so the child under the centre
        // wins.
        if (overlap > bestOverlap) { bestOverlap = overlap; best = child }
    }
    consider(list.findChildViewUnder(
        buttonLoc[0] - listLoc[0] + button.width / 2f,
        buttonLoc[1] - listLoc[1] + button.height / 2f,
    ))
    for (i in 0 until list.childCount) consider(list.getChildAt(i))
    return best
}
