/*
 * Maps a bearer token to an identity header value by reading the identity type from its JWT
 * payload. Only a type equal to TEMPORARY, ignoring case, yields temporary; every other case,
 * including unreadable tokens, yields authenticated.
 */
package com.bean.client.data.remote

import java.util.Base64

object AuthIdentityHeader {
    const val TEMPORARY = "temporary"
    const val AUTHENTICATED = "authenticated"

    private val IDENTITY_FIELD_REGEX =
        Regex("\"(?:identityType|identity_type|type)\"\\s*:\\s*\"([^\"]+)\"")

    fun forBearerToken(token: String): String {
        return if (jwtIdentityType(token).equals("TEMPORARY", ignoreCase = true)) {
            TEMPORARY
        } else {
            AUTHENTICATED
        }
    }

    // Reads the identity type from the JWT payload segment; null if absent or undecodable.
    private fun jwtIdentityType(token: String): String? {
        return runCatching {
            val payload = token.split(".").getOrNull(1).orEmpty()
            if (payload.isBlank()) return null
            // Restores Base64 padding to a multiple of four, so a 10-character payload pads to 12
            // with two '='.
            val padded = payload.padEnd(((payload.length + 3) / 4) * 4, '=')
            val json = String(Base64.getUrlDecoder().decode(padded), Charsets.UTF_8)
            IDENTITY_FIELD_REGEX.find(json)?.groupValues?.getOrNull(1)?.trim()
        }.getOrNull()
    }
}
