/*
 * A snapshot of stream state that RealtimeAsrControlPolicy.decide turns into send or skip.
 */
package com.bean.client.asr.domain

data class RealtimeAsrControlContext(
    val hasSender: Boolean,
    val recordId: String,
    val sessionId: String,
    val connected: Boolean,
    val reconnecting: Boolean
)
