package com.bean.client.me.ui

import com.bean.client.me.domain.PersonalLexiconEntry
import java.util.Locale

/**
 * Shows a new entry without reloading; totalCount grows only if the entry was merged in, not when
 * filtered out or already listed.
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
    val insertedCount = (mergedEntries.size - entries.size).coerceAtLeast(0)

    return copy(
        mutating = false,
        totalCount = totalCount + insertedCount,
        entries = mergedEntries,
        statusMessage = successMessage,
    )
}

internal fun mergePersonalLexiconCreatedEntries(
    entries: List<PersonalLexiconEntry>,
    createdEntries: List<PersonalLexiconEntry>,
    filter: PersonalLexiconFilter,
    keyword: String,
): List<PersonalLexiconEntry> {
    // Order matters: entries hidden by the filter or keyword go first, batch duplicates collapse
    // by merge key, then entries already listed are skipped.
    val visibleCreatedEntries = createdEntries
        .filter { it.isVisibleIn(filter, keyword) }
        .distinctBy { it.lexiconMergeKey() }
        .filterNot { created ->
            entries.any { current -> current.representsSameLexiconEntry(created) }
        }

    return if (visibleCreatedEntries.isEmpty()) {
        entries
    } else {
        // New entries go in front; existing order is kept.
        visibleCreatedEntries + entries
    }
}

/**
 * A null or blank word falls back to requestedWord; otherwise the word is stored trimmed.
 */
internal fun PersonalLexiconEntry.asVisibleCreatedLexiconEntry(
    requestedWord: String,
): PersonalLexiconEntry = copy(
    word = word?.trim()?.takeIf(String::isNotEmpty) ?: requestedWord,
    sourceType = "MANUAL",
    status = "ACTIVE",
)

private fun PersonalLexiconEntry.isVisibleIn(
    filter: PersonalLexiconFilter,
    keyword: String,
): Boolean {
    if (!isActive) {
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
 * When both ids exist only the id decides, even if words differ; otherwise blank words never
 * match.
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
 * The "id:" and "word:" prefixes keep an id key from colliding with a word key.
 */
private fun PersonalLexiconEntry.lexiconMergeKey(): String {
    val entryId = id
    if (entryId != null) {
        return "id:$entryId"
    }
    return "word:${word.orEmpty().normalizedLexiconWord()}|source:${sourceType.orEmpty().normalizedLexiconSource()}"
}

/**
 * Locale.US keeps case mapping independent of the device locale, e.g. Turkish dotted I.
 */
private fun String?.normalizedLexiconWord(): String = orEmpty().trim().lowercase(Locale.US)

private fun String?.normalizedLexiconSource(): String = orEmpty().trim().uppercase(Locale.US)
