/*
 * Suspends until the deferred connect decision completes, then returns it.
 */
package com.bean.client.asr.domain

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitConnectDecision(ready: CompletableDeferred<ResumeDecision>): ResumeDecision =
    ready.await()
