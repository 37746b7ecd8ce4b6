/*
 * Defines the two server environments and resolves each one's REST and realtime gateway base URLs,
 * preferring a per-environment override from EnvironmentRepository over the built-in defaults.
 */
package com.bean.client.data.remote

enum class AppEnvironment(
    val displayName: String,
    private val defaultBaseUrl: String,
    private val defaultRealtimeGatewayBaseUrl: String,
) {
    PRE(
        displayName = "预发",
        defaultBaseUrl = "https://api-staging.example/",
        defaultRealtimeGatewayBaseUrl = "https://gateway-staging.example/",
    ),
    PROD(
        displayName = "线上",
        defaultBaseUrl = "https://app.example/",
        defaultRealtimeGatewayBaseUrl = "https://gateway.example/",
    );

    /**
     * The override is looked up on every read, so a changed override applies at once. A null,
     * empty or whitespace-only override, for example "  " trimmed to "", falls back to the
     * default.
     */
    val baseUrl: String
        get() = EnvironmentRepository.endpointOverrideFor(this)
            ?.baseUrl
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: defaultBaseUrl

    val realtimeGatewayBaseUrl: String
        get() = EnvironmentRepository.endpointOverrideFor(this)
            ?.realtimeGatewayBaseUrl
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: defaultRealtimeGatewayBaseUrl
}
