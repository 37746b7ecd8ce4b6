/*
 * Supplies a pager with an effectively endless list of full-size, center-cropped banner images.
 * Each virtual position maps onto the resource array with modulo. startIndex gives a middle
 * position aligned to the first banner, so the pager can start there and scroll both ways. Clicks
 * report the real banner index, not the virtual position.
 */
package com.bean.client.home.ui

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class BannerPagerAdapter(
    private val bannerResIds: IntArray,
    private val onBannerClick: (index: Int) -> Unit,
) : RecyclerView.Adapter<BannerPagerAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val iv = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Avoid the drawable's intrinsic size driving the view bounds.
            adjustViewBounds = false
        }
        return VH(iv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val res = bannerResIds[position % bannerResIds.size]
        holder.image.setImageResource(res)
        holder.image.setOnClickListener {
            // The position is read at click time rather than captured at bind, because the holder
            // can be rebound; NO_POSITION means the item is no longer in the adapter.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onBannerClick(pos % bannerResIds.size)
            }
        }
    }

    // Large virtual count so the pager can scroll "endlessly" in both directions.
    override fun getItemCount(): Int = Int.MAX_VALUE / 4

    class VH(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun startIndex(): Int {
        val mid = itemCount / 2
        /**
         * For example, itemCount 536870911 gives mid 268435455; with 4 banners, mid % 4 is 3, so
         * this returns 268435452, which maps to banner 0.
         */
        return mid - (mid % bannerResIds.size)
    }
}
