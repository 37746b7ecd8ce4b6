/*
 * Holds the fields of a presigned storage upload, and Gson accepts objectKey under either JSON
 * name. Two helpers report on these fields: one lists the required names that are missing, and the
 * other summarises each field's presence and length without including any values.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class StoragePresignDto(
    val accessId: String?,
    val policy: String?,
    val signature: String?,
    val host: String?,
    @SerializedName(value = "objectKey", alternate = ["object_key"])
    val objectKey: String?,
    val dir: String?,
    val publicUrl: String?
) {
    /**
     * Blank counts as missing, and names are returned in check order. For example, a null host and
     * a blank policy yield [host, policy], and objectKey is only checked when requireObjectKey is
     * true.
     */
    fun missingRequiredFields(requireObjectKey: Boolean = true): List<String> {
        return buildList {
            if (host.isNullOrBlank()) add("host")
            if (requireObjectKey && objectKey.isNullOrBlank()) add("objectKey")
            if (policy.isNullOrBlank()) add("policy")
            if (accessId.isNullOrBlank()) add("accessId")
            if (signature.isNullOrBlank()) add("signature")
        }
    }

    fun describeFieldPresence(): String {
        // A non-blank value is shown as present with its length, so "abc" gives present(3), while
        // null or blank gives missing.
        fun present(value: String?): String = value?.takeIf { it.isNotBlank() }?.let { "present(${it.length})" } ?: "missing"
        return buildString {
            append("host=").append(present(host))
            append(" objectKey=").append(present(objectKey))
            append(" dir=").append(present(dir))
            append(" publicUrl=").append(present(publicUrl))
            append(" policy=").append(present(policy))
            append(" accessId=").append(present(accessId))
            append(" signature=").append(present(signature))
        }
    }
}
