/*
 * Backs a recycle-bin screen. It pages deleted audio and deliverable items from
 * RecycleBinApiService and maps each DTO into a display row. Everything is exposed through one
 * StateFlow of RecycleBinUiState. Fetched rows are kept privately in loadedRows, and the rows in
 * state are derived from them through the current search query, so search filters locally and
 * paging runs only while the query is empty. refresh and a successful clear bump loadGeneration,
 * so a page response from an earlier request is dropped. Restore, purge and clear requests are
 * guarded by the operationInFlight flag, set a statusMessage for the UI to consume, and send
 * analytics events.
 */
package com.bean.client.history.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.RecycleBinApiService
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.RecycleBinClearRequestDto
import com.bean.client.data.remote.dto.RecycleBinItemDto
import com.bean.client.data.remote.dto.RecycleBinPageRequestDto
import com.bean.client.data.remote.dto.RecycleBinPurgeRequestDto
import com.bean.client.data.remote.dto.RecycleBinRestoreRequestDto
import com.bean.client.history.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * appContext is the application context; it is used to resolve strings and network error messages.
 */
class RecycleBinViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val recycleBinApi: RecycleBinApiService
) : ViewModel() {

    /**
     * Every change goes through update, which applies the copy atomically even when several
     * coroutines write state.
     */
    private val _state = MutableStateFlow(RecycleBinUiState())
    val state: StateFlow<RecycleBinUiState> = _state.asStateFlow()

    /**
     * Last page that loaded successfully. Only loadPage advances it after a success, so a failed
     * loadMore asks for the same next page again.
     */
    private var pageNum = 1
    /**
     * All rows fetched for the current filter, before search filtering. The rows in state are this
     * list filtered by searchQuery.
     */
    private var loadedRows: List<RecycleBinRow> = emptyList()
    /**
     * Incremented by refresh and by a successful clear. loadPage compares its captured value with
     * this and ignores the response on mismatch. Example: refresh sets it to 3 and a loadMore
     * captures 3. A second refresh makes it 4, so the loadMore's late result is dropped.
     */
    private var loadGeneration = 0

    init {
        // Loads the first page of the default filter as soon as the ViewModel is created.
        refresh()
    }

    /**
     * Filter and generation are captured before launching, so the response is matched against the
     * request that produced it. Rows already shown stay until the first page replaces them, or
     * stay on failure.
     */
    fun refresh() {
        val filter = _state.value.filter
        val generation = ++loadGeneration
        pageNum = 1
        viewModelScope.launch {
            _state.update {
                it.copy(
                    loading = true,
                    loadingMore = false,
                    errorMessage = null,
                    hasMore = false
                )
            }
            loadPage(page = 1, filter = filter, generation = generation, append = false)
        }
    }

    /**
     * Fetches the page after pageNum and appends it to loadedRows.
     */
    fun loadMore() {
        val current = _state.value
        // Returns while a first-page load, an append or a mutation is marked running, to avoid
        // overlapping requests.
        if (current.loading || current.loadingMore || current.operationInFlight) return
        // Paging is off while a query is set, because search only filters rows already loaded. It
        // is also off when hasMore says nothing is left.
        if (current.searchQuery.isNotBlank() || !current.hasMore) return
        val filter = current.filter
        // Reuses the current generation instead of bumping it. The append is accepted unless a
        // refresh or clear happens before it returns.
        val generation = loadGeneration
        val nextPage = pageNum + 1
        viewModelScope.launch {
            _state.update { it.copy(loadingMore = true, errorMessage = null) }
            loadPage(page = nextPage, filter = filter, generation = generation, append = true)
        }
    }

    /**
     * Equal filters are ignored so no reload happens. Otherwise the old rows are dropped at once,
     * so items of the previous type never show under the new filter.
     */
    fun setFilter(filter: RecycleBinFilter) {
        if (_state.value.filter == filter) return
        loadedRows = emptyList()
        _state.update {
            it.copy(
                filter = filter,
                rows = emptyList(),
                totalCount = 0,
                hasMore = false,
                errorMessage = null
            )
        }
        // Must run after the update above, because refresh reads the filter from state.
        refresh()
    }

    /**
     * Applies the trimmed query to loadedRows; no request is made.
     */
    fun setSearchQuery(query: String) {
        val normalizedQuery = query.trim()
        // hasMore is false whenever a query is set. With an empty query it uses totalCount when
        // positive. Otherwise it uses the full-page check on the loaded count capped at PAGE_SIZE.
        // Example: 40 rows loaded with totalCount 45 gives true, and 20 rows with totalCount 0
        // also gives true.
        _state.update { state ->
            state.copy(
                searchQuery = normalizedQuery,
                rows = visibleRows(loadedRows, normalizedQuery),
                hasMore = normalizedQuery.isBlank() && hasMore(
                    loadedRows.size,
                    loadedRows.size.coerceAtMost(PAGE_SIZE),
                    state.totalCount.takeIf { it > 0 }
                )
            )
        }
    }

    /**
     * Restore and purge share mutateRows and differ only in the request and message strings.
     */
    fun restore(rows: List<RecycleBinRow>) {
        mutateRows(rows, RecycleBinAction.RESTORE)
    }

    fun purge(rows: List<RecycleBinRow>) {
        mutateRows(rows, RecycleBinAction.PURGE)
    }

    /**
     * Sends one clear request for the current filter's objectType. On success it empties the local
     * list instead of reloading.
     */
    fun clearCurrentFilter() {
        if (_state.value.operationInFlight) return
        // Captured before launch, so the request and analytics use the filter shown when the call
        // was made.
        val filter = _state.value.filter
        viewModelScope.launch {
            _state.update { it.copy(operationInFlight = true, errorMessage = null) }
            try {
                val response = recycleBinApi.clearRecycleBin(
                    RecycleBinClearRequestDto(objectType = filter.objectType)
                )
                if (response.isBusinessSuccess()) {
                    val body = response.payload()
                    // Count for the message and analytics: the server's clearedCount if present,
                    // else totalCount when positive, else the number of loaded rows. Example: no
                    // clearedCount, totalCount 0 and 7 rows loaded gives 7.
                    val clearedCount = body?.clearedCount ?: _state.value.totalCount.takeIf { it > 0 } ?: loadedRows.size
                    trackClearPurgeResult(
                        filter = filter,
                        itemCount = clearedCount.coerceAtLeast(0),
                        frontStatus = "success",
                        errorMessage = null
                    )
                    // Clears local paging state. Bumping loadGeneration makes a page load still in
                    // flight discard its response instead of refilling the emptied list.
                    loadedRows = emptyList()
                    pageNum = 1
                    loadGeneration++
                    _state.update {
                        it.copy(
                            operationInFlight = false,
                            loading = false,
                            loadingMore = false,
                            rows = emptyList(),
                            totalCount = 0,
                            hasMore = false,
                            statusMessage = appContext.getString(
                                R.string.recycle_purge_success,
                                clearedCount.coerceAtLeast(0)
                            )
                        )
                    }
                } else {
                    // Same count fallback without a server count, used only for analytics. The
                    // rows are left untouched on a business failure.
                    val itemCount = _state.value.totalCount.takeIf { it > 0 } ?: loadedRows.size
                    val fallback = appContext.getString(R.string.recycle_purge_failed)
                    trackClearPurgeResult(
                        filter = filter,
                        itemCount = itemCount,
                        frontStatus = "failed",
                        errorMessage = response.businessMessage(fallback)
                    )
                    _state.update {
                        it.copy(
                            operationInFlight = false,
                            statusMessage = response.businessMessage(appContext.getString(R.string.recycle_purge_failed))
                        )
                    }
                }
            } catch (throwable: Exception) {
                // Exception path: rows stay as they were, and both the analytics and the status
                // text take their message from NetworkErrorMessages.
                val itemCount = _state.value.totalCount.takeIf { it > 0 } ?: loadedRows.size
                trackClearPurgeResult(
                    filter = filter,
                    itemCount = itemCount,
                    frontStatus = "failed",
                    errorMessage = NetworkErrorMessages.forThrowable(appContext, throwable)
                )
                _state.update {
                    it.copy(
                        operationInFlight = false,
                        statusMessage = NetworkErrorMessages.forThrowable(appContext, throwable)
                    )
                }
            }
        }
    }

    /**
     * The UI calls this after showing statusMessage, so the message is not shown again on the next
     * collection.
     */
    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    /**
     * Sends one restore or purge request per distinct row, one after another. Rows that succeeded
     * are then removed locally instead of reloading. The empty-selection prompt is checked before
     * the operationInFlight guard, so the prompt appears even while another operation runs.
     */
    private fun mutateRows(rows: List<RecycleBinRow>, action: RecycleBinAction) {
        // Rows with the same objectType:objectId key are sent only once.
        val targets = rows.distinctBy { it.operationKey() }
        if (targets.isEmpty()) {
            _state.update { it.copy(statusMessage = appContext.getString(R.string.recycle_select_required)) }
            return
        }
        if (_state.value.operationInFlight) return

        viewModelScope.launch {
            _state.update { it.copy(operationInFlight = true, errorMessage = null) }
            // The succeeded keys drive the local removal, the success count and the analytics.
            val succeededKeys = mutableSetOf<String>()
            var lastFailureMessage: String? = null
            // Each row has its own try, so one failed request does not stop the rest of the batch.
            targets.forEach { row ->
                try {
                    val response = when (action) {
                        RecycleBinAction.RESTORE -> recycleBinApi.restoreRecycleItem(
                            RecycleBinRestoreRequestDto(
                                objectType = row.objectType,
                                objectId = row.objectId
                            )
                        )
                        RecycleBinAction.PURGE -> recycleBinApi.purgeRecycleItem(
                            RecycleBinPurgeRequestDto(
                                objectType = row.objectType,
                                objectId = row.objectId
                            )
                        )
                    }
                    if (response.isBusinessSuccess) {
                        succeededKeys += row.operationKey()
                    } else {
                        // The ?: keeps the first failure's text; later failures do not overwrite
                        // it.
                        lastFailureMessage = lastFailureMessage ?: response.businessMessage(
                            fallback = when (action) {
                                RecycleBinAction.RESTORE -> appContext.getString(R.string.recycle_restore_failed)
                                RecycleBinAction.PURGE -> appContext.getString(R.string.recycle_purge_failed)
                            }
                        )
                    }
                } catch (throwable: Exception) {
                    lastFailureMessage = lastFailureMessage ?: NetworkErrorMessages.forThrowable(appContext, throwable)
                }
            }

            val successCount = succeededKeys.size
            trackRecycleResultViews(
                targets = targets,
                succeededKeys = succeededKeys,
                action = action,
                failureMessage = lastFailureMessage
            )
            // All succeeded gives the success text. Some succeeded gives that text combined with
            // the first failure. None succeeded gives the first failure, or else the generic
            // failure text. Example: 3 rows with 2 successes gives the partial-success text with
            // count 2.
            val message = when {
                successCount > 0 && lastFailureMessage == null -> successMessage(action, successCount)
                successCount > 0 -> appContext.getString(
                    R.string.recycle_operation_partial_success,
                    successMessage(action, successCount),
                    lastFailureMessage
                )
                else -> lastFailureMessage ?: failureMessage(action)
            }
            // Failed rows stay in the list so they can be selected again.
            loadedRows = loadedRows.filterNot { it.operationKey() in succeededKeys }
            // totalCount drops by the success count and is floored at zero. The remaining rows are
            // re-filtered with the current query.
            _state.update { current ->
                current.copy(
                    operationInFlight = false,
                    totalCount = (current.totalCount - successCount).coerceAtLeast(0),
                    rows = visibleRows(loadedRows, current.searchQuery),
                    statusMessage = message
                )
            }
        }
    }

    /**
     * Fetches one page and either replaces loadedRows (append false) or appends to them. An error
     * on a first-page load goes to errorMessage so the screen can show an error state. An error on
     * an append goes to the transient statusMessage, so the rows already shown stay.
     */
    private suspend fun loadPage(
        page: Int,
        filter: RecycleBinFilter,
        generation: Int,
        append: Boolean
    ) {
        try {
            // The staleness check below runs after this call returns, because the filter or
            // generation can change while the request is pending.
            val response = recycleBinApi.recycleBinPage(
                RecycleBinPageRequestDto(
                    pageNum = page,
                    pageSize = PAGE_SIZE,
                    objectType = filter.objectType
                )
            )
            // Ignore results that belong to a superseded filter or refresh.
            if (_state.value.filter != filter || loadGeneration != generation) return
            if (response.isBusinessSuccess()) {
                val payload = response.payload()
                // An item with an unknown objectType or no usable id maps to null and is dropped.
                val incoming = payload?.itemList().orEmpty().mapNotNull { mapRow(it) }
                // Appended rows are de-duplicated by id, keeping the first occurrence, so an item
                // that shifted onto the next page between requests is not listed twice.
                loadedRows = if (append) (loadedRows + incoming).distinctBy { it.id } else incoming
                // pageNum advances only after a successful, current response.
                pageNum = page
                _state.update { current ->
                    val total = payload?.total ?: loadedRows.size
                    // With a total, more remain while loaded is below total, so 40 of 45 gives
                    // true. Without a total, a full page of 20 incoming rows means more, and 12
                    // means the end. hasMore is forced false while a query is set.
                    current.copy(
                        loading = false,
                        loadingMore = false,
                        rows = visibleRows(loadedRows, current.searchQuery),
                        totalCount = total,
                        hasMore = hasMore(loadedRows.size, incoming.size, payload?.total) &&
                            current.searchQuery.isBlank(),
                        errorMessage = null
                    )
                }
            } else {
                // The server's message, or the generic load-failure string.
                val message = response.businessMessage(appContext.getString(R.string.recycle_load_failed))
                _state.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        errorMessage = if (append) it.errorMessage else message,
                        statusMessage = if (append) message else it.statusMessage
                    )
                }
            }
        } catch (throwable: Exception) {
            // Same staleness check for exceptions, so an error from an outdated request is not
            // shown.
            if (_state.value.filter != filter || loadGeneration != generation) return
            val message = NetworkErrorMessages.forThrowable(appContext, throwable)
            _state.update {
                it.copy(
                    loading = false,
                    loadingMore = false,
                    errorMessage = if (append) it.errorMessage else message,
                    statusMessage = if (append) message else it.statusMessage
                )
            }
        }
    }

    /**
     * Case-insensitive substring filter. A blank query returns the list unfiltered.
     */
    private fun visibleRows(rows: List<RecycleBinRow>, query: String): List<RecycleBinRow> {
        // Lowercased with Locale.CHINA, the same locale matchesSearch uses for the searchable
        // text, so both sides compare alike.
        val normalized = query.trim().lowercase(Locale.CHINA)
        if (normalized.isBlank()) return rows
        return rows.filter { row -> matchesSearch(row, normalized) }
    }

    /**
     * Turns one DTO into a display row, or returns null when the item cannot be acted on. Most
     * labels take the first non-blank value among card fields, top-level item fields and derived
     * text, ending in a resource string.
     */
    private fun mapRow(item: RecycleBinItemDto): RecycleBinRow? {
        val card = item.card
        // Trimmed and upper-cased, so "audio " becomes AUDIO. Any type other than AUDIO or
        // DELIVERABLE drops the item.
        val objectType = item.objectType?.trim()?.uppercase(Locale.US)
            ?.takeIf { it == OBJECT_TYPE_AUDIO || it == OBJECT_TYPE_DELIVERABLE }
            ?: return null
        // A blank objectId falls back to the record id for audio, or to the deliverable id
        // otherwise, checking the card before the item. With none found the row is dropped, since
        // restore and purge need the id.
        val objectId = item.objectId.orEmpty().trim()
            .ifBlank {
                when (objectType) {
                    OBJECT_TYPE_AUDIO -> card?.recordId.firstNonBlank(item.recordId).orEmpty()
                    else -> card?.deliverableId.firstNonBlank(item.deliverableId).orEmpty()
                }
            }
        if (objectId.isBlank()) return null

        val title = item.displayTitle.firstNonBlank(card?.title)
            ?: when (objectType) {
                OBJECT_TYPE_AUDIO -> appContext.getString(R.string.recycle_default_audio_title)
                else -> appContext.getString(R.string.recycle_default_deliverable_title)
            }
        val deletedLabel = dateLabel(item)
        // Source for recordings: card source text, then title-plus-size detail, then the source
        // type label.
        val sourceLabel = card?.sourceText
            .firstNonBlank(sourceDetailLabel(item))
            .firstNonBlank(sourceTypeLabel(item.sourceType))
            ?: appContext.getString(R.string.recycle_unknown_source)
        val impactSummary = impactSummary(item)
        val retentionLabel = retentionLabel(item.remainingSeconds)
        // statusText first, then the card's conversation status, error message and status. Null
        // leads to a default label per row type.
        val status = item.statusText.firstNonBlank(
            card?.conversationStatusText,
            card?.errorMessage,
            card?.status
        )
        // Same objectType:objectId format as operationKey, so for mapped rows the id and the
        // operation key match.
        val id = "$objectType:$objectId"

        return when (objectType) {
            OBJECT_TYPE_AUDIO -> {
                // Primary chip: card duration text, then rounded-up minutes, then the audio filter
                // name. Secondary chip: first card tag, then source type. Tertiary chip: related
                // deliverable count, then second card tag, then retention.
                RecycleBinRow.Recording(
                    id = id,
                    objectType = objectType,
                    objectId = objectId,
                    title = title,
                    dateLabel = deletedLabel,
                    sourceLabel = sourceLabel,
                    impactSummary = impactSummary,
                    iconUrl = card?.iconUrl.firstNonBlank(item.iconUrl),
                    primaryChip = card?.durationText.firstNonBlank(durationChip(item))
                        ?: appContext.getString(R.string.recycle_filter_audio),
                    secondaryChip = card?.tagList?.firstNonBlank()
                        .firstNonBlank(sourceTypeLabel(item.sourceType)),
                    tertiaryChip = item.relatedDeliverableCount?.takeIf { it > 0 }
                        ?.let { appContext.getString(R.string.recycle_related_deliverable_count, it) }
                        ?: card?.tagList?.drop(1)?.firstNonBlank().firstNonBlank(retentionLabel),
                    statusLabel = status ?: appContext.getString(R.string.recycle_status_deleted),
                    speakerLabel = card?.attendeeText
                        .firstNonBlank(
                            item.participantCount?.takeIf { it > 0 }
                                ?.let { appContext.getString(R.string.recycle_participant_count, it) }
                        )
                )
            }
            else -> {
                // The source fallback embeds the last six characters of the record id, so
                // rec_123456789 gives 456789. It is empty when there is no record id.
                val chips = deliverableBottomChips(item)
                RecycleBinRow.Artifact(
                    id = id,
                    objectType = objectType,
                    objectId = objectId,
                    title = title,
                    dateLabel = deletedLabel,
                    sourceLabel = card?.sourceText
                        .firstNonBlank(sourceDetailLabel(item))
                        ?: appContext.getString(
                            R.string.recycle_artifact_source_fallback,
                            card?.recordId.firstNonBlank(item.recordId)?.takeLast(6).orEmpty()
                        ),
                    impactSummary = impactSummary,
                    previewImageUrl = previewImageUrl(item),
                    primaryChip = card?.cardTypeName.firstNonBlank(deliverablePrimaryChip(item))
                        ?: appContext.getString(R.string.recycle_type_doc),
                    secondaryChip = card?.pageBadges?.firstNonBlank().firstNonBlank(deliverableSecondaryChip(item)),
                    tertiaryChip = card?.summaryBadges?.firstNonBlank()
                        .firstNonBlank(deliverableTertiaryChip(item), retentionLabel),
                    statusLabel = status ?: appContext.getString(R.string.recycle_status_generated),
                    failed = isFailedDeliverable(item, title),
                    bottomPrimaryChip = chips.getOrNull(0),
                    bottomSecondaryChip = chips.getOrNull(1),
                    bottomTertiaryChip = chips.getOrNull(2)
                )
            }
        }
    }

    /**
     * formatMillis returns "--" for a missing time. In that case the card's deleted-time text is
     * tried, then its created-time text.
     */
    private fun dateLabel(item: RecycleBinItemDto): String =
        formatMillis(item.deletedAt).takeUnless { it == "--" }
            ?: item.card?.deletedAtText.firstNonBlank(item.card?.createdAtText)
            ?: "--"

    private fun formatMillis(millis: Long?): String {
        if (millis == null || millis <= 0L) return "--"
        // Created per call because SimpleDateFormat is not thread-safe. It formats in the device's
        // default time zone.
        val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        return formatter.format(Date(millis))
    }

    /**
     * Null seconds means unknown, and zero or below means due now. Example: 90000 gives 1 day and
     * 7200 gives 2 hours. 1800 gives 0 hours, which is raised to 1.
     */
    private fun retentionLabel(seconds: Long?): String {
        if (seconds == null) return appContext.getString(R.string.recycle_expiring_soon)
        if (seconds <= 0L) return appContext.getString(R.string.recycle_delete_soon)
        val days = seconds / SECONDS_PER_DAY
        if (days > 0L) return appContext.getString(R.string.recycle_remaining_days, days)
        val hours = (seconds / SECONDS_PER_HOUR).coerceAtLeast(1L)
        return appContext.getString(R.string.recycle_remaining_hours, hours)
    }

    /**
     * Known import codes and DELIVERABLE map to fixed labels. Codes containing APP, MOBILE or
     * RECORD map to the app label. Any other non-blank code is shown upper-cased as-is.
     */
    private fun sourceTypeLabel(sourceType: String?): String {
        val normalized = sourceType.orEmpty().trim().uppercase(Locale.US)
        return when (normalized) {
            "IMPORT", "FILE_IMPORT", "AUDIO_IMPORT" -> appContext.getString(R.string.history_record_source_import)
            "DELIVERABLE" -> appContext.getString(R.string.recycle_filter_deliverable)
            else -> when {
                normalized.contains("APP") || normalized.contains("MOBILE") || normalized.contains("RECORD") ->
                    appContext.getString(R.string.history_record_source_app)
                normalized.isNotBlank() -> normalized
                else -> appContext.getString(R.string.recycle_unknown_source)
            }
        }
    }

    /**
     * With a source title, the result is the title plus " size" when a size text exists. Otherwise
     * it is the display name, or null.
     */
    private fun sourceDetailLabel(item: RecycleBinItemDto): String? {
        val sourceTitle = item.sourceTitle.firstNonBlank()
        if (sourceTitle != null) {
            val sizeSuffix = item.sizeText.firstNonBlank(item.card?.fileSizeText)
                ?.let { " $it" }
                .orEmpty()
            return appContext.getString(R.string.recycle_source_title_format, sourceTitle, sizeSuffix)
        }
        return item.sourceDisplayName.firstNonBlank()
    }

    /**
     * The API text is split on full-width and ASCII semicolons and on newlines. Example: "a；b;c;d"
     * gives three lines, "· a", "· b" and "· c". Without API text, up to three card highlights are
     * used. Null when nothing is left.
     */
    private fun impactSummary(item: RecycleBinItemDto): String? {
        val fromApi = item.impactSummary.firstNonBlank()
        val highlights = if (fromApi != null) {
            fromApi
                .replace('；', '\n')
                .replace(';', '\n')
                .lineSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .take(3)
                .map { "· $it" }
                .toList()
        } else {
            item.card?.highlights.orEmpty()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .take(3)
                .map { "· $it" }
        }
        return highlights.takeIf { it.isNotEmpty() }?.joinToString("\n")
    }

    /**
     * audioDurationSeconds wins over durationSeconds. The value is rounded up to whole minutes, so
     * 61 gives 2 and 60 gives 1.
     */
    private fun durationChip(item: RecycleBinItemDto): String? {
        val seconds = item.audioDurationSeconds ?: item.durationSeconds
        if (seconds == null || seconds <= 0L) return null
        val minutes = ((seconds + 59L) / 60L).coerceAtLeast(1L)
        return appContext.getString(R.string.recycle_duration_minutes, minutes)
    }

    /**
     * Page count wins. Otherwise the card type or object subtype is turned into a type label.
     */
    private fun deliverablePrimaryChip(item: RecycleBinItemDto): String? {
        item.pageCount?.takeIf { it > 0 }?.let {
            return appContext.getString(R.string.recycle_page_count, it)
        }
        item.card?.cardType.firstNonBlank(item.objectSubType)?.let { return deliverableTypeLabel(it) }
        return null
    }

    /**
     * Summary page count, else issue count; null when neither is positive.
     */
    private fun deliverableSecondaryChip(item: RecycleBinItemDto): String? {
        item.summaryPageCount?.takeIf { it > 0 }?.let {
            return appContext.getString(R.string.recycle_summary_page_count, it)
        }
        return item.issueCount?.takeIf { it > 0 }?.let {
            appContext.getString(R.string.recycle_issue_count, it)
        }
    }

    /**
     * Action item count, else consensus count; null when neither is positive.
     */
    private fun deliverableTertiaryChip(item: RecycleBinItemDto): String? {
        item.actionItemCount?.takeIf { it > 0 }?.let {
            return appContext.getString(R.string.recycle_action_page_count, it)
        }
        return item.consensusCount?.takeIf { it > 0 }?.let {
            appContext.getString(R.string.recycle_consensus_count, it)
        }
    }

    /**
     * Up to three bottom chips. Each slot takes the card tag at that position, then a type name or
     * count, then a fixed resource string.
     */
    private fun deliverableBottomChips(item: RecycleBinItemDto): List<String> {
        val tags = item.card?.tagList.orEmpty()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        return listOfNotNull(
            tags.getOrNull(0).firstNonBlank(item.card?.cardTypeName).firstNonBlank(
                appContext.getString(R.string.recycle_tag_delivery_cycle)
            ),
            tags.getOrNull(1).firstNonBlank(
                item.issueCount?.takeIf { it > 0 }?.let {
                    appContext.getString(R.string.recycle_issue_count, it)
                }
            ).firstNonBlank(appContext.getString(R.string.recycle_tag_questions)),
            tags.getOrNull(2).firstNonBlank(
                item.consensusCount?.takeIf { it > 0 }?.let {
                    appContext.getString(R.string.recycle_consensus_count, it)
                }
            ).firstNonBlank(appContext.getString(R.string.recycle_tag_consensus))
        )
    }

    /**
     * Checked in order, so "PPT_PDF" gives the PPT label. An unmatched code keeps its first four
     * characters, so "WORDDOC" gives "WORD".
     */
    private fun deliverableTypeLabel(subType: String): String {
        val normalized = subType.trim().uppercase(Locale.US)
        return when {
            normalized.contains("PPT") -> appContext.getString(R.string.recycle_type_ppt)
            normalized.contains("PDF") || normalized.contains("REPORT") ->
                appContext.getString(R.string.history_deliverable_pdf)
            normalized.contains("INFO") || normalized.contains("GRAPH") ->
                appContext.getString(R.string.recycle_type_info)
            normalized.isNotBlank() -> normalized.take(4)
            else -> appContext.getString(R.string.recycle_type_doc)
        }
    }

    /**
     * First non-empty trimmed URL in this priority order, or null.
     */
    private fun previewImageUrl(item: RecycleBinItemDto): String? =
        listOf(
            item.card?.coverImageUrl,
            item.artifactPreviewImageUrl,
            item.previewImageUrl,
            item.coverImageUrl
        ).firstNotNullOfOrNull { it?.trim()?.takeIf(String::isNotEmpty) }

    /**
     * Null fields become empty, and the title is included. Any lowercase "fail" substring, such as
     * in FAILED, or the other listed keyword marks the row failed.
     */
    private fun isFailedDeliverable(item: RecycleBinItemDto, title: String): Boolean {
        val text = listOf(
            item.statusText,
            item.card?.status,
            item.card?.errorMessage,
            item.objectSubType,
            item.sourceType,
            title
        ).joinToString(" ") { it.orEmpty() }.lowercase(Locale.US)
        return "fail" in text || "失败" in text
    }

    /**
     * The receiver wins when non-blank. Otherwise the first non-blank argument is used, trimmed.
     * Example: "  ".firstNonBlank(null, " x ") gives "x".
     */
    private fun String?.firstNonBlank(vararg others: String?): String? {
        if (!isNullOrBlank()) return trim()
        return others.firstNotNullOfOrNull { candidate ->
            candidate?.trim()?.takeIf { it.isNotBlank() }
        }
    }

    private fun String?.firstNonBlank(): String? {
        return this?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * First non-blank entry, trimmed, or null for an empty or all-blank list.
     */
    private fun List<String>.firstNonBlank(): String? =
        firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }

    /**
     * Key used for de-duplication and for matching successful requests back to rows.
     */
    private fun RecycleBinRow.operationKey(): String = "$objectType:$objectId"

    /**
     * Null fields become empty, and the fields are joined with spaces. A query can therefore match
     * across the space between two adjacent fields.
     */
    private fun matchesSearch(row: RecycleBinRow, normalizedQuery: String): Boolean {
        val searchable = listOf(
            row.title,
            row.sourceLabel,
            row.statusLabel,
            row.impactSummary,
            row.objectType,
            row.primaryChip,
            row.secondaryChip,
            row.tertiaryChip
        ).joinToString(" ") { it.orEmpty() }
            .lowercase(Locale.CHINA)
        return normalizedQuery in searchable
    }

    private fun successMessage(action: RecycleBinAction, count: Int): String = when (action) {
        RecycleBinAction.RESTORE -> appContext.getString(R.string.recycle_restore_success, count)
        RecycleBinAction.PURGE -> appContext.getString(R.string.recycle_purge_success, count)
    }

    private fun failureMessage(action: RecycleBinAction): String = when (action) {
        RecycleBinAction.RESTORE -> appContext.getString(R.string.recycle_restore_failed)
        RecycleBinAction.PURGE -> appContext.getString(R.string.recycle_purge_failed)
    }

    /**
     * One event per scope in the batch. Example: 3 recordings with 2 successes emit
     * audio_restore_result_view (or purge) with item_count 3, success_count 2 and partial_success.
     */
    private fun trackRecycleResultViews(
        targets: List<RecycleBinRow>,
        succeededKeys: Set<String>,
        action: RecycleBinAction,
        failureMessage: String?
    ) {
        // Recording rows count as audio, and every other row counts as product.
        val rowsByScope = targets.groupBy { row ->
            if (row is RecycleBinRow.Recording) "audio"
            else "product"
        }
        rowsByScope.forEach { (scope, rows) ->
            val successRows = rows.filter { it.operationKey() in succeededKeys }
            val frontStatus = when {
                successRows.size == rows.size -> "success"
                successRows.isNotEmpty() -> "partial_success"
                else -> "failed"
            }
            val eventName = when {
                scope == "audio" && action == RecycleBinAction.RESTORE -> "audio_restore_result_view"
                scope == "audio" && action == RecycleBinAction.PURGE -> "audio_purge_result_view"
                scope == "product" && action == RecycleBinAction.RESTORE -> "product_restore_result_view"
                else -> "product_purge_result_view"
            }
            // error_message is cut to 120 characters. It is the batch's first failure, shared by
            // all scopes.
            BeanAnalytics.track(
                eventName,
                mapOf(
                    "item_count" to rows.size,
                    "success_count" to successRows.size,
                    "front_status" to frontStatus,
                    "error_message" to failureMessage.orEmpty().take(120)
                )
            )
        }
    }

    /**
     * Clear results use the purge events, tagged with source clear_current_filter. ALL emits both
     * events with the same item count.
     */
    private fun trackClearPurgeResult(
        filter: RecycleBinFilter,
        itemCount: Int,
        frontStatus: String,
        errorMessage: String?
    ) {
        val eventNames = when (filter) {
            RecycleBinFilter.AUDIO -> listOf("audio_purge_result_view")
            RecycleBinFilter.DELIVERABLE -> listOf("product_purge_result_view")
            RecycleBinFilter.ALL -> listOf(
                "audio_purge_result_view",
                "product_purge_result_view"
            )
        }
        eventNames.forEach { eventName ->
            BeanAnalytics.track(
                eventName,
                mapOf(
                    "item_count" to itemCount,
                    "front_status" to frontStatus,
                    "source" to "clear_current_filter",
                    "error_message" to errorMessage.orEmpty().take(120)
                )
            )
        }
    }

    private enum class RecycleBinAction {
        RESTORE,
        PURGE
    }

    private companion object {
        /**
         * Used as the request page size and as the full-page threshold in hasMore.
         */
        private const val PAGE_SIZE = 20
        private const val OBJECT_TYPE_AUDIO = "AUDIO"
        private const val OBJECT_TYPE_DELIVERABLE = "DELIVERABLE"
        private const val SECONDS_PER_HOUR = 3_600L
        private const val SECONDS_PER_DAY = 86_400L

        /**
         * A known total decides the result. Without one, a page that came back full is taken to
         * mean more pages exist.
         */
        private fun hasMore(currentCount: Int, loadedPageCount: Int, total: Int?): Boolean {
            return if (total != null) currentCount < total else loadedPageCount >= PAGE_SIZE
        }

    }

}

/**
 * The server's message when it gave one, else the fallback.
 */
private fun BooleanBizResponse.businessMessage(fallback: String): String =
    msg?.takeIf { it.isNotBlank() } ?: message?.takeIf { it.isNotBlank() } ?: fallback
