/*
 * Collects the business error bus for this activity, showing each event as a dialog and suspending
 * while collection runs.
 */
package com.bean.client

import com.bean.client.data.remote.BusinessErrorEventBus

internal suspend fun MainActivity.observeBusinessErrorEvents() {
    BusinessErrorEventBus.events.collect(
        BusinessErrorEventCollector(
            activity = this@observeBusinessErrorEvents,
        ),
    )
}
