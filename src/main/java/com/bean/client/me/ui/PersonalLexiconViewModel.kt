/*
 * Drives the personal lexicon screen through one StateFlow of PersonalLexiconUiState. Loading a
 * first page cancels any running load jobs, resets the page counter and replaces the list;
 * loadMore appends the next page. Results are dropped if the filter or keyword has changed
 * meanwhile. Create and update go through mutateEntry, and a successful one reloads the first
 * page; delete edits the list locally instead. Entries created on this device are kept in
 * pendingCreatedEntries and merged into each first page until the server returns them itself. A
 * login-required result code clears the session and resets the state.
 */
package com.bean.client.me.ui

import com.bean.client.me.domain.PersonalLexiconEntry
import java.util.Locale
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.R
import com.bean.client.me.data.PersonalLexiconRepository
import com.bean.client.me.domain.PersonalLexiconResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shows a just-created entry without waiting for the reload, using the same visibility and
 * duplicate rules as first-page merging. If the entry is hidden by the current filter or keyword,
 * or already listed, the list is unchanged and totalCount is unchanged. Example: 10 rows and a new
 * visible entry give 11 rows and totalCount + 1. mutating is cleared here because mutateEntry
 * leaves that to applySuccess.
 */
internal fun PersonalLexiconUiState.withCreatedEntryShownImmediately(
    entry: PersonalLexiconEntry,
    successMessage: String,
): PersonalLexiconUiState {
    val mergedEntries = mergePersonalLexiconCreatedEntries(
        entries = entries,
        createdEntries = listOf(entry),
        filter = filter,
        keyword = keyword,
    )
    // The merge only ever prepends rows, so this difference is the number of rows added.
    val insertedCount = (mergedEntries.size - entries.size).coerceAtLeast(0)

    return copy(
        mutating = false,
        totalCount = totalCount + insertedCount,
        entries = mergedEntries,
        statusMessage = successMessage,
    )
}

/**
 * Keeps only created entries that pass the filter and keyword, removes duplicates among them by
 * merge key, and drops any that an existing row already represents. The survivors go on top.
 * distinctBy keeps the first occurrence, so with a newest-first input the newest copy wins.
 */
internal fun mergePersonalLexiconCreatedEntries(
    entries: List<PersonalLexiconEntry>,
    createdEntries: List<PersonalLexiconEntry>,
    filter: PersonalLexiconFilter,
    keyword: String,
): List<PersonalLexiconEntry> {
    val visibleCreatedEntries = createdEntries
        .filter { it.isVisibleIn(filter, keyword) }
        .distinctBy { it.lexiconMergeKey() }
        .filterNot { created ->
            entries.any { current -> current.representsSameLexiconEntry(created) }
        }

    // Returns the original list instance when there is nothing to add.
    return if (visibleCreatedEntries.isEmpty()) {
        entries
    } else {
        visibleCreatedEntries + entries
    }
}

/**
 * Prefers the server's word and falls back to the requested word when that word is null or blank.
 * Source and status are forced to the values the create request used, whatever the server sent
 * back.
 */
internal fun PersonalLexiconEntry.asVisibleCreatedLexiconEntry(
    requestedWord: String,
): PersonalLexiconEntry = copy(
    word = word?.trim()?.takeIf(String::isNotEmpty) ?: requestedWord,
    sourceType = "MANUAL",
    status = "ACTIVE",
)

/**
 * Inactive entries are never visible. A filter whose sourceType is null accepts any source;
 * otherwise sources are compared trimmed and uppercased. The keyword is trimmed, and an empty
 * keyword matches everything. Otherwise it is a case-insensitive substring of displayWord, so "
 * App " matches "apple".
 */
private fun PersonalLexiconEntry.isVisibleIn(
    filter: PersonalLexiconFilter,
    keyword: String,
): Boolean {
    if (!isActive()) {
        return false
    }
    val expectedSource = filter.sourceType
    if (expectedSource != null && sourceType.normalizedLexiconSource() != expectedSource.normalizedLexiconSource()) {
        return false
    }
    val normalizedKeyword = keyword.trim()
    return normalizedKeyword.isEmpty() || displayWord().contains(normalizedKeyword, ignoreCase = true)
}

/**
 * When both entries have ids, only the ids decide. Otherwise the normalized word and source must
 * both match, and blank words never match. This lets a local entry without an id, such as
 * "Hello"/"MANUAL", match the server's copy with id 5, " hello"/"manual", which is what lets
 * reconciliation recognise server copies.
 */
private fun PersonalLexiconEntry.representsSameLexiconEntry(other: PersonalLexiconEntry): Boolean {
    if (id != null && other.id != null) {
        return id == other.id
    }
    val thisWord = word.orEmpty().normalizedLexiconWord()
    val otherWord = other.word.orEmpty().normalizedLexiconWord()
    return thisWord.isNotEmpty() &&
        otherWord.isNotEmpty() &&
        thisWord == otherWord &&
        sourceType.orEmpty().normalizedLexiconSource() == other.sourceType.orEmpty().normalizedLexiconSource()
}

/**
 * Used only to remove duplicates among created entries. An entry with an id and one without never
 * share a key, even when representsSameLexiconEntry would pair them.
 */
private fun PersonalLexiconEntry.lexiconMergeKey(): String {
    val entryId = id
    if (entryId != null) {
        return "id:$entryId"
    }
    return "word:${word.orEmpty().normalizedLexiconWord()}|source:${sourceType.orEmpty().normalizedLexiconSource()}"
}

/**
 * Locale.US keeps case folding independent of the device locale, so words compare the same
 * everywhere.
 */
private fun String?.normalizedLexiconWord(): String = orEmpty().trim().lowercase(Locale.US)

private fun String?.normalizedLexiconSource(): String = orEmpty().trim().uppercase(Locale.US)

class PersonalLexiconViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val lexiconRepository: PersonalLexiconRepository,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    // Kept so that a newer first-page load can cancel this one before its result lands.
    private var firstPageJob: Job? = null

    private var loadMoreJob: Job? = null

    private val _state = MutableStateFlow(PersonalLexiconUiState(loading = true))

    val state: StateFlow<PersonalLexiconUiState> = _state.asStateFlow()

    // The last page loaded successfully. It is reset to 1 when a first page starts and advanced
    // only in loadPage after success, so a failed loadMore retries the same page.
    private var pageNum = 1

    // Also the end-of-list threshold when the server gives no total.
    private val pageSize = 30

    // Entries created locally that the server list may not contain yet; newest first.
    private val pendingCreatedEntries = mutableListOf<PersonalLexiconEntry>()

    // The initial state already has loading = true, so the first frame shows the spinner.
    init {
        loadFirstPage(showLoading = true)
    }

    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    // Same-value calls after trimming are ignored. The full loading indicator is shown only when
    // the keyword is cleared; a non-empty search reloads without it.
    fun setKeyword(value: String) {
        val keyword = value.trim()
        if (_state.value.keyword == keyword) {
            return
        }
        _state.update {
            it.copy(
                keyword = keyword,
                entries = emptyList(),
                endReached = false
            )
        }
        loadFirstPage(showLoading = keyword.isEmpty())
    }

    fun setFilter(filter: PersonalLexiconFilter) {
        if (_state.value.filter == filter) {
            return
        }
        // Clearing entries at once keeps rows from the old filter off screen while the new page
        // loads.
        _state.update { it.copy(filter = filter, entries = emptyList(), endReached = false) }
        loadFirstPage(showLoading = true)
    }

    // Uses the refreshing flag rather than loading, so the list stays visible during a
    // pull-to-refresh.
    fun refresh() {
        loadFirstPage(showLoading = false, refreshing = true)
    }

    // Refuses while any load or mutation is running or the end is reached. Filter and keyword are
    // captured now so loadPage can discard the page if either changes before it returns.
    fun loadMore() {
        val value = _state.value
        if (
            value.loading ||
            value.refreshing ||
            value.loadingMore ||
            value.endReached ||
            value.mutating
        ) {
            return
        }

        loadMoreJob?.cancel()
        val currentFilter = value.filter
        val currentKeyword = value.keyword
        val nextPage = pageNum + 1
        loadMoreJob = viewModelScope.launch {
            _state.update { it.copy(loadingMore = true, errorMessage = null) }
            loadPage(
                page = nextPage,
                append = true,
                filter = currentFilter,
                keyword = currentKeyword
            )
        }
    }

    // Validation failures set errorMessage and stop here. The locally built entry is a fallback
    // for a successful result that carries no value. On success the entry is remembered as
    // pending, tracked, and shown at once; mutateEntry then reloads the first page.
    fun createEntry(word: String) {
        val normalized = validatedWordOrNull(word) ?: return
        val successMessage = appContext.getString(R.string.personal_lexicon_created)
        val createdEntry = PersonalLexiconEntry(
            id = null,
            word = normalized,
            sourceType = "MANUAL",
            sourceTypeName = null,
            sourcePage = null,
            sourceRecordId = null,
            correctionRecordId = null,
            status = "ACTIVE",
            createdAt = null,
            updatedAt = null,
        )
        val failureMessage = appContext.getString(R.string.personal_lexicon_create_failed)
        mutateEntry(
            defaultFailure = failureMessage,
            successMessage = successMessage,
            applySuccess = { result ->
                val returnedEntry = result.value ?: createdEntry
                val visibleEntry = returnedEntry.asVisibleCreatedLexiconEntry(
                    requestedWord = normalized
                )
                rememberPendingCreatedEntry(visibleEntry)
                BeanAnalytics.track(
                    eventName = "personal_vocab_entry_manual_created",
                    properties = mapOf(
                        "entry_id" to (visibleEntry.id ?: -1L),
                        "source_type" to visibleEntry.sourceType.orEmpty().ifBlank { "MANUAL" },
                        "word_length" to normalized.length
                    )
                )
                _state.update {
                    it.withCreatedEntryShownImmediately(
                        entry = visibleEntry,
                        successMessage = successMessage
                    )
                }
            },
            operation = {
                lexiconRepository.createEntry(
                    word = normalized,
                    defaultFailure = appContext.getString(R.string.personal_lexicon_create_failed)
                )
            }
        )
    }

    // Needs a positive id. Without applySuccess, success only sets the status message, and the
    // edited word appears after mutateEntry reloads the first page.
    fun updateEntry(entry: PersonalLexiconEntry, word: String) {
        val id = entry.id
        if (id == null || id <= 0L) {
            _state.update {
                it.copy(errorMessage = appContext.getString(R.string.personal_lexicon_missing_id))
            }
            return
        }
        val normalized = validatedWordOrNull(word) ?: return
        mutateEntry(
            defaultFailure = appContext.getString(R.string.personal_lexicon_update_failed),
            successMessage = appContext.getString(R.string.personal_lexicon_updated),
            operation = {
                lexiconRepository.updateEntry(
                    id = id,
                    word = normalized,
                    defaultFailure = appContext.getString(R.string.personal_lexicon_update_failed)
                )
            }
        )
    }

    // Runs apart from mutateEntry because a delete does not reload. The row is removed locally by
    // id and totalCount drops by one, floored at 0. It shares the same mutating guard, so it
    // cannot start during a create or update.
    fun deleteEntry(entry: PersonalLexiconEntry) {
        val id = entry.id
        if (id == null || id <= 0L) {
            _state.update {
                it.copy(errorMessage = appContext.getString(R.string.personal_lexicon_missing_id))
            }
            return
        }
        if (_state.value.mutating) {
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(mutating = true, errorMessage = null) }
            val result = try {
                lexiconRepository.deleteEntry(
                    id = id,
                    defaultFailure = appContext.getString(R.string.personal_lexicon_delete_failed)
                )
            } catch (throwable: Throwable) {
                _state.update {
                    it.copy(
                        mutating = false,
                        errorMessage = NetworkErrorMessages.forThrowable(appContext, throwable)
                    )
                }
                return@launch
            }

            if (handleLoginRequired(result.code, caller = "personal_lexicon_delete")) {
                return@launch
            }
            if (!result.success) {
                _state.update {
                    it.copy(
                        mutating = false,
                        errorMessage = result.message
                            ?: appContext.getString(R.string.personal_lexicon_delete_failed)
                    )
                }
                return@launch
            }

            // Without this, the next first-page merge would put a deleted, locally created row
            // back on screen.
            pendingCreatedEntries.removeAll { pendingEntry ->
                pendingEntry.representsSameLexiconEntry(entry)
            }
            BeanAnalytics.track(
                eventName = "personal_vocab_entry_deleted",
                properties = mapOf(
                    "entry_id" to id,
                    "source_type" to entry.sourceType.orEmpty()
                )
            )
            _state.update { current ->
                current.copy(
                    mutating = false,
                    totalCount = (current.totalCount - 1).coerceAtLeast(0),
                    entries = current.entries.filterNot { it.id == id },
                    statusMessage = appContext.getString(R.string.personal_lexicon_deleted)
                )
            }
        }
    }

    // Both jobs are cancelled so an older first page or an appended page cannot overwrite the new
    // list. Filter and keyword are read at call time. With no stored token, the whole state is
    // replaced with defaults, which also clears keyword, filter and entries.
    private fun loadFirstPage(showLoading: Boolean, refreshing: Boolean = false) {
        firstPageJob?.cancel()
        loadMoreJob?.cancel()
        val filter = _state.value.filter
        val keyword = _state.value.keyword
        pageNum = 1
        firstPageJob = viewModelScope.launch {
            if (!sessionRepository.hasStoredToken()) {
                _state.value = PersonalLexiconUiState(loading = false)
                return@launch
            }
            _state.update {
                it.copy(
                    loading = showLoading,
                    refreshing = refreshing,
                    loadingMore = false,
                    endReached = false,
                    errorMessage = null
                )
            }
            loadPage(page = 1, append = false, filter = filter, keyword = keyword)
        }
    }

    // An empty keyword is sent as null. CancellationException is rethrown so a cancelled job stops
    // without writing an error. The stale filter/keyword check is applied on both the exception
    // path and the result path.
    private suspend fun loadPage(
        page: Int,
        append: Boolean,
        filter: PersonalLexiconFilter,
        keyword: String
    ) {
        val result = try {
            lexiconRepository.fetchEntries(
                keyword = keyword.takeIf { it.isNotEmpty() },
                sourceType = filter.sourceType,
                pageNum = page,
                pageSize = pageSize,
                defaultFailure = appContext.getString(R.string.personal_lexicon_load_failed)
            )
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw throwable
            }
            // Ignore results for a filter or keyword that is no longer current.
            if (_state.value.filter != filter || _state.value.keyword != keyword) {
                return
            }
            _state.update {
                it.copy(
                    loading = false,
                    refreshing = false,
                    loadingMore = false,
                    errorMessage = NetworkErrorMessages.forThrowable(appContext, throwable)
                )
            }
            return
        }
        if (_state.value.filter != filter || _state.value.keyword != keyword) {
            return
        }

        if (handleLoginRequired(result.code, caller = "personal_lexicon_list")) {
            return
        }
        if (!result.success) {
            _state.update {
                it.copy(
                    loading = false,
                    refreshing = false,
                    loadingMore = false,
                    errorMessage = result.message
                        ?: appContext.getString(R.string.personal_lexicon_load_failed)
                )
            }
            return
        }

        val pageResult = result.value
        // Inactive entries from the server are removed before counting or merging.
        val pageEntries = pageResult?.entries.orEmpty()
            .filter { it.isActive() }
        // Reconciling and merging happen only for page 1, so pending local entries appear at the
        // top of the list and not between appended pages.
        if (!append) {
            reconcilePendingCreatedEntries(pageEntries)
        }
        val newEntries = if (append) {
            pageEntries
        } else {
            mergePersonalLexiconCreatedEntries(
                entries = pageEntries,
                createdEntries = pendingCreatedEntries,
                filter = filter,
                keyword = keyword
            )
        }
        val loadedEntries = if (append) _state.value.entries + newEntries else newEntries
        // Uses the server total, but never less than the rows held, since merged pending rows can
        // exceed it. Example: total 10 with 11 rows gives 11.
        val totalCount = pageResult?.total?.let { maxOf(it, loadedEntries.size) } ?: loadedEntries.size
        // With a total, the end is reached once the loaded rows reach it. Without one, elvis binds
        // tighter than <, so a rawCount of 12 with pageSize 30 ends the list, and a missing page
        // result counts as 0 and ends it too.
        val endReached = pageResult?.total?.let {
            loadedEntries.size >= it
        } ?: (pageResult?.rawCount ?: 0 < pageSize)

        pageNum = page
        _state.update {
            it.copy(
                loading = false,
                refreshing = false,
                loadingMore = false,
                entries = loadedEntries,
                totalCount = totalCount,
                endReached = endReached,
                errorMessage = null
            )
        }
    }

    // Trims the word and rejects it when empty or longer than MAX_WORD_LENGTH characters, setting
    // errorMessage and returning null. Otherwise it returns the trimmed word.
    private fun validatedWordOrNull(word: String): String? {
        val normalized = word.trim()
        val message = when {
            normalized.isEmpty() -> appContext.getString(R.string.personal_lexicon_word_required)
            normalized.length > MAX_WORD_LENGTH ->
                appContext.getString(R.string.personal_lexicon_word_too_long)
            else -> null
        }
        if (message != null) {
            _state.update { it.copy(errorMessage = message) }
            return null
        }
        return normalized
    }

    // Allows one mutation at a time through the mutating flag. A thrown error, a login-required
    // code or a failed result each clear mutating and stop. On success, applySuccess, when given,
    // must clear mutating itself. The list then reloads without a spinner, and pending entries
    // keep a created row visible if the server list lags.
    private fun mutateEntry(
        defaultFailure: String,
        successMessage: String,
        applySuccess: ((PersonalLexiconResult<PersonalLexiconEntry?>) -> Unit)? = null,
        operation: suspend () -> PersonalLexiconResult<PersonalLexiconEntry?>
    ) {
        if (_state.value.mutating) {
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(mutating = true, errorMessage = null) }
            val result = try {
                operation()
            } catch (throwable: Throwable) {
                _state.update {
                    it.copy(
                        mutating = false,
                        errorMessage = NetworkErrorMessages.forThrowable(appContext, throwable)
                    )
                }
                return@launch
            }

            if (handleLoginRequired(result.code, caller = "personal_lexicon_mutation")) {
                return@launch
            }
            if (!result.success) {
                _state.update {
                    it.copy(mutating = false, errorMessage = result.message ?: defaultFailure)
                }
                return@launch
            }

            if (applySuccess == null) {
                _state.update { it.copy(mutating = false, statusMessage = successMessage) }
            } else {
                applySuccess(result)
            }
            loadFirstPage(showLoading = false, refreshing = false)
        }
    }
    // Replaces any matching pending entry and puts this one first, keeping the list newest first.
    private fun rememberPendingCreatedEntry(entry: PersonalLexiconEntry) {
        pendingCreatedEntries.removeAll { item ->
            item.representsSameLexiconEntry(entry)
        }
        pendingCreatedEntries.add(0, entry)
    }
    // Drops pending entries that the server now returns itself.
    private fun reconcilePendingCreatedEntries(remoteEntries: List<PersonalLexiconEntry>) {
        pendingCreatedEntries.removeAll { pending ->
            remoteEntries.any { remote ->
                remote.representsSameLexiconEntry(pending)
            }
        }
    }
    // The session is cleared with the caller tag plus the code. Replacing the state with defaults
    // also resets mutating and all loading flags, so callers just return.
    private suspend fun handleLoginRequired(code: String?, caller: String): Boolean {
        if (!AuthFailureDetector.isLoginRequiredCode(code)) {
            return false
        }
        sessionRepository.clearSession(caller = "${caller}_${code.orEmpty()}")
        _state.value = PersonalLexiconUiState(loading = false)
        return true
    }

    companion object {
        /**
         * Counted in characters after trimming.
         */
        const val MAX_WORD_LENGTH = 100
    }
}
