/*
 * Carries one request's app, device and locale details and turns them into outgoing headers.
 * toHttpHeaders builds the header map, and toGrpcMetadataHeaders derives gRPC metadata from that
 * same map, so a header added there reaches both transports.
 */
package com.bean.client.data.remote

import java.util.Locale

data class ClientContext(
    val requestId: String,
    val appId: String,
    val appName: String,
    val appVersion: String,
    val appBuild: String,
    val platform: ClientPlatform,
    val osVersion: String,
    val deviceId: String,
    val aliyunPushDeviceId: String?,
    val deviceModel: String,
    val locale: String,
    val timezone: String,
    val country: String?,
    val simulator: Boolean,
    val jailbroken: Boolean,
    val channel: String?,
    val networkType: String?
) {
    fun toHttpHeaders(): Map<String, String> {
        return buildMap {
            put("X-App-Id", appId)
            put("X-App-Name", appName)
            put("X-App-Version", appVersion)
            put("X-App-Build", appBuild)
            put("X-Platform", platform.wireValue)
            put("X-OS-Version", osVersion)
            // Optional values that are null or blank are left out rather than sent empty; deviceId
            // is non-null but is still skipped when blank.
            deviceId.takeIf { it.isNotBlank() }?.let { put("X-Device-Id", it) }
            aliyunPushDeviceId?.takeIf { it.isNotBlank() }?.let { put("X-Aliyun-Push-Device-Id", it) }
            put("X-Device-Model", deviceModel)
            put("X-Locale", locale)
            put("X-Timezone", timezone)
            put("X-Request-Id", requestId)
            country?.takeIf { it.isNotBlank() }?.let { put("X-Country", it) }
            // Booleans are sent as the text "true" or "false".
            put("X-Is-Simulator", simulator.toString())
            put("X-Is-Jailbroken", jailbroken.toString())
            channel?.takeIf { it.isNotBlank() }?.let { put("X-Channel", it) }
            networkType?.takeIf { it.isNotBlank() }?.let { put("X-Network-Type", it) }
        }
    }

    /** gRPC metadata uses lowercase keys and ASCII-only values. */
    fun toGrpcMetadataHeaders(): Map<String, String> = buildMap {
        // Iterates the HTTP map, so any header omitted there is omitted here too.
        toHttpHeaders().forEach { (headerName, value) ->
            val fallbackValue = if (headerName == "X-App-Name") appId else "unknown"
            // Locale.US keeps lowercasing the same on any device locale, so "X-App-Id" becomes
            // "x-app-id". The fallback passed is appId for the app name and "unknown" for every
            // other header.
            this[headerName.lowercase(Locale.US)] = value.asciiHeaderValue(fallbackValue)
        }
    }
}
