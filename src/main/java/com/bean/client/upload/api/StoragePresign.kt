/*
 * Holds storage presign fields, all nullable, with checks that name which ones are missing or
 * blank.
 */
package com.bean.client.upload.api

data class StoragePresign(
    val accessId: String?,
    val policy: String?,
    val signature: String?,
    val host: String?,
    val objectKey: String?,
    val dir: String?,
    val publicUrl: String?
) {
    /**
     * Names come back in a fixed order. dir and publicUrl are never checked, and objectKey is
     * checked only when requireObjectKey is true. For example, a blank host and a null policy give
     * [host, policy].
     */
    fun missingRequiredFields(requireObjectKey: Boolean = true): List<String> = buildList {
        if (host.isNullOrBlank()) add("host")
        if (requireObjectKey && objectKey.isNullOrBlank()) add("objectKey")
        if (policy.isNullOrBlank()) add("policy")
        if (accessId.isNullOrBlank()) add("accessId")
        if (signature.isNullOrBlank()) add("signature")
    }

    fun describeFieldPresence(): String {
        fun stateOf(value: String?): String {
            // Only the length is shown, never the value; a 12-character host prints present(12).
            return if (value.isNullOrBlank()) "missing" else "present(${value.length})"
        }

        return "host=${stateOf(host)} objectKey=${stateOf(objectKey)} dir=${stateOf(dir)} " +
            "publicUrl=${stateOf(publicUrl)} policy=${stateOf(policy)} " +
            "accessId=${stateOf(accessId)} signature=${stateOf(signature)}"
    }
}
