/*
 * Starts two concurrent coroutines in the given scope: one observes the fragment's UI state and
 * one refreshes on push events.
 */
package com.bean.client.files.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchOnViewCreatedLoads(fragment: FilesExploreFragment) = with(fragment) {
    launch { FilesUiStateObserver(fragment).observe() }
    launch { PushEventRefreshObserver(fragment).observe() }
}
