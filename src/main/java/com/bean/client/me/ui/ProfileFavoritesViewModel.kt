/*
 * Drives the favorites screen by loading pages from the repository into one StateFlow, appending
 * on loadMore and replacing on first-page loads started by init, refresh, filter or keyword
 * changes, removal and clearing. Each first-page load increments loadGeneration and cancels both
 * jobs. Every coroutine captures the generation, filter and keyword at launch and drops its result
 * if they no longer match, so late responses cannot overwrite newer state. applyPage is where a
 * fetched page is merged into state, while removal and clearing adjust state locally after the
 * server call succeeds and then reload.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.me.data.ProfileFavoriteFilter
import com.bean.client.me.data.ProfileFavoritePage
import com.bean.client.me.data.ProfileFavoritesRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both identifiers are trimmed, and a blank value becomes null.
 */
fun DeliverableItem.favoriteTargetType(): String? =
    assetType.clean()

fun DeliverableItem.favoriteTargetRefId(): String? =
    assetRefId.clean()

/**
 * Key used to match items for removal, e.g. assetType ' video ' and assetRefId '42' give
 * 'video#42'; null if either part is missing or blank.
 */
fun favoriteIdentityKey(item: DeliverableItem): String? {
    val targetType = item.favoriteTargetType() ?: return null
    val targetRefId = item.favoriteTargetRefId() ?: return null
    return "$targetType#$targetRefId"
}

private fun String?.clean(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

class ProfileFavoritesViewModel @Inject constructor(
    private val repository: ProfileFavoritesRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileFavoritesUiState())
    val state: StateFlow<ProfileFavoritesUiState> = _state.asStateFlow()

    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    // Bumped on every first-page load; responses from an older generation are ignored.
    private var loadGeneration = 0

    /**
     * The first page is requested as soon as the view model exists, with the loading flag shown.
     */
    init {
        loadFirstPage(showLoading = true)
    }

    fun refresh() {
        loadFirstPage(showLoading = false, refreshing = true)
    }

    fun loadMore() {
        val current = _state.value
        // Ignored when there is no next page or any load is already running.
        if (!current.hasMore || current.loading || current.refreshing || current.loadingMore) return

        val nextPage = current.pageNum + 1
        val generation = loadGeneration
        val selectedType = current.selectedTargetType
        val keyword = current.keyword
        _state.update { it.copy(loadingMore = true, errorMessage = null, statusMessage = null) }

        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            // The response is dropped if a first-page load began meanwhile or the filter or
            // keyword changed; returning from launch also skips the loadingMore reset below, since
            // the newer load has already cleared it.
            repository.fetchFavorites(
                pageNum = nextPage,
                pageSize = PAGE_SIZE,
                targetType = selectedType,
                titleKeyword = keyword,
            ).onSuccess { page ->
                if (generation != loadGeneration || selectedType != _state.value.selectedTargetType || keyword != _state.value.keyword) return@launch
                applyPage(page = page, appending = true, requestedPageNum = nextPage)
            }.onFailure { _ ->
                if (generation != loadGeneration || selectedType != _state.value.selectedTargetType || keyword != _state.value.keyword) return@launch
                // Turning hasMore off blocks further loadMore calls until a later page recomputes
                // it; an earlier error message is kept.
                _state.update {
                    it.copy(
                        hasMore = false,
                        errorMessage = it.errorMessage ?: "加载更多失败",
                    )
                }
            }

            // Reached after either outcome of a current request; on success applyPage has already
            // cleared the flag.
            if (generation != loadGeneration || selectedType != _state.value.selectedTargetType || keyword != _state.value.keyword) return@launch
            _state.update { it.copy(loadingMore = false) }
        }
    }

    fun selectFilter(filter: ProfileFavoriteFilter) {
        val nextType = filter.favoriteRequestTargetType
        if (nextType == _state.value.selectedTargetType) return
        // Emptying items first lets loadFirstPage show the loading flag, which it sets only for an
        // empty list.
        _state.update {
            it.copy(
                selectedTargetType = nextType,
                items = emptyList(),
                pageNum = 1,
                totalCount = null,
                hasMore = false,
                errorMessage = null,
                statusMessage = null,
            )
        }
        loadFirstPage(showLoading = true)
    }

    fun setKeyword(value: String) {
        val normalized = value.trim()
        if (normalized == _state.value.keyword) return
        _state.update {
            it.copy(
                keyword = normalized,
                items = emptyList(),
                pageNum = 1,
                totalCount = null,
                hasMore = false,
                errorMessage = null,
                statusMessage = null,
            )
        }
        // A search reloads without the loading flag; clearing the keyword back to empty shows it.
        loadFirstPage(showLoading = normalized.isEmpty())
    }

    fun removeFavorite(item: DeliverableItem) {
        val targetType = item.favoriteTargetType()
        val targetRefId = item.favoriteTargetRefId()
        // cancelFavorite needs both parts, so nothing is sent without them.
        if (targetType == null || targetRefId == null) {
            _state.update { it.copy(errorMessage = "这条收藏缺少移除所需的标识") }
            return
        }
        val targetKey = favoriteIdentityKey(item) ?: "$targetType#$targetRefId"
        // Repeated taps on the item already being removed are ignored.
        if (_state.value.mutatingTargetKey == targetKey) return

        _state.update { it.copy(mutatingTargetKey = targetKey, errorMessage = null, statusMessage = null) }
        viewModelScope.launch {
            repository.cancelFavorite(targetType, targetRefId).onSuccess {
                // The item is dropped locally first, then page one is reloaded to resync counts
                // and paging with the server.
                removeLocalItem(targetKey)
                loadFirstPage(showLoading = false)
            }.onFailure { error ->
                _state.update {
                    it.copy(errorMessage = error.message?.takeIf(String::isNotBlank) ?: "移除收藏失败")
                }
            }
            // Cleared after success or failure so the item can be acted on again.
            _state.update { it.copy(mutatingTargetKey = null) }
        }
    }

    fun clearFavorites() {
        if (_state.value.clearing) return
        _state.update { it.copy(clearing = true, errorMessage = null, statusMessage = null) }
        viewModelScope.launch {
            repository.clearFavorites().onSuccess {
                // The generation bump and cancellations make any in-flight page response stale
                // before state is reset.
                loadGeneration += 1
                loadJob?.cancel()
                loadMoreJob?.cancel()
                // Filter and keyword are reset here so the following loadFirstPage captures the
                // unfiltered, unsearched query.
                _state.update {
                    it.copy(
                        items = emptyList(),
                        filters = listOf(ProfileFavoriteFilter.All),
                        selectedTargetType = null,
                        keyword = "",
                        totalCount = 0,
                        summaryCount = 0,
                        pageNum = 1,
                        hasMore = false,
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        clearing = false,
                        statusMessage = "已清空收藏",
                    )
                }
                loadFirstPage(showLoading = false)
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        clearing = false,
                        errorMessage = error.message?.takeIf(String::isNotBlank) ?: "清空收藏失败",
                    )
                }
            }
        }
    }

    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    private fun loadFirstPage(showLoading: Boolean, refreshing: Boolean = false) {
        val generation = ++loadGeneration
        val selectedType = _state.value.selectedTargetType
        val keyword = _state.value.keyword
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // Loading is shown only for an empty list, so existing items stay visible during reloads
        // such as the one after a removal.
        _state.update {
            it.copy(
                pageNum = 1,
                hasMore = false,
                loading = showLoading && it.items.isEmpty(),
                refreshing = refreshing,
                loadingMore = false,
                errorMessage = null,
                statusMessage = null,
            )
        }

        loadJob = viewModelScope.launch {
            repository.fetchFavorites(
                pageNum = 1,
                pageSize = PAGE_SIZE,
                targetType = selectedType,
                titleKeyword = keyword,
            ).onSuccess { page ->
                if (generation != loadGeneration || selectedType != _state.value.selectedTargetType || keyword != _state.value.keyword) return@onSuccess
                applyPage(page = page, appending = false, requestedPageNum = 1)
            }.onFailure { error ->
                if (generation != loadGeneration) return@launch
                _state.update {
                    it.copy(errorMessage = error.message?.takeIf(String::isNotBlank) ?: "收藏列表加载失败")
                }
            }
            // Flags are cleared after either outcome, unless a newer load now owns them.
            if (generation != loadGeneration) return@launch
            _state.update { it.copy(loading = false, refreshing = false) }
        }
    }

    private fun applyPage(
        page: ProfileFavoritePage,
        appending: Boolean,
        requestedPageNum: Int,
    ) {
        _state.update { current ->
            val selectedFilter = page.selectedFilter(current.selectedFilterFallback())
            val mergedItems = if (appending) current.items + page.items else page.items
            val totalCount = page.total ?: if (appending) mergedItems.size else page.items.size
            // With a total, more pages exist while fewer items are loaded, e.g. 40 of 45 gives
            // true; without one, a full page (20 items by default) means more may follow.
            val hasMore = when {
                page.total != null -> mergedItems.size < page.total
                else -> page.hasMore || page.items.size >= (page.pageSize ?: PAGE_SIZE)
            }
            // Without a server-reported count, the unfiltered, unsearched total is used as the
            // all-favorites count; otherwise the previous summary is kept.
            val summaryCount = page.allFavoriteCount()
                ?: if (selectedFilter.favoriteRequestTargetType == null && current.keyword.isBlank()) {
                    totalCount
                } else {
                    current.summaryCount
                }
            // An empty filter list from the server keeps the current filters, and summaryCount is
            // floored at zero.
            current.copy(
                items = mergedItems,
                filters = page.filters.ifEmpty { current.filters },
                selectedTargetType = selectedFilter.favoriteRequestTargetType,
                pageNum = requestedPageNum,
                totalCount = totalCount,
                summaryCount = summaryCount?.coerceAtLeast(0),
                hasMore = hasMore,
                loading = false,
                refreshing = false,
                loadingMore = false,
            )
        }
    }

    /**
     * Every item with the key is removed; totalCount drops by that number but not below the
     * remaining item count, e.g. total 10 with 3 loaded and one removed gives 9.
     */
    private fun removeLocalItem(targetKey: String) {
        _state.update { current ->
            val nextItems = current.items.filterNot { item -> favoriteIdentityKey(item) == targetKey }
            val removedCount = current.items.size - nextItems.size
            current.copy(
                items = nextItems,
                totalCount = current.totalCount?.let { (it - removedCount).coerceAtLeast(nextItems.size) },
                summaryCount = current.summaryCount?.let { (it - removedCount).coerceAtLeast(0) },
                statusMessage = "已移除收藏",
            )
        }
    }

    /**
     * Finds the selected filter in the current list, or builds one from selectedTargetType with id
     * 'ALL' when none is selected, as the default passed to page.selectedFilter.
     */
    private fun ProfileFavoritesUiState.selectedFilterFallback(): ProfileFavoriteFilter =
        filters.firstOrNull { it.favoriteRequestTargetType == selectedTargetType }
            ?: ProfileFavoriteFilter(
                id = selectedTargetType ?: "ALL",
                title = currentFilterTitle,
                cardType = null,
                assetType = selectedTargetType,
                selected = true,
            )

    private companion object {
        // Requested per page, and assumed as the page size when a response omits it.
        const val PAGE_SIZE = 20
    }
}
