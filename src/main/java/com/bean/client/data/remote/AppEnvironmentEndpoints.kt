/*
 * Optional override pair for an environment's REST and realtime gateway base URLs.
 */
package com.bean.client.data.remote

data class AppEnvironmentEndpoints(
    val baseUrl: String? = null,
    val realtimeGatewayBaseUrl: String? = null,
)
