/*
 * Helpers for the voice screen: transcript display data with stable per-segment timestamps, a
 * built-in session type list, a local title for a finished recording and the default session type
 * choice. The timestamp builder relies on the caller keeping publishedSegmentTimestamps between
 * calls, so frozen times of earlier segments stay fixed across updates.
 */
package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.records.domain.SessionTypeItem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * 为分段解析时间戳：优先用已冻结记录，其次当前分段，再次当前实时文本的时间（仅一次），否则用 nowSec。
 * freezeNewSegments 时把新分段的时间戳追加到冻结记录，并裁掉多出的项。
 */
fun buildTranscriptDisplayWithFrozenTimestamps(
    rawSegments: List<TranscriptSegmentUi>,
    live: String,
    nowSec: Int,
    currentSegments: List<TranscriptSegmentUi>,
    currentLiveText: String,
    currentLiveSec: Int,
    publishedSegmentTimestamps: MutableList<Int>,
    freezeNewSegments: Boolean,
): TranscriptDisplay {
    val liveKey = currentLiveText.trim()
    // Only the first segment that has neither a frozen nor a current timestamp may take
    // currentLiveSec; any later such segment falls back to nowSec.
    var livePlaceholderUsed = false
    val resolvedSec =
        rawSegments.mapIndexed { index, _ ->
            publishedSegmentTimestamps.getOrNull(index)
                ?: currentSegments.getOrNull(index)?.timestampSeconds
                ?: if (!livePlaceholderUsed && liveKey.isNotBlank() && currentLiveSec > 0) {
                    livePlaceholderUsed = true
                    currentLiveSec
                } else {
                    nowSec
                }
        }
    if (freezeNewSegments) {
        // Appends only the missing tail, so frozen entries are never overwritten; for example, 2
        // frozen entries with 4 segments add resolvedSec[2] and resolvedSec[3].
        while (publishedSegmentTimestamps.size < resolvedSec.size) {
            publishedSegmentTimestamps.add(resolvedSec[publishedSegmentTimestamps.size])
        }
        // Trims trailing entries when fewer segments arrive than were frozen, so the list never
        // grows longer than rawSegments.
        while (publishedSegmentTimestamps.size > rawSegments.size) {
            publishedSegmentTimestamps.removeAt(publishedSegmentTimestamps.lastIndex)
        }
    }
    // The second value is 0 for a blank live text; it is currentLiveSec only when no segment
    // already used it, otherwise nowSec.
    return TranscriptDisplay(
        rawSegments.mapIndexed { i, seg ->
            seg.copy(timestampSeconds = resolvedSec[i])
        },
        if (live.isBlank()) {
            0
        } else if (liveKey.isNotBlank() && currentLiveSec > 0 && !livePlaceholderUsed) {
            currentLiveSec
        } else {
            nowSec
        },
    )
}

fun fallbackSessionTypes(): List<SessionTypeItem> =
    listOf(
        SessionTypeItem(1, "每日会议", "daily_meeting", ""),
        SessionTypeItem(2, "日常沟通", "daily_communication", ""),
        SessionTypeItem(3, "需求评审", "requirement_review", ""),
        SessionTypeItem(4, "头脑风暴", "brainstorming", ""),
        SessionTypeItem(5, "客户跟进", "customer_follow_up", ""),
        SessionTypeItem(6, "执行规划", "execution_planning", ""),
    )

internal fun completedRecordingLocalTitle(
    completedAtEpochMs: Long,
    zoneId: ZoneId = ZoneId.systemDefault(),
): String {
    // Any zero or negative completion time gets the plain title without a date.
    if (completedAtEpochMs <= 0L) {
        return "录音"
    }
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA)
    return formatter
        .withZone(zoneId)
        .format(Instant.ofEpochMilli(completedAtEpochMs)) + " 录音"
}

internal fun defaultSessionTypeId(selectedTypeId: Int?, sessionTypes: List<SessionTypeItem>): Int {
    if (selectedTypeId != null) {
        return selectedTypeId
    }
    // With no selection, uses the first provided type's id, or id 1 from the fallback list when
    // sessionTypes is empty.
    return sessionTypes.firstOrNull()?.id ?: fallbackSessionTypes().first().id
}
