/*
 * Wraps the activity's push-event collection as a suspending job for launching.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailActivity.collectPushEventsJob() =
    collectPushEvents()
