/*
 * Calls refreshGeneratingDetailIfNeeded every 2.5 seconds while the given scope stays active,
 * waiting before the first call.
 */
package com.bean.client.files.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend fun FileDetailActivity.refreshGeneratingLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(2500L)
        refreshGeneratingDetailIfNeeded()
    }
}
