/*
 * Calls tickGeneratingAnimation roughly every 34 ms, waiting before each tick, until the given
 * scope stops being active.
 */
package com.bean.client.files.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend fun FileDetailActivity.animateGeneratingLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(34)
        tickGeneratingAnimation()
    }
}
