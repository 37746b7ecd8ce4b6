/*
 * Describes one trace event for Gson: identifiers, a millisecond timestamp, business context,
 * stage and status, audio duration and file size, error details and free-form attributes, with
 * snake_case JSON keys set through SerializedName.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only eventId, eventName and eventTimeMs are non-null. Stage, status and attrs carry no
 * annotation, so their Kotlin names serve as JSON keys. Gson serializes each attrs value by its
 * runtime type.
 */
data class TraceEventDto(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_time_ms") val eventTimeMs: Long,
    @SerializedName("trace_id") val traceId: String?,
    @SerializedName("record_id") val recordId: String?,
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("deliverable_id") val deliverableId: String?,
    @SerializedName("python_task_id") val pythonTaskId: String?,
    @SerializedName("business_type") val businessType: String?,
    @SerializedName("source_type") val sourceType: String?,
    @SerializedName("trigger_source") val triggerSource: String?,
    @SerializedName("card_type") val cardType: String?,
    val stage: String?,
    val status: String?,
    @SerializedName("audio_duration_seconds") val audioDurationSeconds: Long?,
    @SerializedName("file_size_bytes") val fileSizeBytes: Long?,
    @SerializedName("error_code") val errorCode: String?,
    @SerializedName("error_message") val errorMessage: String?,
    val attrs: Map<String, Any?>?,
)
