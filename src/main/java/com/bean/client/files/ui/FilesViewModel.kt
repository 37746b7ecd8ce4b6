/*
 * Holds the state of a deliverables file list and loads it page by page from the deliverables
 * repository. The list runs in two modes: a normal list filtered by card type and date, and an
 * explore feed filtered by type, industry occupation and scene. Each user action updates one
 * immutable FilesUiState in a StateFlow, and a filter change calls refresh, which runs loadPage,
 * currentQuery, withExploreFilters and fetchPage and then merges the response back into state. The
 * shared pageNum counter and three jobs coordinate loading: a new load cancels the previous load
 * and any pending poll, and polling re-arms after each successful refresh while an item is still
 * in progress. Delete, rename, retry and favorite first make sure a token exists, and they report
 * outcomes through the deleteError message.
 */
package com.bean.client.files.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.domain.FilesDeliverablesPage
import com.bean.client.files.domain.FilesDeliverablesRepository
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreFilterTree
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter
import com.bean.client.files.domain.matchesExploreSceneSelectedId
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.OffsetDateTime
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Injected by Hilt. The application context is used only to resolve string resources and the
 * messages built by NetworkErrorMessages.
 */
class FilesViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    internal val deliverablesRepository: FilesDeliverablesRepository,
    private val authApi: AuthApiService,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    private companion object {
        /**
         * Explore requests ask for 10 items per page and normal list requests ask for 20.
         * currentPageSize picks one of them by the mode at the time of the call.
         */
        const val EXPLORE_PAGE_SIZE = 10
        const val PAGE_SIZE = 20
        /**
         * Delay between one poll and the silent refresh of page 1 that it triggers.
         */
        const val POLL_INTERVAL_MS = 5_000L
        /**
         * Progress estimate given to an item right after a successful retry.
         */
        const val DEFAULT_PROGRESS_ESTIMATE_SECONDS = 120L
        /**
         * Quiet time after the last search edit before a refresh fires.
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }

    /**
     * Internal, so code in the same module can write it. The public state is a read-only view of
     * the same flow.
     */
    internal val _state = MutableStateFlow(FilesUiState())
    val state: StateFlow<FilesUiState> = _state.asStateFlow()

    /**
     * Last page that loaded successfully. Only success handlers set it, so a failed load leaves it
     * unchanged, and shuffleExplore and loadMore continue from the last good page.
     */
    private var pageNum = 1
    /**
     * pollJob holds the delayed poll, searchJob the debounced search, and loadJob the current
     * first-page or shuffle load. Each is cancelled and replaced when restarted.
     */
    private var pollJob: Job? = null
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    /**
     * Cancels the poll and the pending search. viewModelScope itself is cancelled when the
     * ViewModel is cleared, which ends any other coroutine started in it.
     */
    override fun onCleared() {
        super.onCleared()
        pollJob?.cancel()
        searchJob?.cancel()
    }

    /**
     * Cancels all three jobs so that no late response from the old mode writes into the new one,
     * then resets every filter, selection and list field to its default. It starts no load, so the
     * list stays empty with hasMore true until refresh or a filter setter runs.
     */
    fun setContentMode(mode: FilesContentMode) {
        // Selecting the current mode again keeps the list and its filters.
        if (_state.value.mode == mode) return
        pollJob?.cancel()
        searchJob?.cancel()
        loadJob?.cancel()
        _state.update {
            it.copy(
                mode = mode,
                items = emptyList(),
                searchQuery = "",
                filterIndex = 0,
                timeFilterIndex = 0,
                loading = false,
                manualRefreshLoading = false,
                loadingMore = false,
                errorMessage = null,
                hasMore = true,
                pageTitle = FilesExploreFilter.all.title,
                exploreFilters = FilesExploreFilter.exploreTypeMenuFilters,
                exploreIndustryOccupations = emptyList(),
                exploreSceneFilters = listOf(FilesExploreSceneFilter.all),
                selectedExploreFilterId = FilesExploreFilter.all.id,
                selectedExploreIndustryOccupationId = null,
                selectedExploreSceneFilterId = FilesExploreSceneFilter.all.id,
                hasExplicitExploreSceneSelection = false,
            )
        }
    }

    fun setSearchQuery(query: String) {
        val q = query.trim()
        // The query is trimmed before the comparison. Typing a trailing space after "abc"
        // therefore leaves the state unchanged and does not restart the debounce.
        if (_state.value.searchQuery == q) return
        _state.update { it.copy(searchQuery = q) }
        // 搜索防抖：避免每次按键都触发接口
        searchJob?.cancel()
        // Each edit cancels the pending job, so only the last edit within 350 ms reaches refresh.
        // For example, edits at 0, 200 and 400 ms give one refresh at 750 ms.
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            refresh()
        }
    }

    fun setFilterIndex(index: Int) {
        // The upper bound depends on mode. In explore mode it is the last index of the type menu,
        // or 0 when the menu is empty. Otherwise it is 3, matching the four choices that
        // currentQuery maps for indices 0 to 3.
        val maxExploreIndex = if (_state.value.mode == FilesContentMode.EXPLORE) {
            (_state.value.exploreFilters.size - 1).coerceAtLeast(0)
        } else {
            3
        }
        // Out-of-range input is clamped. For example, 7 in the normal list becomes 3, and -1
        // becomes 0.
        val next = index.coerceIn(0, maxExploreIndex)
        if (_state.value.filterIndex == next) return
        _state.update { state ->
            val selectedExploreType = if (state.mode == FilesContentMode.EXPLORE) {
                // In explore mode the index also selects the filter id, and an index past the list
                // falls back to the all filter. In the normal list the stored explore id is left
                // as it was.
                state.exploreFilters.getOrNull(next) ?: FilesExploreFilter.all
            } else {
                null
            }
            state.copy(
                filterIndex = next,
                selectedExploreFilterId = selectedExploreType?.id ?: state.selectedExploreFilterId,
            )
        }
        refresh()
    }

    /**
     * Applies a type and a scene choice together and reloads once. Both indices are clamped to
     * their lists. The no-op check compares the filters with matches, not the indices, so picking
     * the entries already selected does nothing even if the stored filterIndex differs.
     */
    fun setExploreFilters(typeIndex: Int, sceneIndex: Int) {
        val state = _state.value
        if (state.mode != FilesContentMode.EXPLORE) return
        val nextType = typeIndex.coerceIn(0, (state.exploreFilters.size - 1).coerceAtLeast(0))
        val nextSceneGroup = sceneIndex.coerceIn(0, (state.exploreSceneFilters.size - 1).coerceAtLeast(0))
        val selectedType = state.exploreFilters.getOrNull(nextType) ?: FilesExploreFilter.all
        val selectedSceneGroup = state.exploreSceneFilters.getOrNull(nextSceneGroup) ?: FilesExploreSceneFilter.all
        if (
            state.selectedExploreFilter().matches(selectedType) &&
            state.selectedExploreSceneFilter().matches(selectedSceneGroup)
        ) return
        _state.update {
            it.copy(
                filterIndex = nextType,
                selectedExploreFilterId = selectedType.id,
                selectedExploreSceneFilterId = selectedSceneGroup.id,
            )
        }
        refresh()
    }

    /**
     * Choosing an occupation swaps the scene list for that occupation's scenes and resets the
     * scene selection. A repeat choice of the same occupation is skipped if the scene choice is
     * already explicit or the occupation has no scenes. An occupation that was selected implicitly
     * and has scenes is still reset and reloaded.
     */
    fun setExploreIndustryOccupation(index: Int) {
        val state = _state.value
        if (state.mode != FilesContentMode.EXPLORE || state.exploreIndustryOccupations.isEmpty()) return
        val next = index.coerceIn(0, state.exploreIndustryOccupations.lastIndex)
        val selected = state.exploreIndustryOccupations[next]
        val currentSelected = state.selectedExploreIndustryOccupation()
        val hasScenes = selected.scenes.isNotEmpty()
        if (
            currentSelected?.id == selected.id &&
            (state.hasExplicitExploreSceneSelection || !hasScenes)
        ) return
        // An occupation with no scenes yields a one-item list holding the all scene filter, so the
        // scene menu is never empty.
        val nextSceneFilters = selected.scenes.normalizeExploreSceneFilters()
        val selectedSceneFilter = nextSceneFilters.resetExploreSceneSelection()
        // hasExplicitExploreSceneSelection is set only when the occupation brings scenes, which
        // makes a second tap on the same occupation a no-op.
        _state.update {
            it.copy(
                selectedExploreIndustryOccupationId = selected.id,
                exploreSceneFilters = nextSceneFilters,
                selectedExploreSceneFilterId = selectedSceneFilter.id,
                hasExplicitExploreSceneSelection = hasScenes,
            )
        }
        refresh()
    }

    /**
     * Marks the scene choice as explicit. setExploreIndustryOccupation uses this flag to skip
     * reloading the same occupation.
     */
    fun setExploreSceneFilter(index: Int) {
        val state = _state.value
        if (state.mode != FilesContentMode.EXPLORE || state.exploreSceneFilters.isEmpty()) return
        val next = index.coerceIn(0, state.exploreSceneFilters.lastIndex)
        val selected = state.exploreSceneFilters[next]
        if (state.selectedExploreSceneFilter().matches(selected)) return
        _state.update {
            it.copy(
                selectedExploreSceneFilterId = selected.id,
                hasExplicitExploreSceneSelection = true,
            )
        }
        refresh()
    }

    /**
     * Loads the next explore page as a whole new list instead of appending to it.
     */
    fun shuffleExplore() {
        val state = _state.value
        if (state.mode != FilesContentMode.EXPLORE) return
        // Wraps to page 1 once the feed is exhausted or the list is empty. For example, after page
        // 2 with hasMore true the next call loads page 3, and if page 3 reports hasMore false, the
        // call after that loads page 1.
        val nextPage = if (state.items.isEmpty() || !state.hasMore) 1 else pageNum + 1
        loadPage(nextPage, manualRefresh = false)
    }

    fun setTimeFilterIndex(index: Int) {
        // The time filter has three positions, which currentQuery maps to no range, LAST_7_DAYS
        // and LAST_30_DAYS.
        val next = index.coerceIn(0, 2)
        if (_state.value.timeFilterIndex == next) return
        _state.update { it.copy(timeFilterIndex = next) }
        refresh()
    }

    fun setFilters(timeIndex: Int, typeIndex: Int) {
        val nextTime = timeIndex.coerceIn(0, 2)
        // The type index is clamped to 0..3 whatever the mode. One refresh covers both changes.
        val nextType = typeIndex.coerceIn(0, 3)
        val state = _state.value
        if (state.timeFilterIndex == nextTime && state.filterIndex == nextType) return
        _state.update { it.copy(timeFilterIndex = nextTime, filterIndex = nextType) }
        refresh()
    }

    /**
     * deleteError carries every one-shot message of this screen, including success notices. It is
     * cleared here after being shown.
     */
    fun consumeDeleteError() {
        _state.update { it.copy(deleteError = null) }
    }

    /**
     * Applies a title change to the in-memory list only, with no network call. A title that
     * normalizeTitle rejects is ignored.
     */
    fun applyDeliverableTitleUpdate(deliverableId: String, title: String) {
        val trimmedTitle = FilesTitleUpdatePolicy.normalizeTitle(title) ?: return
        _state.update { current ->
            current.copy(
                items = FilesTitleUpdatePolicy.applyTitle(current.items, deliverableId, trimmedTitle),
            )
        }
    }

    fun refresh() {
        // Reloads page 1 with manualRefreshLoading false. refreshFromUserPull does the same with
        // the flag true, so a pull indicator can tell the two apart.
        refresh(manualRefresh = false)
    }

    fun refreshFromUserPull() {
        refresh(manualRefresh = true)
    }

    private fun refresh(manualRefresh: Boolean) {
        loadPage(pageNum = 1, manualRefresh = manualRefresh)
    }

    /**
     * Replaces the list with one page. Each call cancels the poll and any load in flight, so when
     * calls overlap only the newest one writes results.
     */
    private fun loadPage(
        pageNum: Int,
        manualRefresh: Boolean,
    ) {
        pollJob?.cancel()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val previousItems = _state.value.items
            // A page number below 1 is treated as 1.
            val loadPage = pageNum.coerceAtLeast(1)
            val baseQuery = currentQuery()
            // In explore mode the filter tree is fetched first, before the loading flags are
            // raised. The value is null in the normal list or when that fetch fails.
            val exploreFilterTree = fetchExploreFilterTreeIfNeeded()
            // Stops here if a newer load or a mode switch cancelled this job during the tree
            // fetch, so stale loading flags are not written.
            ensureActive()
            _state.update {
                it.copy(
                    loading = true,
                    manualRefreshLoading = manualRefresh,
                    loadingMore = false,
                    errorMessage = null,
                    hasMore = true,
                )
            }

            // The base query is resolved against the tree, so the request carries canonical type,
            // occupation and scene filters.
            val query = baseQuery.withExploreFilters(exploreFilterTree)
            val result = fetchPage(loadPage, currentPageSize(), query)
            // Checks cancellation again after the page fetch, so a superseded response never
            // overwrites the list.
            ensureActive()
            // On success the field pageNum advances; it is qualified because the parameter of the
            // same name shadows it.
            result
                .onSuccess { resp ->
                    this@FilesViewModel.pageNum = loadPage
                    // Selections are re-derived in order: occupations, the selected occupation,
                    // the type menu, the scene list, then the selected ids. Each step depends on
                    // the one before it.
                    val industryOccupations = chooseExploreIndustryOccupations(exploreFilterTree, _state.value)
                    val selectedIndustryOccupationId = selectedExploreIndustryOccupationId(_state.value, industryOccupations)
                    val selectedIndustryOccupation = selectedExploreIndustryOccupation(
                        industryOccupations = industryOccupations,
                        selectedIndustryOccupationId = selectedIndustryOccupationId,
                    )
                    val exploreFilters = chooseExploreTypeFilters(_state.value)
                    val sceneFilters = chooseExploreSceneFilters(
                        response = resp,
                        current = _state.value,
                        selectedIndustryOccupation = selectedIndustryOccupation,
                    )
                    val selectedExploreFilterId = selectedExploreFilterId(
                        response = resp,
                        requestedExploreFilter = query.exploreFilter,
                        exploreFilters = exploreFilters,
                    )
                    val selectedSceneFilterId = selectedExploreSceneFilterId(
                        response = resp,
                        requestedSceneFilter = query.sceneFilter,
                        sceneFilters = sceneFilters,
                    )
                    // A response without a title keeps the current one.
                    _state.update {
                        it.copy(
                            items = resp.items,
                            loading = false,
                            manualRefreshLoading = false,
                            errorMessage = null,
                            hasMore = resp.hasMore,
                            pageTitle = resp.title ?: it.pageTitle,
                            exploreFilters = exploreFilters,
                            exploreIndustryOccupations = industryOccupations,
                            exploreSceneFilters = sceneFilters,
                            selectedExploreFilterId = selectedExploreFilterId,
                            selectedExploreIndustryOccupationId = selectedIndustryOccupationId,
                            selectedExploreSceneFilterId = selectedSceneFilterId,
                            filterIndex = if (it.mode == FilesContentMode.EXPLORE) {
                                // In explore mode filterIndex follows the resolved type id, so the
                                // menu highlight matches what the server returned. An id that is
                                // not in the menu gives index 0.
                                selectedExploreFilterIndex(exploreFilters, selectedExploreFilterId)
                            } else {
                                it.filterIndex
                            },
                        )
                    }
                    // Restarts polling if any returned item is still in progress.
                    schedulePollingIfNeeded(resp.items)
                }
                .onFailure { ex ->
                    _state.update {
                        // On failure the previous items stay on screen next to the error message.
                        it.copy(
                            loading = false,
                            manualRefreshLoading = false,
                            errorMessage = NetworkErrorMessages.forThrowable(appContext, ex),
                            items = if (previousItems.isEmpty()) emptyList() else previousItems,
                        )
                    }
                }
        }
    }

    /**
     * Appends the next page to the normal list. Explore mode never appends and uses shuffleExplore
     * instead. The guard also blocks while a first-page load or another append is running.
     */
    fun loadMore() {
        val state = _state.value
        if (state.mode == FilesContentMode.EXPLORE) return
        if (!state.hasMore || state.loadingMore || state.loading) return

        viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            val nextPage = pageNum + 1
            val query = currentQuery()
            fetchPage(nextPage, currentPageSize(), query)
                .onSuccess { resp ->
                    pageNum = nextPage
                    _state.update {
                        val nextExploreFilters = chooseExploreTypeFilters(it)
                        val nextSceneFilters = chooseExploreSceneFilters(
                            response = resp,
                            current = it,
                            selectedIndustryOccupation = it.selectedExploreIndustryOccupation(),
                        )
                        // The new page goes after the items already shown.
                        it.copy(
                            items = it.items + resp.items,
                            loadingMore = false,
                            hasMore = resp.hasMore,
                            pageTitle = resp.title ?: it.pageTitle,
                            exploreFilters = nextExploreFilters,
                            exploreSceneFilters = nextSceneFilters,
                        )
                    }
                }
                .onFailure {
                    // A failed append sets hasMore to false. Further loadMore calls then stop
                    // until a load resets hasMore to true.
                    _state.update {
                        it.copy(
                            loadingMore = false,
                            hasMore = false,
                        )
                    }
                }
        }
    }

    fun deleteDeliverable(row: FileDeliverableRow) {
        // Deletes only rows marked deletable whose status label differs from the one checked here.
        // Any other row gets the blocked-while-generating message. A blank id returns without a
        // message.
        if (row.canDelete && row.statusLabel != "生成中") {
            val id = row.item.deliverableId?.trim().orEmpty()
            if (id.isEmpty()) return
            viewModelScope.launch {
                // A token error is thrown and caught below, while repository failures arrive as a
                // failed Result. Both end in deleteError.
                try {
                    requestTemporaryTokenIfNeeded()
                    deliverablesRepository.deleteDeliverable(id)
                        .onSuccess {
                            // On success the row is removed locally by id instead of reloading the
                            // page.
                            _state.update { current ->
                                current.copy(
                                    items = current.items.filterNot { it.deliverableId == id },
                                    deleteError = null,
                                )
                            }
                        }
                        .onFailure { throwable ->
                            _state.update {
                                it.copy(deleteError = NetworkErrorMessages.forThrowable(appContext, throwable))
                            }
                        }
                } catch (e: Exception) {
                    _state.update {
                        it.copy(deleteError = NetworkErrorMessages.forThrowable(appContext, e))
                    }
                }
            }
        } else {
            _state.update {
                it.copy(
                    deleteError = appContext.getString(com.bean.client.files.R.string.file_detail_delete_blocked_generating),
                )
            }
        }
    }

    /**
     * Validates the title before any network work. A title that normalizeTitle rejects posts the
     * empty-title message and stops. On success the list is patched locally and the success text
     * is posted through deleteError.
     */
    fun updateDeliverableTitle(row: FileDeliverableRow, rawTitle: String) {
        val title = FilesTitleUpdatePolicy.normalizeTitle(rawTitle)
        if (title == null) {
            _state.update {
                it.copy(
                    deleteError = appContext.getString(com.bean.client.files.R.string.file_detail_edit_title_empty),
                )
            }
            return
        }
        val id = row.item.deliverableId?.trim().orEmpty()
        if (id.isEmpty()) return

        viewModelScope.launch {
            try {
                requestTemporaryTokenIfNeeded()
                deliverablesRepository.updateDeliverableTitle(id, title)
                    .onSuccess {
                        _state.update { current ->
                            current.copy(
                                items = FilesTitleUpdatePolicy.applyTitle(current.items, id, title),
                                deleteError = appContext.getString(com.bean.client.files.R.string.file_detail_edit_title_success),
                            )
                        }
                    }.onFailure { throwable ->
                        _state.update {
                            it.copy(
                                deleteError = NetworkErrorMessages.forThrowable(appContext, throwable),
                            )
                        }
                    }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        deleteError = NetworkErrorMessages.forThrowable(appContext, e),
                    )
                }
            }
        }
    }

    fun retryDeliverable(row: FileDeliverableRow, onFinished: () -> Unit = {}) {
        // Retries only rows whose status label is the one checked here and that carry both an id
        // and a card type.
        if (row.statusLabel != "生成失败") return
        val id = row.item.deliverableId?.trim().orEmpty()
        val cardType = row.item.cardType?.trim().orEmpty()
        if (id.isEmpty() || cardType.isEmpty()) return
        // onFinished runs in the finally block, so the caller hears back after success, failure,
        // exception or cancellation.
        viewModelScope.launch {
            try {
                requestTemporaryTokenIfNeeded()
                deliverablesRepository.retryDeliverable(id, cardType)
                    .onSuccess {
                        // Marks the retried item as generating locally, with progress starting
                        // now, so the row shows progress at once.
                        val nextItems = _state.value.items.map { item ->
                            if (item.deliverableId == id) {
                                item.copy(
                                    progressVisible = true,
                                    progressStartedAt = System.currentTimeMillis(),
                                    progressEstimateSeconds = DEFAULT_PROGRESS_ESTIMATE_SECONDS,
                                    status = "generating",
                                    time = OffsetDateTime.now().toString(),
                                )
                            } else {
                                item
                            }
                        }
                        _state.update {
                            it.copy(
                                items = nextItems,
                                deleteError = appContext.getString(com.bean.client.files.R.string.file_detail_retry_submitted),
                            )
                        }
                        // The status set above is one of the polled statuses, so a successful
                        // retry always arms a poll.
                        schedulePollingIfNeeded(nextItems)
                    }.onFailure { throwable ->
                        _state.update {
                            it.copy(deleteError = NetworkErrorMessages.forThrowable(appContext, throwable))
                        }
                    }
            } catch (e: Exception) {
                _state.update {
                    it.copy(deleteError = NetworkErrorMessages.forThrowable(appContext, e))
                }
            } finally {
                onFinished()
            }
        }
    }

    /**
     * Arms at most one poll: the previous poll is cancelled first, and nothing is scheduled when
     * no item is in progress.
     */
    private fun schedulePollingIfNeeded(items: List<DeliverableItem>) {
        pollJob?.cancel()
        // Status is lower-cased with a fixed locale, so "RUNNING" and "running" both count. A null
        // status counts as not in progress.
        val shouldPoll = items.any { item ->
            when (item.status?.lowercase(Locale.US).orEmpty()) {
                "queued", "generating", "pending", "running" -> true
                else -> false
            }
        }
        if (!shouldPoll) return

        // The poll fires once. silentRefreshPage1 calls back into this method on success, which
        // repeats the poll every 5 seconds until no item is in progress or a load cancels it.
        pollJob = viewModelScope.launch {
            delay(POLL_INTERVAL_MS)
            silentRefreshPage1()
        }
    }

    /**
     * 推送到达时以 pull 接口更新最新状态（不清空列表）。
     */
    fun refreshFromPush() {
        // Runs outside pollJob and loadJob, so loads and mode switches do not cancel it.
        viewModelScope.launch {
            silentRefreshPage1()
        }
    }

    /**
     * Reloads page 1 without touching the loading flags or the error message, so the list updates
     * in place. A failed fetch leaves state as it was and schedules no further poll.
     */
    private suspend fun silentRefreshPage1() {
        val baseQuery = currentQuery()
        val exploreFilterTree = fetchExploreFilterTreeIfNeeded()
        val query = baseQuery.withExploreFilters(exploreFilterTree)
        fetchPage(1, currentPageSize(), query)
            .onSuccess { resp ->
                pageNum = 1
                // Resets pageNum to 1 and derives selections the same way as the success branch of
                // loadPage, so a later loadMore continues from page 2.
                val industryOccupations = chooseExploreIndustryOccupations(exploreFilterTree, _state.value)
                val selectedIndustryOccupationId = selectedExploreIndustryOccupationId(_state.value, industryOccupations)
                val selectedIndustryOccupation = selectedExploreIndustryOccupation(
                    industryOccupations = industryOccupations,
                    selectedIndustryOccupationId = selectedIndustryOccupationId,
                )
                val exploreFilters = chooseExploreTypeFilters(_state.value)
                val sceneFilters = chooseExploreSceneFilters(
                    response = resp,
                    current = _state.value,
                    selectedIndustryOccupation = selectedIndustryOccupation,
                )
                val selectedExploreFilterId = selectedExploreFilterId(
                    response = resp,
                    requestedExploreFilter = query.exploreFilter,
                    exploreFilters = exploreFilters,
                )
                val selectedSceneFilterId = selectedExploreSceneFilterId(
                    response = resp,
                    requestedSceneFilter = query.sceneFilter,
                    sceneFilters = sceneFilters,
                )
                _state.update {
                    it.copy(
                        items = resp.items,
                        hasMore = resp.hasMore,
                        pageTitle = resp.title ?: it.pageTitle,
                        exploreFilters = exploreFilters,
                        exploreIndustryOccupations = industryOccupations,
                        exploreSceneFilters = sceneFilters,
                        selectedExploreFilterId = selectedExploreFilterId,
                        selectedExploreIndustryOccupationId = selectedIndustryOccupationId,
                        selectedExploreSceneFilterId = selectedSceneFilterId,
                        filterIndex = if (it.mode == FilesContentMode.EXPLORE) {
                            selectedExploreFilterIndex(exploreFilters, selectedExploreFilterId)
                        } else {
                            it.filterIndex
                        },
                    )
                }
                schedulePollingIfNeeded(resp.items)
            }
    }

    /**
     * Skips the request when a stored token, a recording access token or a token in
     * AuthTokenHolder already exists. Only when all three are missing does it ask for a temporary
     * token and install it in the session repository.
     */
    internal suspend fun requestTemporaryTokenIfNeeded() {
        if (sessionRepository.hasStoredToken()) return
        if (!sessionRepository.currentRecordingAccessToken().isNullOrBlank()) return
        if (!AuthTokenHolder.get().isNullOrBlank()) return

        val response = authApi.temporaryToken()
        // Takes the first non-null token, checking the top level, then entity, then data, and
        // preferring accessToken over token at each level.
        val token = response.accessToken
            ?: response.token
            ?: response.entity?.accessToken
            ?: response.entity?.token
            ?: response.data?.accessToken
            ?: response.data?.token
        // Success needs one of the two listed codes or a true success flag, and the token must
        // also be non-blank.
        val success = response.code == "10000" || response.code == "200" || response.success == true
        if (!success || token.isNullOrBlank()) {
            // The thrown message prefers msg, then message, then a fixed fallback, skipping blank
            // values. Callers turn it into a user-facing message.
            throw IllegalStateException(response.msg?.trim()?.ifEmpty { null }
                ?: response.message?.trim()?.ifEmpty { null }
                ?: "temporary token unavailable")
        }
        sessionRepository.installTemporaryAccessToken(token)
    }

    /**
     * Makes sure a token exists before the repository resolves the export item. A token error is
     * thrown rather than returned in the Result.
     */
    internal suspend fun resolveDeliverableExportItem(item: DeliverableItem): Result<DeliverableItem> {
        requestTemporaryTokenIfNeeded()
        return deliverablesRepository.resolveDeliverableExportItem(item)
    }

    /**
     * Toggles optimistically: the new value is written to every matching item first and reverted
     * on failure. A null favorite counts as not favorite, so the first tap sets it to true. An
     * item without a favorite key gets the unavailable message.
     */
    fun toggleExploreFavorite(row: FileDeliverableRow) {
        val favoriteKey = exploreFavoriteKey(row.item)
        if (favoriteKey == null) {
            _state.update {
                it.copy(
                    deleteError = appContext.getString(com.bean.client.files.R.string.files_favorite_unavailable),
                )
            }
            return
        }

        val nextFavorite = row.item.favorite != true
        updateExploreFavorite(favoriteKey, nextFavorite)
        viewModelScope.launch {
            runCatching {
                requestTemporaryTokenIfNeeded()
                // Anything thrown here or by the token request triggers the revert below.
                applyExploreFavoriteToggle(nextFavorite, favoriteKey, row)
            }.onFailure {
                updateExploreFavorite(favoriteKey, !nextFavorite)
            }
        }
    }

    fun applyExploreFavoriteResult(targetType: String?, targetRefId: String?, favorite: Boolean) {
        // Applies a favorite change reported from elsewhere. Both parts are trimmed, and the call
        // is ignored when either part is blank.
        val key = ExploreFavoriteKey(
            targetType = targetType?.trim().orEmpty(),
            targetRefId = targetRefId?.trim().orEmpty(),
        )
        if (key.targetType.isEmpty() || key.targetRefId.isEmpty()) return
        updateExploreFavorite(key, favorite)
    }

    /**
     * Updates every item whose key equals the given key, so the same target shown in several rows
     * changes together.
     */
    internal fun updateExploreFavorite(key: ExploreFavoriteKey, favorite: Boolean) {
        _state.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (exploreFavoriteKey(item) == key) item.copy(favorite = favorite) else item
                },
            )
        }
    }

    /**
     * Builds the request from state. Explore mode sends the keyword, the selected type's card type
     * and the explore selections, with no date range.
     */
    private fun currentQuery(): FilesDeliverablesQuery {
        val state = _state.value
        if (state.mode == FilesContentMode.EXPLORE) {
            // A blank search becomes null, so no blank keyword is sent.
            val keyword = state.searchQuery.trim().takeIf { it.isNotEmpty() }
            val cardType = state.selectedExploreFilter().cardType
            return FilesDeliverablesQuery(
                keyword = keyword,
                cardType = cardType,
                dateRange = null,
                startTime = null,
                endTime = null,
                exploreFilter = state.selectedExploreFilter(),
                industryOccupation = state.selectedExploreIndustryOccupation(),
                sceneFilter = state.selectedExploreSceneFilter(),
            )
        }

        val keyword = state.searchQuery.trim().takeIf { it.isNotEmpty() }
        // The normal list maps indices to server values. For example, filterIndex 2 with
        // timeFilterIndex 1 gives "PDF" and "LAST_7_DAYS", and index 0 of either gives null for
        // that field.
        val cardType = when (state.filterIndex) {
            1 -> "INFOGRAPHIC"
            2 -> "PDF"
            3 -> "PPT"
            else -> null
        }
        val dateRange = when (state.timeFilterIndex) {
            1 -> "LAST_7_DAYS"
            2 -> "LAST_30_DAYS"
            else -> null
        }

        return FilesDeliverablesQuery(
            keyword = keyword,
            cardType = cardType,
            dateRange = dateRange,
            startTime = null,
            endTime = null,
            exploreFilter = null,
            industryOccupation = null,
            sceneFilter = null,
        )
    }

    private suspend fun fetchPage(
        pageNum: Int,
        pageSize: Int,
        query: FilesDeliverablesQuery,
    ): Result<FilesDeliverablesPage> {
        // The endpoint is chosen by the mode at the time of the call. Explore requests pass the
        // filter objects and drop the date fields and card type.
        return if (_state.value.mode == FilesContentMode.EXPLORE) {
            deliverablesRepository.fetchExploreDeliverables(
                pageNum = pageNum,
                pageSize = pageSize,
                keyword = query.keyword,
                filter = query.exploreFilter,
                industryOccupation = query.industryOccupation,
                sceneFilter = query.sceneFilter,
            )
        } else {
            deliverablesRepository.fetchDeliverables(
                pageNum = pageNum,
                pageSize = pageSize,
                keyword = query.keyword,
                cardType = query.cardType,
                dateRange = query.dateRange,
                startTime = query.startTime,
                endTime = query.endTime,
            )
        }
    }

    private fun currentPageSize(): Int =
        if (_state.value.mode == FilesContentMode.EXPLORE) EXPLORE_PAGE_SIZE else PAGE_SIZE

    /**
     * In explore mode the type menu is always the built-in menu list, with the same list as the
     * fallback when it is empty. Other modes keep the current list.
     */
    private fun chooseExploreTypeFilters(current: FilesUiState): List<FilesExploreFilter> {
        if (current.mode != FilesContentMode.EXPLORE) return current.exploreFilters
        return FilesExploreFilter.exploreTypeMenuFilters.normalizeExploreFilters()
    }

    private fun List<FilesExploreFilter>.normalizeExploreFilters(): List<FilesExploreFilter> =
        if (isEmpty()) FilesExploreFilter.exploreTypeMenuFilters else this

    /**
     * The fresh tree's occupations replace the current list only when non-empty, so a failed or
     * empty tree fetch keeps the previous menu.
     */
    private fun chooseExploreIndustryOccupations(
        loadedTree: FilesExploreFilterTree?,
        current: FilesUiState,
    ): List<FilesExploreIndustryOccupationFilter> {
        if (current.mode != FilesContentMode.EXPLORE) return current.exploreIndustryOccupations
        loadedTree?.industryOccupations?.takeIf { it.isNotEmpty() }?.let { return it }
        return current.exploreIndustryOccupations
    }

    /**
     * Scene list priority is: the selected occupation's scenes, then the scenes sent with the
     * page, then the current list. If all are empty it falls back to the single all entry.
     */
    private fun chooseExploreSceneFilters(
        response: FilesDeliverablesPage,
        current: FilesUiState,
        selectedIndustryOccupation: FilesExploreIndustryOccupationFilter?,
    ): List<FilesExploreSceneFilter> {
        if (current.mode != FilesContentMode.EXPLORE) return current.exploreSceneFilters
        val sceneFilters = selectedIndustryOccupation
            ?.scenes
            ?.takeIf { it.isNotEmpty() }
            ?: response.sceneFilters.takeIf { it.isNotEmpty() }
            ?: current.exploreSceneFilters
        return sceneFilters.normalizeExploreSceneFilters()
    }

    private fun List<FilesExploreSceneFilter>.normalizeExploreSceneFilters(): List<FilesExploreSceneFilter> =
        if (isEmpty()) listOf(FilesExploreSceneFilter.all) else this

    /**
     * Fetch errors are dropped to null, so a failed tree never fails the page load.
     */
    private suspend fun fetchExploreFilterTreeIfNeeded(): FilesExploreFilterTree? {
        if (_state.value.mode != FilesContentMode.EXPLORE) return null
        return deliverablesRepository.fetchExploreFilterTree().getOrNull()
    }

    private fun FilesDeliverablesQuery.withExploreFilters(
        filterTree: FilesExploreFilterTree?,
    ): FilesDeliverablesQuery {
        // Only explore mode is resolved against fresh data. The normal list query passes through
        // unchanged.
        if (_state.value.mode != FilesContentMode.EXPLORE) return this

        // Swaps the requested type for its matching entry in the built-in menu, so the card type
        // comes from the menu. An unmatched type is kept as requested, and a missing one becomes
        // the all filter.
        val exploreFilter = FilesExploreFilter.exploreTypeMenuFilters
            .firstOrNull { it.matches(exploreFilter ?: FilesExploreFilter.all) }
            ?: (exploreFilter ?: FilesExploreFilter.all)
        val industryOccupations = chooseExploreIndustryOccupations(filterTree, _state.value)
        val selectedIndustryOccupationId = selectedExploreIndustryOccupationId(_state.value, industryOccupations)
        val selectedIndustryOccupation = selectedExploreIndustryOccupation(
            industryOccupations = industryOccupations,
            selectedIndustryOccupationId = selectedIndustryOccupationId,
        )
        // Scenes come from the selected occupation when it has any, otherwise from the current
        // scene list.
        val sceneFilters = (selectedIndustryOccupation?.scenes?.takeIf { it.isNotEmpty() }
            ?: _state.value.exploreSceneFilters)
        val requestedSceneFilter = sceneFilter ?: FilesExploreSceneFilter.all
        // A request for the all scene defers to resetExploreSceneSelection on the list. Any other
        // scene is matched in the list, then falls back to the entry flagged selected, then the
        // first entry, then the all filter.
        val resolvedSceneFilter = if (requestedSceneFilter.isSceneAll()) {
            sceneFilters.resetExploreSceneSelection()
        } else {
            sceneFilters.firstOrNull { it.matches(requestedSceneFilter) }
                ?: sceneFilters.firstOrNull { it.selected }
                ?: sceneFilters.firstOrNull()
                ?: FilesExploreSceneFilter.all
        }
        return copy(
            cardType = exploreFilter.cardType,
            exploreFilter = exploreFilter,
            industryOccupation = selectedIndustryOccupation,
            sceneFilter = resolvedSceneFilter,
        )
    }

    /**
     * The server's choice wins: the response's selected id if non-blank, then a menu entry flagged
     * selected, then the menu entry matching the requested type or that type's own id, then the
     * first menu entry, then the all id.
     */
    private fun selectedExploreFilterId(
        response: FilesDeliverablesPage,
        requestedExploreFilter: FilesExploreFilter?,
        exploreFilters: List<FilesExploreFilter>,
    ): String =
        response.selectedFilterId?.trim()?.takeIf { it.isNotEmpty() }
            ?: exploreFilters.firstOrNull { it.selected }?.id
            ?: requestedExploreFilter?.let { requested ->
                exploreFilters.firstOrNull { it.matches(requested) }?.id ?: requested.id
            }
            ?: exploreFilters.firstOrNull()?.id
            ?: FilesExploreFilter.all.id

    private fun selectedExploreSceneFilterId(
        response: FilesDeliverablesPage,
        requestedSceneFilter: FilesExploreSceneFilter?,
        sceneFilters: List<FilesExploreSceneFilter>,
    ): String {
        // A request for the all scene always resolves through resetExploreSceneSelection, whatever
        // the server reports.
        if (requestedSceneFilter?.virtualAll == true || requestedSceneFilter?.id.equals(FilesExploreSceneFilter.all.id, ignoreCase = true)) {
            return sceneFilters.resetExploreSceneSelection().id
        }

        // The server's selected id is tried against each scene with matchesExploreSceneSelectedId.
        // When nothing matches and no scene was requested, a numeric id is read as a group id. For
        // example, "12" picks the group-level entry of group 12, or else any entry of that group.
        val selectedIdentifier = response.selectedSceneFilterId?.trim()?.takeIf { it.isNotEmpty() }
        if (selectedIdentifier != null) {
            sceneFilters.firstOrNull { it.matchesExploreSceneSelectedId(selectedIdentifier) }?.id?.let { return it }
            if (requestedSceneFilter == null) {
                selectedIdentifier.toIntOrNull()
                    ?.let { groupId -> selectedExploreSceneFilterIdForGroup(sceneFilters, groupId) }
                    ?.let { return it }
            }
        }
        // A requested scene wins next, and keeps its own id even if it is not in the list.
        requestedSceneFilter?.let { requested ->
            return sceneFilters.firstOrNull { it.matches(requested) }?.id ?: requested.id
        }
        // Remaining fallbacks, in order: a flagged entry, the response's group id, the raw server
        // id even if unlisted, the first entry, and finally the all id.
        sceneFilters.firstOrNull { it.selected }?.id?.let { return it }
        response.selectedSceneGroupId?.let { groupId ->
            selectedExploreSceneFilterIdForGroup(sceneFilters, groupId)?.let { return it }
        }
        selectedIdentifier?.let { return it }
        return (sceneFilters.firstOrNull()?.id ?: FilesExploreSceneFilter.all.id)
    }

    /**
     * Prefers the entry that stands for the whole group, with no item id and a blank scene id,
     * over the first entry of that group. Returns null when no entry has the group id.
     */
    private fun selectedExploreSceneFilterIdForGroup(
        sceneFilters: List<FilesExploreSceneFilter>,
        groupId: Int,
    ): String? =
        sceneFilters.firstOrNull { filter ->
            filter.sceneGroupId == groupId && filter.sceneItemId == null && filter.sceneId.isNullOrBlank()
        }?.id ?: sceneFilters.firstOrNull { it.sceneGroupId == groupId }?.id

    /**
     * An id not found in the menu gives index 0 rather than -1.
     */
    private fun selectedExploreFilterIndex(filters: List<FilesExploreFilter>, selectedId: String?): Int =
        filters.indexOfFirst { it.matchesSelectedExploreFilter(selectedId) }.takeIf { it >= 0 } ?: 0

    /**
     * Prefers the entry whose id equals selectedId ignoring case, then a flagged entry, then the
     * virtual all entry, then the first entry. Returns null only for an empty list.
     */
    private fun List<FilesExploreIndustryOccupationFilter>.normalizeSelectedExploreIndustryOccupation(selectedId: String?): FilesExploreIndustryOccupationFilter? =
        firstOrNull { it.id.equals(selectedId.orEmpty(), ignoreCase = true) }
            ?: firstOrNull { it.selected }
            ?: firstOrNull { it.virtualAll }
            ?: firstOrNull()

    /**
     * Keeps the stored occupation only if it still exists in the new list, returning the list's
     * own id. Otherwise it uses the same fallbacks as the normalizer above. An empty list gives
     * null.
     */
    private fun selectedExploreIndustryOccupationId(
        current: FilesUiState,
        filters: List<FilesExploreIndustryOccupationFilter>,
    ): String? =
        filters.takeIf { it.isNotEmpty() }
            ?.let { options ->
                current.selectedExploreIndustryOccupationId
                    ?.let { selectedId -> options.firstOrNull { it.id.equals(selectedId, ignoreCase = true) }?.id }
                    ?: options.firstOrNull { it.selected }?.id
                    ?: options.firstOrNull { it.virtualAll }?.id
                    ?: options.first().id
            }

    private fun selectedExploreIndustryOccupation(
        industryOccupations: List<FilesExploreIndustryOccupationFilter>,
        selectedIndustryOccupationId: String?,
    ): FilesExploreIndustryOccupationFilter? =
        industryOccupations.normalizeSelectedExploreIndustryOccupation(selectedIndustryOccupationId)

    /**
     * True for the virtual all flag, or for an id equal to the all id ignoring case.
     */
    private fun FilesExploreSceneFilter.isSceneAll(): Boolean =
        virtualAll ||
            id.equals(FilesExploreSceneFilter.all.id, ignoreCase = true)

}
