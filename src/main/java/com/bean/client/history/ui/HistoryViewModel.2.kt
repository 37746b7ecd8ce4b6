package com.bean.client.history.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {
    private var searchRefreshJob: Job? = null

    fun refreshFromUserPull() {
        // A manual pull supersedes any pending search-triggered refresh.
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                reset = true,
                showLoading = true,
                source = "history_pull_refresh",
                fromUser = true,
            )
        }
    }

    /**
     * Unlike a pull refresh, this leaves any pending search refresh running.
     */
    fun refreshFromPush(recordId: String, revealLatestRecord: Boolean = false) {
        viewModelScope.launch {
            // Three arguments cannot match this two-parameter method, so this calls a separate
            // overload rather than recursing.
            refreshFromPush(recordId, this@HistoryViewModel, revealLatestRecord)
        }
    }

}
