/*
 * Wraps a single RealtimeAutoFinishReason in an immutable data class with value equality.
 */
package com.bean.client.voice.ui

import com.bean.client.records.domain.RealtimeAutoFinishReason

data class PendingAutoStopEndConfirmation(
    val reason: RealtimeAutoFinishReason,
)
