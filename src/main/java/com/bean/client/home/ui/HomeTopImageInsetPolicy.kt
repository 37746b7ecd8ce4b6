package com.bean.client.home.ui

import com.bean.client.home.domain.HomeCard
import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomeLifecycleState
import com.bean.client.home.domain.HomePageContent

/**
 * 首页顶部图片铺满策略。
 *
 * 该决策决定首屏 ImageView 是否覆盖沉浸式状态栏安全区域。
 */
object HomeTopImageInsetPolicy {
    private const val S2_STAGE = "S2"

    /**
     * 判断内容是否需要让首屏顶部图片覆盖状态栏安全区域。
     *
     * @param content 首页当前内容
     * @return 首屏顶部图片是否应铺到顶部
     */
    fun shouldAlignContentTopImageToScreen(content: HomePageContent): Boolean {
        // Stage is checked first, so the card list is only inspected in S2.
        return if (!shouldAlignTopImageToScreen(content.lifecycleState)) {
            false
        } else {
            // An empty card list gives false. Only the first card counts.
            content.cards.firstOrNull()?.let(::hasRenderableHeroImage) ?: false
        }
    }

    /**
     * 判断当前生命周期阶段是否需要让首屏顶部图片铺到屏幕顶部。
     *
     * 规则：
     * - 仅 S2 阶段铺到顶部
     * - 其他阶段保持原有安全区布局
     *
     * @param lifecycleState 当前生命周期状态
     * @return S2 阶段返回 true
     */
    fun shouldAlignTopImageToScreen(lifecycleState: HomeLifecycleState?): Boolean {
        // A null state or stage gives false. Whitespace and case are ignored, so " s2 " matches.
        return lifecycleState?.stage?.trim()?.equals(S2_STAGE, ignoreCase = true) == true
    }

    /**
     * 判断具体卡片在 RecyclerView 绑定时是否需要覆盖顶部安全区域。
     *
     * @param lifecycleState 当前生命周期状态
     * @param index 卡片在首页列表中的位置
     * @param card 当前待绑定卡片
     * @return 是否为需要铺到顶部的首屏图片卡
     */
    fun shouldRenderCardFullBleedTop(
        lifecycleState: HomeLifecycleState?,
        index: Int,
        card: HomeCard,
    ): Boolean {
        return shouldAlignTopImageToScreen(lifecycleState) &&
            index == 0 &&
            hasRenderableHeroImage(card)
    }

    /**
     * 判断首卡是否真的包含可渲染的 hero 图片。
     *
     * @param card 首页卡片
     * @return 卡片是否为可渲染 hero 图片卡
     */
    private fun hasRenderableHeroImage(card: HomeCard): Boolean {
        // Non-hero payloads give false. One renderable item in the hero is enough.
        val hero = card.payload as? HomeCardPayload.Hero ?: return false
        return hero.hero.items.any { item ->
            item.image?.isRenderable == true
        }
    }
}
