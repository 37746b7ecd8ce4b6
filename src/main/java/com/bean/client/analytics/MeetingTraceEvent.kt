/*
 * Holds one meeting analytics trace event: only the name is required, every other context field is
 * null or empty when absent, and each new instance gets an evt_-prefixed random hex id and the
 * current wall-clock time unless they are given.
 */
package com.bean.client.analytics

import java.util.UUID

data class MeetingTraceEvent(
    val eventName: String,
    val traceId: String? = null,
    val recordId: String? = null,
    val sessionId: String? = null,
    val deliverableId: String? = null,
    val pythonTaskId: String? = null,
    val businessType: String? = null,
    val sourceType: String? = null,
    val triggerSource: String? = null,
    val cardType: String? = null,
    val stage: String? = null,
    val status: String? = null,
    val audioDurationSeconds: Long? = null,
    val fileSizeBytes: Long? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val attrs: Map<String, Any> = emptyMap(),
    val eventId: String = "evt_${UUID.randomUUID().toString().replace("-", "")}",
    val eventTimeMs: Long = System.currentTimeMillis()
)
