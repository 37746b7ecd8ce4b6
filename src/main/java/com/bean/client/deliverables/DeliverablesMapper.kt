/*
 * Turns DeliverableItem data into display text for a file list: status labels, short timestamps,
 * sizes and type filters. toRow() combines these helpers into a FileDeliverableRow, preferring
 * server-supplied createdAtText and fileSizeText over locally formatted values. The type filters
 * use their own matching rules, separate from deliverableType().
 */
package com.bean.client.deliverables

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

object DeliverablesMapper {
    /**
     * Matching ignores case under Locale.US. Any non-blank status outside the two known groups,
     * such as pending, shows as 生成中, and toRow() uses that label to decide what can be opened.
     */
    fun statusLabel(status: String?): String {
        if (status.isNullOrBlank()) return "—"
        return when (status.lowercase(Locale.US)) {
            "completed", "success", "succeeded", "complete" -> "已生成"
            "failed", "error", "failure" -> "生成失败"
            else -> "生成中"
        }
    }

    /**
     * This is a getter, so the system default zone is read on every call.
     */
    private val zone: ZoneId get() = ZoneId.systemDefault()

    /**
     * Tries offset, then zone-id, then plain local date-time parsing. The first two are converted
     * to the device zone, while the local form is shown as written. Only month, day, hour and
     * minute are kept, and text no parser accepts is returned unchanged.
     */
    fun formatDateTime(timeStr: String?): String {
        if (timeStr.isNullOrBlank()) return "—"
        return try {
            val dt = OffsetDateTime.parse(timeStr).atZoneSameInstant(zone).toLocalDateTime()
            "%02d-%02d %02d:%02d".format(dt.monthValue, dt.dayOfMonth, dt.hour, dt.minute)
        } catch (e: DateTimeParseException) {
            try {
                val zdt = ZonedDateTime.parse(timeStr)
                    .withZoneSameInstant(zone)
                    .toLocalDateTime()
                "%02d-%02d %02d:%02d".format(zdt.monthValue, zdt.dayOfMonth, zdt.hour, zdt.minute)
            } catch (e2: DateTimeParseException) {
                try {
                    val dt = LocalDateTime.parse(timeStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    "%02d-%02d %02d:%02d".format(dt.monthValue, dt.dayOfMonth, dt.hour, dt.minute)
                } catch (e3: DateTimeParseException) {
                    timeStr
                }
            }
        }
    }

    fun formatSize(bytes: Int): String {
        // Zero or negative sizes give an empty label. For example, 1536 bytes gives 1.5K and
        // 3145728 gives 3.0M, using the default locale's decimal separator.
        if (bytes <= 0) return ""
        if (bytes < 1024) return "${bytes}B"
        if (bytes < 1024 * 1024) return String.format("%.1fK", bytes / 1024.0)
        return String.format("%.1fM", bytes / 1024.0 / 1024.0)
    }

    /** 0=全部 1=信息图 2=PDF 3=PPT */
    fun filterByType(all: List<DeliverableItem>, filterIndex: Int): List<DeliverableItem> =
        when (filterIndex) {
            // Each filter is an independent test. A cardType containing both image and ppt passes
            // filters 1 and 3, and any index other than 1 to 3 returns the list unchanged.
            1 -> all.filter { isInfographic(it) }
            2 -> all.filter { matchesType(it, "pdf") }
            3 -> all.filter { matchesType(it, "ppt") }
            else -> all
        }

    /** 信息图或图片交付物。 */
    private fun isInfographic(item: DeliverableItem): Boolean {
        // Unlike matchesType, these values are trimmed, and file extensions are not checked here.
        val cardType = item.cardType.orEmpty().lowercase(Locale.US).trim()
        val cardTypeName = item.cardTypeName.orEmpty().lowercase(Locale.US).trim()
        if (cardType == "report_image" ||
            cardType == "infographic" ||
            cardType.contains("image") ||
            cardTypeName == "信息图" ||
            cardTypeName == "infographic"
        ) {
            return true
        }
        val mime = item.mimeType.orEmpty().lowercase(Locale.US)
        return mime.startsWith("image/")
    }

    private fun matchesType(item: DeliverableItem, token: String): Boolean {
        val ct = item.cardType.orEmpty().lowercase(Locale.US)
        val tn = item.cardTypeName.orEmpty().lowercase(Locale.US)
        val fn = item.fileName.orEmpty().lowercase(Locale.US)
        // The file-name test needs the exact .token ending, while card type and name match by
        // substring anywhere.
        return ct.contains(token) || tn.contains(token) || fn.endsWith(".$token")
    }

    fun toRow(item: DeliverableItem): FileDeliverableRow {
        val statusText = statusLabel(item.status)
        val sizeInt = item.sizeBytesInt()
        // A blank title falls back to the file name, then to a fixed placeholder, so the title is
        // never empty.
        val displayName = item.title?.trim()?.takeIf { it.isNotEmpty() }
            ?: item.fileName?.trim()?.takeIf { it.isNotEmpty() }
            ?: "生成物"

        val timeLabel = item.createdAtText?.trim()?.takeIf { it.isNotEmpty() }
            ?: formatDateTime(item.time)

        val sizeLabel = item.fileSizeText?.trim()?.takeIf { it.isNotEmpty() } ?: formatSize(sizeInt)

        // Only an in-progress status blocks opening. A missing status (shown as —) and a failed
        // one both count as openable, and the same flag sets canDelete. Retry needs a failed
        // status and retryable exactly true, so null means no retry.
        val canOpen = statusText != "生成中"
        val canRetry = statusText == "生成失败" && item.retryable == true

        return FileDeliverableRow(
            item = item,
            title = displayName,
            statusLabel = statusText,
            dateTimeLabel = timeLabel,
            sizeLabel = sizeLabel,
            canDelete = canOpen,
            canRetry = canRetry,
        )
    }
}
