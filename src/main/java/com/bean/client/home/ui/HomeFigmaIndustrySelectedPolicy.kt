/*
 * Decides whether the home screen shows a fixed industry-selected layout, and holds that layout's
 * fixed title, subtitle, tags, metrics and items. shouldUse first checks the normalized lifecycle
 * stage and sub-state, then requires both a structured industry card and a structured report guide
 * among the cards. formatHeroTitle turns a one-line title into two lines, and the glyph checks
 * compare input against the constants.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomePageContent
import com.bean.client.home.domain.HomeReportGuide
import java.util.Locale

object HomeFigmaIndustrySelectedPolicy {
    const val FIGMA_HERO_TITLE: String = "仅仅是录音\n得到的却是全盘工作交付"

    const val FIGMA_HERO_SUBTITLE: String = "记录 / 深思 / 知识 / 沉淀 / 分享 / 扩展"

    const val FIGMA_INDUSTRY_AVATAR_LEFT_DP: Int = 255

    const val FIGMA_INDUSTRY_TITLE: String = "互联网HR"

    const val FIGMA_INDUSTRY_DESCRIPTION: String = "97%的HR日常工作构成为："

    val FIGMA_INDUSTRY_TAGS: List<String> = listOf(
        "招聘面试",
        "绩效面谈",
        "组织谈话",
        "人才盘点",
    )

    /**
     * A title that already has a line break is kept as is. Otherwise it splits at the first ASCII
     * or full-width comma and drops it, else it breaks just before the marker phrase "得到的却是". For
     * example, "a，b" becomes "a\nb".
     */
    fun formatHeroTitle(raw: String): String {
        val text = raw.trim()
        if (text.contains('\n')) return text
        val commaIndex = text.indexOfFirst { it == '，' || it == ',' }
        // The range skips a leading comma, a trailing comma and -1 when no comma exists, so
        // neither side of the split can be empty.
        if (commaIndex in 1 until text.lastIndex) {
            return "${text.substring(0, commaIndex).trimEnd()}\n${text.substring(commaIndex + 1).trimStart()}"
        }
        val splitIndex = text.indexOf("得到的却是", startIndex = 0)
        return if (splitIndex > 0) {
            "${text.substring(0, splitIndex).trimEnd('，', ',', ' ')}\n${text.substring(splitIndex)}"
        } else {
            text
        }
    }

    fun usesExactHeroTitleGlyph(value: String): Boolean {
        // The input is formatted before comparing, so single-line variants that split at a comma
        // or the marker still match.
        return formatHeroTitle(value) == FIGMA_HERO_TITLE
    }

    fun usesExactHeroSubtitleGlyph(value: String): Boolean {
        return value.trim() == FIGMA_HERO_SUBTITLE
    }

    val FIGMA_WORK_PATTERN_METRICS: List<Pair<String, String>> = listOf(
        "60%" to "时间花在与求职者沟通面试上",
        "20%" to "招聘需求对齐",
        "10%" to "薪酬沟通",
        "10%" to "其他",
    )

    val FIGMA_WORK_PATTERN_ITEMS: List<String> = listOf(
        "人才盘点",
        "面试总结报告",
        "高含量信息图",
        "绩效沟通",
    )

    fun shouldUse(
        content: HomePageContent,
    ): Boolean {
        val state = content.lifecycleState ?: return false
        val stage = normalizedState(state.stage)
        val subState = normalizedState(state.subState)
        // Two shapes pass: stage S1 with sub-state S1_B, or stage S1_B with no sub-state.
        val matchesCurrentSplitState = stage == S1_STAGE && subState == S1_B_SUB_STATE
        val matchesLegacyS1b = stage == LEGACY_S1_B_STAGE && subState == null
        if (!matchesCurrentSplitState && !matchesLegacyS1b) return false
        // Only an explicit false rejects here; null passes.
        if (state.hasSelectedIndustry == false) return false
        // Only the stage-only shape is rejected by an effective recording.
        if (matchesLegacyS1b && state.hasEffectiveRecording == true) return false

        val industry = content.cards
            .asSequence()
            .mapNotNull { (it.payload as? HomeCardPayload.IndustryCard)?.industry }
            .firstOrNull { industry ->
                industry.hasStructuredContent
            }
        val guide = content.cards
            .asSequence()
            .mapNotNull { (it.payload as? HomeCardPayload.ReportGuide)?.guide }
            .firstOrNull(HomeReportGuide::hasStructuredContent)

        // Only the first card of each type with structured content counts; both must exist.
        return industry != null && guide != null
    }

    private fun normalizedState(value: String?): String? {
        // Blank input becomes null, so an empty sub-state counts as absent in the stage-only
        // check.
        return value?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
    }

    private const val S1_STAGE = "S1"
    private const val S1_B_SUB_STATE = "S1_B"
    private const val LEGACY_S1_B_STAGE = "S1_B"
}
