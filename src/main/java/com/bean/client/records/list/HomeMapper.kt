/*
 * Turns record list items from the server into display rows for the home list. It derives Chinese
 * status labels, a shortened title, a local date, an mm:ss duration and an attendee summary. toRow
 * calls the label and format helpers, then compares the status label text to set the completed,
 * generating and meta-row flags, so changing a label string in statusLabel also changes those
 * flags. The only shared state is the immutable formatter and separator regex, so calls can run in
 * any order.
 */
package com.bean.client.records.list

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/**
 * 首页 DTO -> 展示模型（纯函数，无副作用）。
 */
object HomeMapper {

    private val dateFmt = DateTimeFormatter.ofPattern("MM-dd HH:mm", Locale.CHINA)

    /** 状态中文映射 */
    fun statusLabel(displayStatus: String?): String {
        // Null becomes an empty string and falls to else, so a missing or unknown status shows as
        // generating, not failed. Uppercasing with Locale.US keeps matching the same whatever the
        // device locale.
        return when ((displayStatus ?: "").uppercase(Locale.US)) {
            "COMPLETED", "PARSED_COMPLETED" -> "已生成"
            "UPLOADING", "GENERATING" -> "生成中"
            "FAILED", "PARSE_FAILED" -> "生成失败"
            else -> "生成中"
        }
    }

    /** 文档解析状态（已解析 / 解析中 / 解析失败 / 上传中）。 */
    fun documentStatusLabel(displayStatus: String?): String {
        // Any unlisted value, including null, is reported as still parsing.
        return when ((displayStatus ?: "").uppercase(Locale.US)) {
            "COMPLETED", "SUCCESS", "SUCCEEDED", "PARSED_COMPLETED" -> "已解析"
            "FAILED", "FAILURE", "ERROR", "PARSE_FAILED" -> "解析失败"
            "UPLOAD", "UPLOADING", "UPLOADING_AUDIO" -> "上传中"
            else -> "解析中"
        }
    }

    /** 标题：去除首尾空白；过长截断 */
    fun formatTitle(raw: String?): String {
        val t = raw?.trim().orEmpty()
        if (t.isEmpty()) return "录音"
        // Length counts UTF-16 units: a 25-character title keeps its first 20 characters plus the
        // ellipsis, giving 21.
        if (t.length > 20) return t.take(20) + "…"
        return t
    }

    /**
     * 时间格式化。无时区的 "yyyy-MM-dd'T'HH:mm:ss" 按系统时区解释；
     * 解析失败原样返回（不崩）。
     */
    fun formatDate(iso: String?): String {
        if (iso.isNullOrBlank()) return ""
        return try {
            // First tries a date-time with no offset, read in the system zone. Text with an offset
            // or zone fails here and goes to the zoned parse, which converts the instant into the
            // system zone.
            val ldt = LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            ldt.atZone(ZoneId.systemDefault()).format(dateFmt)
        } catch (e: DateTimeParseException) {
            try {
                val odt = ZonedDateTime.parse(iso, DateTimeFormatter.ISO_DATE_TIME)
                odt.withZoneSameInstant(ZoneId.systemDefault()).format(dateFmt)
            } catch (e2: DateTimeParseException) {
                // Text that neither parser accepts is returned unchanged instead of throwing.
                iso
            }
        }
    }

    /** seconds -> mm:ss */
    fun formatDuration(seconds: Int): String {
        // Example: 125 seconds gives 2 and 5, shown as 02:05. Minutes are not capped, so 3700
        // seconds shows 61:40.
        val m = seconds / 60
        val s = seconds % 60
        return "%02d:%02d".format(m, s)
    }

    fun toRow(item: RecordListItem): HomeRecordRow {
        val label = statusLabel(item.displayStatus)
        // The flags below depend on exact label text, so they stay in step with statusLabel's
        // strings.
        val done = label == "已生成"
        val durationSeconds = item.durationSecondsInt()
        // The completion time is preferred over the creation time, and a non-blank createdAtText
        // from the server overrides both.
        val createdSource = item.completedAt ?: item.gmtCreated
        val durationText = item.durationText?.trim().orEmpty()
            .ifBlank { formatDuration(durationSeconds) }
        return HomeRecordRow(
            recordId = item.recordId.orEmpty(),
            titleIconUrl = item.iconUrl?.trim().orEmpty(),
            title = formatTitle(item.title),
            dateLabel = item.createdAtText?.trim().orEmpty().ifBlank { formatDate(createdSource) },
            durationLabel = durationText,
            statusLabel = label,
            documentStatusLabel = documentStatusLabel(item.displayStatus),
            isCompleted = done,
            speakerCount = item.speakerCount ?: 0,
            showDurationInMetaRow = label != "生成中" && label != "生成失败",
            isGenerating = label == "生成中",
            sourceTerminal = item.sourceTerminal.orEmpty(),
            sourceType = item.sourceType.orEmpty(),
            sessionTypeName = item.sessionTypeName.orEmpty(),
            audioUrl = item.audioUrl.orEmpty(),
            highlights = item.highlights,
            summaryPreviewText = item.summaryPreviewText?.trim().orEmpty(),
            attendeeText = item.attendeeText?.trim().orEmpty().ifBlank {
                // participantText is used only when attendeeText is null or blank.
                item.participantText?.trim().orEmpty()
            },
            attendeeNamesText = attendeeNamesSummary(item.attendeeNameList, item.attendeeNamesText),
            sourceText = item.sourceText?.trim().orEmpty(),
            deliverableCountText = item.deliverableCountText?.trim().orEmpty(),
            defaultTab = item.defaultTab?.trim().orEmpty(),
            tagTexts = conversationTagTexts(item),
            hasError = item.hasError == true,
            reanalyzeVisible = item.reanalyzeVisible,
            loginPromptVisible = item.loginPromptVisible,
            loadingVisible = item.loadingVisible,
            action = item.action.orEmpty(),
            recordBizType = item.recordBizType.orEmpty(),
            customerId = item.customerId,
            canBindCustomer = item.canBindCustomer,
            fullTitle = item.title?.trim().orEmpty(),
        )
    }

    private val ATTENDEE_NAME_SEPARATOR = Regex("[、,，/|\\s]+")

    /**
     * 列表参会人摘要：多人时前两位拼接后加「等」。
     */
    private fun attendeeNamesSummary(names: List<String>, rawText: String?): String {
        // A non-empty name list wins. Only otherwise is the raw text split on the separators. Each
        // name has a trailing '等' stripped so it is not doubled. Example: "A、B、C等" splits to A, B,
        // C and becomes "A、B等".
        val list = names.ifEmpty {
            rawText.orEmpty()
                .split(ATTENDEE_NAME_SEPARATOR)
        }.map { it.trim().trim('等') }
            .filter { it.isNotEmpty() }
        if (list.isEmpty()) return ""
        val head = list.take(2).joinToString("、")
        return if (list.size > 2) "${head}等" else head
    }

    /**
     * Trims each tag, drops blank ones and keeps the server's order.
     */
    private fun conversationTagTexts(item: RecordListItem): List<String> {
        return item.tagList
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }
}
