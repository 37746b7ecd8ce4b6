/*
 * Holds the immutable state of a files screen that switches between a deliverables mode and an
 * explore mode, and derives the visible rows and the current selections from it. displayedRows
 * narrows items by time window, type index and search text outside explore mode, maps each
 * survivor through DeliverablesMapper, and in explore mode wraps the rows with a header and
 * footer. The selection helpers match stored ids against the current filter lists, with fallbacks,
 * so a stale or missing id still yields a filter and an in-range index. Time strings are parsed
 * into local date-times in the system zone.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.DeliverablesMapper
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter

data class FilesUiState(
    val mode: FilesContentMode = FilesContentMode.DELIVERABLES,
    val loading: Boolean = false,
    val manualRefreshLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<DeliverableItem> = emptyList(),
    val searchQuery: String = "",
    val filterIndex: Int = 0,
    val timeFilterIndex: Int = 0,
    val pageTitle: String = FilesExploreFilter.all.title,
    val exploreFilters: List<FilesExploreFilter> = FilesExploreFilter.exploreTypeMenuFilters,
    val exploreIndustryOccupations: List<FilesExploreIndustryOccupationFilter> = emptyList(),
    val exploreSceneFilters: List<FilesExploreSceneFilter> = listOf(FilesExploreSceneFilter.all),
    val selectedExploreFilterId: String = FilesExploreFilter.all.id,
    val selectedExploreIndustryOccupationId: String? = null,
    val selectedExploreSceneFilterId: String = FilesExploreSceneFilter.all.id,
    val hasExplicitExploreSceneSelection: Boolean = false,
    val errorMessage: String? = null,
    val deleteError: String? = null,
    val hasMore: Boolean = true,
) {
    // Time, type and search filters only apply outside explore mode.
    fun displayedRows(): List<FilesListRow> {
        var filtered = items
        if (mode != FilesContentMode.EXPLORE) {
            val timeFiltered = items.filter { matchesTimeFilter(it) }
            filtered = DeliverablesMapper.filterByType(timeFiltered, filterIndex)
        }
        // The query is trimmed, so a whitespace-only query leaves the list unfiltered.
        val q = searchQuery.trim()
        if (mode != FilesContentMode.EXPLORE && q.isNotEmpty()) {
            filtered = filtered.filter { item ->
                listOf(item.title, item.fileName, item.sourceText, item.recordId, item.deliverableId).any {
                    // A null field becomes an empty string, which never contains a non-empty
                    // query, so a missing field cannot produce a match.
                    it.orEmpty().contains(q, ignoreCase = true)
                }
            }
        }
        val filesRows = filtered.map { FilesListRow.Item(DeliverablesMapper.toRow(it)) }
        if (mode == FilesContentMode.EXPLORE) {
            return buildList {
                // The header is always added, so explore mode with no items still shows one header
                // row; the footer needs at least one item.
                add(FilesListRow.ExploreHeader)
                addAll(filesRows)
                if (filtered.isNotEmpty()) add(FilesListRow.ExploreFooter)
            }
        }
        return filesRows
    }

    /**
     * A blank search query is not counted, in line with the trimmed query that displayedRows uses.
     */
    fun hasActiveFilter(): Boolean =
        filterIndex != 0 || timeFilterIndex != 0 || searchQuery.isNotBlank()

    /**
     * Falls back first to the filter at position filterIndex and then to the all filter, so an id
     * missing from the current list still resolves to a filter.
     */
    fun selectedExploreFilter(): FilesExploreFilter =
        exploreFilters.firstOrNull { it.matchesSelectedExploreFilter(selectedExploreFilterId) }
            ?: exploreFilters.getOrNull(filterIndex)
            ?: FilesExploreFilter.all

    fun selectedExploreSceneFilter(): FilesExploreSceneFilter =
        exploreSceneFilters.firstOrNull { it.matchesSelectedExploreSceneFilter(selectedExploreSceneFilterId) }
            ?: FilesExploreSceneFilter.all

    fun selectedExploreIndustryOccupation(): FilesExploreIndustryOccupationFilter? {
        // A null id becomes an empty string and is compared without case, so a null id falls
        // through to the selected, virtual-all or first entry; the result is null only when the
        // list is empty.
        val normalizedSelectedId = selectedExploreIndustryOccupationId.orEmpty()
        return exploreIndustryOccupations
            .firstOrNull { it.id.equals(normalizedSelectedId, ignoreCase = true) }
            ?: exploreIndustryOccupations.firstOrNull { it.selected }
            ?: exploreIndustryOccupations.firstOrNull { it.virtualAll }
            ?: exploreIndustryOccupations.firstOrNull()
    }

    fun selectedExploreIndustryOccupationIndex(): Int {
        val selected = selectedExploreIndustryOccupation() ?: return 0
        // A result of -1 is mapped to 0, so callers always get a usable index.
        return exploreIndustryOccupations.indexOfFirst { it.id.equals(selected.id, ignoreCase = true) }
            .takeIf { it >= 0 } ?: 0
    }

    fun selectedExploreSceneFilterIndex(): Int =
        exploreSceneFilters.indexOfFirst { it.matchesSelectedExploreSceneFilter(selectedExploreSceneFilterId) }
            .takeIf { it >= 0 } ?: 0

    fun exploreFilterTitle(): String =
        FilesExploreFilterTitlePolicy.title(selectedExploreFilter())

    private fun matchesTimeFilter(item: DeliverableItem): Boolean {
        if (timeFilterIndex == 0) return true
        // Items whose time is missing or unparseable are kept under every time filter.
        val updated = parseTime(item.time) ?: return true
        // Counts calendar days from the item's local date to today, so an item dated yesterday
        // gives 1 whatever its hour.
        val day = java.time.temporal.ChronoUnit.DAYS.between(updated.toLocalDate(), java.time.LocalDate.now())
        return when (timeFilterIndex) {
            // The range 0..7 accepts today and the seven days before it; future-dated items give a
            // negative count and are dropped.
            1 -> day in 0..7
            2 -> day in 0..30
            else -> true
        }
    }

    private fun sectionLabel(time: String): String {
        val dt = parseTime(time)?.toLocalDate() ?: java.time.LocalDate.now()
        val today = java.time.LocalDate.now()
        val days = java.time.temporal.ChronoUnit.DAYS.between(dt, today)
        return when (days) {
            0L -> "今天"
            1L -> "昨天"
            in 2L..6L -> "${days}天前"
            else -> "%02d-%02d".format(dt.monthValue, dt.dayOfMonth)
        }
    }

    /**
     * Tries an offset timestamp, then a zoned one, then a plain local one; the first two are
     * converted to the system zone, and the plain form is taken as already local.
     */
    private fun parseTime(time: String?): java.time.LocalDateTime? {
        if (time.isNullOrBlank()) return null
        val systemZone = java.time.ZoneId.systemDefault()
        return try {
            java.time.OffsetDateTime.parse(time)
                .atZoneSameInstant(systemZone)
                .toLocalDateTime()
        } catch (_: java.time.format.DateTimeParseException) {
            try {
                java.time.ZonedDateTime.parse(time)
                    .withZoneSameInstant(systemZone)
                    .toLocalDateTime()
            } catch (_: java.time.format.DateTimeParseException) {
                try {
                    java.time.LocalDateTime.parse(time)
                } catch (_: java.time.format.DateTimeParseException) {
                    null
                }
            }
        }
    }
}
