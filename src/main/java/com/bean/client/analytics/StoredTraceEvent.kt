/*
 * Converts trace events to and from a snake_case JSON form. toJson always writes the id, name and
 * time, writes each optional field only when it is non-null, and nests attrs as an object.
 * fromJson reads that form back, turns down records without a name, and fills in a missing id or
 * time.
 */
package com.bean.client.analytics

import java.util.UUID
import org.json.JSONObject

internal data class StoredTraceEvent(
    val event: MeetingTraceEvent
) {
    /**
     * putOpt leaves the key out when its value is null, so null fields write no key at all instead
     * of a JSON null.
     */
    fun toJson(): JSONObject {
        return JSONObject()
            .put("event_id", event.eventId)
            .put("event_name", event.eventName)
            .put("event_time_ms", event.eventTimeMs)
            .putOpt("trace_id", event.traceId)
            .putOpt("record_id", event.recordId)
            .putOpt("session_id", event.sessionId)
            .putOpt("deliverable_id", event.deliverableId)
            .putOpt("python_task_id", event.pythonTaskId)
            .putOpt("business_type", event.businessType)
            .putOpt("source_type", event.sourceType)
            .putOpt("trigger_source", event.triggerSource)
            .putOpt("card_type", event.cardType)
            .putOpt("stage", event.stage)
            .putOpt("status", event.status)
            .putOpt("audio_duration_seconds", event.audioDurationSeconds)
            .putOpt("file_size_bytes", event.fileSizeBytes)
            .putOpt("error_code", event.errorCode)
            .putOpt("error_message", event.errorMessage)
            .put("attrs", JSONObject(event.attrs))
    }

    companion object {
        fun fromJson(obj: JSONObject): StoredTraceEvent? {
            // optString gives an empty string for a missing key, and trim makes a name of only
            // whitespace count as empty too.
            val eventName = obj.optString("event_name").trim()
            // A MeetingTraceEvent cannot be built without a name, so the caller gets null here and
            // can skip the record.
            if (eventName.isEmpty()) {
                return null
            }
            // A stored event_time_ms is kept. If it is missing or not numeric, optLong falls back
            // to the time of this call, so the event looks newly created.
            return StoredTraceEvent(
                event = MeetingTraceEvent(
                    eventName = eventName,
                    traceId = obj.optStringOrNull("trace_id"),
                    recordId = obj.optStringOrNull("record_id"),
                    sessionId = obj.optStringOrNull("session_id"),
                    deliverableId = obj.optStringOrNull("deliverable_id"),
                    pythonTaskId = obj.optStringOrNull("python_task_id"),
                    businessType = obj.optStringOrNull("business_type"),
                    sourceType = obj.optStringOrNull("source_type"),
                    triggerSource = obj.optStringOrNull("trigger_source"),
                    cardType = obj.optStringOrNull("card_type"),
                    stage = obj.optStringOrNull("stage"),
                    status = obj.optStringOrNull("status"),
                    audioDurationSeconds = obj.optLongOrNull("audio_duration_seconds"),
                    fileSizeBytes = obj.optLongOrNull("file_size_bytes"),
                    errorCode = obj.optStringOrNull("error_code"),
                    errorMessage = obj.optStringOrNull("error_message"),
                    attrs = obj.optJSONObject("attrs").toMap(),
                    // A missing or blank stored id gets a fresh one
                    eventId = obj.optString("event_id").trim().ifBlank {
                        "evt_${UUID.randomUUID().toString().replace("-", "")}"
                    },
                    eventTimeMs = obj.optLong("event_time_ms", System.currentTimeMillis())
                )
            )
        }
    }
}
