/*
 * Suspends until the deferred resume decision completes, then returns it.
 */
package com.bean.client.asr.domain

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitResumeDecision(ready: CompletableDeferred<ResumeDecision>): ResumeDecision =
    ready.await()
