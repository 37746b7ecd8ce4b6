/*
 * Holds one log entry with optional trace, record, session and device context. redactedForLogging
 * builds a masked copy, and toJson writes an entry as a JSONObject. The redactionDisabled flag
 * carries into the JSON whether masking was skipped.
 */
package com.bean.client.monkey

import org.json.JSONObject

data class TracieLogEvent(
    val id: String,
    val timestamp: String,
    val level: String,
    val category: String,
    val message: String,
    val fields: Map<String, String> = emptyMap(),
    val traceId: String? = null,
    val recordId: String? = null,
    val appSessionId: String? = null,
    val deviceId: String? = null,
    val device: TracieLogDevice? = null,
    val redactionDisabled: Boolean = false,
) {
    fun redactedForLogging(): TracieLogEvent {
        // Nothing is masked here, but the copy is flagged so the output shows it holds raw data.
        if (TracieLogRedactor.isRedactionDisabled) {
            return copy(redactionDisabled = true)
        }
        // Each field value is checked against its own key, so a field keyed "password" becomes
        // "<redacted>" whatever its value. A field keyed "note" only has its text scanned by the
        // patterns. deviceId is always replaced whole, and the flag is reset to false.
        return copy(
            message = TracieLogRedactor.redact(message),
            fields = fields.mapValues { (key, value) -> TracieLogRedactor.redact(value, key) },
            deviceId = deviceId?.let { TracieLogRedactor.redact(it, forKey = "deviceId") },
            device = device?.redactedForLogging(),
            redactionDisabled = false,
        )
    }

    fun toJson(): JSONObject =
        JSONObject()
            .put("id", id)
            .put("timestamp", timestamp)
            .put("level", level)
            .put("category", category)
            .put("message", message)
            .putIfObject(
                "fields",
                if (fields.isEmpty()) {
                    // An empty map gives putIfObject null instead of an empty object.
                    null
                } else {
                    JSONObject().also { obj ->
                        fields.forEach { (key, value) -> obj.put(key, value) }
                    }
                },
            ).putIfNotBlank("traceId", traceId)
            .putIfNotBlank("recordId", recordId)
            .putIfNotBlank("appSessionId", appSessionId)
            .putIfNotBlank("deviceId", deviceId)
            .putIfObject("device", device?.toJson())
            .put("redactionDisabled", redactionDisabled)
}
