/*
 * Publishes login-required notices through a state flow that holds only the newest unhandled one,
 * so a new collector still receives a pending event. Each emit stamps a rising id and turns a
 * blank message into null. Collectors call markHandled once they have handled an event.
 */
package com.bean.client.data.remote

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

object AuthRequiredEventBus {
    private val nextId = AtomicLong(0L)
    private val latestEvent = MutableStateFlow<AuthRequiredEvent?>(null)

    val events: Flow<AuthRequiredEvent> = latestEvent.filterNotNull()

    fun emit(
        code: String,
        path: String,
        message: String? = null,
    ) {
        latestEvent.value =
            AuthRequiredEvent(
                id = nextId.incrementAndGet(),
                code = code,
                path = path,
                message = message?.trim()?.takeIf { it.isNotBlank() },
            )
    }

    fun markHandled(event: AuthRequiredEvent) {
        // Clears only when the given id is still the newest, so a newer event emitted meanwhile
        // survives.
        val current = latestEvent.value ?: return
        if (current.id == event.id) {
            latestEvent.compareAndSet(current, null)
        }
    }
}
