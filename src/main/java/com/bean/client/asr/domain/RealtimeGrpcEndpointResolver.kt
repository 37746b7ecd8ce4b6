/*
 * Turns a configured endpoint string into a host, port and TLS flag for a gRPC channel. Any part
 * it cannot find is taken from the gateway base URL, or from the fallback URL when the gateway URL
 * does not parse.
 */
package com.bean.client.asr.domain

import java.net.URI

internal object RealtimeGrpcEndpointResolver {
    fun resolve(
        raw: String,
        gatewayBaseUrl: String,
        fallbackBaseUrl: String = "https://gateway.example/",
    ): GrpcEndpoint {
        val trimmed = raw.trim()
        val fallback = URI(fallbackBaseUrl)
        val gateway = runCatching { URI(gatewayBaseUrl) }.getOrDefault(fallback)
        val candidate = when {
            trimmed.startsWith("/") -> gateway.resolve(trimmed).toString()
            trimmed.contains("://") -> trimmed
            else -> "https://$trimmed"
        }
        val uri = runCatching { URI(candidate) }.getOrNull()
        val scheme = uri?.scheme?.lowercase()
        val host = uri?.host?.takeIf { it.isNotBlank() } ?: gateway.host
        // An unknown or missing scheme takes the TLS choice from the gateway, which is TLS only
        // when the gateway scheme is https.
        val tlsEnabled = when (scheme) {
            "grpcs", "https" -> true
            "grpc", "http" -> false
            else -> gateway.scheme.equals("https", ignoreCase = true)
        }
        val port = uri?.port?.takeIf { it > 0 }
            ?: gateway.port.takeIf { it > 0 }
            ?: if (tlsEnabled) 443 else 80
        // Used only when neither the parsed endpoint nor the gateway supplies a host. It strips
        // known schemes, any path and any port from the raw text.
        val fallbackHost = trimmed
            .removePrefix("https://")
            .removePrefix("http://")
            .removePrefix("grpcs://")
            .removePrefix("grpc://")
            .substringBefore('/')
            .substringBefore(':')
            .takeIf { it.isNotBlank() }
        return GrpcEndpoint(
            host = host ?: fallbackHost ?: "",
            port = port,
            usesTls = tlsEnabled,
        )
    }
}
