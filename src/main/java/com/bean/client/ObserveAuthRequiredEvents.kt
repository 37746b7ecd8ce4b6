/*
 * Collects the auth-required event bus into a collector bound to this activity, suspending while
 * collection runs.
 */
package com.bean.client

import com.bean.client.data.remote.AuthRequiredEventBus

internal suspend fun MainActivity.observeAuthRequiredEvents() {
    AuthRequiredEventBus.events.collect(
        AuthRequiredEventCollector(
            activity = this@observeAuthRequiredEvents,
        ),
    )
}
