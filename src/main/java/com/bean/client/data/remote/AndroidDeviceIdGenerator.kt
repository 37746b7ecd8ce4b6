/*
 * Maps an Android ID to a stable device ID, so the same trimmed input always gives the same
 * result.
 */
package com.bean.client.data.remote

import java.util.UUID

object AndroidDeviceIdGenerator {
    fun fromAndroidId(androidId: String): String {
        val normalized = androidId.trim()
        require(normalized.isNotBlank()) { "ANDROID_ID must not be blank" }
        // Builds a name-based (MD5) UUID from the UTF-8 bytes.
        val uuid = UUID.nameUUIDFromBytes(normalized.toByteArray(Charsets.UTF_8)).toString()
        // Removing the hyphens leaves 32 hex characters after the prefix.
        return "And.${uuid.replace("-", "")}"
    }
}
