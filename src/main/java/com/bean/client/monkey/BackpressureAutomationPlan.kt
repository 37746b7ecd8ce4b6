/*
 * Holds a retry flag, retry delay in milliseconds, two flags and a count.
 */
package com.bean.client.monkey

internal data class BackpressureAutomationPlan(
    val retryable: Boolean,
    val retryAfterMs: Int,
    val clearSession: Boolean,
    val keepLocalRecording: Boolean,
    val missingRangeCount: Long,
)
