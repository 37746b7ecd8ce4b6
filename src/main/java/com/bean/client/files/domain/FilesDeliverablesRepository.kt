/*
 * Contract for loading and changing deliverables: fetching the explore filter tree, paging plain
 * or filtered deliverable lists, toggling favorites, and resolving, renaming, retrying or deleting
 * a single deliverable. Every call suspends and returns a Result, so callers handle failure by
 * inspecting it rather than by catching.
 */
package com.bean.client.files.domain

import com.bean.client.deliverables.DeliverableItem

interface FilesDeliverablesRepository {
    suspend fun fetchExploreFilterTree(): Result<FilesExploreFilterTree>

    /**
     * Every search criterion defaults to null, so callers pass only the ones they use; the hasMore
     * flag on the returned page tells whether to ask for pageNum + 1.
     */
    suspend fun fetchDeliverables(
        pageNum: Int,
        pageSize: Int,
        keyword: String? = null,
        cardType: String? = null,
        dateRange: String? = null,
        startTime: String? = null,
        endTime: String? = null
    ): Result<FilesDeliverablesPage>
    /**
     * Same paging as fetchDeliverables, but narrowed by filter objects from the explore tree
     * instead of raw strings.
     */
    suspend fun fetchExploreDeliverables(
        pageNum: Int,
        pageSize: Int,
        keyword: String? = null,
        filter: FilesExploreFilter? = null,
        industryOccupation: FilesExploreIndustryOccupationFilter? = null,
        sceneFilter: FilesExploreSceneFilter? = null
    ): Result<FilesDeliverablesPage>
    suspend fun addFavorite(
        targetType: String,
        targetRefId: String,
        sourceSnapshotId: Int?
    ): Result<FilesFavoriteMutation>
    suspend fun cancelFavorite(targetType: String, targetRefId: String): Result<FilesFavoriteMutation>
    suspend fun resolveDeliverableExportItem(item: DeliverableItem): Result<DeliverableItem>
    suspend fun updateDeliverableTitle(deliverableId: String, title: String): Result<Unit>
    suspend fun retryDeliverable(deliverableId: String, cardType: String?): Result<Unit>
    suspend fun deleteDeliverable(deliverableId: String): Result<Unit>
}
