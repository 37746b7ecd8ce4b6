/*
 * Fetches the app home response and turns it into the HomePageContent the home screen renders.
 * fetchHomeContent checks the business status, maps the payload through the private extension
 * mappers below, and updates HomeLifecycleStageTracker before returning. The card type string
 * picks one payload mapper. Most mappers trim strings, turn blanks into null or fixed default
 * text, and return null when the result cannot be rendered, which drops that card. Every failure
 * comes back as Result.failure, except coroutine cancellation, which is rethrown.
 */
package com.bean.client.home.data
import com.bean.client.data.remote.HomeApiService
import com.bean.client.data.remote.HomeLifecycleStageTracker
import com.bean.client.data.remote.dto.AppHomeCardDto
import com.bean.client.data.remote.dto.AppHomeDistributionSegmentDto
import com.bean.client.data.remote.dto.AppHomeEntityDto
import com.bean.client.data.remote.dto.AppHomeHotspotDto
import com.bean.client.data.remote.dto.AppHomeHotspotFrameDto
import com.bean.client.data.remote.dto.AppHomeImageDto
import com.bean.client.data.remote.dto.AppHomeItemDto
import com.bean.client.data.remote.dto.AppHomeLifecycleStateDto
import com.bean.client.data.remote.dto.AppHomeMetricDto
import com.bean.client.data.remote.dto.AppHomePayloadDto
import com.bean.client.data.remote.dto.AppHomeRedirectDto
import com.bean.client.data.remote.dto.AppHomeResponse
import com.bean.client.home.R
import com.bean.client.home.domain.HomeAssistant
import com.bean.client.home.domain.HomeCard
import com.bean.client.home.domain.HomeCardHotspot
import com.bean.client.home.domain.HomeCardHotspotFrame
import com.bean.client.home.domain.HomeCardImage
import com.bean.client.home.domain.HomeCardLayout
import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomeConversation
import com.bean.client.home.domain.HomeDeliverable
import com.bean.client.home.domain.HomeFirstRecordingPromo
import com.bean.client.home.domain.HomeGenerationRecommendation
import com.bean.client.home.domain.HomeHero
import com.bean.client.home.domain.HomeHeroItem
import com.bean.client.home.domain.HomeImageCard
import com.bean.client.home.domain.HomeIndustryCard
import com.bean.client.home.domain.HomeLifecycleState
import com.bean.client.home.domain.HomePageContent
import com.bean.client.home.domain.HomeRecentConversations
import com.bean.client.home.domain.HomeRecentDeliverables
import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem
import com.bean.client.home.domain.HomeRecommendedRecordingScenes
import com.bean.client.home.domain.HomeRecordsRepository
import com.bean.client.home.domain.HomeRedirect
import com.bean.client.home.domain.HomeReportGuide
import com.bean.client.home.domain.HomeReportGuideItem
import com.bean.client.home.domain.HomeReportGuideMetric
import com.bean.client.home.domain.HomeShareSummary
import com.bean.client.home.domain.HomeShareSummaryMetric
import com.bean.client.home.domain.HomeStableDistribution
import com.bean.client.home.domain.HomeStableDistributionSegment
import com.bean.client.home.domain.HomeStableInsightNote
import com.bean.client.home.domain.HomeStableMetric
import com.bean.client.home.domain.HomeStableOverview
import com.bean.client.home.domain.HomeStableSummaryStat
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no state besides the injected API service, so repeated calls are independent of each
 * other.
 */
class HomeRecordsRepositoryImpl @Inject constructor(
    private val homeApi: HomeApiService
) : HomeRecordsRepository {

    /**
     * runCatching also catches CancellationException. The onFailure rethrow keeps a cancelled
     * coroutine from looking like an ordinary load failure.
     */
    override suspend fun fetchHomeContent(): Result<HomePageContent> = runCatching {
        val resp = homeApi.appHome()
        // error() throws an IllegalStateException, which runCatching turns into a failure. Its
        // message is the first non-blank of message, msg or code, otherwise the default text.
        if (!resp.isBizSuccess()) {
            error(resp.bizMessage("首页加载失败"))
        }
        // A success response without a payload still succeeds, showing the fallback content
        // instead of an error.
        val content = resp.payload()?.toDomain() ?: HomePageContent.fallback()
        val stage = content.lifecycleState?.stage
        val hasEffectiveRecording = content.lifecycleState?.hasEffectiveRecording
        // This runs only on the success path, after mapping. When the response has no lifecycle
        // state, both values are passed as null.
        HomeLifecycleStageTracker.update(stage, hasEffectiveRecording)
        content
    }.onFailure { if (it is CancellationException) throw it }
}

/**
 * Cards whose mapper returns null are dropped, and the remaining cards keep the server's order.
 */
private fun AppHomeEntityDto.toDomain(): HomePageContent {
    return HomePageContent(
        cards = cards.orEmpty().mapNotNull { it.toDomain() },
        lifecycleState = state?.toDomain(),
        backgroundImage = meta?.backgroundImage?.toDomain(),
        redirect = redirect?.toDomain()
    )
}

/**
 * A field-for-field copy with no defaults or validation.
 */
private fun AppHomeLifecycleStateDto.toDomain(): HomeLifecycleState {
    return HomeLifecycleState(
        stage = stage,
        subState = subState,
        stateSource = stateSource,
        hitReason = hitReason,
        hasSelectedIndustry = hasSelectedIndustry,
        industryConfirmationStatus = industryConfirmationStatus,
        caseExperienceCompleted = caseExperienceCompleted,
        validAudioCount = validAudioCount,
        stableHomeStateLocked = stableHomeStateLocked,
        stableReachedAt = stableReachedAt,
        firstValidAudioCompleted = firstValidAudioCompleted,
        firstBundleOpportunityUsed = firstBundleOpportunityUsed,
        currentRecommendationType = currentRecommendationType
    )
}

/**
 * A plain copy. Whether redirect is required is left as the server sent it.
 */
private fun AppHomeRedirectDto.toDomain(): HomeRedirect {
    return HomeRedirect(
        required = required,
        target = target,
        reason = reason
    )
}

/**
 * Returns null when the payload is missing, the type is unknown, or the chosen mapper rejects the
 * payload. The type is trimmed and upper-cased, so " hero " matches "HERO". Two pairs of type
 * names share one mapper: ASSISTANT with ACTIVE_INDUSTRY_CARD, and REPORT_GUIDE with
 * WORK_PATTERN_CARD. The promo, hero, assistant and two recent-list mappers never return null, so
 * those cards survive whenever a payload is present.
 */
private fun AppHomeCardDto.toDomain(): HomeCard? {
    val dtoPayload = payload ?: return null
    val normalizedType = type?.trim()?.uppercase().orEmpty()
    val cardPayload = when (normalizedType) {
        "FIRST_RECORDING_PROMO" -> HomeCardPayload.FirstRecordingPromo(dtoPayload.toFirstRecordingPromo())
        "HERO" -> HomeCardPayload.Hero(dtoPayload.toHero())
        "ASSISTANT", "ACTIVE_INDUSTRY_CARD" -> HomeCardPayload.Assistant(dtoPayload.toAssistant())
        "INDUSTRY_CARD" -> dtoPayload.toIndustryCard()?.let(HomeCardPayload::IndustryCard)
        "GENERATION_RECOMMENDATION" -> dtoPayload.toGenerationRecommendation()?.let(HomeCardPayload::GenerationRecommendation)
        "REPORT_GUIDE", "WORK_PATTERN_CARD" -> dtoPayload.toReportGuide()?.let(HomeCardPayload::ReportGuide)
        "STABLE_OVERVIEW_CARD" -> dtoPayload.toStableOverview()?.let(HomeCardPayload::StableOverview)
        "STABLE_INSIGHT_NOTE" -> dtoPayload.toStableInsightNote()?.let(HomeCardPayload::StableInsightNote)
        "SHARE_SUMMARY_CARD" -> dtoPayload.toShareSummary()?.let(HomeCardPayload::ShareSummary)
        "RECENT_CONVERSATIONS" -> HomeCardPayload.RecentConversations(dtoPayload.toRecentConversations())
        "RECOMMENDED_RECORDING_SCENES" -> dtoPayload.toRecommendedRecordingScenes()?.let(HomeCardPayload::RecommendedRecordingScenes)
        "RECENT_DELIVERABLES" -> HomeCardPayload.RecentDeliverables(dtoPayload.toRecentDeliverables())
        else -> null
    } ?: return null
    // The stored type is the normalized form, so " hero " is stored as "HERO". A layout is
    // attached only when overlapTop is present.
    return HomeCard(
        type = normalizedType.ifBlank { type.orEmpty() },
        layout = layout?.overlapTop?.let(::HomeCardLayout),
        payload = cardPayload
    )
}

/**
 * The interval is clamped to at least 1, so 0 or -5 become 1, while null takes the fallback hero's
 * interval. A negative unread count becomes 0, and null becomes 0. Hero items that fail
 * isRenderable are dropped.
 */
private fun AppHomePayloadDto.toHero(): HomeHero {
    return HomeHero(
        intervalSeconds = intervalSeconds?.coerceAtLeast(1) ?: HomeHero.fallback().intervalSeconds,
        items = items.orEmpty().mapNotNull { it.toHeroItem() },
        unreadNotificationCount = unreadNotificationCount?.coerceAtLeast(0) ?: 0
    )
}

/**
 * Type and accessibility texts are trimmed, and blank ones become null. The item is returned only
 * if HomeHeroItem.isRenderable accepts it, otherwise null.
 */
private fun AppHomeItemDto.toHeroItem(): HomeHeroItem? {
    return HomeHeroItem(
        type = type?.trim()?.takeIf { it.isNotEmpty() },
        title = title.orEmpty(),
        subtitle = subtitle.orEmpty(),
        image = image?.toDomain(),
        localImageResId = coverImageName.toHeroLocalImageResId(),
        accessibilityTitle = accessibilityTitle?.trim()?.takeIf { it.isNotEmpty() },
        accessibilitySubtitle = accessibilitySubtitle?.trim()?.takeIf { it.isNotEmpty() }
    ).takeIf { it.isRenderable }
}

/**
 * Both the snake_case and the CamelCase spelling select the same bundled drawable. Any other name,
 * or null, gives null, meaning no local image.
 */
private fun String?.toHeroLocalImageResId(): Int? {
    return when (this?.trim()) {
        "home_banner_1", "HomeBanner1" -> R.drawable.home_banner_1
        "home_banner_2", "HomeBanner2" -> R.drawable.home_banner_2
        "home_banner_3", "HomeBanner3" -> R.drawable.home_banner_3
        else -> null
    }
}

/**
 * Each blank or missing field takes the matching field of HomeAssistant.fallback(). Gradient
 * colours fall back only when no non-blank entry remains, so ["", " "] gives the fallback colours,
 * while ["#fff", ""] keeps ["#fff"].
 */
private fun AppHomePayloadDto.toAssistant(): HomeAssistant {
    return HomeAssistant(
        title = title.nonBlankOr(HomeAssistant.fallback().title),
        description = description.nonBlankOr(HomeAssistant.fallback().description),
        gradientColors = backgroundGradientColors.orEmpty().filter(String::isNotBlank)
            .ifEmpty { HomeAssistant.fallback().gradientColors },
        gradientAngle = backgroundGradientAngle ?: HomeAssistant.fallback().gradientAngle,
        action = action.nonBlankOr("SWITCH_ASSISTANT")
    )
}

/**
 * Every text field gets fixed default text when blank, so none of the promo fields is ever null.
 */
private fun AppHomePayloadDto.toFirstRecordingPromo(): HomeFirstRecordingPromo {
    return HomeFirstRecordingPromo(
        badgeText = badgeText.nonBlankOr("首次体验"),
        title = title.nonBlankOr("开始第一次录音"),
        description = description.nonBlankOr("录音后自动整理转写、总结和生成内容。"),
        buttonTitle = buttonTitle.nonBlankOr("开始录音"),
        action = action.nonBlankOr("START_RECORDING")
    )
}

/**
 * Items are mapped without filtering, so an item with every field empty still becomes a
 * deliverable with default texts.
 */
private fun AppHomePayloadDto.toRecentDeliverables(): HomeRecentDeliverables {
    return HomeRecentDeliverables(
        title = title.nonBlankOr("最近成果"),
        moreAction = moreAction.nonBlankOr("OPEN_EXPLORE"),
        items = items.orEmpty().map { it.toDeliverable() }
    )
}

/**
 * As with deliverables, every item is kept, and an empty list still yields a card.
 */
private fun AppHomePayloadDto.toRecentConversations(): HomeRecentConversations {
    return HomeRecentConversations(
        title = title.nonBlankOr("最近会话"),
        moreAction = moreAction.nonBlankOr("OPEN_CONVERSATIONS"),
        items = items.orEmpty().map { it.toConversation() }
    )
}

private fun AppHomePayloadDto.toImageCardPayload(): HomeImageCard? {
    return HomeImageCard(
        image = image?.toDomain(),
        accessibilityLabel = accessibilityLabel?.trim()?.takeIf { it.isNotEmpty() },
        action = action?.trim()?.takeIf { it.isNotEmpty() },
        hotspot = hotspot?.toDomain()
    ).takeIf { payload -> payload.image?.isRenderable == true }
}

/**
 * Kept when the image is renderable or HomeIndustryCard reports structured content. Gradient
 * fallback follows the same rules as toAssistant.
 */
private fun AppHomePayloadDto.toIndustryCard(): HomeIndustryCard? {
    return HomeIndustryCard(
        variant = variant?.trim()?.takeIf { it.isNotEmpty() },
        image = image?.toDomain(),
        accessibilityLabel = accessibilityLabel?.trim()?.takeIf { it.isNotEmpty() },
        hotspot = hotspot?.toDomain(),
        title = title.orEmpty(),
        description = description.orEmpty(),
        tags = tags.orEmpty().filter(String::isNotBlank),
        action = action?.trim()?.takeIf { it.isNotEmpty() },
        gradientColors = backgroundGradientColors.orEmpty().filter(String::isNotBlank)
            .ifEmpty { HomeAssistant.fallback().gradientColors },
        gradientAngle = backgroundGradientAngle ?: HomeAssistant.fallback().gradientAngle
    ).takeIf { payload -> payload.image?.isRenderable == true || payload.hasStructuredContent }
}

/**
 * Metrics and items that are entirely empty are dropped first. The guide is then kept only with a
 * renderable image or structured content.
 */
private fun AppHomePayloadDto.toReportGuide(): HomeReportGuide? {
    return HomeReportGuide(
        image = image?.toDomain(),
        accessibilityLabel = accessibilityLabel?.trim()?.takeIf { it.isNotEmpty() },
        action = action?.trim()?.takeIf { it.isNotEmpty() },
        title = title?.trim()?.takeIf { it.isNotEmpty() },
        metrics = metrics.orEmpty().mapNotNull { it.toDomain() },
        items = items.orEmpty().mapNotNull { it.toReportGuideItem() }
    ).takeIf { payload -> payload.image?.isRenderable == true || payload.hasStructuredContent }
}

/**
 * imgURL is preferred, and a blank imgURL falls through to imgUrl. The card is kept only if
 * HomeGenerationRecommendation.isRenderable accepts it.
 */
private fun AppHomePayloadDto.toGenerationRecommendation(): HomeGenerationRecommendation? {
    return HomeGenerationRecommendation(
        title = title.orEmpty(),
        imageUrl = imgURL?.trim()?.takeIf { it.isNotEmpty() } ?: imgUrl?.trim()?.takeIf { it.isNotEmpty() },
        cardType = cardType.orEmpty(),
        sourceTitle = sourceTitle.orEmpty(),
        buttonTitle = buttonTitle.nonBlankOr("去生成"),
        action = action?.trim()?.takeIf { it.isNotEmpty() },
        recordId = recordId.orEmpty(),
        recommendationId = recommendationId?.trim()?.takeIf { it.isNotEmpty() },
        status = status.orEmpty()
    ).takeIf { payload -> payload.isRenderable }
}

/**
 * Scene items with neither a title nor a description are dropped before the renderability check.
 */
private fun AppHomePayloadDto.toRecommendedRecordingScenes(): HomeRecommendedRecordingScenes? {
    return HomeRecommendedRecordingScenes(
        title = title.orEmpty(),
        action = action?.trim()?.takeIf { it.isNotEmpty() },
        items = items.orEmpty().mapNotNull { it.toRecommendedRecordingScene() }
    ).takeIf { payload -> payload.isRenderable }
}

/**
 * Empty metrics, segments and summary stats are filtered out individually. A distribution object
 * is built whenever the DTO has one, even if no segment survives.
 */
private fun AppHomePayloadDto.toStableOverview(): HomeStableOverview? {
    return HomeStableOverview(
        title = title.orEmpty(),
        switchAction = switchAction?.trim()?.takeIf { it.isNotEmpty() },
        metrics = metrics.orEmpty().mapNotNull { it.toStableMetric() },
        distribution = distribution?.let { dto ->
            HomeStableDistribution(
                title = dto.title?.trim()?.takeIf { it.isNotEmpty() },
                emptyText = dto.emptyText?.trim()?.takeIf { it.isNotEmpty() },
                segments = dto.segments.orEmpty().mapNotNull { it.toStableDistributionSegment() }
            )
        },
        summaryStats = summaryStats.orEmpty().mapNotNull { it.toStableSummaryStat() }
    ).takeIf { payload -> payload.isRenderable }
}

/**
 * Highlight texts are trimmed and blank ones removed. The note's own text is passed as sent,
 * untrimmed.
 */
private fun AppHomePayloadDto.toStableInsightNote(): HomeStableInsightNote? {
    return HomeStableInsightNote(
        text = text.orEmpty(),
        highlightTexts = highlightTexts.orEmpty().map { it.trim() }.filter { it.isNotEmpty() },
        highlightColor = highlightColor?.trim()?.takeIf { it.isNotEmpty() }
    ).takeIf { payload -> payload.isRenderable }
}

/**
 * Metrics whose title and value are both blank are dropped before the renderability check.
 */
private fun AppHomePayloadDto.toShareSummary(): HomeShareSummary? {
    return HomeShareSummary(
        title = title.orEmpty(),
        recordActionTitle = recordActionTitle?.trim()?.takeIf { it.isNotEmpty() },
        recordAction = recordAction?.trim()?.takeIf { it.isNotEmpty() },
        metrics = metrics.orEmpty().mapNotNull { it.toShareSummaryMetric() }
    ).takeIf { payload -> payload.isRenderable }
}

/**
 * Text fields fall back to HomeDeliverable.fallback() when blank. Badge lists fall back only when
 * no non-blank entry remains. The cover URL prefers coverImageURL over coverImageUrl. All optional
 * strings are trimmed, with blank turned into null.
 */
private fun AppHomeItemDto.toDeliverable(): HomeDeliverable {
    return HomeDeliverable(
        deliverableId = deliverableId.orEmpty(),
        recordId = recordId.orEmpty(),
        title = title.nonBlankOr(HomeDeliverable.fallback().title),
        createdAtText = createdAtText.nonBlankOr(HomeDeliverable.fallback().createdAtText),
        sourceText = sourceText.nonBlankOr(HomeDeliverable.fallback().sourceText),
        fileSizeText = fileSizeText.nonBlankOr(HomeDeliverable.fallback().fileSizeText),
        coverImageUrl = coverImageURL?.trim()?.takeIf { it.isNotEmpty() }
            ?: coverImageUrl?.trim()?.takeIf { it.isNotEmpty() },
        coverImageName = coverImageName?.trim()?.takeIf { it.isNotEmpty() },
        coverIconName = coverIconName?.trim()?.takeIf { it.isNotEmpty() },
        pageBadges = pageBadges.orEmpty().filter(String::isNotBlank).ifEmpty { HomeDeliverable.fallback().pageBadges },
        summaryBadges = summaryBadges.orEmpty().filter(String::isNotBlank).ifEmpty { HomeDeliverable.fallback().summaryBadges },
        action = action.nonBlankOr("OPEN_DELIVERABLE"),
        cardType = cardType?.trim()?.takeIf { it.isNotEmpty() },
        fileName = fileName?.trim()?.takeIf { it.isNotEmpty() },
        mimeType = mimeType?.trim()?.takeIf { it.isNotEmpty() },
        artifactUrl = artifactUrl?.trim()?.takeIf { it.isNotEmpty() },
        pdfArtifactUrl = pdfArtifactUrl?.trim()?.takeIf { it.isNotEmpty() },
        htmlArtifactUrl = htmlArtifactUrl?.trim()?.takeIf { it.isNotEmpty() },
        pdfFileName = pdfFileName?.trim()?.takeIf { it.isNotEmpty() },
        htmlFileName = htmlFileName?.trim()?.takeIf { it.isNotEmpty() },
        artifactPreviewImageUrl = artifactPreviewImageUrl?.trim()?.takeIf { it.isNotEmpty() },
        status = status?.trim()?.takeIf { it.isNotEmpty() }
    )
}

/**
 * Several fields walk a fallback chain. The summary preview uses the first highlight from the
 * unfiltered list when summaryPreviewText is blank. Attendee text comes from attendeeText, then
 * participantText, then "". Attendee names fall back to the non-blank names joined with "、".
 * statusText tries statusText, conversationStatusText, status and displayStatus, then "", so blank
 * statusText with status " done " gives "done". Missing flags become false.
 */
private fun AppHomeItemDto.toConversation(): HomeConversation {
    return HomeConversation(
        recordId = recordId.orEmpty(),
        audioUrl = audioUrl?.trim()?.takeIf { it.isNotEmpty() },
        iconUrl = iconUrl?.trim()?.takeIf { it.isNotEmpty() },
        title = title.nonBlankOr("录音"),
        highlights = highlights.orEmpty().filter { it.isNotBlank() },
        summaryPreviewText = summaryPreviewText.nonBlankOr(highlights.orEmpty().firstOrNull().orEmpty()),
        createdAtText = createdAtText.orEmpty().trim(),
        attendeeText = attendeeText.nonBlankOr(participantText.nonBlankOr("")),
        attendeeNamesText = attendeeNamesText.nonBlankOr(attendeeNameList.orEmpty().filter { it.isNotBlank() }.joinToString("、").trim()),
        durationText = durationText.orEmpty().trim(),
        durationSeconds = durationSeconds,
        sourceText = sourceText.orEmpty().trim(),
        deliverableCountText = deliverableCountText.orEmpty().trim(),
        tagTexts = tagList.orEmpty().map { it.trim() }.filter { it.isNotEmpty() },
        statusText = statusText.nonBlankOr(conversationStatusText.nonBlankOr(status.nonBlankOr(displayStatus.nonBlankOr("")))),
        isImportant = isImportant ?: false,
        displayStatus = displayStatus?.trim()?.takeIf { it.isNotEmpty() },
        hasError = hasError ?: false,
        speakerCount = speakerCount,
        defaultTab = defaultTab?.trim().orEmpty(),
        action = action.nonBlankOr("OPEN_CONVERSATION"),
        reanalyzeVisible = reanalyzeVisible == true,
        loginPromptVisible = loginPromptVisible == true,
        loadingVisible = loadingVisible == true,
        status = status?.trim()?.takeIf { it.isNotEmpty() },
        conversationStatus = conversationStatus?.trim()?.takeIf { it.isNotEmpty() }
    )
}

/**
 * The URL is trimmed and blank becomes null. The aspect ratio passes through unchecked.
 */
private fun AppHomeImageDto.toDomain(): HomeCardImage {
    return HomeCardImage(
        url = url?.trim()?.takeIf { it.isNotEmpty() },
        aspectRatio = aspectRatio
    )
}

/**
 * A hotspot is built even when both frame and action are absent.
 */
private fun AppHomeHotspotDto.toDomain(): HomeCardHotspot {
    return HomeCardHotspot(
        frame = frame?.toDomain(),
        action = action?.trim()?.takeIf { it.isNotEmpty() }
    )
}

private fun AppHomeHotspotFrameDto.toDomain(): HomeCardHotspotFrame {
    return HomeCardHotspotFrame(
        x = x,
        y = y,
        width = width,
        height = height
    )
}

/**
 * The value is parsed loosely. The metric is dropped only when the value is not positive and both
 * label and description are blank, so value "0%" with empty texts gives null, while "0%" with a
 * label is kept.
 */
private fun AppHomeMetricDto.toDomain(): HomeReportGuideMetric? {
    val resolvedValue = value.toLooseInt()
    val resolvedLabel = label.orEmpty()
    val resolvedDescription = description.orEmpty()
    if (resolvedValue <= 0 && resolvedLabel.isBlank() && resolvedDescription.isBlank()) return null
    return HomeReportGuideMetric(
        value = resolvedValue,
        description = resolvedDescription,
        label = resolvedLabel
    )
}

/**
 * Dropped when title and value are blank and there is no icon URL. Any one of the three keeps the
 * metric.
 */
private fun AppHomeMetricDto.toStableMetric(): HomeStableMetric? {
    val metric = HomeStableMetric(
        iconUrl = iconUrl?.trim()?.takeIf { it.isNotEmpty() },
        title = title.orEmpty(),
        value = value.orEmpty(),
        unit = unit?.trim()?.takeIf { it.isNotEmpty() }
    )
    if (metric.title.isBlank() && metric.value.isBlank() && metric.iconUrl.isNullOrBlank()) return null
    return metric
}

/**
 * Kept when either title or value is non-blank. A unit alone does not keep the stat.
 */
private fun AppHomeMetricDto.toStableSummaryStat(): HomeStableSummaryStat? {
    val stat = HomeStableSummaryStat(
        title = title.orEmpty(),
        value = value.orEmpty(),
        unit = unit?.trim()?.takeIf { it.isNotEmpty() }
    )
    if (stat.title.isBlank() && stat.value.isBlank()) return null
    return stat
}

/**
 * The key and help text alone do not keep a metric; it needs a title or a value.
 */
private fun AppHomeMetricDto.toShareSummaryMetric(): HomeShareSummaryMetric? {
    val metric = HomeShareSummaryMetric(
        key = key.orEmpty(),
        title = title.orEmpty(),
        value = value.orEmpty(),
        helpText = helpText?.trim()?.takeIf { it.isNotEmpty() }
    )
    if (metric.title.isBlank() && metric.value.isBlank()) return null
    return metric
}

private fun AppHomeDistributionSegmentDto.toStableDistributionSegment(): HomeStableDistributionSegment? {
    val segment = HomeStableDistributionSegment(
        label = label.orEmpty(),
        value = value ?: 0.0,
        displayValue = displayValue?.trim()?.takeIf { it.isNotEmpty() },
        color = color?.trim()?.takeIf { it.isNotEmpty() },
        backgroundColor = backgroundColor?.trim()?.takeIf { it.isNotEmpty() },
        markerColor = markerColor?.trim()?.takeIf { it.isNotEmpty() },
        labelPosition = labelPosition?.trim()?.takeIf { it.isNotEmpty() }
    )
    // !(value > 0.0) is also true for NaN, so a NaN value counts as no value. The segment is
    // dropped only when the label, a positive value and the display value are all missing.
    if (segment.label.isBlank() && !(segment.value > 0.0) && segment.displayValue.isNullOrBlank()) return null
    return segment
}

/**
 * The image URL is the first non-blank of artifactPreviewImageUrl, imgURL and imgUrl.
 */
private fun AppHomeItemDto.toReportGuideItem(): HomeReportGuideItem? {
    val item = HomeReportGuideItem(
        title = title.orEmpty(),
        imageUrl = artifactPreviewImageUrl?.trim()?.takeIf { it.isNotEmpty() }
            ?: imgURL?.trim()?.takeIf { it.isNotEmpty() }
            ?: imgUrl?.trim()?.takeIf { it.isNotEmpty() }
    )
    // An item with only a title, or only an image, is kept.
    if (item.title.isBlank() && item.imageUrl.isNullOrBlank()) return null
    return item
}

private fun AppHomeItemDto.toRecommendedRecordingScene(): HomeRecommendedRecordingSceneItem? {
    val scene = HomeRecommendedRecordingSceneItem(
        id = id,
        title = title.orEmpty(),
        description = description?.trim()?.takeIf { it.isNotEmpty() },
        sceneGroupId = sceneGroupId,
        sceneItemId = sceneItemId,
        previewUrl = previewUrl?.trim()?.takeIf { it.isNotEmpty() },
        iconUrl = iconUrl?.trim()?.takeIf { it.isNotEmpty() },
        tags = tagList.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }
    )
    // Tags alone do not keep a scene; it needs a title or a description.
    if (scene.title.isBlank() && scene.description.isNullOrBlank()) return null
    return scene
}

/**
 * Trims the receiver, so " a " gives "a", while "  " or null gives the fallback, which is returned
 * untrimmed.
 */
private fun String?.nonBlankOr(fallback: String): String {
    return this?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
}

/**
 * Whitespace and one trailing "%" are removed, then an integer parse is tried before a decimal
 * one. "42%" gives 42, " 3.7 " gives 3 by truncation, "1e3" gives 1000, and null, blank or "abc"
 * give 0.
 */
private fun String?.toLooseInt(): Int {
    val raw = this?.trim()?.removeSuffix("%") ?: return 0
    if (raw.isEmpty()) return 0
    return raw.toIntOrNull() ?: raw.toDoubleOrNull()?.toInt() ?: 0
}

/**
 * success == true wins outright. Otherwise a trimmed code of "10000" or "200" counts as success,
 * even when success is false. A response with no success flag and no code is also treated as
 * success.
 */
internal fun AppHomeResponse.isBizSuccess(): Boolean {
    return success == true || code?.trim() == "10000" || code?.trim() == "200" || (success == null && code.isNullOrBlank())
}

/**
 * Returns the first non-blank of message, msg and code. For example, message "" with msg null and
 * code "500" gives "500".
 */
internal fun AppHomeResponse.bizMessage(defaultMessage: String): String {
    return message?.trim()?.takeIf(String::isNotEmpty)
        ?: msg?.trim()?.takeIf(String::isNotEmpty)
        ?: code?.trim()?.takeIf(String::isNotEmpty)
        ?: defaultMessage
}
