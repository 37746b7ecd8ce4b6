/*
 * Decides whether the home page should use the local S0 guide instead of server content. Any
 * renderable server image rules it out. After that, an explicit lifecycle stage decides: S0 means
 * yes and any other non-blank stage means no. Without a stage, the mix of card types is checked.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeCard
import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomePageContent

internal object HomeS0GuideRenderPolicy {

    fun shouldUseLocalGuide(content: HomePageContent): Boolean {
        if (hasServerVisualAsset(content)) return false
        val stage = content.lifecycleState?.stage?.trim()?.uppercase().orEmpty()
        if (stage == "S0") return true
        if (stage.isNotBlank()) return false

        // One guide-style card whose accessibility label contains all three required phrases is
        // enough by itself.
        if (content.cards.any(::isInitialGuideImageCard)) return true

        val types = content.cards
            .map { it.type.trim().uppercase() }
            .toSet()
        val hasGuideContent = types.any { it == "REPORT_GUIDE" || it == "WORK_PATTERN_CARD" }
        val hasFirstRunBrand = types.any {
            it == "HERO" || it == "INDUSTRY_CARD" || it == "FIRST_RECORDING_PROMO"
        }
        val hasPostWorkNextAction = types.any {
            it == "RECENT_DELIVERABLES" || it == "RECENT_CONVERSATIONS" || it == "GENERATION_RECOMMENDATION"
        }
        // Types are trimmed and uppercased. For example, HERO plus REPORT_GUIDE gives true, and
        // adding a RECENT_DELIVERABLES, RECENT_CONVERSATIONS or GENERATION_RECOMMENDATION card
        // turns it false.
        return hasGuideContent && hasFirstRunBrand && !hasPostWorkNextAction
    }

    private fun hasServerVisualAsset(content: HomePageContent): Boolean {
        if (content.backgroundImage?.isRenderable == true) return true
        // Only image, industry, report-guide and hero payloads are checked. A hero counts if any
        // one of its items has a renderable image.
        return content.cards.any { card ->
            when (val payload = card.payload) {
                is HomeCardPayload.ImageCard -> payload.imageCard.image?.isRenderable == true
                is HomeCardPayload.IndustryCard -> payload.industry.image?.isRenderable == true
                is HomeCardPayload.ReportGuide -> payload.guide.image?.isRenderable == true
                is HomeCardPayload.Hero -> payload.hero.items.any { it.image?.isRenderable == true }
                else -> false
            }
        }
    }

    private fun isInitialGuideImageCard(card: HomeCard): Boolean {
        val accessibilityText = when (val payload = card.payload) {
            is HomeCardPayload.ReportGuide -> payload.guide.accessibilityLabel
            is HomeCardPayload.IndustryCard -> payload.industry.accessibilityLabel
            is HomeCardPayload.ImageCard -> payload.imageCard.accessibilityLabel
            else -> null
        }.orEmpty().trim()
        // A missing or blank label never matches. The phrase test is an exact substring check.
        if (accessibilityText.isBlank()) return false
        val requiredGuideParts = listOf("你是谁", "选择行业", "岗位匹配判断")
        return requiredGuideParts.all(accessibilityText::contains)
    }
}
