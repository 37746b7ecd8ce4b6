package com.bean.client.history.ui

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.dto.RecordsPageResponse
import com.bean.client.records.list.HomeMapper
import com.bean.client.records.list.RecordListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class HistoryViewModel : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())
    private val timedProgressAnchorsByRecordId = mutableMapOf<String, TimedProgressAnchor>()
    private val completingProgressUntilMs = mutableMapOf<String, Long>()
    private var progressTickerJob: Job? = null
    private var processingPollJob: Job? = null
    private var searchRefreshJob: Job? = null
    private companion object {
        const val PROCESSING_PROGRESS_MAX = 99
        const val PROGRESS_COMPLETE_HIDE_DELAY_MS = 450L
        const val PROCESSING_PROGRESS_POLL_MS = 5_000L
        const val PROCESSING_PROGRESS_TICK_MS = 500L
        const val SEARCH_DEBOUNCE_MS = 350L
    }
    private data class TimedProgressAnchor(
        val startedAtElapsedMs: Long,
        val estimateDurationMs: Long
    )
    private fun isRecordsPageSuccess(res: RecordsPageResponse): Boolean {
        return res.success == true || res.code == "10000" || res.code == "200"
    }

    private fun httpErrorBodyDiagnostic(throwable: Throwable): String {
        // Any failure while reading the error body falls back to "-".
        return runCatching {
            val httpException = throwable as? HttpException
            if (httpException == null) {
                "-"
            } else {
                HistoryTemporaryTokenPolicy.rawResponseDiagnostic(httpException.response()?.errorBody()?.string())
            }
        }.getOrDefault("-")
    }

    private fun scheduleSearchRefresh() {
        // Cancelling the pending job means only the last change within 350 ms triggers a refresh.
        searchRefreshJob?.cancel()
        searchRefreshJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            refreshPage(false, false, "history_search")
        }
    }

    private fun syncTimedProgressWithCurrentItems() {
        val nowElapsedMs = SystemClock.elapsedRealtime()
        val nowWallMs = System.currentTimeMillis()
        val itemsById = _state.value.items
            .mapNotNull { item -> (item.recordId?.trim() ?: "").takeIf { it.isNotEmpty() }?.let { it to item } }
            .toMap()
        val visibleIds = itemsById.keys
        val runningIds = itemsById.filterValues { item -> isProgressRunning(item) }.keys
        val completedIds = itemsById.filterValues { item -> isProgressComplete(item) }.keys

        runningIds.forEach { recordId ->
            val item = itemsById[recordId] ?: return@forEach
            timedProgressAnchorsByRecordId[recordId] = progressAnchorFor(
                item = item,
                nowElapsedMs = nowElapsedMs,
                nowWallMs = nowWallMs,
                existing = timedProgressAnchorsByRecordId[recordId]
            )
        }

        // A record whose anchor stopped is held at 1f for the hide delay only if it is now
        // complete. Otherwise any pending hold is dropped.
        val stoppedIds = timedProgressAnchorsByRecordId.keys.filterNot { it in runningIds }
        stoppedIds.forEach { recordId ->
            timedProgressAnchorsByRecordId.remove(recordId)
            if (recordId in completedIds) {
                completingProgressUntilMs[recordId] = nowElapsedMs + PROGRESS_COMPLETE_HIDE_DELAY_MS
            } else {
                completingProgressUntilMs.remove(recordId)
            }
        }
        timedProgressAnchorsByRecordId.keys.retainAll(visibleIds)
        completingProgressUntilMs.keys.retainAll(visibleIds)
        // Holds set in this pass end 450 ms from now, so they survive this cleanup.
        completingProgressUntilMs.entries.removeAll { it.value <= nowElapsedMs }

        val snapshot = buildTimedProgressSnapshot(nowElapsedMs)
        // Returns the current instance when nothing changed, so no new state is emitted.
        _state.update { current ->
            if (current.timedProgressByRecordId == snapshot) current else current.copy(timedProgressByRecordId = snapshot)
        }
        updateProgressTicker()
        updateProcessingPoll(hasRunningProgress = runningIds.isNotEmpty())
    }

    private fun buildTimedProgressSnapshot(nowElapsedMs: Long): Map<String, Float> {
        if (timedProgressAnchorsByRecordId.isEmpty() && completingProgressUntilMs.isEmpty()) return emptyMap()
        val snapshot = linkedMapOf<String, Float>()
        timedProgressAnchorsByRecordId.forEach { (recordId, anchor) ->
            val elapsedMs = (nowElapsedMs - anchor.startedAtElapsedMs).coerceAtLeast(0L).toFloat()
            // With a 180_000 ms estimate and 90_000 ms elapsed, this gives 0.99 * 0.5 = 0.495. The
            // clamp keeps a running record between 4 % and 99 %, so only completion ever shows 100
            // %.
            val estimatedProgress = (PROCESSING_PROGRESS_MAX / 100f) * (elapsedMs / anchor.estimateDurationMs.toFloat())
            snapshot[recordId] = estimatedProgress.coerceIn(0.04f, PROCESSING_PROGRESS_MAX / 100f)
        }
        // Records that just finished are shown as complete until their hide delay runs out.
        completingProgressUntilMs.keys.forEach { recordId -> snapshot[recordId] = 1f }
        return snapshot
    }

    private fun updateProgressTicker() {
        if (timedProgressAnchorsByRecordId.isEmpty() && completingProgressUntilMs.isEmpty()) {
            progressTickerJob?.cancel()
            progressTickerJob = null
            return
        }
        // Keeps a single ticker. The loop ends once both maps are empty.
        if (progressTickerJob?.isActive == true) return
        progressTickerJob = viewModelScope.launch {
            while (timedProgressAnchorsByRecordId.isNotEmpty() || completingProgressUntilMs.isNotEmpty()) {
                delay(PROCESSING_PROGRESS_TICK_MS)
                syncTimedProgressWithCurrentItems()
            }
        }
    }

    private fun updateProcessingPoll(hasRunningProgress: Boolean) {
        val active = processingPollJob
        if (!hasRunningProgress) {
            active?.cancel()
            processingPollJob = null
            return
        }
        if (active?.isActive == true) return
        processingPollJob = viewModelScope.launch {
            while (timedProgressAnchorsByRecordId.isNotEmpty()) {
                delay(PROCESSING_PROGRESS_POLL_MS)
                // Anchors may have cleared during the delay, so they are checked again before
                // refreshing.
                if (timedProgressAnchorsByRecordId.isNotEmpty()) {
                    refreshPage(false, false, "history_processing_poll")
                }
            }
        }
    }

    private fun isProgressRunning(item: RecordListItem): Boolean {
        // An explicit progressVisible value takes precedence, and the status label is consulted
        // only when it is null.
        return item.progressVisible ?: (HomeMapper.documentStatusLabel(item.displayStatus) == "解析中")
    }

    private fun isProgressComplete(item: RecordListItem): Boolean {
        return HomeMapper.documentStatusLabel(item.displayStatus) == "已解析"
    }

    private fun progressAnchorFor(
        item: RecordListItem,
        nowElapsedMs: Long,
        nowWallMs: Long,
        existing: TimedProgressAnchor?
    ): TimedProgressAnchor {
        val startedAtMs = item.progressStartedAt?.takeIf { it > 0L }
        val startedAtElapsedMs = when {
            startedAtMs != null -> {
                // Converts the server's wall-clock start into the elapsed-realtime base, so the
                // anchor does not jump when the device clock changes. For example, a start 30 s
                // ago in wall time gives nowElapsedMs - 30_000. A start time in the future is
                // clamped to now.
                val estimatedElapsedStart = nowElapsedMs - (nowWallMs - startedAtMs).coerceAtLeast(0L)
                estimatedElapsedStart.coerceAtMost(nowElapsedMs)
            }
            // Without a server start time, the previous anchor's start is kept so the bar does not
            // restart on every sync.
            existing != null -> existing.startedAtElapsedMs
            else -> nowElapsedMs
        }
        // Seconds are capped before multiplying by 1_000 so the Long cannot overflow. With no
        // usable estimate from the item or the previous anchor, 180 s is used.
        val estimateDurationMs = item.progressEstimateSeconds
            ?.takeIf { it > 0L }
            ?.coerceAtMost(Long.MAX_VALUE / 1000L)
            ?.times(1_000L)
            ?: existing?.estimateDurationMs
            ?: 180_000L
        return TimedProgressAnchor(
            startedAtElapsedMs = startedAtElapsedMs,
            estimateDurationMs = estimateDurationMs.coerceAtLeast(1L)
        )
    }
}
