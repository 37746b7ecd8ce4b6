/*
 * Turns a join URL into a request holding the scheme, host and port only, the path segment after
 * the first "logs" as session id, and the decoded pairingToken query value. Each malformed part
 * raises TracieLogClientException.
 */
package com.bean.client.monkey

import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import kotlin.text.Charsets

data class TracieJoinRequest(
    val baseUrl: String,
    val sessionId: String,
    val pairingToken: String
) {
    companion object {
        // Expects a URL of the form http(s)://host[:port]/.../logs/{sessionId}?pairingToken=...
        @Throws(URISyntaxException::class)
        fun parse(joinUrl: String): TracieJoinRequest {
            // A malformed string becomes TracieLogClientException here rather than
            // URISyntaxException.
            val uri = runCatching { URI(joinUrl.trim()) }.getOrNull()
                ?: throw TracieLogClientException("Tracie 加入地址无效")
            val scheme = uri.scheme?.lowercase().orEmpty()
            val host = uri.host.orEmpty()
            if (scheme !in setOf("http", "https") || host.isBlank()) {
                throw TracieLogClientException("Tracie 加入地址无效")
            }
            
            // Empty segments are dropped, so "/a//logs/s1/" gives [a, logs, s1] and session id
            // "s1".
            val pathParts = uri.path.orEmpty().split("/").filter { it.isNotBlank() }
            val logsIndex = pathParts.indexOf("logs")
            if (logsIndex < 0 || logsIndex + 1 >= pathParts.size) {
                throw TracieLogClientException("Tracie 加入地址无效")
            }
            
            // The raw query is split before decoding, so an encoded '&' or '=' inside a value does
            // not break a pair.
            val pairingToken = queryValue(uri.rawQuery, "pairingToken")
                ?.takeIf { it.isNotBlank() }
                ?: throw TracieLogClientException("Tracie 加入地址缺少 pairingToken")
            
            return TracieJoinRequest(
                baseUrl = URI(scheme, null, host, uri.port, null, null, null).toString(),
                sessionId = pathParts[logsIndex + 1],
                pairingToken = pairingToken
            )
        }

        private fun queryValue(rawQuery: String?, name: String): String? {
            if (rawQuery == null) {
                return null
            }
            // Lazy so that pairs after the first match are never decoded
            return rawQuery
                .split("&")
                .asSequence()
                .mapNotNull { pair ->
                    val key = pair.substringBefore('=').decode()
                    if (key != name) {
                        null
                    } else {
                        // A key with no '=' yields an empty value, which parse rejects as blank.
                        pair.substringAfter('=', "").decode()
                    }
                }
                .firstOrNull()
        }

        private fun String.decode(): String {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(this, Charsets.UTF_8.name())
        }
    }
}
