package com.bean.client.files.data

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.DeliverableIdRequestDto
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.data.remote.dto.DeliverablesPageRequestDto
import com.bean.client.data.remote.dto.FavoriteAddRequestDto
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.files.domain.FilesDeliverablesPage
import com.bean.client.files.domain.FilesDeliverablesRepository
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreFilterTree
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter
import com.bean.client.files.domain.FilesFavoriteMutation
import javax.inject.Inject

class FilesDeliverablesRepositoryImpl @Inject constructor(
    private val deliverablesApi: DeliverablesApiService,
) : FilesDeliverablesRepository {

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
        // Success means a trimmed code of SUCCESS_CODE or a success flag of true; either alone is
        // enough. A failure throws, and runCatching returns it as Result.failure with the server
        // message, then msg, then the fixed text.
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "加载失败")
        }
        val page = response.entity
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
        // The server's own hasMore wins, then the total, then the full-page rule.
        val hasMore = page?.hasMore
            ?: total?.let { pageNum * pageSize < it }
            ?: (items.size >= pageSize)
        // The selected filter id tries three server fields in turn and only then falls back to the
        // first type filter marked selected.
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
            availableFilters = typeFilters,
            availableSceneFilters = sceneFilters,
        )
    }

    override suspend fun fetchExploreFilterTree(): Result<FilesExploreFilterTree> = runCatching {
        val response = deliverablesApi.fetchExploreFilterTree()
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            error(response.message.cleanOrNull() ?: response.msg.cleanOrNull() ?: "探索筛选接口返回失败")
        }
        response.treeEntity().toExploreFilterTree()
    }

    override suspend fun resolveDeliverableExportItem(item: DeliverableItem): Result<DeliverableItem> = runCatching {
        val deliverableId = item.deliverableId.orEmpty().trim()
        // A blank or null id fails here, before any network call.
        require(deliverableId.isNotBlank()) { "Missing deliverableId for export" }
        val response = deliverablesApi.artifactDetail(deliverableId)
        if (response.code?.trim() != SUCCESS_CODE && response.success != true) {
            // This path throws IllegalArgumentException and reads only msg, not message;
            // runCatching still turns it into a failure.
            throw IllegalArgumentException(response.msg?.trim().orEmpty().ifBlank { "Artifact detail request failed" })
        }
        // Unlike the page fetches, a missing entity is an error here, because the export item
        // needs the detail to merge.
        val detail = response.entity ?: error("Artifact detail is empty")
        item.mergeArtifactDetail(detail)
    }

    override suspend fun deleteDeliverable(deliverableId: String?): Result<Unit> = runCatching {
        val response = deliverablesApi.deleteDeliverable(
            DeliverableIdRequestDto(deliverableId = deliverableId),
        )
        // The code is compared untrimmed here, and an entity of true also counts as success, so
        // any one of three signals passes.
        if (response.code != SUCCESS_CODE && response.success != true && response.entity != true) {
            error(response.msg?.takeUnless { it.isBlank() } ?: "删除失败，请稍后重试")
        }
        Unit
    }

    override suspend fun retryDeliverable(
        deliverableId: String?,
        cardType: String?,
    ): Result<Unit> = runCatching {
        val response = deliverablesApi.retryDeliverable(
            DeliverableRetryRequestDto(deliverableId, cardType),
        )
        // Success and the failure text come from the response's own helpers rather than the inline
        // check used elsewhere.
        if (!response.isBusinessSuccess()) {
            error(response.failureMessage("重新生成失败，请稍后重试"))
        }
        Unit
    }

    override suspend fun updateDeliverableTitle(
        deliverableId: String?,
        title: String?,
    ): Result<Unit> = runCatching {
        val response = deliverablesApi.updateDeliverableTitle(
            DeliverableTitleUpdateRequestDto(
                deliverableId = deliverableId,
                deliverableTitle = title,
            ),
        )
        if (response.code != SUCCESS_CODE && response.success != true) {
            error(response.msg?.takeUnless { it.isBlank() } ?: "修改标题失败")
        }
        Unit
    }

    override suspend fun addFavorite(
        targetType: String?,
        targetRefId: String?,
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
        response.mutationEntity().toFavoriteMutation()
    }

    override suspend fun cancelFavorite(
        targetType: String?,
        targetRefId: String?,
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
         * The code is compared as a string, so a numeric 10000 only matches once it is in this
         * text form.
         */
        private const val SUCCESS_CODE = "10000"
    }
}
