/*
 * Immutable state for the recycle bin screen: loading and operation flags, filter and search
 * query, paging counts, the rows, and error and status messages.
 */
package com.bean.client.history.ui

data class RecycleBinUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val operationInFlight: Boolean = false,
    val filter: RecycleBinFilter = RecycleBinFilter.ALL,
    val searchQuery: String = "",
    val totalCount: Int = 0,
    val hasMore: Boolean = false,
    val rows: List<RecycleBinRow> = emptyList(),
    val errorMessage: String? = null,
    val statusMessage: String? = null
)
