/*
 * Checks FilesExploreEmptyStatePolicy against FilesUiState values and a boolean passed alongside
 * each state. It covers whether the empty state shows, whether the search no-results state shows,
 * and which title the empty state uses. When the boolean is true, shouldShow is false and the
 * title is the explore-empty one even with an error set.
 */
package com.bean.client.files

import com.bean.client.files.ui.FilesExploreEmptyStatePolicy as Policy
import com.bean.client.files.ui.FilesUiState
import org.junit.Assert.assertEquals
import org.junit.Test

/** When the explore page shows its empty state, the search no-results state, and which title. */
class FilesExploreEmptyStatePolicyTest {
    @Test
    fun emptyStateFollowsLoadingErrorAndQuery() {
        // While loading, no empty state is shown.
        assertEquals(false, Policy.shouldShow(FilesUiState(loading = true), false))
        assertEquals(false, Policy.shouldShow(FilesUiState(), true))
        // A blank query counts as no search.
        assertEquals(false, Policy.shouldShowSearchNoResults(FilesUiState(searchQuery = "  "), false))
        // " a" is not blank, so the no-results state shows.
        assertEquals(true, Policy.shouldShowSearchNoResults(FilesUiState(searchQuery = " a"), false))
        // An error takes precedence over search no-results.
        assertEquals(false, Policy.shouldShowSearchNoResults(FilesUiState(searchQuery = "a", errorMessage = "x"), false))
        // The load-failed title is used only while the boolean is false.
        assertEquals(R.string.files_load_failed_title, Policy.titleRes(FilesUiState(errorMessage = "x"), false))
        assertEquals(R.string.files_explore_empty_title, Policy.titleRes(FilesUiState(errorMessage = "x"), true))
    }
}
