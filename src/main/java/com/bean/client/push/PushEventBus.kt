/*
 * A process-wide bus through which push handling publishes PushEvent values to the current
 * collectors of events, logging the outcome of each emission.
 */
package com.bean.client.push

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PushEventBus {
    private const val TAG = "PushEventBus"
    private val _events = MutableSharedFlow<PushEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<PushEvent> = _events.asSharedFlow()

    fun emit(event: PushEvent) {
        // This call never suspends; if a collector falls 16 buffered events behind, it returns
        // false and the event is dropped for every collector.
        val emitted = _events.tryEmit(event)
        PushDiagnostics.i(
            TAG,
            "event=push_bus_emit emitted=$emitted " +
                "payload=${PushDiagnostics.eventName(event)}"
        )
    }
}
