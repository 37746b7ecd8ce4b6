/*
 * Date filters for history, each carrying display titles and an optional day count. The count
 * yields an ISO start date for requests and a local inclusion test for records. ALL has no count,
 * so it has no start date and contains every date.
 */
package com.bean.client.history.ui

import java.time.LocalDate
import java.time.format.DateTimeFormatter

enum class HistoryDateRange(
    val title: String,
    val optionTitle: String,
    private val daysBeforeToday: Long?,
) {
    ALL(title = "全部", optionTitle = "全部时间", daysBeforeToday = null),
    LAST_7_DAYS(title = "近一周", optionTitle = "近一周", daysBeforeToday = 7),
    LAST_30_DAYS(title = "近30天", optionTitle = "近30天", daysBeforeToday = 30);

    fun startDate(today: LocalDate = LocalDate.now()): String? =
        daysBeforeToday?.let { days -> REQUEST_DATE_FORMATTER.format(today.minusDays(days)) }

    fun endDate(): String? = null

    /**
     * The bound is inclusive: LAST_7_DAYS keeps a record dated seven days before today, drops one
     * eight days back, and keeps future dates.
     */
    fun contains(recordDate: LocalDate, today: LocalDate = LocalDate.now()): Boolean {
        val days = daysBeforeToday ?: return true
        val start = today.minusDays(days)
        return !recordDate.isBefore(start)
    }

    private companion object {
        private val REQUEST_DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    }
}
