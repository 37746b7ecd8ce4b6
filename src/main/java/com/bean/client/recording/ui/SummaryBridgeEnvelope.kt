package com.bean.client.recording.ui

import org.json.JSONObject

/** One message of the summary WebView's JS bridge, as parsed by [toSummaryBridgeEnvelope]. */
internal data class SummaryBridgeEnvelope(
    val version: Int,
    val requestId: String,
    val namespace: String,
    val action: String,
    val payload: JSONObject?,
)
