/*
 * A sealed set of payload variants, each a data class wrapping exactly one model value, so a when
 * expression over them can be exhaustive.
 */
package com.bean.client.home.domain

/**
 * Because the interface is sealed, adding a variant breaks compilation of every exhaustive when
 * without an else branch until it handles the new case.
 */
sealed interface HomeCardPayload {
    data class Hero(val hero: HomeHero) : HomeCardPayload
    data class StableOverview(val overview: HomeStableOverview) : HomeCardPayload
    data class RecommendedRecordingScenes(val scenes: HomeRecommendedRecordingScenes) : HomeCardPayload
    data class Assistant(val assistant: HomeAssistant) : HomeCardPayload
    data class StableInsightNote(val note: HomeStableInsightNote) : HomeCardPayload
    data class ReportGuide(val guide: HomeReportGuide) : HomeCardPayload
    data class ShareSummary(val summary: HomeShareSummary) : HomeCardPayload
    data class ImageCard(val imageCard: HomeImageCard) : HomeCardPayload
    data class GenerationRecommendation(val recommendation: HomeGenerationRecommendation) : HomeCardPayload
    /**
     * This variant and RecentDeliverables both name their property section.
     */
    data class RecentConversations(val section: HomeRecentConversations) : HomeCardPayload
    data class RecentDeliverables(val section: HomeRecentDeliverables) : HomeCardPayload
    data class IndustryCard(val industry: HomeIndustryCard) : HomeCardPayload
    data class FirstRecordingPromo(val promo: HomeFirstRecordingPromo) : HomeCardPayload
}
