/*
 * Page-change callback that, on each selection, records the hero index on the fragment, reframes
 * the card to the item and resyncs the pager's stable ids.
 */
package com.bean.client.home.ui

import androidx.viewpager2.widget.ViewPager2

import com.bean.client.home.domain.HomeHeroItem

internal class HeroPageChangeCallback(
    private val adapter: HomeListFragment.HomeHeroPagerAdapter,
    private val fragment: HomeListFragment,
    private val card: AspectRatioFrameLayout,
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // A position without an item is ignored, which leaves the previous index and frame
        // unchanged.
        val item: HomeHeroItem = adapter.itemAt(position) ?: return
        fragment.currentHeroIndex = adapter.heroIndexAt(position)
        fragment.applyHeroFrame(card, item)
        fragment.syncHeroPagerStableIds()
    }
}
