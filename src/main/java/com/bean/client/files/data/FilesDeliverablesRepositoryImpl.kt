/*
 * Talks to the deliverables API and turns its replies into domain pages, filter lists and
 * favourite results, each wrapped in a Result. Every repository call builds a request DTO and
 * sends it through DeliverablesApiService inside runCatching. Most calls treat a reply as failed
 * unless its code is "10000" or its success flag is true, and then map the entity with the
 * top-level helpers. Explore filters are built from the DTOs by trimming text, taking ids and
 * labels from fallback chains, dropping PDF-like type filters and removing duplicates by a
 * lowercase key. Export resolution fetches an artifact's details and lays every non-blank detail
 * field over the item already held.
 */
package com.bean.client.files.data

import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.DeliverablesPageRequestDto
import com.bean.client.data.remote.dto.ExploreFilterDto
import com.bean.client.data.remote.dto.ExploreFilterTreeDto
import com.bean.client.data.remote.dto.ExploreIndustryOccupationDto
import com.bean.client.data.remote.dto.FavoriteMutationDto
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreFilterTree
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter
import com.bean.client.files.domain.FilesFavoriteMutation
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.DeliverableIdRequestDto
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.data.remote.dto.FavoriteAddRequestDto
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.files.domain.FilesDeliverablesPage
import com.bean.client.files.domain.FilesDeliverablesRepository
import javax.inject.Inject

/**
 * Detail values win when present: strings only when they are non-blank after trimming, nullable
 * values only when non-null, and the preview list only when non-empty. Otherwise the item keeps
 * its own value, so a sparse detail reply never blanks out known fields. For example, a detail
 * title of "  " keeps the item's title, while " Q3 " becomes "Q3". Status tries detail.status,
 * then detail.taskStatus, then the item's status. Numeric ids and sizes are converted to Double.
 */
internal fun DeliverableItem.mergeArtifactDetail(detail: ArtifactDetailEntityDto): DeliverableItem {
    return copy(
        artifactId = detail.artifactId?.toDouble() ?: artifactId,
        artifactRole = detail.artifactRole.nonBlankOr(artifactRole),
        artifactUrl = detail.artifactUrl.nonBlankOr(artifactUrl),
        pdfArtifactUrl = detail.pdfArtifactUrl.nonBlankOr(pdfArtifactUrl),
        htmlArtifactUrl = detail.htmlArtifactUrl.nonBlankOr(htmlArtifactUrl),
        artifactPreviewImageUrl = detail.primaryPreviewImageUrl.nonBlankOr(artifactPreviewImageUrl),
        artifactPreviewImageUrls = detail.previewImageUrls.ifEmpty { artifactPreviewImageUrls },
        cardType = detail.cardType.nonBlankOr(cardType),
        sourceText = detail.sourceText.nonBlankOr(sourceText),
        fileSizeText = detail.fileSizeText.nonBlankOr(fileSizeText),
        coverImageUrl = detail.coverImageUrl.nonBlankOr(coverImageUrl),
        deliverableId = detail.deliverableId.nonBlankOr(deliverableId),
        fileName = detail.fileName.nonBlankOr(fileName),
        pdfFileName = detail.pdfFileName.nonBlankOr(pdfFileName),
        htmlFileName = detail.htmlFileName.nonBlankOr(htmlFileName),
        mimeType = detail.mimeType.nonBlankOr(mimeType),
        recordId = detail.recordId.nonBlankOr(recordId),
        sourceAudioStatus = detail.sourceAudioStatus.nonBlankOr(sourceAudioStatus),
        sourceAudioPlayable = detail.sourceAudioPlayable ?: sourceAudioPlayable,
        regeneratable = detail.regeneratable ?: regeneratable,
        sizeBytes = detail.sizeBytes?.toDouble() ?: sizeBytes,
        status = detail.status.nonBlankOr(detail.taskStatus).nonBlankOr(status),
        time = detail.time.nonBlankOr(time),
        title = detail.title.nonBlankOr(title),
    )
}

/**
 * Returns the trimmed receiver, or the fallback as given when the receiver is null or
 * whitespace-only; for example, "  a " gives "a" and "   " gives the fallback.
 */
private fun String?.nonBlankOr(fallback: String?): String? {
    val value = this?.trim().orEmpty()
    return value.ifEmpty { fallback }
}

/**
 * Maximum number of characters of the trimmed keyword sent as sceneKeyword.
 */
private const val EXPLORE_SCENE_KEYWORD_LIMIT = 50

fun buildExploreDeliverablesRequest(
    pageNum: Int,
    pageSize: Int,
    keyword: String?,
    filter: FilesExploreFilter?,
    industryOccupation: FilesExploreIndustryOccupationFilter?,
    sceneFilter: FilesExploreSceneFilter?,
): DeliverablesPageRequestDto {
    // The text is trimmed before truncation, so surrounding spaces never use up the 50-character
    // budget.
    val cleanedKeyword = keyword.cleanOrNull()?.take(EXPLORE_SCENE_KEYWORD_LIMIT)
    val assetType = filter?.assetType.cleanOrNull()
    val cardType = filter?.cardType.cleanOrNull()
    // A virtual "all" entry stands for no restriction, so it contributes neither option id.
    val formalIndustryOccupation = industryOccupation?.takeIf { !it.virtualAll }
    val industryOptionId = formalIndustryOccupation?.industryOptionId
    val occupationOptionId = formalIndustryOccupation?.occupationOptionId
    // The two ids are sent only as a pair; industry 3 with a null occupation sends both as null.
    val hasIndustryOccupationPair = industryOptionId != null && occupationOptionId != null
    // A virtual "all" scene likewise sends no sceneItemId.
    val formalScene = sceneFilter?.takeIf { !it.virtualAll }
    return DeliverablesPageRequestDto(
        pageNum = pageNum,
        pageSize = pageSize,
        sceneKeyword = cleanedKeyword,
        sceneItemId = formalScene?.sceneItemId,
        industryOptionId = industryOptionId.takeIf { hasIndustryOccupationPair },
        occupationOptionId = occupationOptionId.takeIf { hasIndustryOccupationPair },
        // assetType 优先；仅在没有 assetType 时才按 cardType 过滤
        cardType = cardType.takeIf { assetType == null },
        assetType = assetType,
    )
}

/**
 * Yields null for null or whitespace-only input, otherwise the trimmed text.
 */
internal fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * A null DTO or a missing list gives an empty tree. Entries without any usable label are dropped.
 * Duplicates are removed keeping the first, keyed by lowercase id plus both option ids, with -1
 * for null; "Sales" and "sales" with ids 3 and 7 both give "sales:3:7" and collapse into one.
 */
internal fun ExploreFilterTreeDto?.toExploreFilterTree(): FilesExploreFilterTree {
    return FilesExploreFilterTree(
        industryOccupations = this
            ?.industryOccupations
            .orEmpty()
            .mapNotNull { it.toExploreIndustryOccupationFilter() }
            .distinctBy { filter ->
                "${filter.id.lowercase()}:${filter.industryOptionId ?: -1}:${filter.occupationOptionId ?: -1}"
            },
    )
}

/**
 * The label falls back from title to id to the option ids joined by "_": industry 3 and occupation
 * 7 give "3_7", industry 3 alone gives "3". With neither id the join is empty and the entry is
 * dropped. The id uses the same chain without the title. An empty scene list is replaced by the
 * single FilesExploreSceneFilter.all, so every entry has at least one scene, and null flags become
 * false.
 */
private fun ExploreIndustryOccupationDto.toExploreIndustryOccupationFilter(): FilesExploreIndustryOccupationFilter? {
    val label = title.cleanOrNull()
        ?: id.cleanOrNull()
        ?: listOfNotNull(industryOptionId, occupationOptionId).joinToString("_").takeIf { it.isNotBlank() }
        ?: return null
    return FilesExploreIndustryOccupationFilter(
        id = id.cleanOrNull() ?: listOfNotNull(industryOptionId, occupationOptionId).joinToString("_").takeIf { it.isNotBlank() } ?: label,
        title = label,
        industryOptionId = industryOptionId,
        occupationOptionId = occupationOptionId,
        source = source.cleanOrNull(),
        scenes = scenes
            .orEmpty()
            .mapNotNull { it.toExploreSceneFilter() }
            .ifEmpty { listOf(FilesExploreSceneFilter.all) },
        virtualAll = virtualAll == true,
        selected = selected == true,
    )
}

/**
 * A null list gives an empty result. PDF-like filters are removed before deduplication, which
 * keeps the first of the entries that share the lowercase id, assetType and cardType, with null
 * read as "".
 */
internal fun buildExploreTypeFilters(
    filters: List<ExploreFilterDto>?,
): List<FilesExploreFilter> {
    return filters
        .orEmpty()
        .mapNotNull { it.toExploreTypeFilter() }
        .filterNot { filter -> filter.isPdfDeliverableFilter() }
        .distinctBy {
            "${it.id.lowercase()}:${(it.assetType ?: "").lowercase()}:${(it.cardType ?: "").lowercase()}"
        }
}

/**
 * Deduplicates by lowercase id, both numeric ids (with -1 for null) and lowercase sceneId, keeping
 * the first occurrence.
 */
internal fun buildExploreSceneFilters(filters: List<ExploreFilterDto>?): List<FilesExploreSceneFilter> {
    return filters
        .orEmpty()
        .mapNotNull { it.toExploreSceneFilter() }
        .distinctBy {
            "${it.id.lowercase()}:${it.sceneGroupId ?: -1}:${it.sceneItemId ?: -1}:${(it.sceneId ?: "").lowercase()}"
        }
}

/**
 * The label falls back through title, id, assetType and cardType, and the entry is dropped when
 * all are blank. The id uses the same chain without the title, ending at the label. The attached
 * binding is tagged "EXPLORE", has no scene, and takes the label as its template name when none is
 * given.
 */
private fun ExploreFilterDto.toExploreTypeFilter(): FilesExploreFilter? {
    val label = title.cleanOrNull()
        ?: id.cleanOrNull()
        ?: assetType.cleanOrNull()
        ?: cardType.cleanOrNull()
        ?: return null
    return FilesExploreFilter(
        id = id.cleanOrNull() ?: assetType.cleanOrNull() ?: cardType.cleanOrNull() ?: label,
        title = label,
        cardType = cardType.cleanOrNull(),
        assetType = assetType.cleanOrNull(),
        null,
        selected = selected == true,
        recordingTemplateBinding = RecordingTemplateBinding(
            source = "EXPLORE",
            templateId = templateId,
            templateCode = templateCode,
            templateName = templateName ?: label,
            cardType = cardType,
            sceneId = null,
            sceneName = null,
            null,
        ).normalized(),
    )
}

/**
 * The label falls back through title, id, sceneId and sceneGroupId, so an entry carrying only a
 * sceneItemId is dropped. The id prefers id, then sceneItemId, sceneId and sceneGroupId. The
 * binding is tagged "EXPLORE" and uses the label as its scene name, and also as its template name
 * when none is given.
 */
private fun ExploreFilterDto.toExploreSceneFilter(): FilesExploreSceneFilter? {
    val label = title.cleanOrNull()
        ?: id.cleanOrNull()
        ?: sceneId.cleanOrNull()
        ?: sceneGroupId?.toString()
        ?: return null
    return FilesExploreSceneFilter(
        id = id.cleanOrNull()
            ?: sceneItemId?.toString()
            ?: sceneId.cleanOrNull()
            ?: sceneGroupId?.toString()
            ?: label,
        title = label,
        sceneGroupId = sceneGroupId,
        sceneId = sceneId.cleanOrNull(),
        sceneItemId = sceneItemId,
        virtualAll = virtualAll == true,
        selected = selected == true,
        recordingTemplateBinding = RecordingTemplateBinding(
            source = "EXPLORE",
            templateId = templateId,
            templateCode = templateCode,
            templateName = templateName ?: label,
            cardType = cardType,
            sceneId = sceneId,
            sceneName = label,
            null,
        ).normalized(),
    )
}

/**
 * A title of "pdf", ignoring case and spaces, always matches. Otherwise only the first non-null of
 * cardType, assetType and id is checked for the substring "pdf". A cardType of "summary" with an
 * assetType of "pdf" therefore does not match, while a lone id of "PDF_EXPORT" does.
 */
private fun FilesExploreFilter.isPdfDeliverableFilter(): Boolean {
    if (title.trim().lowercase() == "pdf") return true
    val discriminator = (cardType ?: assetType ?: id).trim().lowercase()
    return discriminator == "pdf" || "pdf" in discriminator
}

/**
 * A null body, or a blank targetType or targetRefId, throws IllegalStateException with the same
 * message. A null favorite flag reads as false.
 */
internal fun FavoriteMutationDto?.toFavoriteMutation(): FilesFavoriteMutation {
    val body = this ?: error("收藏接口返回为空")
    return FilesFavoriteMutation(
        targetType = body.targetType.cleanOrNull() ?: error("收藏接口返回为空"),
        targetRefId = body.targetRefId.cleanOrNull() ?: error("收藏接口返回为空"),
        favorite = body.favorite == true,
    )
}

/**
 * Stateless apart from the injected API service, so the same instance can serve concurrent calls.
 */
class FilesDeliverablesRepositoryImpl @Inject constructor(
    private val deliverablesApi: DeliverablesApiService,
) : FilesDeliverablesRepository {

    /**
     * Blank text arguments become null, so the server receives no empty filters.
     */
    override suspend fun fetchDeliverables(
        pageNum: Int,
        pageSize: Int,
        keyword: String?,
        cardType: String?,
        dateRange: String?,
        startTime: String?,
        endTime: String?,
    ): Result<FilesDeliverablesPage> = runCatching {
        val response = deliverablesApi.fetchDeliverablesPage(
            DeliverablesPageRequestDto(
                pageNum = pageNum,
                pageSize = pageSize,
                keyword = keyword.cleanOrNull(),
                cardType = cardType.cleanOrNull(),
                dateRange = dateRange.cleanOrNull(),
                startTime = startTime.cleanOrNull(),
                endTime = endTime.cleanOrNull(),
            ),
        )
        // Either a trimmed code of "10000" or success == true counts as success. The thrown error
        // is caught by runCatching and returned as a failed Result whose message comes from
        // message, then msg, then a default.
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "加载失败")
        }
        val page = response.entity
        // A null entity gives an empty page rather than a failure.
        val items = page?.itemList().orEmpty().map { it.toDomain() }
        val total = page?.total
        // Without a total, a full page is taken as a sign that more pages follow.
        val hasMore = total?.let { pageNum * pageSize < it } ?: (items.size >= pageSize)
        FilesDeliverablesPage(items = items, hasMore = hasMore)
    }

    override suspend fun fetchExploreDeliverables(
        pageNum: Int,
        pageSize: Int,
        keyword: String?,
        filter: FilesExploreFilter?,
        industryOccupation: FilesExploreIndustryOccupationFilter?,
        sceneFilter: FilesExploreSceneFilter?,
    ): Result<FilesDeliverablesPage> = runCatching {
        val response = deliverablesApi.fetchExploreDeliverablesPage(
            buildExploreDeliverablesRequest(
                pageNum = pageNum,
                pageSize = pageSize,
                keyword = keyword.cleanOrNull(),
                filter = filter,
                industryOccupation = industryOccupation,
                sceneFilter = sceneFilter,
            ),
        )
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "探索接口返回失败")
        }

        val page = response.pageEntity()
        val items = page?.itemList().orEmpty().map { it.toDomain() }
        val total = page?.total
        val typeFilters = buildExploreTypeFilters(page?.filters)
        val sceneFilters = buildExploreSceneFilters(page?.candidateScenes)
        // A server hasMore flag takes precedence over the total check, and the full-page guess is
        // the last resort.
        val hasMore = page?.hasMore
            ?: total?.let { pageNum * pageSize < it }
            ?: (items.size >= pageSize)
        FilesDeliverablesPage(
            items = items,
            hasMore = hasMore,
            title = page?.title.cleanOrNull(),
            selectedFilterId = page?.selectedFilterId.cleanOrNull()
                ?: page?.selectedAssetType.cleanOrNull()
                ?: page?.filter.cleanOrNull()
                ?: typeFilters.firstOrNull { it.selected }?.id,
            selectedSceneFilterId = page?.selectedSceneFilterId.cleanOrNull(),
            selectedSceneGroupId = page?.selectedSceneGroupId,
            filters = typeFilters,
            sceneFilters = sceneFilters,
        )
    }

    /**
     * A null tree entity yields an empty tree, not a failure.
     */
    override suspend fun fetchExploreFilterTree(): Result<FilesExploreFilterTree> = runCatching {
        val response = deliverablesApi.fetchExploreFilterTree()
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "探索筛选接口返回失败")
        }
        response.treeEntity().toExploreFilterTree()
    }

    override suspend fun resolveDeliverableExportItem(item: DeliverableItem): Result<DeliverableItem> = runCatching {
        // A null or blank deliverableId fails through require before any request is sent.
        val deliverableId = item.deliverableId.orEmpty().trim()
        require(deliverableId.isNotBlank()) { "Missing deliverableId for export" }
        val response = deliverablesApi.artifactDetail(deliverableId)
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            // Only msg is used for this message, not message.
            throw IllegalArgumentException(response.msg?.trim().orEmpty().ifBlank { "Artifact detail request failed" })
        }
        // A successful reply without an entity is still a failure.
        val detail = response.entity ?: error("Artifact detail is empty")
        item.mergeArtifactDetail(detail)
    }

    override suspend fun deleteDeliverable(deliverableId: String): Result<Unit> = runCatching {
        val response = deliverablesApi.deleteDeliverable(
            DeliverableIdRequestDto(deliverableId = deliverableId),
        )
        // Delete also counts entity == true as success, and compares code without trimming it.
        if (response.code != SUCCESS_CODE && response.success != true && response.entity != true) {
            error(response.msg?.takeUnless { it.isBlank() } ?: "删除失败，请稍后重试")
        }
        Unit
    }

    override suspend fun retryDeliverable(
        deliverableId: String,
        cardType: String?,
    ): Result<Unit> = runCatching {
        val response = deliverablesApi.retryDeliverable(
            DeliverableRetryRequestDto(deliverableId, cardType.orEmpty()),
        )
        if (!response.isBusinessSuccess()) {
            error(response.failureMessage("重新生成失败，请稍后重试"))
        }
        Unit
    }

    override suspend fun updateDeliverableTitle(
        deliverableId: String,
        title: String,
    ): Result<Unit> = runCatching {
        val response = deliverablesApi.updateDeliverableTitle(
            DeliverableTitleUpdateRequestDto(
                deliverableId = deliverableId,
                title = title,
            ),
        )
        // The code is compared untrimmed here.
        if (response.code != SUCCESS_CODE && response.success != true) {
            error(response.msg?.takeUnless { it.isBlank() } ?: "修改标题失败")
        }
        Unit
    }

    override suspend fun addFavorite(
        targetType: String,
        targetRefId: String,
        sourceSnapshotId: Int?,
    ): Result<FilesFavoriteMutation> = runCatching {
        val response = deliverablesApi.addFavorite(
            FavoriteAddRequestDto(
                targetType = targetType,
                targetRefId = targetRefId,
                sourceSnapshotId = sourceSnapshotId?.takeIf { it > 0 },
            ),
        )
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "收藏失败，请稍后重试")
        }
        // Even with a success code, the result fails when the returned type or reference id is
        // missing.
        response.mutationEntity().toFavoriteMutation()
    }

    override suspend fun cancelFavorite(
        targetType: String,
        targetRefId: String,
    ): Result<FilesFavoriteMutation> = runCatching {
        val response = deliverablesApi.cancelFavorite(
            FavoriteCancelRequestDto(
                targetType = targetType,
                targetRefId = targetRefId,
            ),
        )
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "取消收藏失败，请稍后重试")
        }
        response.mutationEntity().toFavoriteMutation()
    }

    private companion object {
        /**
         * Compared as a string against the response code.
         */
        private const val SUCCESS_CODE = "10000"
    }
}
