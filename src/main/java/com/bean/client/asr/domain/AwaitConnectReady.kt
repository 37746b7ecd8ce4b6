/*
 * Suspends until the connect-ready deferred completes; nothing is returned.
 */
package com.bean.client.asr.domain

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitConnectReady(ready: CompletableDeferred<Unit>) {
    ready.await()
}
