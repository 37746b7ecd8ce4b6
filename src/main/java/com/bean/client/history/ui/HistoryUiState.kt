/*
 * Holds the history screen's state and derives the list it renders from that state. Every derived
 * property recomputes from items, sampleItems, searchQuery, filterIndex and selectedDateRange on
 * each access, mapping each RecordListItem through HomeMapper.toRow; nothing is cached.
 * filteredItems applies the text, date-range and status filters, and groupedListItems turns the
 * survivors into Record entries tagged with a date section key, then appends a header and the
 * sample records when samples are visible. Record dates come from completedAt, then gmtCreated,
 * then the mapped row's dateLabel, resolved in the system default zone.
 */
package com.bean.client.history.ui

import com.bean.client.records.list.HomeMapper
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.records.list.RecordListItem
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

data class HistoryUiState(
    val loading: Boolean = false,
    val manualRefreshLoading: Boolean = false,
    val importingAudio: Boolean = false,
    val items: List<RecordListItem> = emptyList(),
    val sampleItems: List<RecordListItem> = emptyList(),
    val searchQuery: String = "",
    val filterIndex: Int = 0,
    val selectedDateRange: HistoryDateRange = HistoryDateRange.ALL,
    val errorMessage: String? = null,
    val importStatusMessage: String? = null,
    val statusMessage: String? = null,
    val loginRequiredRequestId: Long = 0L,
    val revealLatestRecordRequestId: Long = 0L,
    val uploadProgressByRecordId: Map<String, Float> = emptyMap(),
    val timedProgressByRecordId: Map<String, Float> = emptyMap(),
) {
    /**
     * Re-runs the full filter and mapping on every read, so reading this several times in one
     * frame repeats the work.
     */
    val displayedRecords: List<HomeRecordRow>
        get() = filteredItems().map(HomeMapper::toRow)

    val displayedSampleRecords: List<HomeRecordRow>
        get() = visibleSampleItems().map(HomeMapper::toRow)

    val hasRenderableItems: Boolean
        get() = displayedRecords.isNotEmpty() || displayedSampleRecords.isNotEmpty()

    val hasOnlySampleRecordsVisible: Boolean
        get() = displayedRecords.isEmpty() && displayedSampleRecords.isNotEmpty()

    val showLeadingSectionTitle: Boolean
        get() = displayedRecords.isNotEmpty()

    /**
     * The control is hidden only when the range is ALL, no real record passes the filters and at
     * least one sample is visible, as for a user with no history yet who sees only samples.
     */
    val showDateRangeControl: Boolean
        get() = selectedDateRange != HistoryDateRange.ALL ||
            filteredItems().isNotEmpty() ||
            visibleSampleItems().isEmpty()

    val dateRangeTitle: String
        get() = selectedDateRange.title

    /**
     * Uses the section label of the first filtered record; with none, falls back to the sample
     * label when samples show, otherwise to the today label.
     */
    val leadingSectionTitle: String
        get() {
            val firstRecord = filteredItems().firstOrNull()
            return firstRecord?.let { item ->
                sectionInfo(item, HomeMapper.toRow(item)).label
            } ?: if (visibleSampleItems().isNotEmpty()) {
                HISTORY_SAMPLE_SECTION_LABEL
            } else {
                HISTORY_TODAY_LABEL
            }
        }

    val groupedListItems: List<HistoryListItem>
        get() {
            val rows = filteredItems().map { item ->
                val row = HomeMapper.toRow(item)
                HistoryDatedRow(row = row, section = sectionInfo(item, row))
            }
            // No Header is emitted for real records; each Record carries its section key so the
            // list can group by it.
            val output = mutableListOf<HistoryListItem>()
            rows.forEach { sourceRow ->
                val row = sourceRow.row
                val sectionKey = sourceRow.section.key
                output += HistoryListItem.Record(
                    sectionKey,
                    row,
                    variantFor(row),
                    false,
                    progress = uploadProgressByRecordId[row.recordId]
                        ?: timedProgressByRecordId[row.recordId],
                )
            }
            // takeIf turns an empty list into null, so the sample header appears only when there
            // is at least one sample row.
            val sampleRows = displayedSampleRecords.takeIf { it.isNotEmpty() }
            if (sampleRows != null) {
                output += HistoryListItem.Header(
                    label = HISTORY_SAMPLE_SECTION_LABEL,
                    showArrow = false,
                    showDivider = true,
                )
                // Sample records share one fixed section key, carry no progress, and pass through
                // the row's own loading and login-prompt visibility.
                sampleRows.forEach { row ->
                    output += HistoryListItem.Record(
                        HISTORY_SAMPLE_SECTION_KEY,
                        row,
                        variantFor(row),
                        false,
                        null,
                        true,
                        row.loadingVisible,
                        row.loginPromptVisible,
                    )
                }
            }
            return output
        }

    private fun filteredItems(): List<RecordListItem> {
        // An empty query after trimming matches every item, and a null title is treated as empty
        // text.
        val normalizedQuery = searchQuery.trim()
        return items.filter { item ->
            val row = HomeMapper.toRow(item)
            val matchQuery = normalizedQuery.isEmpty() ||
                (item.title.orEmpty().contains(normalizedQuery, ignoreCase = true))
            // Items with no parseable date are judged as if they were dated today, so they pass
            // any range that contains the current day.
            val matchRange = recordLocalDate(item, row)
                ?.let(selectedDateRange::contains)
                ?: selectedDateRange.contains(LocalDate.now())
            // Indexes 1 to 3 compare the mapped status label with a fixed literal; 0 and any other
            // value apply no status filter.
            val matchFilter = when (filterIndex) {
                1 -> row.documentStatusLabel == "上传中"
                2 -> row.documentStatusLabel == "解析中"
                3 -> row.documentStatusLabel == "已解析"
                else -> true
            }
            matchQuery && matchRange && matchFilter
        }
    }

    private fun visibleSampleItems(): List<RecordListItem> {
        // A query made only of spaces still counts as empty, so samples stay visible while the
        // user types blanks.
        return if (searchQuery.trim().isEmpty()) sampleItems else emptyList()
    }

    /**
     * FULL requires both the parsed status and at least one summary line; a parsed record without
     * summary content falls to SIMPLE.
     */
    private fun variantFor(row: HomeRecordRow): HistoryCardVariant = when {
        row.documentStatusLabel == "已解析" && hasSummaryPreviewContent(row) -> HistoryCardVariant.FULL
        row.documentStatusLabel == "解析中" -> HistoryCardVariant.SIMPLE_GENERATING
        else -> HistoryCardVariant.SIMPLE
    }

    private fun hasSummaryPreviewContent(row: HomeRecordRow): Boolean =
        HistoryCardVisualPolicy.summaryLines(row.highlights, row.summaryPreviewText).isNotEmpty()

    private fun sectionInfo(item: RecordListItem, row: HomeRecordRow): HistorySectionInfo {
        val localDate = recordLocalDate(item, row)
        if (localDate != null) {
            // The key is the ISO date string, so records from the same local day share a key
            // regardless of which source field supplied the date.
            val key = localDate.toString()
            val label = if (localDate == LocalDate.now()) {
                HISTORY_TODAY_LABEL
            } else {
                SECTION_TITLE_FORMATTER.format(localDate)
            }
            return HistorySectionInfo(key = key, label = label)
        }
        // Without a parseable date, the text before the first space of dateLabel serves as both
        // key and label, or the unknown-time label when that text is blank.
        val fallback = row.dateLabel.substringBefore(' ').trim().ifBlank { HISTORY_UNKNOWN_TIME_LABEL }
        return HistorySectionInfo(key = fallback, label = fallback)
    }

    private fun recordLocalDate(item: RecordListItem, row: HomeRecordRow): LocalDate? {
        // The first source that yields a date wins; later sources are tried only when earlier ones
        // are null, blank or unparseable.
        return parseRecordDate(item.completedAt)
            ?: parseRecordDate(item.gmtCreated)
            ?: parseDisplayDate(row.dateLabel)
    }

    private fun parseRecordDate(raw: String?): LocalDate? {
        if (raw.isNullOrBlank()) {
            return null
        }

        val trimmed = raw.trim()
        // A timestamp without offset is read as system-zone local time; an offset or zoned one is
        // converted to the system zone first, so an instant near midnight may land on a different
        // local day.
        return try {
            LocalDateTime.parse(trimmed, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
        } catch (error: DateTimeParseException) {
            try {
                ZonedDateTime.parse(trimmed, DateTimeFormatter.ISO_DATE_TIME)
                    .withZoneSameInstant(ZoneId.systemDefault())
                    .toLocalDate()
            } catch (nested: DateTimeParseException) {
                parseDisplayDate(trimmed)
            }
        }
    }

    private fun parseDisplayDate(label: String): LocalDate? {
        val normalized = label.trim()
        if (normalized.isBlank()) {
            return null
        }

        // Only the text before the first space is parsed, so labels carrying a trailing time still
        // match; the first pattern that succeeds wins.
        DISPLAY_DATE_PATTERNS.forEach { formatter ->
            val parsed = runCatching {
                LocalDate.parse(normalized.substringBefore(' ').ifBlank { normalized }, formatter)
            }.getOrNull()
            if (parsed != null) {
                return parsed
            }
        }

        // Month-day labels without a year are taken as dates in the current year.
        return runCatching {
            val post = normalized.substringBefore(' ')
            val parts = post.split("-")
            // Any label that does not split into exactly two dash-separated parts yields null;
            // non-numeric parts or an impossible month or day throw and runCatching turns that
            // into null.
            if (parts.size != 2) {
                null
            } else {
                LocalDate.of(LocalDate.now().year, parts[0].toInt(), parts[1].toInt())
            }
        }.getOrNull()
    }

    /**
     * Pairs a mapped row with its section so groupedListItems maps each item only once.
     */
    private data class HistoryDatedRow(
        val row: HomeRecordRow,
        val section: HistorySectionInfo,
    )

    private data class HistorySectionInfo(
        val key: String,
        val label: String,
    )

    private companion object {
        private const val HISTORY_TODAY_LABEL = "今日"
        private const val HISTORY_UNKNOWN_TIME_LABEL = "未知时间"
        private const val HISTORY_SAMPLE_SECTION_LABEL = "看看案例"
        private const val HISTORY_SAMPLE_SECTION_KEY = "samples"
        /**
         * Uses the same shape as the ISO key, so for any day other than today the section label
         * equals the section key.
         */
        private val SECTION_TITLE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA)
        private val DISPLAY_DATE_PATTERNS = listOf(
            DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA),
            DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.CHINA),
        )
    }
}
