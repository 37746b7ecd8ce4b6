/*
 * Parses a bridge request from JSON into a SummaryBridgeEnvelope and reads RecordingApiResult
 * replies to decide success and the message text sent back.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.RecordingApiResult
import org.json.JSONObject

/**
 * Yields null if requestId, namespace or action is missing or blank; version falls back to -1 and
 * payload stays null when absent.
 */
internal fun JSONObject.toSummaryBridgeEnvelope(): SummaryBridgeEnvelope? {
    val requestId = optTrimmedString("requestId") ?: return null
    val namespace = optTrimmedString("namespace") ?: return null
    val action = optTrimmedString("action") ?: return null
    return SummaryBridgeEnvelope(
        version = optInt("version", -1),
        requestId = requestId,
        namespace = namespace,
        action = action,
        payload = optJSONObject("payload")
    )
}

internal fun JSONObject.optTrimmedString(name: String): String? {
    return optString(name, "").trim().takeIf { it.isNotEmpty() }
}

internal fun RecordingApiResult<*>.isBridgeSuccess(): Boolean {
    return code?.trim() == "10000" || success == true
}

internal fun RecordingApiResult<*>.bridgeMessage(fallback: String): String {
    // msg wins over message, and blank values are skipped before the fallback is used.
    return msg?.trim()?.takeIf { it.isNotEmpty() }
        ?: message?.trim()?.takeIf { it.isNotEmpty() }
        ?: fallback
}
