/*
 * Builds a fixed, hard-coded HomePageContent value so the home page can be shown without any data
 * source. content() puts five cards in order: hero, industry card, work-pattern card, recent
 * deliverables and recent conversations. Each card pairs a type string with the matching
 * HomeCardPayload subtype, and a lifecycle state is attached at the end. The deliverable and
 * conversation entries start from their types' fallback() instances and are changed with copy.
 * Both carry the same recordId, "mock-record-1", so the two lists refer to one record.
 */
package com.bean.client.home.domain

/**
 * A stateless singleton. Its only member builds new content on every call instead of caching it.
 */
object HomeFigmaPreview {
    fun content(): HomePageContent {
        // Each card's type string must be kept in step with its payload subtype by hand; for
        // example, WORK_PATTERN_CARD is paired with a ReportGuide payload, and nothing here checks
        // the match. The hero, industry card, report guide, metrics and lifecycle state are built
        // with positional arguments, so they depend on constructor parameter order; reordering
        // those constructors would silently shift values into the wrong fields. The four metric
        // numbers, 60, 20, 10 and 10, add up to 100. The first metric fills only its second text
        // field, while the other three fill only the third.
        return HomePageContent(
            cards = listOf(
                HomeCard(
                    type = "HERO",
                    payload = HomeCardPayload.Hero(
                        HomeHero(
                            5,
                            listOf(
                                HomeHeroItem(
                                    type = "TEXT",
                                    title = "仅仅是录音，得到的却是全盘工作交付",
                                    subtitle = "记录 / 深思 / 知识 / 沉淀 / 分享 / 扩展",
                                ),
                            ),
                            1,
                        ),
                    ),
                ),
                HomeCard(
                    type = "INDUSTRY_CARD",
                    payload = HomeCardPayload.IndustryCard(
                        HomeIndustryCard(
                            null,
                            null,
                            "互联网HR，切换行业",
                            null,
                            "互联网HR",
                            "97%的HR日常工作构成为：",
                            listOf("招聘面试", "绩效面谈", "组织谈话", "人才盘点"),
                            "SWITCH_INDUSTRY",
                            emptyList(),
                            0,
                        ),
                    ),
                ),
                HomeCard(
                    type = "WORK_PATTERN_CARD",
                    payload = HomeCardPayload.ReportGuide(
                        HomeReportGuide(
                            null,
                            "互联网HR日常工作构成",
                            null,
                            "日常工作构成",
                            listOf(
                                HomeReportGuideMetric(60, "时间花在与求职者沟通面试上", ""),
                                HomeReportGuideMetric(20, "", "招聘需求对齐"),
                                HomeReportGuideMetric(10, "", "薪酬沟通"),
                                HomeReportGuideMetric(10, "", "其他"),
                            ),
                            listOf(
                                HomeReportGuideItem("人才盘点", null),
                                HomeReportGuideItem("面试总结报告", null),
                                HomeReportGuideItem("高含量信息图", null),
                                HomeReportGuideItem("绩效沟通", null),
                            ),
                        ),
                    ),
                ),
                HomeCard(
                    type = "RECENT_DELIVERABLES",
                    payload = HomeCardPayload.RecentDeliverables(
                        HomeRecentDeliverables(
                            title = "最近成果",
                            moreAction = "OPEN_EXPLORE",
                            items = listOf(
                                HomeDeliverable.fallback().copy(
                                    deliverableId = "mock-deliverable-1",
                                    recordId = "mock-record-1",
                                    cardType = "report_image",
                                    fileName = "mock-report.html",
                                    mimeType = "image/png",
                                    artifactUrl = "https://example.com/mock-report.html",
                                    status = "succeeded",
                                ),
                            ),
                        ),
                    ),
                ),
                HomeCard(
                    type = "RECENT_CONVERSATIONS",
                    payload = HomeCardPayload.RecentConversations(
                        HomeRecentConversations(
                            title = "最近会话",
                            moreAction = "OPEN_CONVERSATIONS",
                            items = listOf(
                                HomeConversation.fallback().copy(
                                    recordId = "mock-record-1",
                                    audioUrl = "https://example.com/audio.m4a",
                                ),
                            ),
                        ),
                    ),
                ),
            ),
            lifecycleState = HomeLifecycleState(
                "S1",
                "S1_EXPERIMENT",
                "LOCAL_FIGMA_PREVIEW",
                "FIGMA_INDUSTRY_SELECTED",
                true,
                "CONFIRMED",
                false,
                1,
                false,
                null,
                true,
                false,
                "INDUSTRY",
            ),
        )
    }
}
