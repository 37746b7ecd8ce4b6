/*
 * A process-wide hot stream of business errors. emit trims the message, drops blank ones, turns a
 * blank code into null, stamps an increasing id, and offers the event without suspending.
 */
package com.bean.client.data.remote

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object BusinessErrorEventBus {
    private val nextId = AtomicLong(0L)
    /**
     * With no replay, events sent while nobody collects are lost. When 64 events are buffered
     * behind a slow collector, tryEmit returns false and drops the new event.
     */
    private val mutableEvents = MutableSharedFlow<BusinessErrorEvent>(extraBufferCapacity = 64)

    val events: SharedFlow<BusinessErrorEvent> = mutableEvents.asSharedFlow()

    fun emit(
        code: String?,
        message: String,
        path: String,
    ) {
        val normalizedMessage = message.trim()
        if (normalizedMessage.isEmpty()) return
        mutableEvents.tryEmit(
            BusinessErrorEvent(
                id = nextId.incrementAndGet(),
                code = code?.trim()?.takeUnless { it.isBlank() },
                message = normalizedMessage,
                path = path,
            ),
        )
    }
}
