/*
 * Suspends until the pause deferred completes, then returns its Boolean.
 */
package com.bean.client.asr.domain

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitPauseResult(ready: CompletableDeferred<Boolean>): Boolean =
    ready.await()
