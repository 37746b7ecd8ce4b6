/*
 * Chooses a device ID by priority: a stored ID comes first, then a legacy or system Android ID is
 * hashed, and otherwise a fallback seed is hashed.
 */
package com.bean.client.data.remote

object AndroidDeviceIdResolver {
    fun resolve(
        persistedDeviceId: String?,
        legacyAndroidId: String?,
        readSystemAndroidId: () -> String?,
        newFallbackSeed: () -> String,
    ): String {
        // The stored ID is returned trimmed but not re-hashed.
        persistedDeviceId.normalizedOrNull()?.let { return it }
        // The system reader runs only when the legacy value is null or blank.
        val sourceAndroidId = legacyAndroidId.normalizedOrNull()
            ?: readSystemAndroidId().normalizedOrNull()
        return if (sourceAndroidId != null) {
            AndroidDeviceIdGenerator.fromAndroidId(sourceAndroidId)
        } else {
            // A blank seed makes fromAndroidId throw IllegalArgumentException.
            AndroidDeviceIdGenerator.fromAndroidId(newFallbackSeed())
        }
    }

    private fun String?.normalizedOrNull(): String? = this?.trim()?.takeIf { it.isNotBlank() }
}
