package com.bean.client.config

import com.bean.client.BuildConfig
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.AppEnvironmentEndpoints
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.ThirdPartySecureConfigDecoder

/**
 * Runtime settings shared by every product flavor.
 *
 * The backend endpoints can be pointed elsewhere by the runner (tests, a local backend) through
 * the system properties [PROPERTY_BASE_URL] and [PROPERTY_REALTIME_GATEWAY_BASE_URL]; without
 * them every environment keeps its own URLs.
 */
object ProductCommonRuntimeConfig {
    const val PROPERTY_BASE_URL = "bean.endpoint.baseUrl"
    const val PROPERTY_REALTIME_GATEWAY_BASE_URL = "bean.endpoint.realtimeGatewayBaseUrl"

    val analyticsEnabled: Boolean
        get() = BuildConfig.COMMON_ANALYTICS_ENABLED

    /**
     * Safe to call more than once; each call reads the settings again.
     */
    fun install() {
        val endpoints = AppEnvironmentEndpoints(
            baseUrl = System.getProperty(PROPERTY_BASE_URL),
            realtimeGatewayBaseUrl = System.getProperty(PROPERTY_REALTIME_GATEWAY_BASE_URL),
        )
        EnvironmentRepository.installEndpointOverrides(AppEnvironment.entries.associateWith { endpoints })
    }

    fun newThirdPartySecureConfigDecoder(): ThirdPartySecureConfigDecoder =
        ThirdPartySecureConfigDecoder()
}
